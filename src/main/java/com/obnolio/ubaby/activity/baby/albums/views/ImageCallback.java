/*
 * Callback told when an ImageView's image is ready.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.widget.ImageView;

public interface ImageCallback {
	public void onImageReady(ImageView image);
}
