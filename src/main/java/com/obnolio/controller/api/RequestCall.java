/*
 * Turns a BaseRequest into an OkHttp Call and runs it. prepareCall builds the request with the
 * callback and picks a client: the shared OkHttpUtils client, or a copy of it with its own
 * timeouts when any timeout field is positive. execute prepares the call, signals onStart, then
 * hands itself to ApiClient to enqueue; executeSync prepares without a callback and blocks.
 */
package com.obnolio.controller.api;

import com.obnolio.controller.apinew.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private BaseRequest baseRequest;
    private Request request;
    private Call call;

    private OkHttpClient client;

    private long readTimeout;
    private long writeTimeout;
    private long connectTimeout;

    public RequestCall(BaseRequest request) {
        this.baseRequest = request;
    }

    public Call prepareCall(Callback callback) {
        request = createRequest(callback);

        // Any one positive timeout creates a per-call client, and the unset ones fall back to
        // 180000 ms (3 minutes) instead of the shared client's values.
        if (readTimeout > 0 || writeTimeout > 0 || connectTimeout > 0) {
            readTimeout = readTimeout > 0 ? readTimeout : 180000L;
            writeTimeout = writeTimeout > 0 ? writeTimeout : 180000L;
            connectTimeout = connectTimeout > 0 ? connectTimeout : 180000L;

            client = OkHttpUtils.getInstance().getOkHttpClient().newBuilder()
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .build();
            call = client.newCall(request);
        } else {
            call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        }

        return call;
    }

    private Request createRequest(Callback callback) {
        return baseRequest.buildRequest(callback);
    }

    public void execute(Callback callback) {
        // Must run before onStart, so that request is set, and before enqueue, so that getCall
        // returns this call.
        prepareCall(callback);
        if (callback != null) {
            callback.onStart(request, getBaseRequest().getType());
        }
        ApiClient.getInstance().enqueueCall(this, callback);
    }

    public Call getCall() {
        return call;
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public Response executeSync() throws IOException {
        prepareCall(null);
        return call.execute();
    }
}
