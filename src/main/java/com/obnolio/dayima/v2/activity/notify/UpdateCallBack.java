/*
 * Result listener; NoticeDb passes "update" or "pull" on success and "error" on failure.
 */
package com.obnolio.dayima.v2.activity.notify;

public interface UpdateCallBack {
	public void onSuccess(Object result);
	public void onError(Object error);
}
