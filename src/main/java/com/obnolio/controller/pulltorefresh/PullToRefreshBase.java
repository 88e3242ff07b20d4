/*
 * Turns a drag at a list's edge into a refresh. onInterceptTouchEvent decides when a vertical drag
 * starts at an edge the subclass reports as ready, and onTouchEvent feeds the moves to pullEvent.
 * pullEvent moves the State between pull-to-refresh and release-to-refresh by comparing the pull
 * with the loading layout's height, and lifting the finger in release state sets REFRESHING and
 * calls the listener. Mode picks which loading layouts are attached and which edges may be pulled,
 * while mCurrentMode holds the edge of the current pull. onRefreshComplete returns everything to
 * RESET.
 */
package com.obnolio.controller.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.pulltorefresh.internal.LoadingLayout;
import com.obnolio.controller.pulltorefresh.internal.UbabyLoadingLayout;

/**
 * A vertical layout that wraps a refreshable view between a header and a footer loading layout.
 * Pulling past the edge of the refreshable view shows the loading layout; releasing it past its
 * height starts a refresh and calls the refresh listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Finger travel is divided by this, so a 200 px drag counts as a 100 px pull.
	 */
	static final float FRICTION = 2.0f;
	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		/**
		 * DISABLED and MANUAL_REFRESH_ONLY both forbid dragging. MANUAL_REFRESH_ONLY still
		 * attaches a footer, which only setRefreshing can show.
		 */
		boolean permitsPullToRefresh() {
			return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
		}
	}

	public static enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Follows the pull of the header: the pulled distance while dragging, 0 once released.
	 */
	public interface OnHeaderScrollListener {
		void onHeaderScroll(boolean isScrolling, boolean isVisible, int scrollY);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private OnHeaderScrollListener mOnHeaderScrollListener;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * The edge in play: PULL_FROM_START or PULL_FROM_END once BOTH is resolved, otherwise the mode
	 * itself. currentLayout and callRefreshListener read it.
	 */
	private Mode mCurrentMode;
	private State mState = State.RESET;
	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Set once a drag is accepted at an edge; while it is set, the gesture is intercepted from the
	 * list.
	 */
	private boolean mIsBeingDragged;
	/**
	 * mInitialMotionY is the y where the touch went down and the origin of the pulled distance.
	 * mLastMotionY is the latest y, and mLastMotionX the x at touch down, used to tell vertical
	 * drags from horizontal ones.
	 */
	private float mInitialMotionY, mLastMotionY, mLastMotionX;
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mIsDark;
	private TextView mStateView;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Both loading layouts read this typed array, so it is recycled only after they are built.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lib_core_ui_PullToRefresh);
		// This runs inside this constructor, before a subclass's constructor body and field
		// initializers, so createRefreshableView must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// super.addView is needed because this class's addView sends children into the refreshable
		// view.
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mHeaderLayout = new UbabyLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
		mFooterLayout = new UbabyLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, a);
		a.recycle();
		mCurrentMode = mMode;
		updateUIForMode();
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setMode(Mode mode) {
		// Layouts are re-attached only on a real change; updateUIForMode also resets mCurrentMode.
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	public final void onRefreshComplete() {
		// When no refresh is running this does nothing, so an idle list is left unchanged.
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Shows the header refreshing and calls the refresh listener as if the user had pulled
	 * (doScroll only says whether the header scrolls into view first).
	 */
	public final void setRefreshing(boolean doScroll) {
		// Calls during a refresh are ignored, so the listener is not called a second time.
		if (!isRefreshing()) {
			// The header is preferred when both layouts are shown. In DISABLED neither branch
			// runs, and mCurrentMode keeps its value.
			if (mMode.showHeaderLoadingLayout()) {
				mCurrentMode = Mode.PULL_FROM_START;
			} else if (mMode.showFooterLoadingLayout()) {
				mCurrentMode = Mode.PULL_FROM_END;
			}
			setState(State.MANUAL_REFRESHING, doScroll);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		// The two listener kinds exclude each other: setting one clears the other, and
		// callRefreshListener uses whichever is set.
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
		mOnHeaderScrollListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		// The footer is chosen only for PULL_FROM_END and MANUAL_REFRESH_ONLY; every other mode,
		// DISABLED included, gets the header.
		return mMode.showFooterLoadingLayout() && !mMode.showHeaderLoadingLayout() ? mFooterLayout : mHeaderLayout;
	}

	/**
	 * A dark list follows the forum skin (night mode); a normal one keeps the plain list colour.
	 */
	public void setIsDark(boolean isDark) {
		mIsDark = isDark;
		setSkinBackGroud();
	}

	public void setSkinBackGroud() {
		setSkinBackGroud(null);
	}

	/**
	 * Paints the list with the colour colorName ("listview_contents_bg" when null), taken from the
	 * forum skin when the list is dark.
	 */
	public void setSkinBackGroud(String colorName) {
		String name = colorName == null ? "listview_contents_bg" : colorName;
		if (mIsDark) {
			SkinManager.setSkinColor(mRefreshableView, SkinManager.SKIN_TYPE.FORUM_SKIN, name);
		} else {
			// getIdentifier returns 0 for an unknown colour name, and the default list colour is
			// used then.
			int id = getResources().getIdentifier(name, "color", getContext().getPackageName());
			mRefreshableView.setBackgroundColor(getResources().getColor(id != 0 ? id : R.color.listview_contents_bg));
		}
	}

	/**
	 * Hides the empty or error notice.
	 */
	public void notifyAllOk() {
		if (mStateView != null) {
			mStateView.setVisibility(View.GONE);
		}
	}

	public void notifyDataListEmpty() {
		notifyDataListEmpty(getContext().getString(R.string.lib_core_ui_list_empty));
	}

	/**
	 * Shows the message over the list, for when it has nothing to show.
	 */
	public void notifyDataListEmpty(String message) {
		showState(message);
	}

	/**
	 * Shows the network error notice over the list; tapping it refreshes.
	 */
	public void notifyNetError() {
		showState(getContext().getString(R.string.lib_core_ui_net_error_3) + "\n" + getContext().getString(R.string.lib_core_ui_click_to_reload));
	}

	private void showState(String message) {
		// The notice is created once and kept in the wrapper over the list; later calls only
		// change its text and show it again.
		if (mStateView == null) {
			mStateView = new TextView(getContext());
			mStateView.setGravity(Gravity.CENTER);
			mStateView.setTextColor(0xFF999999);
			// Tapping the notice hides it and starts a refresh, which calls the refresh listener.
			mStateView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyAllOk();
					setRefreshing(true);
				}
			});
			mRefreshableViewWrapper.addView(mStateView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mStateView.setText(message);
		mStateView.setVisibility(View.VISIBLE);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public abstract Orientation getPullToRefreshScrollDirection();

	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	/**
	 * ViewGroup's other addView overloads end here too, so this class's own views must be attached
	 * with super.addView.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children declared in a layout go into the refreshable view when it is a ViewGroup.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	private void updateUIForMode() {
		// Each layout is detached before it is added again, since a view that already has a parent
		// cannot be added. The header goes first (index 0) and the footer last (-1).
		if (this == mHeaderLayout.getParent()) {
			removeView(mHeaderLayout);
		}
		if (mMode.showHeaderLoadingLayout()) {
			super.addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if (this == mFooterLayout.getParent()) {
			removeView(mFooterLayout);
		}
		if (mMode.showFooterLoadingLayout()) {
			super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// Both layouts stay hidden until a pull or a refresh shows one of them.
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);
		// BOTH starts on the header; the drag check in onInterceptTouchEvent switches it to the
		// edge actually pulled.
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
	}

	private void setState(State state, boolean... params) {
		// The state is stored before acting, so isRefreshing is already true when the listener
		// runs below.
		mState = state;
		switch (state) {
			case RESET:
				// RESET also ends dragging, so a refresh that completes mid-gesture does not keep
				// intercepting.
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				mHeaderLayout.setVisibility(View.GONE);
				mFooterLayout.setVisibility(View.GONE);
				setPadding(0, 0, 0, 0);
				break;
			case PULL_TO_REFRESH:
				currentLayout().pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				currentLayout().releaseToRefresh();
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				LoadingLayout layout = currentLayout();
				layout.setVisibility(View.VISIBLE);
				layout.refreshing();
				setPadding(0, 0, 0, 0);
				// The listener is called synchronously. If it calls onRefreshComplete at once, the
				// state goes straight back to RESET.
				callRefreshListener();
				break;
		}
	}

	private LoadingLayout currentLayout() {
		// Only PULL_FROM_END uses the footer; MANUAL_REFRESH_ONLY and an unresolved BOTH map to
		// the header.
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				// For BOTH either edge qualifies; the drag's direction later decides which one is
				// pulled.
				return isReadyForPullEnd() || isReadyForPullStart();
			default:
				return false;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		final int action = event.getAction();
		// A finished gesture always ends dragging and leaves the events to the list.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once dragging, every later event of the gesture is taken from the list.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				// While refreshing, moves are intercepted and onTouchEvent consumes them, so the
				// list cannot scroll until the refresh ends.
				if (isRefreshing()) {
					return true;
				}
				if (isReadyForPull()) {
					final float y = event.getY(), x = event.getX();
					final float diff = y - mLastMotionY;
					final float absDiff = Math.abs(diff);
					// A drag starts only when the vertical move since touch down exceeds both the
					// touch slop and the horizontal move. For example, with a slop of 16, dy 20
					// and dx 5 start a drag, while dy 20 and dx 25 do not.
					if (absDiff > mTouchSlop && absDiff > Math.abs(x - mLastMotionX)) {
						// Pulling down at the top takes the header and pulling up at the bottom
						// takes the footer; for BOTH this also fixes mCurrentMode for this pull.
						if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
							mLastMotionY = y;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_START;
							}
						} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
							mLastMotionY = y;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_END;
							}
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					// The down point is the origin that pullEvent measures from, so the slop
					// distance counts toward the pull.
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					mIsBeingDragged = false;
				}
				break;
			}
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		if (isRefreshing()) {
			return true;
		}
		// A touch that starts on a screen edge is left alone.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					// Claiming the down keeps the rest of the gesture coming here.
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// The header listener hears the release as not scrolling, not visible, offset
					// 0; footer pulls never reach it.
					if (mOnHeaderScrollListener != null && mCurrentMode != Mode.PULL_FROM_END) {
						mOnHeaderScrollListener.onHeaderScroll(false, false, 0);
					}
					// Only an armed pull released with a listener set starts a refresh; without a
					// listener the pull always falls back to RESET.
					if (mState == State.RELEASE_TO_REFRESH && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
						setState(State.REFRESHING);
						return true;
					}
					if (isRefreshing()) {
						return true;
					}
					setState(State.RESET);
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Moves the content by the pulled distance (divided by the friction) and switches between
	 * pull-to-refresh and release-to-refresh at the loading layout's height.
	 */
	private void pullEvent() {
		LoadingLayout layout = currentLayout();
		layout.setVisibility(View.VISIBLE);
		int newScrollValue;
		// Footer pulls measure upward travel and header pulls downward travel, with negative
		// travel clamped to 0. For example, a touch down at y 100 with the finger now at 300 gives
		// a header value of 100.
		if (mCurrentMode == Mode.PULL_FROM_END) {
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			setPadding(0, 0, 0, 0);
		} else {
			newScrollValue = Math.round(Math.max(mLastMotionY - mInitialMotionY, 0) / FRICTION);
			if (mOnHeaderScrollListener != null) {
				mOnHeaderScrollListener.onHeaderScroll(true, newScrollValue > 0, newScrollValue);
			}
		}
		// Example with 120 px of content: a pull of 100 gives a scale of about 0.83 and
		// PULL_TO_REFRESH. A pull of 130 moves PULL_TO_REFRESH to RELEASE_TO_REFRESH, and dropping
		// back under 120 returns to PULL_TO_REFRESH.
		int itemDimension = layout.getContentSize();
		if (newScrollValue != 0 && !isRefreshing()) {
			// A zero height would make the division meaningless, so the scale falls back to 1.
			float scale = itemDimension > 0 ? Math.abs(newScrollValue) / (float) itemDimension : 1f;
			layout.onPull(scale);
			if (mState != State.PULL_TO_REFRESH && itemDimension >= newScrollValue) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < newScrollValue) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}
}
