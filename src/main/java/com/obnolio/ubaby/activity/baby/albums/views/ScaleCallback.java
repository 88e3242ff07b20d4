/*
 * Callback receiving a scale factor and the focal point of scaling.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

public interface ScaleCallback {
	public void onScale(float scaleFactor, float focusX, float focusY);
}
