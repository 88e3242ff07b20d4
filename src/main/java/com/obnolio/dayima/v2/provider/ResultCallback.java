/*
 * Hands a provider's result, an extra tag object and an integer code to the caller.
 */
package com.obnolio.dayima.v2.provider;

/**
 * 请求返回
 */
public interface ResultCallback<T> {

    void onResult(T data, Object tag,int errerCode);

}
