/*
 * Stand-in for Alibaba Cloud push's JSONUtils (the push SDK is not on Maven Central): a JSON
 * object's fields as strings.
 */
package com.alibaba.sdk.android.push.common.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {

	public static Map<String, String> toMap(JSONObject json) {
		Map<String, String> map = new HashMap<>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}
}
