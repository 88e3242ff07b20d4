/*
 * Callback that receives a parsed JSON object on success or on error; onSuccess may throw JSON and
 * reflection exceptions.
 */
package com.obnolio.controller.apinew.callback;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public interface HttpResultCallBack {
    public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException;
    public void onError(JSONObject jsonObject);
}
