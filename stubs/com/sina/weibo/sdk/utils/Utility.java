/*
 * Stand-in for the Weibo SDK's Utility (the Weibo SDK is not on Maven Central).
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	/** A new unique id for a shared object. */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
