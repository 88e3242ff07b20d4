/*
 * Stand-in for Sensors Analytics' ScreenAutoTracker (the SDK is not on Maven Central at a version
 * with this API): what a screen reports about itself.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public interface ScreenAutoTracker {

	String getScreenUrl();

	JSONObject getTrackProperties() throws JSONException;
}
