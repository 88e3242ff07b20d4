/*
 * SwipeRefreshLayout that does not intercept a gesture once its horizontal travel exceeds the
 * touch slop plus 60 px, so sideways swipes reach its children; other moves use the normal
 * pull-to-refresh interception.
 */
package com.obnolio.controller.pulltorecycer;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private float lastX;
    private int touchSlop;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Despite its name, deltaY is the horizontal distance from the down point; with a
                // slop of 16 px the travel must exceed 76 px.
                float deltaY = ev.getX() - lastX;
                if (Math.abs(deltaY) > touchSlop + 60) {
                    //是X轴滑动，不截断滑动事件，交给后面处理
                    return false;
                }
                break;

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
