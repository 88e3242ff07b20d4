/*
 * Base fragment for a shopping tab page that shows goods in a pull-to-refresh list, leaving data
 * loading to subclasses through refreshData, loadMoreData and update. resetListAdapter builds the
 * list once: it creates the adapter, routes pull-down refresh and load-more gestures to the
 * subclass methods, fills in the empty views, and opens a web page when an item is tapped.
 * mPullToRefreshRecycleView must be assigned before resetListAdapter runs, because the setup calls
 * it without a null check.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.RefreshConfigureAdapter;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

public abstract class TabGoodsPagerFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

    protected RecyclerView mRecyclerView;
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    protected ShoppingAdapter mRecyclerAdapter;
    /**
     * 108 dp converted to pixels by Misc.dip2px, computed once when the class is first loaded and
     * shared by every instance.
     */
    protected static final int imgMaxWidth = Misc.dip2px(108);


    public abstract void refreshData();

    public abstract void loadMoreData();

    public abstract void update(String url);

    protected void resetListAdapter() {
        // The whole setup runs only while mRecyclerAdapter is null, so later calls keep the first
        // adapter and listeners and do not stack a second divider decoration.
        if( null == mRecyclerAdapter){
            mRecyclerAdapter = new ShoppingAdapter(getContext());
            mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            // mRecyclerView is read from the pull-to-refresh view here, after the layout manager
            // is set, because the divider decoration below is added to it.
            mRecyclerView = mPullToRefreshRecycleView.get();
            mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    TabGoodsPagerFragment.this.loadMoreData();
                }
            });

            mPullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    TabGoodsPagerFragment.this.refreshData();
                }
            });
        mRecyclerView.addItemDecoration(new ListDividerDecoration.Builder(getContext())
                .setDrawable(R.drawable.recycler_divider_background).setHeight(Misc.dip2px(3))
                .build());
            mPullToRefreshRecycleView.setAdapterWithLoading(mRecyclerAdapter);

            mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
                @Override
                public void configureEmptyView(View emptyView) {
                    super.configureEmptyView(emptyView);
                    TextView txt = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    txt.setText(Misc.getStrValue(R.string.shopping_tab_empty));
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                    // Tapping the empty view retries the load by calling refreshData.
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshData();
                        }
                    });
                }

                @Override
                public void configureEmptyMoreView(View emptyMoreView) {
                    super.configureEmptyMoreView(emptyMoreView);
                    TextView txt = (TextView) emptyMoreView.findViewById(R.id.list_empty_text);
                    txt.setText(Misc.getStrValue(R.string.shopping_tab_empty));
                }
            });

            mRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder vh, Object data, int position) {

                    // Only HomeGuideListBean items open a page, with their link_url passed to
                    // WebIntent; null or other data is ignored.
                    if (null != data && data instanceof HomeGuideListBean) {
                        WebIntent intent = new WebIntent(view.getContext());
                        intent.setTagUrl(((HomeGuideListBean) data).link_url);
                        startActivity(intent);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, Object data, int position) {
                    // Returning false leaves long clicks unhandled.
                    return false;
                }
            });
        }

    }


}
