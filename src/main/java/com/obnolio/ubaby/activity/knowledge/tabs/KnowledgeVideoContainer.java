/*
 * A LinearLayout that hosts a pull-to-refresh list of recommended knowledge entries, filled from
 * outside through setVideos; it has no request code of its own. The constructor inflates the
 * layout, fetches the refresh view and its RecyclerView, then setupList creates the
 * VideoListAdapter, the row divider, the empty and error texts, and the click routing.
 * getScrollableView exposes the inner RecyclerView for the ScrollableContainer contract.
 */
package com.obnolio.ubaby.activity.knowledge.tabs;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeVideoDetailAct;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeItem;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;

import java.util.List;

public class KnowledgeVideoContainer extends LinearLayout implements ScrollableHelper.ScrollableContainer {

    protected VideoListAdapter adapter;
    protected PullToRefreshRecycleView refreshView;
    protected RecyclerView recyclerView;


    public KnowledgeVideoContainer(Context context) {
        this(context, null);
    }

    public KnowledgeVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById call below can reach them.
        LayoutInflater.from(context).inflate(R.layout.shopping_tab_fragment_layout, this, true);
        refreshView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
        // This reference is fetched again in setupList after the layout manager is set.
        recyclerView = refreshView.get();
        setupList();
    }


    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    protected void setupList() {
        // The guard makes setup run once; later calls leave the existing adapter and listeners in
        // place.
        if (adapter == null) {
            adapter = new VideoListAdapter(getContext());
            refreshView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The RecyclerView is fetched again after setLayoutManager, and getScrollableView
            // returns this field.
            recyclerView = refreshView.get();
            // Rows are separated by a 3 dp divider drawn with the given drawable.
            recyclerView.addItemDecoration(new ListDividerDecoration.Builder(getContext())
                    .setDrawable(R.drawable.recycler_divider_background)
                    .setHeight(MiscUtils.dpToPx(3.0F))
                    .build());
            refreshView.setAdapterWithLoading(adapter);
            refreshView.setEmptyViewCallback(new EmptyViewCallback() {

                @Override
                public void onEmptyView(View emptyView) {
                    // The empty state shows the notice text and makes the supplementary view
                    // visible.
                    super.onEmptyView(emptyView);
                    TextView noticeTxt = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    noticeTxt.setText("小编暂时没有推荐哦，去看看别的吧~");
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(VISIBLE);
                }

                @Override
                public void onErrorView(View emptyView) {
                    // The error state sets the same notice text but leaves the supplementary view
                    // as the base callback left it.
                    super.onErrorView(emptyView);
                    TextView noticeTxt = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    noticeTxt.setText("小编暂时没有推荐哦，去看看别的吧~");
                }
            });
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    // Items that are not KnowledgeItem, such as other ViewStateProvider kinds, are
                    // ignored. An entry with an empty linkUrl opens the detail screen, with its id
                    // passed under "videoId". Otherwise its linkUrl opens in a web page.
                    if (item != null && item instanceof KnowledgeItem) {
                        if (TextUtils.isEmpty(((KnowledgeItem) item).linkUrl)) {
                            Intent i = new Intent(view.getContext(), KnowledgeVideoDetailAct.class);
                            i.putExtra("videoId", ((KnowledgeItem) item).id);
                            MiscUtils.startNewTask(i);
                        } else {
                            WebIntent webIntent = new WebIntent(view.getContext());
                            webIntent.setTagUrl(((KnowledgeItem) item).linkUrl);
                            MiscUtils.startNewTask(webIntent);
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    // Returning false leaves long clicks unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * Replaces the whole contents: existing rows are cleared before the new ones are added. The
     * adapter exists from the constructor onward, so this can be called at any time after
     * construction.
     */
    public void setVideos(List<ViewStateProvider> items) {
        adapter.clearItems();
        adapter.addItems(items);
    }

}
