/*
 * Stacks its first two children as full-height pages, one above the other, and moves between them
 * by scrolling the group itself: scrollY 0 shows the first page and scrollY equal to the height
 * shows the second. onInterceptTouchEvent takes over a vertical drag only when the current page
 * and its descendants can scroll no further in the drag's direction. onTouchEvent then follows the
 * finger, and on release open, close or scrollToPage settle it through the Scroller, which
 * computeScroll advances frame by frame. status is the state that layout, touch handling and
 * currentPage all read, and the listener hears each change of it.
 */
package com.obnolio.dayima.v2.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上下两页的布局：第一页滑到底后继续上拉打开第二页（详情），第二页在顶部下拉回到第一页
 */
public class SlideDetailsScrollLayout extends ViewGroup {

	public enum SlideStatus {
		OPEN, CLOSE
	}

	public interface OnSlideDetailsListener {
		void onStatusChanged(SlideStatus status);
	}

	private final Scroller scroller;
	/**
	 * Minimum drag distance, in pixels, before a move is treated as a page drag and intercepted.
	 */
	private final int touchSlop;
	private OnSlideDetailsListener listener;
	private SlideStatus status = SlideStatus.CLOSE;
	/**
	 * downY keeps the press position for the gesture's total distance and direction, while lastY
	 * moves with each event so onTouchEvent scrolls by the per-event change.
	 */
	private float downY;
	private float lastY;

	public SlideDetailsScrollLayout(Context context) {
		this(context, null);
	}

	public SlideDetailsScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
		this.listener = listener;
	}

	public void open(boolean smooth) {
		scrollToPage(SlideStatus.OPEN, smooth);
	}

	public void close(boolean smooth) {
		scrollToPage(SlideStatus.CLOSE, smooth);
	}

	private void scrollToPage(SlideStatus target, boolean smooth) {
		int targetY = target == SlideStatus.OPEN ? getHeight() : 0;
		if (smooth) {
			scroller.startScroll(0, getScrollY(), 0, targetY - getScrollY());
			invalidate();
		} else {
			scrollTo(0, targetY);
		}
		// The listener fires when the target is chosen, so with smooth scrolling it hears before
		// the animation ends, and a snap back to the same page reports nothing.
		if (status != target) {
			status = target;
			if (listener != null) {
				listener.onStatusChanged(status);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Each frame takes the Scroller's next offset and invalidates again until
		// computeScrollOffset reports the animation done.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children get the group's measured height exactly, so each page is as tall as this layout
		// whatever its content asks.
		measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;
		int height = b - t;
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			getChildAt(i).layout(0, top, r - l, top + height);
			top += height;
		}
		// Re-aligns the scroll after a size or position change so an open layout stays on the
		// second page at its new height.
		if (changed) {
			scrollTo(0, status == SlideStatus.OPEN ? height : 0);
		}
	}

	private View currentPage() {
		int index = status == SlideStatus.OPEN ? 1 : 0;
		return getChildCount() > index ? getChildAt(index) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				View page = currentPage();
				if (page == null || Math.abs(dy) < touchSlop) {
					break;
				}
				// dy below zero means the finger moved up, and canScroll(page, 1) false means the
				// first page is already at its bottom; resetting lastY on intercept keeps the
				// first onTouchEvent move from jumping by the slop already travelled.
				if (status == SlideStatus.CLOSE && dy < 0 && !canScroll(page, 1)) {
					lastY = ev.getY();
					return true;
				}
				if (status == SlideStatus.OPEN && dy > 0 && !canScroll(page, -1)) {
					lastY = ev.getY();
					return true;
				}
				break;
		}
		return false;
	}

	private static boolean canScroll(View view, int direction) {
		if (view.canScrollVertically(direction)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				int base = status == SlideStatus.OPEN ? getHeight() : 0;
				int y = getScrollY() + (int) (lastY - ev.getY());
				// Clamps to one page height on either side of the current page's base, e.g. with
				// height 1000 on the second page the scroll stays within 0 to 2000.
				scrollTo(0, Math.max(base - getHeight(), Math.min(base + getHeight(), y)));
				lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float moved = ev.getY() - downY;
				// A drag beyond one fifth of the height switches pages: with height 1000, an
				// upward drag of 250 px on the first page opens the second, while 150 px snaps
				// back through scrollToPage(status, true).
				if (status == SlideStatus.CLOSE && moved < -getHeight() / 5f) {
					open(true);
				} else if (status == SlideStatus.OPEN && moved > getHeight() / 5f) {
					close(true);
				} else {
					scrollToPage(status, true);
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
