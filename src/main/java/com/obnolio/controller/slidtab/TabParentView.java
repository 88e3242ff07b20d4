package com.obnolio.controller.slidtab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * A page under a shared, scrolling header: it hands its list's scrolling to scrollTabHolder, and
 * is told (onScrollStateChanged) where the header stands when it becomes the current page.
 */
public abstract class TabParentView extends LinearLayout implements SlidingTabListener {

	protected SlidingTabListener scrollTabHolder;

	public TabParentView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public TabParentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setScrollTabHolder(SlidingTabListener scrollTabHolder) {
		this.scrollTabHolder = scrollTabHolder;
	}

	/**
	 * A page's own list scrolling goes to its holder.
	 */
	@Override
	public void onListScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount, int typeTag) {
		if (scrollTabHolder != null) {
			scrollTabHolder.onListScroll(v, firstVisibleItem, visibleItemCount, totalItemCount, typeTag);
		}
	}

	@Override
	public void onSlideChanged(boolean hasIcon, int position, int tabSize) {
		if (scrollTabHolder != null) {
			scrollTabHolder.onSlideChanged(hasIcon, position, tabSize);
		}
	}
}
