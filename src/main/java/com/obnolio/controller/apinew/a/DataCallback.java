/*
 * Callback receiving either a result of type T or an error message.
 */
package com.obnolio.controller.apinew.a;

public interface DataCallback<T> {
    public void onData(T data);

    public void onError(String msg);
}
