/*
 * Holds a pull-down flag and a minimum dateline for the current page, both set and read by
 * callers; it checks nothing and starts as false and 0.
 */
package com.obnolio.dayima.v2.activity.notify;

public class NoticeLogic {

	private boolean is_pull_down = false;
	private long currentpage_mindateline;

	public boolean getPullDownState() {
		return is_pull_down;
	}
	
	public void setPullDownState(boolean isPullDown) {
		is_pull_down = isPullDown;
	}
	
	public long getCurrentpageMindateline() {
		return currentpage_mindateline;
	}
	
	public void setCurrentpageMindateline(long MinDateline) {
		currentpage_mindateline = MinDateline;
	}
}
