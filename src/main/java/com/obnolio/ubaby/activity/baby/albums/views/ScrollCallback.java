/*
 * Callback for scroll motions, given start and current events and distances.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.view.MotionEvent;

public interface ScrollCallback {
	boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}
