/*
 * Holds the parts of one HTTP request and turns them into an OkHttp Request. The constructor
 * stores the values, rejects a null url, and at once loads the shared requestBuilder with url, tag
 * and headers. Later, buildRequest runs the subclass's createBody, passes the result through
 * wrapBody with the callback, and hands it to createRequest, which finishes the same builder.
 */
package com.obnolio.controller.api;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    /**
     * Reported to callbacks as the request id, through getType.
     */
    protected int type;
    protected RequestBody body;//不可用于post请求,在get请求时有用

    protected Request.Builder requestBuilder = new Request.Builder();

    protected BaseRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int type, RequestBody body) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.type = type;
        this.body = body;

        // The fields are already set, but initRequest has not run yet, so a null url never reaches
        // the builder.
        if (url == null) {
            throw new IllegalArgumentException("jdoe:url can not be null...");
        }

        initRequest();
    }

    private void initRequest() {
        requestBuilder.url(url).tag(tag);
        applyHeaders();
    }

    protected abstract RequestBody createBody();

    /**
     * By default the body passes through unchanged; PostRequest overrides this to add progress
     * reporting.
     */
    protected RequestBody wrapBody(RequestBody requestBody, Callback callback) {
        return requestBody;
    }

    protected abstract Request createRequest(RequestBody requestBody);

    public RequestCall createCall() {
        return new RequestCall(this);
    }

    public Request buildRequest(Callback callback) {
        return createRequest(wrapBody(createBody(), callback));
    }

    protected void applyHeaders() {
        Headers.Builder builder = new Headers.Builder();
        // With null or empty headers the builder keeps no headers at all.
        if (headers == null || headers.isEmpty()) {
            return;
        }

        for (String key : headers.keySet()) {
            builder.add(key, headers.get(key));
        }

        // headers() replaces the builder's whole header set rather than adding to it.
        requestBuilder.headers(builder.build());
    }

    public int getType() {
        return type;
    }
}
