/*
 * Callback for drag deltas, fling start point with velocity, and pinch scaling.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

public interface GestureCallback {
	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);
}
