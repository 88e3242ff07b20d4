/*
 * Callbacks that a sliding-tab host reports through: list scrolling with a type tag, scroll-state
 * changes, and page changes with the tab count. Implementers must supply all three.
 */
package com.obnolio.controller.slidtab;

import android.widget.AbsListView;

/**
 * 滑动事件回掉，需要自行实现
 */
public abstract interface SlidingTabListener {
	/**
	 * 监听AbsListView的滑动事件
	 */
	void onListScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount, int typeTag);

    void onScrollStateChanged(int stateCode);

    /**
     * ViewPager翻页回调
     * @param tabSize tab条目数量
     */
    void onSlideChanged(boolean hasIcon, int position, int tabSize);
}
