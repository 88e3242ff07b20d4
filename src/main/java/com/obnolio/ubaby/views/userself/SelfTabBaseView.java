/*
 * Base for the profile tabs: inflates a layout holding a SwipeRefreshLayout and a vertical
 * RecyclerView, and turns scroll and swipe events into calls on a RefreshListener. Subclasses add
 * item providers, then set adapter and the listener; adapter must be set before the first scroll
 * settles, because the scroll listener reads adapter.hasMore. The loading flag blocks overlapping
 * requests: it is set before onLoadMore or onRefresh is called, and subclasses clear it with
 * setIsLoading(false) when a response arrives.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.adapter.ViewProviderRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelfTabBaseView extends LinearLayout {

    /**
     * Subclasses fill this before building their adapter.
     */
    public List<Class<? extends ItemProvider>> itemProviders = new ArrayList<>();

    public RecyclerView recyclerView;

    public LinearLayoutManager layoutManager;

    public SwipeRefreshLayout swipeRefresh;

    public ViewProviderRecyclerAdapter adapter;

    /**
     * Set by subclasses to choose replace versus append; the base view never reads it.
     */
    public boolean refreshing;

    public RefreshListener refreshListener;

    /**
     * Updated on every scroll so the idle check can tell whether the last row is on screen.
     */
    public int lastVisibleItem;

    public boolean loading;

    public SelfTabBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.selftabbaseview, this, true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        setupListeners();
    }

    /**
     * The position argument is ignored; it always scrolls to the first row.
     */
    public void scrollToTop(int position) {
        recyclerView.scrollToPosition(0);
    }

    public void setIsLoading(boolean loading) {
        this.loading = loading;
    }

    public void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int itemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                // Worked case: 20 rows with lastVisibleItem 19 gives 19 + 1 >= 20, so the end is
                // reached; if only 8 of them are laid out (8 < 20), a load starts, but when every
                // row fits on screen no load-more is attempted.
                if (!loading && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 >= totalItemCount) {
                    if (adapter.hasMore && totalItemCount > itemCount && refreshListener != null) {
                        loading = true;
                        // The adapter's state is switched to 4 and redrawn before the listener's
                        // request starts.
                        adapter.setState(4);
                        adapter.notifyDataSetChanged();
                        refreshListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    // Marks a load in progress so reaching the list's end during a refresh does
                    // not also start a load-more.
                    loading = true;
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }
}
