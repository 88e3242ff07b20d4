/*
 * Vertical drags are handled in dispatchTouchEvent before children see them. While the header can
 * still move, the layout scrolls itself between 0 and maxY; otherwise events go on to the content.
 * currY mirrors the clamped scroll position from scrollTo and decides which part moves. A fast
 * release starts a fling on scroller, and computeScroll drives it frame by frame. An upward fling
 * that fully hides the header hands the rest of its motion to the content through
 * scrollableHelper.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose first child is a header that scrolls away before the content below it
 * scrolls. The content reports its scrollable view through ScrollableHelper.ScrollableContainer;
 * the header comes back only once that view is at its top.
 */
public class HeaderViewPager extends LinearLayout {

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minimumVelocity;
    private int maximumVelocity;

    private View headView;
    /**
     * Scroll range in pixels, equal to the header's measured height and recomputed on each
     * measure.
     */
    private int maxY = 0;
    private int currY;
    private float downX, downY, lastY;
    private boolean verticalDrag;
    private boolean headerDragged;
    /**
     * Direction of the current fling: true when the content moves up and the header hides.
     */
    private boolean flingUp;
    private int lastScrollerY;

    private ScrollableHelper scrollableHelper = new ScrollableHelper();
    private ScrollableHelper.ScrollableContainer container;
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setCurrentScrollableContainer(ScrollableHelper.ScrollableContainer container) {
        this.container = container;
        scrollableHelper.setContainer(container);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only the first child is treated as the header; with no children, maxY stays 0.
            headView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content gets the whole visible height, so the layout is taller by the header.
        maxY = headView == null ? 0 : headView.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    private boolean isContentAtTop() {
        View view = container == null ? null : container.getScrollableView();
        // With no container or no scrollable view, the content counts as being at its top.
        return view == null || scrollableHelper.isScrolledToTop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                verticalDrag = false;
                headerDragged = false;
                downX = x;
                downY = y;
                lastY = y;
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = lastY - y;
                lastY = y;
                float dx = Math.abs(x - downX);
                float dy = Math.abs(y - downY);
                // The direction is decided once per gesture, after the touch passes the slop with
                // more vertical than horizontal travel.
                if (!verticalDrag && dy > touchSlop && dy > dx) {
                    verticalDrag = true;
                }
                if (verticalDrag) {
                    boolean up = deltaY > 0;
                    // Up drags hide the header until it is gone. Down drags show it only while the
                    // content is at its top, so the list scrolls back first.
                    if ((up && currY < maxY) || (!up && currY > 0 && isContentAtTop())) {
                        // Adds 0.5 before the cast, so 2.6px becomes 3.
                        scrollBy(0, (int) (deltaY + 0.5f));
                        headerDragged = true;
                        // The event is consumed without reaching the children, so the content does
                        // not also scroll.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (verticalDrag) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    // Negated so that a positive value means the finger moves up.
                    float yVelocity = -velocityTracker.getYVelocity();
                    if (Math.abs(yVelocity) > minimumVelocity) {
                        flingUp = yVelocity > 0;
                        // Y is unbounded here; scrollTo clamps each step into 0..maxY.
                        scroller.fling(0, currY, 0, (int) yVelocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                        lastScrollerY = currY;
                        invalidate();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                if (headerDragged) {
                    // Children get a cancel instead of an up, so a drag that moved the header does
                    // not end as a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int scrollerY = scroller.getCurrY();
            if (flingUp) {
                if (currY >= maxY) {
                    // The header is gone: the rest of the fling goes to the content.
                    int distance = scroller.getFinalY() - scrollerY;
                    int duration = scroller.getDuration() - scroller.timePassed();
                    // Passes on the current speed plus the distance and time the scroller still
                    // had left.
                    scrollableHelper.flingContent((int) scroller.getCurrVelocity(), distance, duration);
                    scroller.forceFinished(true);
                    return;
                }
                // Upward flings scroll to the scroller's absolute position, which started at
                // currY.
                scrollTo(0, scrollerY);
            } else if (isContentAtTop()) {
                // Downward flings move by each frame's delta, and only while the content is at its
                // top. lastScrollerY still advances otherwise, so skipped frames are not replayed
                // onto the header.
                scrollTo(0, getScrollY() + scrollerY - lastScrollerY);
                if (currY <= 0) {
                    scroller.forceFinished(true);
                    return;
                }
            }
            lastScrollerY = scrollerY;
            invalidate();
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // x is ignored because the layout only scrolls vertically.
        scrollTo(0, getScrollY() + y);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps y to 0..maxY and updates currY. The listener is told on every call, even when the
        // position is unchanged.
        if (y > maxY) {
            y = maxY;
        } else if (y < 0) {
            y = 0;
        }
        currY = y;
        if (onScrollListener != null) {
            onScrollListener.onScroll(y, maxY);
        }
        super.scrollTo(x, y);
    }
}
