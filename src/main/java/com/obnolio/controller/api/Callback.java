/*
 * Base for handlers of one request's life. The start, progress and retry hooks are optional, and
 * the success check accepts only 2xx responses unless overridden. Parsing, success and error must
 * be supplied, and every method gets the request id.
 */
package com.obnolio.controller.api;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    public void onStart(Request request, int requestId) {
    }

    public void onProgress(float percent, long total, int id) {
    }

    public void onRetry(int requestId) {
    }

    public boolean checkResponse(Response response, int requestId) {
        return response.isSuccessful();
    }

    public abstract T parseResponse(Response response, int requestId) throws Exception;

    public abstract void onSuccess(T t, int requestId);

    public abstract void onError(Call call, Exception e, int requestId);


    /**
     * Shared no-op handler; its parse yields null and its success and error do nothing.
     */
    public static Callback EMPTY = new Callback() {
        @Override
        public Object parseResponse(Response response, int requestId) throws Exception {
            return null;
        }

        @Override
        public void onSuccess(Object o, int requestId) {
        }

        @Override
        public void onError(Call call, Exception e, int requestId) {
        }
    };
}
