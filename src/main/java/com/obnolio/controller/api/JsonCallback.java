/*
 * Parses a response body as a JSON object and leaves success and error as empty hooks for
 * subclasses. The body is read whole as a string. StringUtils.isNotEmpty2 decides whether it is
 * parsed; otherwise null is returned, and malformed text makes the JSONObject constructor throw.
 */
package com.obnolio.controller.api;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import com.obnolio.libcore.util.text.StringUtils;

public class JsonCallback extends Callback<JSONObject> {

    @Override
    public JSONObject parseResponse(Response response, int requestId) throws Exception {
        return parseJson(response, requestId);
    }

    public JSONObject parseJson(Response response, int requestId) throws Exception {
        String bodyResult = response.body().string();
        JSONObject json = null;
        if (StringUtils.isNotEmpty2(bodyResult)) {
            json = new JSONObject(bodyResult);
        }
        return json;
    }

    @Override
    public void onError(Call call, Exception e, int requestId) {

    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestId) {

    }
}
