/*
 * Stand-in for the Weibo SDK's WeiboParameters (the Weibo SDK is not on Maven Central): the
 * parameters of a Weibo API request.
 */
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final String appKey;
	private final Map<String, String> params = new LinkedHashMap<>();

	public WeiboParameters(String appKey) {
		this.appKey = appKey;
	}

	public void put(String key, String value) {
		params.put(key, value);
	}
}
