package com.obnolio.controller.utils.glide.listener;

/**
 * Told whether an image load into a view succeeded.
 */
public interface ImgLoadListener {
    void onSuccess();

    void onError();
}
