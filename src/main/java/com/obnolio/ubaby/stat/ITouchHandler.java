/*
 * Contract for objects that handle an Android touch MotionEvent and return a boolean result.
 */
package com.obnolio.ubaby.stat;

import android.view.MotionEvent;

public interface ITouchHandler {
	public boolean handleTouch(MotionEvent event);
}
