/*
 * Stand-in for the com.ksd.ana touch analytics SDK (not served by any registry): touches are
 * neither kept nor sent.
 */
package com.ksd.ana;

import android.view.MotionEvent;

public class TouchRecorder {
	private static final TouchRecorder INSTANCE = new TouchRecorder();

	public static TouchRecorder getInstance() {
		return INSTANCE;
	}

	public void recordTouch(MotionEvent event, int page) {
	}
}
