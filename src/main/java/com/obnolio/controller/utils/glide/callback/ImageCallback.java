/*
 * Callback interface that reports when an image load starts and hands over the resulting Bitmap.
 */
package com.obnolio.controller.utils.glide.callback;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onStart();

    void onResult(Bitmap bitmap);
}
