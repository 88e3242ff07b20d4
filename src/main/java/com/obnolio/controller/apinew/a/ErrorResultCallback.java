/*
 * Callback receiving a typed result, or an integer error code and message.
 */
package com.obnolio.controller.apinew.a;

public interface ErrorResultCallback<T> {
    public void onSuccess(T data);

    public void onError(int errorCode, String errorMsg);
}
