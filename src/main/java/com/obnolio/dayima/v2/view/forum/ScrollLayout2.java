/*
 * Shows a looping banner carousel that keeps only three child pages (the previous, current and
 * next banner) and scrolls sideways between them. After each settled move to an edge page, the far
 * page is detached, refilled through BannerAdapter with the banner two steps away, re-added on the
 * other side, and the view jumps back to the middle child. The logical index position grows or
 * shrinks freely and is passed through CircularIndex.wrap with the banner count on each read.
 * Touches drag or fling the pages, a repeating AutoNextTask advances them on a timer, and
 * PageListener and the indicator read the middle index.
 */
package com.obnolio.dayima.v2.view.forum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obnolio.controller.indicator.IndicatorStyle;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.model.forum.ForumMedia;
import com.obnolio.dayima.v2.util.CircularIndex;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.indicatorbar.Indicator;

public class ScrollLayout2 extends ViewGroup  implements Indicator {

	SingleTouchListener singleTouchListener;
	private int viewWidth; // 每屏的宽
	private int viewHeight; // 每屏的高

	private Scroller scroller;
	/**
	 * Index of the child page now shown, normally 1 between moves; smoothScrollToScreen stores it
	 * when an animation starts, not when it ends.
	 */
	private int curScreen; // 当前页索引
	private float lastX;
	private float lastY;
	private float startX;
	private float startY;

	private float lastMoveX;
	private float lastMoveY;
	private float horizontalMove;
	private float verticalMove;
	private int touchSlop;
	/**
	 * 1 once a touch counts as this layout's own drag (moved past touchSlop, or pressed while a
	 * scroll was still running), 0 otherwise; onInterceptTouchEvent takes events only while it is
	 * 1.
	 */
	private int interceptState = 0; // 拦截时间状态
	private VelocityTracker velocityTracker;
	private PageListener pageListener;

	private BannerAdapter adapter = new BannerAdapter();
	/**
	 * Logical banner index of the middle child; it is never wrapped itself, only on read, so three
	 * advances from 0 leave it at 3 whatever the banner count.
	 */
	private int position = 0;
	private long cyclePlayTime = ScrollLayout2.getAutoNextMillisecond();
	/**
	 * When false, snapToScreen jumps straight to a page instead of animating.
	 */
	private boolean isScroll=true;

	// 用于判断两个点是否是同一个点
	PointF downPoint = new PointF();
	PointF currentPoint = new PointF();

