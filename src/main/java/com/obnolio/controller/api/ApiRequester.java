/*
 * Adapts ApiClient's asynchronous JSON calls to the older HttpRequest.ResponseCallback shape.
 * request wraps the caller's callback in a NetConfig.JsonCallback and forwards each outcome to it.
 * The error branch drops the ErrorInfo. post is only another entry point into the same call.
 */
package com.obnolio.controller.api;

import com.obnolio.controller.user.UserSession;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.HttpRequest;
import com.obnolio.libcore.net.NetConfig;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * The forum's API calls: ApiClient requests whose answer goes to an HttpRequest.ResponseCallback
 * (onError gets the server's answer, or null).
 */
public class ApiRequester {
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static final ApiRequester instance = new ApiRequester();

    public static ApiRequester getInstance() {
        return instance;
    }

    public String getUid() {
        // Reads the id from UserSession on each call; nothing is cached here.
        return UserSession.getUserId();
    }

    public void request(String opsKey, String cmd, List<BasicNameValuePair> params, final HttpRequest.ResponseCallback callback) {
        ApiClient.getInstance().requestAsync(opsKey, cmd, params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null callback is allowed: the request still runs and its outcome is discarded.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(JSONObject response, ErrorInfo errorInfo) {
                if (callback != null) {
                    // Only the server's JSON, which may be null, reaches the caller; the ErrorInfo
                    // is not passed on.
                    callback.onError(response);
                }
            }
        });
    }

    /**
     * Requests are posted, so this is request under the name the callers that change data use.
     */
    public void post(String opsKey, String cmd, List<BasicNameValuePair> params, HttpRequest.ResponseCallback callback) {
        request(opsKey, cmd, params, callback);
    }
}
