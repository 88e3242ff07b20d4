/*
 * Wraps a vertical list in a swipe-refresh layout inside a frame that stacks a loading view, an
 * empty view, an error view, an end-of-data view and a tappable footer above it. After setAdapter
 * registers this view as an Observer of the adapter's store or data set, each notification whose
 * argument is a RefreshAction or Bridge gets this view to switch state through the package-level
 * methods below. Those methods share two flags: loadMoreEnabled, cleared once the data reports no
 * further pages, and loadingMore, which keeps scroll events from requesting the same page twice
 * until a result or reset arrives.
 */
package com.obnolio.controller.pulltorecycer;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.controller.pulltorecycer.listeners.ExOnScrollListener;

import java.util.Observable;
import java.util.Observer;

/**
 * A RecyclerView in a swipe-to-refresh layout, with a loading, an empty and an error view in
 * front of it, and loading of the next page when the list is scrolled to its end. The adapter's
 * data set tells it (through RefreshAction or Bridge) which of these to show.
 */
public class PullToRefreshRecycleView extends FrameLayout implements Observer {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final VerticalSwipeRefreshLayout swipeLayout;
    private final RecyclerView recyclerView;
    private final View loadingView;
    private final View emptyView;
    private final View errorView;
    private final View emptyMoreView;
    private final TextView footerView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private EmptyViewCallback emptyViewCallback;
    private RefreshConfigureAdapter configureAdapter;
    private ExOnScrollListener exOnScrollListener;
    /**
     * The store or data set this view currently observes, kept so that a later setAdapter can
     * unregister from it before following the new adapter.
     */
    private Observable observed;
    /**
     * Starts true so the first scroll to the end can request a page; the end-of-data states clear
     * it, and the content, loading and resume states set it again.
     */
    private boolean loadMoreEnabled = true;
    /**
     * True from a load-more request until a result, failure or reset; the scroll path checks it so
     * repeated onScrolled calls at the bottom send one request.
     */
    private boolean loadingMore;

