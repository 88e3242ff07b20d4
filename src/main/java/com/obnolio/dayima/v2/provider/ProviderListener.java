/*
 * Declares error, success and completion callbacks; the type parameter T appears in no method.
 */
package com.obnolio.dayima.v2.provider;

public interface ProviderListener<T> {

    void onError(String errorCode);

    void onSuccess(String url, String target, String status);
    
    void onComplete(String url,String method,String params);

}