	/**
	 * When false, both touch methods return false, so events pass on unhandled.
	 */
	private boolean canHandleTouch = true;

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}

	public void setIsScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	public ScrollLayout2(Context context) {
		this(context, null);
	}

	public ScrollLayout2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * setWillNotDraw(false) is needed because a ViewGroup flagged as not drawing can have draw()
	 * skipped, and the indicator is painted there.
	 */
	public ScrollLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setWillNotDraw(false);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
	}

	/**
	 * Auto play runs only while the window has focus; losing focus drops any pending advance.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			startAutoPlay();
		} else {
			this.removeCallbacks(autoNext);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// The indicator is painted over the children only when there are two or more banners.
		if (adapter != null && adapter.banners != null
				&& adapter.banners.length > 1) {
			IndicatorStyle.Spot2.draw(this, canvas);
		}
	}
	
	@Override
	public View getBindView() {
		return this;
	}

	@Override
	public int getIndicatorPosition() {
		return this.getMiddleVisibilityPosition();
	}

	@Override
	public int getIndicatorCount() {
		return adapter.getCount();
	}

	/**
	 * Places visible children side by side from x 0 at their measured sizes, then restores the
	 * offset for curScreen; with width 1080 and curScreen 1 the view shows x 1080 to 2160.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		scrollTo(curScreen * getMeasuredWidth(), 0);
	}

	/**
	 * 每个子view的宽必须等于屏幕宽
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// The tag must be a String holding a height-to-width ratio, or this line throws. With tag
		// "0.5" and width 1080 the height is 540, applied exactly to this layout and to every
		// child.
		int heightSize = (int) (Float.parseFloat((String) this.getTag()) * widthSize);
		
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Rounds the offset to the closest page: width 1080 and scrollX 1700 give (1700 + 540) / 1080
	 * = 2, above curScreen 1, so scrollToNext runs; an offset under 540 gives 0 and runs
	 * scrollToPrevious. Needs a width above 0.
	 */
	public void snapToNearest() {
		int screenWidth = this.getWidth();
		int destScreen = (this.getScrollX() + screenWidth / 2) / screenWidth;
		if (destScreen > curScreen) {
			this.scrollToNext();
		} else if (destScreen < curScreen) {
			this.scrollToPrevious();
		} else {
			this.snapToScreen(destScreen);
		}
	}

	public void snapToScreen(int whichScreen) {
		if(isScroll){
			this.smoothScrollToScreen(whichScreen);
		}else{
			this.setToScreen(whichScreen);
		}
	}

	/**
	 * Clamps to an existing child and animates at 0.8 ms per pixel, so a 1080 px page takes 864
	 * ms; computeScroll drives the frames.
	 */
	public void smoothScrollToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0,
					(int) (Math.abs(delta) * .8f));
			curScreen = whichScreen;
			invalidate();
		}
	}

	/**
	 * Clamps and moves without animation; with no children the clamp gives 0.
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		curScreen = whichScreen;
		scrollTo(curScreen * getWidth(), 0);
	}

	public int getCurScreen() {
		return curScreen;
	}

	/**
	 * Stores the index only; no clamping or scrolling happens until the next onLayout scrolls to
	 * it.
	 */
	public void setCurScreen(int curScreen) {
		this.curScreen = curScreen;
	}

	/**
	 * Called by the timer. Dropping child 0 shifts the current page to index 0, so setToScreen(0)
	 * keeps the same picture in view before snapToScreen(1) moves to the old next page; the
	 * recycled view is then refilled with the banner two past the old position and appended as the
	 * new next page.
	 */
	public void showNextBanner() {
		if (this.adapter != null && this.adapter.getCount() > 0) {
			this.removeCallbacks(autoNext);

			View reuseView = this.getChildAt(0);
			this.removeView(reuseView);
			this.setToScreen(0);
			this.snapToScreen(1);
			this.addView(adapter.getView(
					advancePosition(position, OPERATION_SHOW_NEXT), reuseView,
					this));

			// Any earlier pending advance was removed above, so this restarts the interval.
			this.postDelayed(autoNext, cyclePlayTime);

			if (pageListener != null) {
				// advancePosition has already moved position, so this reports the new middle
				// banner.
				pageListener.onPageSelected(this.wrapIndex(position));
			}
		}
	}

	/**
	 * Moves to the next child and, once settled, drops child 0, appends the banner two past the
	 * old position and jumps back to child 1, keeping the same picture in view. With position 4
	 * the children hold indices 3, 4, 5; afterwards position is 5 and they hold 4, 5, 6, each
	 * wrapped.
	 */
	public void scrollToNext() {
		if (this.adapter != null && this.adapter.getCount() > 0) {
			this.snapToScreen(curScreen + 1);

			// The UI thread, which alone moves the scroller, checks each frame whether the
			// animation has ended, so the children are only rearranged once the next slide has
			// fully scrolled into view. A slide that a touch stopped between two screens
			// rearranges nothing: screen 1 stays the current one, and the touch's release picks
			// the screen.
			Runnable t = new Runnable() {
				@Override
				public void run() {
					if (!scroller.isFinished()) {
						postDelayed(this, 16);
						return;
					}
					if (getScrollX() % getWidth() != 0) {
						curScreen = 1;
						return;
					}

					ScrollLayout2.this.post(new Runnable() {
						@Override
						public void run() {
							if (pageListener != null) {
								// Read before advancePosition runs, so position + 1 names the
								// banner that just became the middle page.
								pageListener.onPageSelected(wrapIndex(position + 1));
							}

							View reuseView = getChildAt(0);
							ScrollLayout2.this.removeView(reuseView);
							ScrollLayout2.this.addView(adapter.getView(
									advancePosition(position,
											OPERATION_SHOW_NEXT), reuseView,
									ScrollLayout2.this));

							ScrollLayout2.this.setToScreen(1);
						}
					});
				}

			};
			post(t);
		}
	}

	/**
	 * Mirror of scrollToNext: once settled, child 2 is refilled with the banner two before the old
	 * position, inserted at index 0, and the view jumps back to child 1. Position 5 with children
	 * for 4, 5, 6 becomes position 4 with children for 3, 4, 5, each wrapped.
	 */
	public void scrollToPrevious() {
		if (this.adapter != null && this.adapter.getCount() > 0) {
			this.snapToScreen(curScreen - 1);

			Runnable t = new Runnable() {
				@Override
				public void run() {
					if (!scroller.isFinished()) {
						postDelayed(this, 16);
						return;
					}
					if (getScrollX() % getWidth() != 0) {
						curScreen = 1;
						return;
					}

					ScrollLayout2.this.post(new Runnable() {
						@Override
						public void run() {
							if (pageListener != null) {
								// Read before the decrement, so position - 1 names the new middle
								// banner.
								pageListener.onPageSelected(wrapIndex(position - 1));
							}

							View reuseView = getChildAt(2);
							ScrollLayout2.this.removeView(reuseView);
							ScrollLayout2.this.addView(adapter.getView(
									advancePosition(position,
											OPERATION_SHOW_PREVIOUS),
									reuseView, ScrollLayout2.this), 0);
							ScrollLayout2.this.setToScreen(1);
						}

					});
				}

			};
			post(t);
		}
	}

	/**
	 * Each value is both the switch key in updatePosition and the offset added to the old
	 * position, reaching the banner two pages away that fills the recycled edge child.
	 */
	private final static int OPERATION_SHOW_NEXT = 2;
	private final static int OPERATION_SHOW_PREVIOUS = -2;

	private void updatePosition(int operation) {
		switch (operation) {
			case OPERATION_SHOW_NEXT:
				position = position + 1;
				break;

			case OPERATION_SHOW_PREVIOUS:
				position = position - 1;
				break;
		}
	}

	/**
	 * Moves position by one step, but the result comes from the caller's index, so callers pass
	 * position before the update: 4 with OPERATION_SHOW_NEXT sets position to 5 and returns the
	 * wrap of 6.
	 */
	private int advancePosition(int index, int operation) {
		updatePosition(operation);
		return CircularIndex.wrap(index + operation, adapter.getCount());
	}

	private int wrapIndex(int index) {
		return CircularIndex.wrap(index, adapter.getCount());
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// 数据未移动完成
			this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Schedules another frame so computeScroll runs again until the scroller reports the
			// end.
			this.postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isEventHandled = false;
		//需要滚动，仅当为了解决滑动冲突的问题
		this.getParent().requestDisallowInterceptTouchEvent(true);
		//单击的判断,判断标准10像素点
		currentPoint.x = event.getX();
		currentPoint.y = event.getY();

		if (canHandleTouch) {

			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);

			int action = event.getAction();
			// Shifting by the width keeps moveX above 0 for any touch inside the view, so 0 in
			// startX stays a marker for no recorded start.
			float moveX = event.getX() + this.getMeasuredWidth();
			float moveY = event.getY();

			switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Under 10 px from the press on both axes counts as a tap, a cancel included:
					// the page settles, auto play resumes and the single touch listener fires.
					if (Math.abs(downPoint.x - currentPoint.x) < 10 && Math.abs(downPoint.y - currentPoint.y) < 10) {
						this.snapToScreen(curScreen);
						if (velocityTracker != null) {
							velocityTracker.recycle();
							velocityTracker = null;
						}
						interceptState = 0;
						postDelayed(autoNext, cyclePlayTime);
						lastX = startX = lastY = startY = 0;
						notifySingleTouch();
						return true;
					}
					VelocityTracker theVelocityTracker = velocityTracker;
					// Units of 1000 give pixels per second; a positive X velocity means the finger
					// moved right.
					theVelocityTracker.computeCurrentVelocity(1000);
					int velocityX = (int) theVelocityTracker.getXVelocity();

					// Past 600 px/s a fling turns the page even if less than half of it was
					// dragged; the curScreen checks stop a fling past the outer children.
					if (velocityX > 600 && curScreen > 0) {
						this.scrollToPrevious();
					} else if (velocityX < -600 && curScreen < getChildCount() - 1) {
						this.scrollToNext();
					} else {
						this.snapToNearest();
					}

					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					interceptState = 0;
					postDelayed(autoNext, cyclePlayTime);
					lastX = startX = lastY = startY = 0;
					break;
				case MotionEvent.ACTION_DOWN:
					// Stops auto play and freezes any running animation where it is; a
					// scrollToNext or scrollToPrevious still polling then finds an offset between
					// pages and leaves the children as they are.
					removeCallbacks(autoNext);
					if (!scroller.isFinished()) {
						scroller.abortAnimation();
					}

					lastX = moveX;
					lastY = moveY;
					startX = moveX;
					startY = moveY;
					downPoint.x = event.getX();
					downPoint.y = event.getY();
					verticalMove = 0;
					horizontalMove = 0;
					lastMoveX = event.getX();
					lastMoveY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// No press was recorded here, as when a child took the down event and the
					// stream was intercepted later, so this move only sets the start point.
					if (startX == 0 || startY == 0) {
						removeCallbacks(autoNext);
						if (!scroller.isFinished()) {
							scroller.abortAnimation();
						}

						lastX = moveX;
						lastY = moveY;
						startX = moveX;
						startY = moveY;
					} else {
						// A finger moving left gives a positive delta, which scrollBy turns into
						// revealing the page to the right.
						int deltaX = (int) (lastX - moveX);
						lastX = moveX;
						lastY = moveY;
						float currentMoveX = event.getX();
						float currentMoveY = event.getY();
						// These add up path lengths, not net offsets; once vertical travel leads,
						// the parent may intercept again and this event is declined.
						horizontalMove += Math.abs(currentMoveX - lastMoveX);
						verticalMove += Math.abs(currentMoveY - lastMoveY);
						lastMoveX = currentMoveX;
						lastMoveY = currentMoveY;
						//释放掉
						if (horizontalMove < verticalMove) {
							this.getParent().requestDisallowInterceptTouchEvent(false);
							return false;
						} else {
							this.scrollBy(deltaX, 0);
						}
					}
					break;
			}

			isEventHandled = true;
		}

		return isEventHandled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean isHandleEvent = true;

		if (!canHandleTouch) {
			isHandleEvent = false;
		} else {
			int action = event.getAction();

			if ((action == MotionEvent.ACTION_MOVE)
					&& (interceptState != 0)) {
				return isHandleEvent;
			}

			float moveX = event.getX() + this.getMeasuredWidth();
			float moveY = event.getY();

			switch (action) {
				case MotionEvent.ACTION_MOVE:
					int xDiff = (int) Math.abs(lastX - moveX);
					if (xDiff > touchSlop) {
						interceptState = 1;
					}
					break;
				case MotionEvent.ACTION_DOWN:
					lastX = moveX;
					lastY = moveY;
					interceptState = scroller.isFinished() ? 0 : 1;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					interceptState = 0;
					break;
			}

			if (interceptState == 0) {
				isHandleEvent = false;
			}
		}

		return isHandleEvent;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	/**
	 * Removing first keeps a single pending advance when called repeatedly.
	 */
	public void startAutoPlay() {
		removeCallbacks(autoNext);
		postDelayed(autoNext, cyclePlayTime);
	}

	public void stopAutoPlay() {
		removeCallbacks(autoNext);
	}

	/**
	 * A null or empty array only hides the layout, leaving the old banners and children in place;
	 * otherwise the pages are rebuilt from index 0 and auto play restarts.
	 */
	public void setBanners(ForumMedia[] banners) {
		if (banners == null || banners.length == 0) {
			this.setVisibility(GONE);
		} else {
			this.setVisibility(VISIBLE);
			adapter.banners = banners;
			setupViews();
			startAutoPlay();
		}
	}

	/**
	 * Builds pages for the last banner and the wraps of 0 and 1, then shows the middle one,
	 * matching position 0.
	 */
	private void setupViews() {
		resetState();

		this.removeAllViews();
		this.addView(adapter.getView(adapter.getCount() - 1, null, this));
		for (int i = 0; i < 2; i++) {
			this.addView(adapter.getView(this.wrapIndex(i), null, this));
		}
		setToScreen(1);
	}

	/**
	 * Clears drag state and reports banner 0 to the listener, since the rebuilt pages start there.
	 */
	private void resetState() {
		position = 0;

		lastX = 0;
		lastY = 0;
		interceptState = 0;

		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	/**
	 * Indices of the left, middle and right children, derived from position rather than from the
	 * views.
	 */
	public int getFirstVisibilityPosition() {
		return wrapIndex(position - 1);
	}

	public int getMiddleVisibilityPosition() {
		return wrapIndex(position);
	}

	public int getLastVisibilityPosition() {
		return wrapIndex(position + 1);
	}

	public BannerAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Default auto play interval in milliseconds, used to set cyclePlayTime.
	 */
	public static long getAutoNextMillisecond() {
		return 6500;
	}

	public Runnable getAutoNext() {
		return autoNext;
	}

	/**
	 * Advances one banner and queues itself again; if showNextBanner throws, the exception is
	 * printed only in debug builds and this run does not re-post itself.
	 */
	private class AutoNextTask implements Runnable {

		@Override
		public void run() {
			try {
				ScrollLayout2.this.showNextBanner();
				ScrollLayout2.this.postDelayed(this, cyclePlayTime);
			} catch (Exception e) {
				if (Base.isDebug) {
					e.printStackTrace();
				}
			}
		}
	}

	private Runnable autoNext = new AutoNextTask();

	public interface PageListener {
		public void onPageSelected(int position);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// The visibility is that of changedView, which may be an ancestor; it restarts or cancels
		// the timer.
		if (visibility == VISIBLE) {
			ScrollLayout2.this.postDelayed(getAutoNext(), cyclePlayTime);
		} else {
			ScrollLayout2.this.removeCallbacks(getAutoNext());
		}
	}

	public void setCanHandleTouch(boolean canHandleTouch) {
		this.canHandleTouch = canHandleTouch;
	}

	@Override
	public int getHrizontalSpace() {
		return 14;
	}

	/**
	 * Supplies the page views; its count drives the indicator and every index wrap.
	 */
	public final class BannerAdapter extends BaseAdapter {
		private ForumMedia[] banners = new ForumMedia[0];

		@Override
		public int getCount() {
			return banners.length;
		}

		@Override
		public Object getItem(int position) {
			return banners[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		int index = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With no banners nothing is built and the given convertView, possibly null, comes
			// back.
			if (banners.length == 0) {
				return convertView;
			}

			BannerViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.banner_pic_list_item, null);
				holder = new BannerViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.pic_area_img);
				holder.advertText = (TextView) convertView.findViewById(R.id.advertTxt);

				// Sizes not set through the setters fall back to this layout's measured size and
				// are kept for later pages; before any measure pass both are 0.
				if (viewWidth < 1) {
					viewWidth = getMeasuredWidth();
				}
				if (viewHeight < 1) {
					viewHeight = getMeasuredHeight();
				}

				LayoutParams lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);

				holder.image.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {

				holder = (BannerViewHolder) convertView.getTag();

			}

			ImageView image = holder.image;

			// A null entry loads nothing, so a recycled view keeps its earlier picture and label.
			if (null != banners[position]) {
				ForumMedia media = banners[position];

				String url = media.getUrl();
				if (!TextUtils.isEmpty(url)) {
					GlideImageLoader.load(ApplicationManager.getContext(),image,url,glideOptions,null);
				}

				// Only media type 2 shows the advertText label; any other type hides it.
				if (media.getType() == 2) {
					holder.advertText.setVisibility(VISIBLE);
				} else {
					holder.advertText.setVisibility(GONE);
				}

			}
			return convertView;
		}
	}

	/**
	 * Cached child views, stored as the tag of each inflated page.
	 */
	public static final class BannerViewHolder {

		TextView advertText;
		ImageView image;
	}

	/**
	 * Takes effect on the next posted advance; ones already queued keep their delay.
	 */
	public void setCyclePlayTime(long cyclePlayTime) {
		this.cyclePlayTime = cyclePlayTime;
	}

	public interface SingleTouchListener{
		void onSingleTouch();
	}

	// 单击事件
	public void notifySingleTouch() {
		if (singleTouchListener != null ) {
			singleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(SingleTouchListener listener){
		singleTouchListener = listener;
	}

	/**
	 * Shared by every page; the same drawable is shown while loading and on failure.
	 */
	ImageRequestOptions glideOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).
			placeholder(R.drawable.comm_icon_pic_indexbanner).
			error(R.drawable.comm_icon_pic_indexbanner).build();
}
