package com.obnolio.controller.utils.glide.listener;

import android.graphics.Bitmap;

/**
 * Receives the bitmap of a load, or is told it failed.
 */
public interface BitmapLoadingListener {
    void onSuccess(Bitmap bitmap);

    void onError();
}
