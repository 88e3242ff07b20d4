/*
 * ViewPager for use inside a parent that also intercepts drags: when a touch starts on it, its
 * parents are told not to intercept that gesture, so its own paging keeps the events.
 */
package com.obnolio.ubaby.views.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在可滑动父容器里的ViewPager：手指在它上面时不让父容器拦截滑动。
 */
public class SubViewPager extends ViewPager {

    public SubViewPager(Context context) {
        super(context);
    }

    public SubViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // This is requested on every down because the framework clears the no-intercept
            // request whenever a new gesture starts.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
