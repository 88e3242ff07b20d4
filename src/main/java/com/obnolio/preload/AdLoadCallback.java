/*
 * Receives a finished preload result; it may be called on the thread that completes the result.
 */
package com.obnolio.preload;

/**
 * 预加载完成的回调，可能在后台线程调用
 */
public interface AdLoadCallback<T> {
	void onLoaded(AdResult<T> result);
}
