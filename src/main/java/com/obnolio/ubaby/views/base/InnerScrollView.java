/*
 * A ScrollView placed inside another ScrollView, set in parentScrollView, that shares touch
 * gestures with it. While a parent is set, each touch-down stops the parent from intercepting. The
 * inner view then scrolls until its content reaches the top or bottom in the drag direction, and
 * at that point it lets the parent take over. Interception fixes a gesture's direction once
 * accumulated movement passes the touch slop, and declines vertical ones. scrollTo(View) places a
 * view's top 10 pixels below the edge and remembers the offset so that resume() can undo it.
 */
package com.obnolio.ubaby.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 自定义ScrollView,处理滑动冲突
 */
public class InnerScrollView extends ScrollView {

    /**
     * 依附父容器ScrollView
     */
    public ScrollView parentScrollView;

    private final int DIRECTION_VERTICAL = 0;

    private final int DIRECTION_HORIZONTAL = 1;

    private final int DIRECTION_NO_VALUE = -1;

    private int mTouchSlop;

    private float mDistanceX;

    private float mDistanceY;

    /**
     * Reset to DIRECTION_NO_VALUE on each touch-down and set by shouldIntercept once movement
     * exceeds mTouchSlop; it then stays fixed for the rest of the gesture.
     */
    private int mGestureDirection;

    private float mLastX;

    private float mLastY;
    /**
     * The last Y seen by onTouchEvent, used to tell whether the finger moved up or down since the
     * previous move.
     */
    int currentY;
    private int lastScrollDelta = 0;

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * 撤销上一次scrollTo产生的滚动
     */
    public void resume() {
        // Scrolls by the negated delta, which overScrollBy clamps to 0..getScrollRange(); the
        // delta is then cleared, so a second call does nothing.
        overScrollBy(0, -lastScrollDelta, 0, getScrollY(), 0, getScrollRange(), 0, 0, true);
        lastScrollDelta = 0;
    }


    int mTop = 10;

    public void scrollTo(View mView) {
        int oldScrollY = getScrollY();
        // getTop is relative to mView's parent. Example: a top of 500 and scrollY 200 give y = 490
        // and a delta of 290.
        int y = mView.getTop() - mTop;
        int delatY = y - oldScrollY;
        lastScrollDelta = delatY;
        overScrollBy(0, delatY, 0, getScrollY(), 0, getScrollRange(), 0, 0, true);
    }

    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Example: content 1500 tall in a view 1000 tall allows 500; shorter content gives 0
            // rather than a negative range.
            scrollRange = Math.max(0, child.getHeight() - (getHeight()));
        }
        return scrollRange;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (parentScrollView == null) {
            return super.onInterceptTouchEvent(ev);
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mDistanceX = 0f;
                mDistanceY = 0f;
                mLastX = ev.getX();
                mLastY = ev.getY();
                currentY = (int) ev.getY();
                // Each gesture starts by forbidding the parent to intercept, so this view gets the
                // first chance at the drag.
                setParentScrollAble(false);
                mGestureDirection = DIRECTION_NO_VALUE;
                return super.onInterceptTouchEvent(ev) && shouldIntercept();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger returns interception rights to the parent.
                setParentScrollAble(true);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                final float x = ev.getX();
                final float y = ev.getY();
                final float dx = Math.abs(x - mLastX);
                final float dy = Math.abs(y - mLastY);
                // Absolute step sizes are summed, so back-and-forth motion still adds up toward
                // the slop.
                mDistanceX += dx;
                mDistanceY += dy;
                mLastX = x;
                mLastY = y;
            }
            return super.onInterceptTouchEvent(ev) && shouldIntercept();
        }
    }

    /**
     * 是否拦截Touch事件
     */
    private boolean shouldIntercept() {
        // Ties go to horizontal. Example with a slop of 16: totals of dx 5 and dy 20 lock the
        // gesture as vertical, so the method returns false from then on.
        if ((mDistanceY > mTouchSlop || mDistanceX > mTouchSlop) && mGestureDirection == DIRECTION_NO_VALUE) {
            if (Math.abs(mDistanceY) > Math.abs(mDistanceX)) {
                mGestureDirection = DIRECTION_VERTICAL;
            } else {
                mGestureDirection = DIRECTION_HORIZONTAL;
            }
        }
        // Horizontal and still-undecided gestures return true, which only matters where the
        // ScrollView's own interception already said yes.
        if (mGestureDirection == DIRECTION_VERTICAL) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean is = false;
        View child = getChildAt(0);
        if (parentScrollView != null) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                //子scroolView滑动的总高度
                int childHeight = child.getMeasuredHeight();
                //当前的显示控件（屏幕）的高度
                int height = getMeasuredHeight();
                //计算出可滑动的距离
                childHeight = childHeight - height;
                //获取当前子scroolView的滑动距离
                int scrollY = getScrollY();
                //获取移动中的Y坐标
                int y = (int) ev.getY();
                // A y greater than currentY means the finger moved down; at scroll 0 the parent
                // may scroll, the event skips super and currentY is not updated.
                if (currentY < y) {
                    if (scrollY <= 0) {
                        setParentScrollAble(true);
                        return is;
                    } else {
                        setParentScrollAble(false);
                    }
                } else if (currentY > y) {
                    // childHeight now holds the maximum scroll, e.g. 500 for content 1500 tall in
                    // a 1000-tall view; reaching it while the finger moves up hands the drag to
                    // the parent.
                    if (scrollY >= childHeight) {
                        setParentScrollAble(true);
                        return is;
                    } else {
                        setParentScrollAble(false);
                    }
                }
                currentY = y;
            }
        }
        is = super.onTouchEvent(ev);
        return is;
    }

    private void setParentScrollAble(boolean flag) {
        // A flag of true lets the parent intercept, which is why the value passed is inverted.
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);
    }

}
