/*
 * Generic result callback with success, error-message and progress hooks; progress carries a
 * frame.
 */
package com.obnolio.im.socket.interfaces;

import com.obnolio.im.socket.TransferData;

public interface Callback<T> {
    void onSuccess(T data);

    void onException(String error);

    void onProgress(TransferData data);
}
