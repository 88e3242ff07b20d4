/*
 * Callback contract relaying list scroll events, tagged with page position, and header scroll
 * offsets between tabbed pages.
 */
package com.obnolio.controller.slidtab;

import android.widget.AbsListView;

public interface ScrollTabHolder {
	public void adjustScroll(int scrollHeight);
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount, int pagePosition);
	public void onHeaderScroll(boolean animated,int tranetX,int scrollY);
}
