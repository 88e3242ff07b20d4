/*
 * Lets pull-to-refresh start only when the nested GroupScrollLayout is unscrolled and its current
 * list's first child sits at the top. Touch positions are kept across events so each move can
 * measure the drag, and drags shorter than 100dp are left to the children.
 */
package com.obnolio.dayima.v2.activity.group;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.controller.pulltorefresh.nestedscrollview.RefreshFooterListView;
import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.util.MiscUtils;

/**
 * 解决问题：SwipeRefreshLayout下拉时屏幕张头切换时的冲突
 * SwipeRefreshLayout
 */

public class GroupSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Set in onFinishInflate and read on every touch, so the inflated layout must contain a
     * GroupScrollLayout with id mGroupScrollLayout.
     */
    private GroupScrollLayout scrollLayout;

    public GroupSwipeRefreshLayout(Context context) {
        super(context);
    }

    public GroupSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //得到ScrollLayout
        scrollLayout = (GroupScrollLayout) findViewById(R.id.mGroupScrollLayout);
    }

    /**
     * Kept across events, so the next event's outer check uses the deltaY from the previous move.
     */
    private float downY, moveY, deltaY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View currentContainer;
        // The first child's top marks the list position: 0 means the list is at its start.
        View currentContainer_tmp = ((RefreshFooterListView) scrollLayout.getCurrentScrollView());
        if (currentContainer_tmp != null) {
            currentContainer = ((RefreshFooterListView) currentContainer_tmp).getChildAt(0);
        } else {
            currentContainer = null;
        }
        //scrollLayout未展开，且子列表已在顶部或未向下滑动时，允许SwipeRefreshLayout滑动
        if (scrollLayout.getScrollY() == 0 && (currentContainer == null || currentContainer.getTop() == 0 || !(deltaY > 0))) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //如果自身已经滚动，则不拦截
                    if (getScrollY() != 0) {
                        return false;
                    }
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveY = ev.getY();
                    deltaY = moveY - downY;
                    //在deltaY小于100dp之前，禁止SwipeRefreshLayout滑动
                    if (scrollLayout.getScrollY() == 0 && currentContainer != null && currentContainer.getTop() == 0) {
                        // Interception waits until the drag leaves the open range (0, 100dp). A
                        // 40px drag returns false, while a drag of 0 or of at least 100dp goes on
                        // to super.
                        if (!(Math.abs(deltaY) < MiscUtils.dpToPx(100.0F) && Math.abs(deltaY) > 0)) {
                            break;
                        } else {
                            return false;
                        }
                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }
        // While the scroll layout is scrolled, or the list is off its top during a downward drag,
        // children get every event.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Exceptions from the base detach are printed and swallowed.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
