/*
 * Callback that receives a horizontal scroll view's new and old scroll offsets.
 */
package com.obnolio.ubaby.exview;

/**
 * Scrolled View interface.
 */
public interface ObservableScrollListener {

	void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y,
			int oldx, int oldy);

}
