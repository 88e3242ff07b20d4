/*
 * Callback for JSON replies: onSuccess may throw JSON and reflection exceptions to whoever calls
 * it, and onResponse receives the raw JSON object.
 */
package com.obnolio.controller.apinew.a;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonResultCallback {
    public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException;

    public void onResponse(JSONObject rawJson);


}
