/*
 * Shows, with no title bar, the goods passed in through the "list" Intent extra, in a
 * pull-to-refresh RecyclerView backed by a ShoppingAdapter. When the extra is missing or empty the
 * activity finishes at once. Otherwise it adds all items at once and loads nothing from the
 * network. Tapping an ExpertOnlineGoodsBean opens its URL in a web screen, and the close button
 * and the root layout both record a tracking event and finish.
 */
package com.obnolio.ubaby.activity.live;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.live.model.ExpertOnlineGoodsBean;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveGoodsListActivity extends Main implements View.OnClickListener {

    protected PullToRefreshRecycleView recycleView;
    protected ShoppingAdapter goodsAdapter;
    ArrayList<ViewStateProvider> goods;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar(false);
        // Unchecked cast of a Serializable extra. A missing extra gives null, which the next line
        // handles.
        goods = (ArrayList<ViewStateProvider>) getIntent().getSerializableExtra("list");
        if (goods == null || goods.size() == 0) {
            finish();
        } else {
            recycleView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
            // Adds a 3dp divider between rows using the recycler_divider_background drawable.
            recycleView.get().addItemDecoration(new ListDividerDecoration.Builder(getContext())
                    .setDrawable(R.drawable.recycler_divider_background)
                    .setHeight(Misc.dpToPx(3))
                    .build());
            setupAdapter();
            goodsAdapter.addItems(goods);
        }

        // finish() does not end onCreate early, so these listeners are attached even on the finish
        // path, and both views must exist in the layout.
        findViewById(R.id.close_btn_iv).setOnClickListener(this);
        findViewById(R.id.root_rl).setOnClickListener(this);
    }

    /**
     * The null check builds the adapter only once, so later calls do nothing. The layout manager
     * is set before the adapter is attached.
     */
    protected void setupAdapter() {
        if (goodsAdapter == null) {
            goodsAdapter = new ShoppingAdapter(getContext());
            recycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            recycleView.setAdapterWithLoading(goodsAdapter);

            recycleView.setEmptyViewCallback(new EmptyViewCallback() {
                @Override
                public void onEmptyView(View emptyView) {
                    super.onEmptyView(emptyView);
                    ((TextView)emptyView.findViewById(R.id.list_empty_text)).setText(Misc.getStringResource(R.string.shopping_tab_empty));
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                    // swallow clicks on the empty view
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

                @Override
                public void onErrorView(View errorView) {
                    // The error view shows the same empty-list text as the empty view, with no
                    // supplement view.
                    super.onErrorView(errorView);
                    ((TextView)errorView.findViewById(R.id.list_empty_text)).setText(Misc.getStringResource(R.string.shopping_tab_empty));
                }
            });
            goodsAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object vista, int position) {
                    // Only ExpertOnlineGoodsBean rows open a page. Any other row object is
                    // ignored.
                    if (vista != null && vista instanceof ExpertOnlineGoodsBean) {
                        WebIntent intent = new WebIntent(itemView.getContext());
                        intent.setTagUrl(((ExpertOnlineGoodsBean) vista).getUrl());
                        startActivity(intent);
                    }
                }

                @Override
                public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object vista, int position) {
                    // Long presses are not consumed.
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The root layout shares the close button's action, so tapping it also tracks the
            // event and finishes.
            case R.id.root_rl:
            case R.id.close_btn_iv: {
                // The event map carries a single element_name entry, sent as a ClickButton event
                // before the activity finishes.
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("element_name", "商品弹层关闭的点击");
                SensorsTracker.getInstance().track2(eventMap, "ClickButton");
                finish();
            }
            break;
        }
    }
}
