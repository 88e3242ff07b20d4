/*
 * Holds one async load's code and data and delivers it to one callback. Whichever of complete and
 * setCallback comes second makes the call, so a single complete delivers once. code is -1 until
 * setCode.
 */
package com.obnolio.preload;

/**
 * 异步加载的结果：code为0表示成功；complete()后交给回调，回调晚于完成设置时立即调用
 */
public class AdResult<T> {

	private int code = -1;
	private T data;
	private boolean completed;
	private AdLoadCallback<T> callback;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void complete() {
		AdLoadCallback<T> cb;
		synchronized (this) {
			completed = true;
			// The callback is read under the lock but called outside it, so a callback that calls
			// back into this object cannot deadlock.
			cb = callback;
		}
		if (cb != null) {
			cb.onLoaded(this);
		}
	}

	public void setCallback(AdLoadCallback<T> callback) {
		boolean done;
		synchronized (this) {
			// A later setCallback replaces the earlier callback, which is not called by a later
			// complete.
			this.callback = callback;
			done = completed;
		}
		// Covers a callback attached after complete: it is called at once, on the thread that
		// calls setCallback.
		if (done && callback != null) {
			callback.onLoaded(this);
		}
	}
}
