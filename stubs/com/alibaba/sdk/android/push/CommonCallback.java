/*
 * Stand-in for Alibaba Cloud push's CommonCallback (the push SDK is not on Maven Central).
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {

	void onSuccess(String response);

	void onFailed(String errorCode, String errorMessage);
}
