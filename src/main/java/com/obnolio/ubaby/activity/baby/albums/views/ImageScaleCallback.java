/*
 * Callback receiving an ImageView together with its horizontal and vertical scale.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.widget.ImageView;

public interface ImageScaleCallback {
	public void onImageScale(ImageView image, float scaleX,float scaleY);
}
