/*
 * Fits an AbsListView into the pull-to-refresh frame. It takes the list's scroll callbacks for
 * itself and passes them on to a listener set through setOnScrollListener. It tells the base class
 * whether either edge is reached by checking the first or last visible child against the list's
 * bounds. Empty views are placed in the wrapper frame over the list and registered with the list,
 * which shows them when its adapter is empty.
 */
package com.obnolio.controller.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.obnolio.controller.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * PullToRefreshBase for list-like views: ready to pull when the first item is fully shown at the
 * top, or the last one at the bottom.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements OnScrollListener {

	private OnScrollListener mOnScrollListener;
	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		// The list holds one scroll listener. Outside listeners must be given through
		// setOnScrollListener below, since setting one on the list itself would replace this
		// forwarding.
		getRefreshableView().setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (null != mOnScrollListener) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int state) {
		if (null != mOnScrollListener) {
			mOnScrollListener.onScrollStateChanged(view, state);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		((AdapterView<ListAdapter>) getRefreshableView()).setAdapter(adapter);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public final void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/**
	 * Puts the empty view over the list (in the list's frame) and lets the list show it when its
	 * adapter is empty.
	 */
	public final void setEmptyView(View newEmptyView) {
		FrameLayout refreshableViewWrapper = getRefreshableViewWrapper();
		if (null != newEmptyView) {
			newEmptyView.setClickable(true);
			// A view can have only one parent, so the empty view is detached from its old parent
			// before being added full size to the wrapper. Being clickable, it takes the taps that
			// would otherwise reach the list beneath.
			ViewParent newEmptyViewParent = newEmptyView.getParent();
			if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
				((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
			}
			refreshableViewWrapper.addView(newEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
		// The list from PullToRefreshListView routes its public setEmptyView back into this
		// method, so calling that again would recurse. The accessor reaches the list's own
		// implementation instead.
		if (isRefreshableViewAccessor()) {
			((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(newEmptyView);
		} else {
			getRefreshableView().setEmptyView(newEmptyView);
		}
		// The previous empty view is removed only when it differs from the new one and still sits
		// in the wrapper, so setting the same view again keeps it in place.
		if (mEmptyView != null && mEmptyView != newEmptyView && mEmptyView.getParent() == refreshableViewWrapper) {
			refreshableViewWrapper.removeView(mEmptyView);
		}
		mEmptyView = newEmptyView;
	}

	private boolean isRefreshableViewAccessor() {
		return getRefreshableView() instanceof EmptyViewMethodAccessor;
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected boolean isReadyForPullStart() {
		final Adapter adapter = getRefreshableView().getAdapter();
		// With no adapter or no data there is nothing to scroll, so both edges count as reached.
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		// Position 1 also passes, because PullToRefreshListView puts its own header row at
		// position 0. The first child must then start at or below the list's top. For example, a
		// child top of 0 is ready, while scrolling it 10 px up gives -10 and is not.
		if (getRefreshableView().getFirstVisiblePosition() <= 1) {
			final View firstVisibleChild = getRefreshableView().getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= getRefreshableView().getTop();
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		final Adapter adapter = getRefreshableView().getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		final int lastItemPosition = getRefreshableView().getCount() - 1;
		final int lastVisiblePosition = getRefreshableView().getLastVisiblePosition();
		// Example: with 20 rows counted, the last index is 19, so a last visible position of 18 or
		// 19 passes. With first visible 12, the child at index 7 must end at or above the list's
		// bottom.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			final int childIndex = lastVisiblePosition - getRefreshableView().getFirstVisiblePosition();
			final View lastVisibleChild = getRefreshableView().getChildAt(childIndex);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= getRefreshableView().getBottom();
			}
		}
		return false;
	}
}
