/*
 * Stand-in for Alibaba Cloud push's PushServiceFactory (the push SDK is not on Maven Central).
 */
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
	private static final CloudPushService SERVICE = new CloudPushService();

	public static CloudPushService getCloudPushService() {
		return SERVICE;
	}
}
