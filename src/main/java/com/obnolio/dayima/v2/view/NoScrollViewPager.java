/*
 * A ViewPager whose paging can be switched off with setScanScroll; it is enabled by default. While
 * paging is off, every scrollTo is dropped, including the ViewPager's own calls. Touches are
 * neither consumed nor intercepted, so they pass on to parents and children.
 */
package com.obnolio.dayima.v2.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @description 禁止ViewPager滑动
 */
public class NoScrollViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }


    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        scrollEnabled = isCanScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Blocking here stops content movement from any source while disabled, not only from
        // drags.
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so the parent can handle it.
        if (!scrollEnabled) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views of the pages still receive their touches.
        if (!scrollEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
