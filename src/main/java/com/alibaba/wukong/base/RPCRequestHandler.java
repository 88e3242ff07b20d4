/*
 * Base handler for RPC calls that registers the auth request filter, can arm a local timeout on
 * the main thread, and turns a server result or error into a callback to the listener, with
 * responses converted by convertDo. With a timeout, the timer and the real reply race on mFinished
 * so the listener hears only the first; without one, every result is passed on.
 */
package com.alibaba.wukong.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthRequestFilters;
import com.laiwang.idl.client.BaseRequestHandler;
import com.laiwang.idl.client.RequestContext;
import com.laiwang.idl.client.RequestFilter;
import com.laiwang.idl.service.ResultError;
import com.laiwang.protocol.core.MessageID;
import com.laiwang.protocol.core.Request;

public abstract class RPCRequestHandler<T, V> extends BaseRequestHandler<T> {
    protected Callback<V> mListener;
    protected static Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunnable;
    private final AtomicBoolean mFinished = new AtomicBoolean(false);
    protected String mid;

    public RPCRequestHandler(Callback<V> listener) {
        this(listener, 0);
    }

    public RPCRequestHandler(final Callback<V> listener, final long timeout) {
        this.mListener = listener;
        this.addBeforeFiler(AuthRequestFilters.authFilter());
        // With timeout 5000, the filter posts the runnable when the request is filtered. If no
        // reply has arrived 5000 ms later, the listener gets onException("408",
        // "REQUEST_TIMEOUT_ERR") and a late reply is dropped.
        if (timeout > 0) {
            // report a timeout if no result arrives within the local timeout
            this.addBeforeFiler(new RequestFilter() {
                @Override
                public void filter(RequestContext context) {
                    // Reset for each filtered request so a reused handler can report again.
                    mFinished.set(false);
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            onException("408", "REQUEST_TIMEOUT_ERR");
                        }
                    };
                    mMainHandler.postDelayed(mRunnable, timeout);
                }
            });
        }
    }

    public void onException(String code, String reason) {
        // Only the first of timeout, error or success passes compareAndSet; when no timer was
        // armed, mRunnable is null and each call goes through.
        if (mRunnable != null && !mFinished.compareAndSet(false, true)) {
            return;
        }
        mMainHandler.removeCallbacks(mRunnable);
        if (mListener != null) {
            mListener.onException(code, reason);
        }
        Request.Builder builder = this.getRequestBuilder();
        if (builder != null) {
            builder.url();
        }
    }

    @Override
    public void onSuccess(T t) {
        if (mRunnable != null && !mFinished.compareAndSet(false, true)) {
            return;
        }
        mMainHandler.removeCallbacks(mRunnable);
        if (mListener != null) {
            mListener.onSuccess(convertDo(t));
        }
    }

    public abstract V convertDo(T t);

    @Override
    public void caught(ResultError err, Throwable e) {
        if (err != null) {
            onException(err.code, err.reason);
        } else {
            // A failure without a ResultError reaches the listener with a null code and reason.
            onException(null, null);
        }
    }
    
    public String getMid() {
        // The id is generated once and also stored under "mid", so later calls return the same
        // value.
        if (TextUtils.isEmpty(mid)) {
            mid = MessageID.genMid();
            this.put("mid", mid);
        }
        return mid;
    }
}
