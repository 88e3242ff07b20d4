/*
 * Callback for a tap on the photo, given the ImageView and the tap's x and y.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
