/*
 * Generic callback that delivers a typed result or an error message string.
 */
package com.obnolio.controller.apinew.callback;

public interface HttpResultCallBack2<T> {
    public void onResult(T date);
    public void onFailure(String error);
}
