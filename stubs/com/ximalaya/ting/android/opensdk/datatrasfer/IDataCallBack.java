/*
 * Stand-in for the Ximalaya open SDK's IDataCallBack (the Ximalaya open SDK is not on Maven Central): the answer to a catalogue
 * request, given on the main thread.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {

	void onSuccess(T result);

	void onError(int code, String message);
}
