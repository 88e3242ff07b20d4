/*
 * Stand-in for Alibaba Cloud push's CloudPushService (the push SDK is not on Maven Central). It
 * keeps the bound account on this device only: no push server is reached and nothing is ever
 * pushed to the app.
 */
package com.alibaba.sdk.android.push;

import java.util.UUID;

public class CloudPushService {
	private final String deviceId = UUID.randomUUID().toString().replace("-", "");
	private String account;

	public String getDeviceId() {
		return deviceId;
	}

	public void bindAccount(String account, CommonCallback callback) {
		this.account = account;
		callback.onSuccess(account);
	}

	public void unbindAccount(CommonCallback callback) {
		account = null;
		callback.onSuccess("");
	}
}
