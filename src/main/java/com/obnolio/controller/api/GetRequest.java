/*
 * Builds a GET request. createBody returns the body given at construction, but createRequest
 * ignores it and only calls get() on the builder, so params are not added to the url here.
 */
package com.obnolio.controller.api;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends BaseRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id, RequestBody body) {
        super(url, tag, params, headers, id, body);
    }

    @Override
    protected RequestBody createBody() {
        return body;
    }

    @Override
    protected Request createRequest(RequestBody requestBody) {
        return requestBuilder.get().build();
    }
}
