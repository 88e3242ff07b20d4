/*
 * Stand-in for Sensors Analytics' SensorsDataAPI (the SDK is not on Maven Central at a version
 * with this API): keeps the logged-in id, checks events, and sends nothing.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONObject;

public class SensorsDataAPI {
	private static SensorsDataAPI instance;
	private String loginId;

	public static synchronized SensorsDataAPI sharedInstance(Context context) {
		if (instance == null) {
			instance = new SensorsDataAPI();
		}
		return instance;
	}

	public void login(String loginId) throws InvalidDataException {
		if (TextUtils.isEmpty(loginId)) {
			throw new InvalidDataException("login id is empty");
		}
		this.loginId = loginId;
	}

	public void logout() {
		loginId = null;
	}

	public void track(String eventName, JSONObject properties) throws InvalidDataException {
		if (TextUtils.isEmpty(eventName)) {
			throw new InvalidDataException("event name is empty");
		}
	}
}
