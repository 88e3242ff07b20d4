/*
 * Adds scroll-to-end paging to a RecyclerView backed by a MultiTypeAdapter. Installing a linear or
 * staggered-grid layout manager attaches a scroll listener that tracks the last visible position.
 * Paging fires when scrolling stops on the last row, more data exists and the list is longer than
 * the screen. It then sets isLoading, switches the adapter's load-state row to loading and calls
 * onLoadMore. isLoading blocks further loads until setIsLoading(false) clears it, and the click
 * handler only reaches an adapter that was set first.
 */
package com.obnolio.ubaby.views.userself.MRecycleView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.obnolio.ubaby.views.userself.RefreshListener;
import com.obnolio.ubaby.views.userself.TopicClickListener;

public class PullToRefreshRecycleView extends RecyclerView {

    /**
     * Holds the adapter only when it is a MultiTypeAdapter; while it is null the paging checks do
     * nothing.
     */
    private MultiTypeAdapter adapter;
    //加载更多的标志位
    private boolean isLoading;


    public PullToRefreshRecycleView(Context context) {
        super(context);
    }

    public PullToRefreshRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public LinearLayoutManager linearLayoutManager;
    public StaggeredGridLayoutManager staggeredLayoutManager;
    /**
     * Updated by the scroll listeners; in a staggered grid it is the largest last-visible index
     * across all spans.
     */
    public int lastVisiblePosition = 0;
    /**
     * Last visible position per span, refreshed on each staggered scroll and read by
     * getMaxPosition.
     */
    int[] lastVisiblePositions;
    private RefreshListener refreshListener;

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
        if (null != layout && layout instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layout;
            bindLinearScrollListener();
        } else if (null != layout && layout instanceof StaggeredGridLayoutManager) {
            staggeredLayoutManager = (StaggeredGridLayoutManager) layout;
            bindStaggeredScrollListener();
        }
    }

    public void bindLinearScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();


                if (adapter == null) {
                    return;
                }

                // Fires only once scrolling has come to rest with the last row visible; with 20
                // rows, a last visible index of 19 gives 20 >= 20.
                if (!isLoading && newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1) >= totalItemCount) {
                    if (!adapter.hasMore) {
                        //没有更多
                        return;
                    }
                    // Requiring more rows than are on screen keeps a short list, which always
                    // shows its last row, from loading on every idle scroll.
                    if (totalItemCount > visibleItemCount && refreshListener != null) {//防止在数据比较少的时候，频繁加载
                        isLoading = true;
                        // Shows the loading text in the adapter's load-state row before the
                        // request starts.
                        adapter.setLoadState(adapter.stateLoading);
                        adapter.notifyDataSetChanged();
                        refreshListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll, so the idle check uses the position reached when
                // motion stopped.
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }


    public void bindStaggeredScrollListener() {
        // The array below reads the current span count on each scroll, so it follows later changes.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisiblePosition = getMaxPosition();
                int totalItemCount = staggeredLayoutManager.getItemCount();
                int visibleItemCount = staggeredLayoutManager.getChildCount();

                // Unlike the linear case, this also requires a last position above 0, so a list
                // with nothing past the first row never loads more.
                if (lastVisiblePosition > 0 && adapter != null && !isLoading && newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1) >= totalItemCount) {
                    if (!adapter.hasMore) {
                        //没有更多
                        return;
                    }
                    if (totalItemCount > visibleItemCount && refreshListener != null) {
                        isLoading = true;
                        adapter.setLoadState(adapter.stateLoading);
                        adapter.notifyDataSetChanged();
                        refreshListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePositions = staggeredLayoutManager.findLastVisibleItemPositions(new int[staggeredLayoutManager.getSpanCount()]);
            }
        });
    }

    /**
     * Returns the largest entry of lastVisiblePositions, or 0 when none is recorded yet or all
     * entries are 0 or below; for example, [7, 9, 8] gives 9.
     */
    public int getMaxPosition() {
        int maxSize = 0;
        if (lastVisiblePositions != null) {
            for (int position : lastVisiblePositions) {
                if (position > maxSize) {
                    maxSize = position;
                }
            }
        }
        return maxSize;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Other adapter types are still shown, but paging keeps using the previous
        // MultiTypeAdapter reference.
        if (adapter instanceof MultiTypeAdapter) {
            this.adapter = (MultiTypeAdapter) adapter;
        }
    }

    /**
     * 上拉加载更多，加载中标志
     *
     * @param isLoading
     */
    public void setIsLoading(boolean isLoading) {
        // Only this setter clears the flag, so false must be passed after each load finishes or
        // paging stays blocked.
        this.isLoading = isLoading;
    }

    /**
     * 监听刷新
     * @param refreshListener
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        // Without a listener the paging checks never set isLoading.
        this.refreshListener = refreshListener;
    }

    public int getHeadCount() {
        // headCount is refreshed only when the adapter resolves a view type, and a
        // MultiTypeAdapter must have been set.
        return adapter.headCount;
    }

    /**
     * 点击事件
     *
     * @param listener TopicClickListener
     */
    public void setOnItemClick(TopicClickListener listener) {
        // Has no effect before a MultiTypeAdapter is set, so setAdapter must come first.
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }
}
