/*
 * A base list fragment that sets up a pull-to-refresh RecyclerView for shopping tabs and leaves
 * data loading to subclasses. initRecyclerView creates a ShoppingAdapter and wires pull-down to
 * refreshData, the load-more trigger to loadMore and an empty-view tap back to refreshData. It
 * also adds a divider and a default click handler that opens HomeGuideListBean links in a web
 * screen. Subclasses must assign pullToRefreshView before calling it and must supply
 * setFirstTypeId, refreshData and loadMore.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

public abstract class ShoppingTabBaseFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

    /**
     * This is computed once, when the class loads, from 108 dp. Subclasses use it as the pixel
     * size requested for item images.
     */
    protected static final int itemImageSize = MiscUtils.dpToPx(108f);
    protected ShoppingAdapter adapter;
    protected RecyclerView recyclerView;
    protected PullToRefreshRecycleView pullToRefreshView;

    protected void initRecyclerView() {
	// A non-null adapter means setup already ran, so repeat calls do nothing and no listeners or
	// dividers are added twice.
	if (adapter == null) {
	    adapter = new ShoppingAdapter(getContext());
	    // pullToRefreshView must already be set by the subclass, because it is dereferenced here
	    // with no null check.
	    pullToRefreshView. setLayoutManager(new LinearLayoutManager(getContext()));
	    recyclerView = pullToRefreshView.get();
	    pullToRefreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
		    loadMore();
		}
	    });
	    pullToRefreshView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
		@Override
		public void onRefresh() {
		    refreshData();
		}
	    });
	    // A divider 3 dp high, drawn with the recycler_divider_background drawable, goes between
	    // rows.
	    recyclerView.addItemDecoration(new ListDividerDecoration.Builder(getContext()).setDrawable(R.drawable.recycler_divider_background)
						 .setHeight(MiscUtils.dpToPx(3f)).build());
	    pullToRefreshView.setAdapterWithLoading(adapter);
	    pullToRefreshView.setEmptyViewCallback(new EmptyViewCallback() {

		@Override
		public void onEmptyView(View emptyView) {
		    // The base callback runs first, then the empty text is replaced and the supplement
		    // view is made visible.
		    super.onEmptyView(emptyView);
		    ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(MiscUtils
										.getStringResource(R.string.shopping_tab_empty));
		    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
		    // Tapping anywhere on the empty view reloads through the subclass's refreshData.
		    emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    refreshData();

			}
		    });
		}

	    });
	    adapter.setOnItemClickListener(new ItemClickListener() {
		@Override
		public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int i) {
		    // Only HomeGuideListBean items react, each opening its link_url in a WebIntent. Other
		    // item types and long clicks are ignored.
		    if (item != null && item instanceof HomeGuideListBean) {
			WebIntent intent = new WebIntent(view.getContext());
			intent.setTagUrl(((HomeGuideListBean) item).link_url);
			startActivity(intent);
		    }
		}

		@Override
		public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int i) {
		    return false;
		}
	    });
	}
    }

    public abstract void setFirstTypeId(String id);

    public abstract void refreshData();

    public abstract void loadMore();

}
