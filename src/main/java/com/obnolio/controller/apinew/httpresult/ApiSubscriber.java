/*
 * Connects an RxJava subscription to an ErrorResultCallback: each emitted item goes to onSuccess,
 * and a failure goes to onError with code -1 and the throwable's message. When built with a
 * Context, it also drives a LoadingDialogHandler, posting message 1 on start and message 2 on
 * completion or error. onComplete, the CompleteCallback hook, unsubscribes if the subscription is
 * still active.
 */
package com.obnolio.controller.apinew.httpresult;

import android.content.Context;

import rx.Subscriber;

import com.obnolio.controller.R;
import com.obnolio.controller.apinew.a.CompleteCallback;
import com.obnolio.controller.apinew.a.ErrorResultCallback;
import com.obnolio.controller.apinew.http.LoadingDialogHandler;
import com.obnolio.libcore.util.MiscUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ApiSubscriber<T> extends Subscriber<T> implements CompleteCallback {
    private ErrorResultCallback callback;
    private LoadingDialogHandler handler;

    public ApiSubscriber(ErrorResultCallback callback) {
        this.callback = callback;
    }

    public ApiSubscriber(ErrorResultCallback callback, Context context) {
        this.callback = callback;
        // Only this constructor creates a loading handler; the one-argument form never shows or
        // hides a dialog.
        this.handler = new LoadingDialogHandler(context, this, true);
    }

    private void showLoading() {
        if (this.handler != null) {
            this.handler.obtainMessage(1).sendToTarget();
        }
    }

    private void hideLoading() {
        if (this.handler != null) {
            this.handler.obtainMessage(2).sendToTarget();
            // Clearing the handler means a later onError or onCompleted skips the hide message, so
            // it is posted at most once.
            this.handler = null;
        }
    }

    @Override
    public void onStart() {
        showLoading();
    }

    @Override
    public void onCompleted() {
        hideLoading();
    }

    @Override
    public void onError(Throwable e) {
        hideLoading();
        // Timeouts and refused connections also log a network-error string resource before the
        // callback receives error code -1.
        if (e != null && ((e instanceof SocketTimeoutException) || (e instanceof ConnectException))) {
            MiscUtils.logResourceDetail(R.string.lib_core_ui_net_error_1);
        }
        if (this.callback != null) {
            this.callback.onError(-1, e.getMessage());
        }
    }

    @Override
    public void onNext(T o) {
        if (this.callback != null) {
            this.callback.onSuccess(o);
        }
    }

    @Override
    public void onComplete() {
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }
}
