package com.obnolio.controller.citypickerview.style.citypickerview.widget.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() and onScrollingFinished() methods are called when wheel view scrolling is started or finished:
 * <li>Wheel is flinged</li>
 * <li>Wheel is scrolled</li>
 * <li>Wheel position is set</li>
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
