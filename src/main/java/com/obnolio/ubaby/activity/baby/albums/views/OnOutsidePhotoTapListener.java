/*
 * Callback for a tap that lands outside the photo, given the ImageView.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