    public PullToRefreshRecycleView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeLayout = new VerticalSwipeRefreshLayout(context, null);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so that the addView calls below decide the order and layout
        // params.
        loadingView = inflater.inflate(R.layout.pull_recycle_loading_view, this, false);
        emptyView = inflater.inflate(R.layout.pull_recycle_state_view, this, false);
        // Same layout as the empty view, inflated separately so its text and its extra view can
        // differ from the empty view's.
        errorView = inflater.inflate(R.layout.pull_recycle_state_view, this, false);
        ((TextView) errorView.findViewById(R.id.list_empty_text)).setText(R.string.lib_core_ui_net_error_3);
        errorView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
        // Tapping the error view resets state, shows the loading view when the list is empty, and
        // asks the listener to refresh.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLoadingAndResetStatus();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        emptyMoreView = inflater.inflate(R.layout.pull_recycle_state_view, this, false);
        // Added after the swipe layout, so these views are drawn over the list whenever they are
        // visible.
        addView(loadingView);
        addView(emptyView);
        addView(errorView);
        // Wraps its content at the bottom, so the list above it stays visible while this view
        // shows.
        addView(emptyMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        // Converts 10 dp to pixels: at a density of 3.0 this gives 30 px of padding on each side.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        footerView.setPadding(pad, pad, pad, pad);
        // A footer tap requests the next page directly, without the loadingMore and refreshing
        // checks that the scroll path applies.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                manualLoadMoreIfEnabled();
            }
        });
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Every overlay starts hidden; a state appears only through setAdapterWithLoading or a
        // store notification.
        hideStateViews();

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                } else {
                    // With no listener, nothing would ever end the refresh, so the spinner is
                    // stopped at once.
                    swipeLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Forwarding lets callers watch scrolling without replacing the listener that
                // drives load-more.
                if (exOnScrollListener != null) {
                    exOnScrollListener.onScrollStateChanged(rv, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (exOnScrollListener != null) {
                    exOnScrollListener.onScrolled(rv, dx, dy);
                }
                // dy > 0 limits this to downward scrolling, and a false canScrollVertically(1)
                // means the list has reached its end. So dy = 12 at the bottom requests a load,
                // while dy = -12, or any scroll that leaves room below, does not.
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    autoLoadMoreIfEnabled();
                }
            }
        });
    }

    public RecyclerView get() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Shows the adapter and follows the state its data set reports.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Unregisters from the previous adapter's observable first; otherwise its notifications
        // would keep changing this view's state.
        if (observed != null) {
            observed.deleteObserver(this);
            observed = null;
        }
        // Only these two adapter types expose an observable; any other adapter is shown without
        // state tracking.
        if (adapter instanceof BaseRecyclerAdapter) {
            observed = ((BaseRecyclerAdapter) adapter).getStore();
        } else if (adapter instanceof MultiRecycleAdapter) {
            observed = ((MultiRecycleAdapter) adapter).getDataSet();
        }
        if (observed != null) {
            observed.addObserver(this);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Like setAdapter, and shows the loading view until the first page arrives.
     */
    public void setAdapterWithLoading(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
        // Runs after setAdapter, so hasItems reads the new adapter and the loading view appears
        // only when that adapter is empty.
        displayLoadingAndResetStatus();
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setEmptyViewCallback(EmptyViewCallback callback) {
        this.emptyViewCallback = callback;
    }

    public void configureView(RefreshConfigureAdapter adapter) {
        this.configureAdapter = adapter;
        // The configure hooks run once, here, on the shared empty and end-of-data views; a null
        // adapter leaves those views as inflated.
        if (adapter != null) {
            adapter.configureEmptyView(emptyView);
            adapter.configureEmptyMoreView(emptyMoreView);
        }
    }

    public void setmExOnScrollListener(ExOnScrollListener listener) {
        this.exOnScrollListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Arguments of other types are ignored, and the observable o is not checked, so every
        // observable this view is registered with is handled the same way.
        if (arg instanceof RefreshAction) {
            ((RefreshAction) arg).apply(this);
        } else if (arg instanceof Bridge) {
            ((Bridge) arg).apply(this);
        }
    }

    private void hideStateViews() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyMoreView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Common first step of the display methods: it stops the spinner, clears the in-flight flag
     * and hides every overlay, so each display method only has to show its own view. It leaves
     * loadMoreEnabled as it is.
     */
    private void resetStatus() {
        swipeLayout.setRefreshing(false);
        loadingMore = false;
        hideStateViews();
    }

    private boolean hasItems() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A null adapter counts as empty.
        return adapter != null && adapter.getItemCount() > 0;
    }

    // RefreshAction: the state an ItemStore reports.
    void onDone() {
        displayContentAndResetStatus();
    }

    void onEmpty() {
        displayEmptyAndResetStatus();
    }

    void onEmptyMore() {
        showEmptyMoreIfEnabled();
    }

    void onNoMore() {
        showNoMoreIfEnabled();
    }

    void onLoad() {
        displayLoadingAndResetStatus();
    }

    void onReload() {
        // When items are already shown, a failure keeps them and offers the footer retry; when
        // nothing is shown, the full error view covers the list.
        if (hasItems()) {
            swipeLayout.setRefreshing(false);
            showLoadMoreFailedIfEnabled();
        } else {
            displayErrorAndResetStatus();
        }
    }

    // Bridge: the state a DataSetObservable reports.
    void resolveSwipeConflicts(boolean enabled) {
        swipeLayout.setEnabled(enabled);
    }

    void manualLoadMoreIfEnabled() {
        if (loadMoreEnabled && loadMoreListener != null) {
            // Set before the callback, so a listener that delivers its result synchronously can
            // clear the flag again through the resume or failure methods.
            loadingMore = true;
            // The footer shows only where a failed load offers its retry: a listener that loads
            // nothing (a page that arrives whole) tells no end that would hide it again.
            footerView.setText(R.string.lib_core_ui_pull_to_refresh_refreshing_label);
            loadMoreListener.onLoadMore();
        }
    }

    void autoLoadMoreIfEnabled() {
        // Skips the request while a page is in flight or a pull-to-refresh is running, so both
        // never load at once.
        if (!loadingMore && !swipeLayout.isRefreshing()) {
            manualLoadMoreIfEnabled();
        }
    }

    void resumeLoadMoreIfEnabled() {
        // A newly arrived page turns paging back on and hides any retry footer.
        loadMoreEnabled = true;
        loadingMore = false;
        footerView.setVisibility(View.GONE);
    }

    void showLoadMoreFailedIfEnabled() {
        // Clearing the flag lets the next scroll to the end, or a footer tap, try again.
        loadingMore = false;
        footerView.setText(R.string.lib_core_ui_load_more_failed);
        footerView.setVisibility(View.VISIBLE);
    }

    void showEmptyMoreIfEnabled() {
        // Turns paging off, so scrolling to the end stops calling the load-more listener until a
        // content, loading or resume state turns it back on.
        loadMoreEnabled = false;
        loadingMore = false;
        footerView.setVisibility(View.GONE);
        emptyMoreView.setVisibility(View.VISIBLE);
    }

    void showNoMoreIfEnabled() {
        // Same as the empty-more state, but without showing the end-of-data view.
        loadMoreEnabled = false;
        loadingMore = false;
        footerView.setVisibility(View.GONE);
    }

    void displayErrorAndResetStatus() {
        resetStatus();
        errorView.setVisibility(View.VISIBLE);
        if (emptyViewCallback != null) {
            emptyViewCallback.onErrorView(errorView);
        }
    }

    void displayContentAndResetStatus() {
        // No overlay is shown, because the list itself is the content.
        resetStatus();
        loadMoreEnabled = true;
    }

    void displayEmptyAndResetStatus() {
        resetStatus();
        emptyView.setVisibility(View.VISIBLE);
        if (emptyViewCallback != null) {
            emptyViewCallback.onEmptyView(emptyView);
        }
    }

    void displayLoadingAndResetStatus() {
        resetStatus();
        loadMoreEnabled = true;
        // When items already exist, as during a refresh, the list stays visible and the loading
        // view is not shown.
        if (!hasItems()) {
            loadingView.setVisibility(View.VISIBLE);
            if (emptyViewCallback != null) {
                emptyViewCallback.onLoadingView(loadingView);
            }
        }
    }
}
