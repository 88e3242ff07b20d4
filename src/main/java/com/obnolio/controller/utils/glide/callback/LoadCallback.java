/*
 * Callback interface that reports whether a load succeeded or failed, with no payload.
 */
package com.obnolio.controller.utils.glide.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
