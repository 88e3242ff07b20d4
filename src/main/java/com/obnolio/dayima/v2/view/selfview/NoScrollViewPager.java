/*
 * A ViewPager whose finger swiping can be switched off with setNoScroll. While swiping is off, the
 * pager neither intercepts nor handles touch events, so touches go to its pages and parents. Page
 * changes through setCurrentItem still work.
 */
package com.obnolio.dayima.v2.view.selfview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager{
	private boolean noScroll = false;
	
	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NoScrollViewPager(Context context) {
		super(context);
	}
	
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll) 
		{
			
			// Returning false declines the gesture, so the pager never starts a drag.
			return false;
        }
		return super.onTouchEvent(ev);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves every touch with the page's own views.
		if (noScroll)
			return false;
		else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}
	
	
}
