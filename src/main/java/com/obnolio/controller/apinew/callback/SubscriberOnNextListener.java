/*
 * Listener that receives each typed item, or an integer error code with a message.
 */
package com.obnolio.controller.apinew.callback;

public interface SubscriberOnNextListener<T> {
    void onNext(T t);
    void onFail(int errCode , String error);
}
