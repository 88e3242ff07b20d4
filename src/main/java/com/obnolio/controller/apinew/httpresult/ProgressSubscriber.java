/*
 * Drives an optional loading dialog through messages to a ProgressDialogHandler: a show message on
 * start, and one dismiss message on the first completion or error. Results and failures go to the
 * listener; a null listener just drops them. Cancelling the dialog calls back into
 * onCancelProgress, which ends the subscription.
 */
package com.obnolio.controller.apinew.httpresult;

import android.content.Context;

import com.obnolio.controller.apinew.callback.ProgressCancelListener;
import com.obnolio.controller.apinew.callback.SubscriberOnNextListener;
import com.obnolio.controller.apinew.exception.ErrorCodeException;
import com.obnolio.controller.apinew.utils.ProgressDialogHandler;

import rx.Subscriber;

/**
 * Hands each result to a SubscriberOnNextListener and failures to its onFail (the server's errno
 * for an ErrorCodeException, -1 otherwise). Given a context, a loading dialog is shown from start
 * to end; cancelling it unsubscribes.
 */
public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {

    private final SubscriberOnNextListener<T> listener;
    /**
     * Null when no context was given, and set back to null after the first dismiss, so a second
     * terminal event sends nothing.
     */
    private ProgressDialogHandler progressDialogHandler;

    public ProgressSubscriber(SubscriberOnNextListener<T> listener) {
        this.listener = listener;
    }

    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context) {
        this.listener = listener;
        if (context != null) {
            progressDialogHandler = new ProgressDialogHandler(context, this, true);
        }
    }

    @Override
    public void onStart() {
        if (progressDialogHandler != null) {
            // Show and dismiss are both queued on the same handler, so the dismiss cannot be
            // handled before the show.
            progressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialogHandler != null) {
            progressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            progressDialogHandler = null;
        }
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        if (listener != null) {
            // E.g. an ErrorCodeException with code 1003 reaches onFail as 1003, while a timeout or
            // a parse failure arrives as -1. The message comes from getMessage and may be null.
            int code = e instanceof ErrorCodeException ? ((ErrorCodeException) e).code : -1;
            listener.onFail(code, e.getMessage());
        }
    }

    @Override
    public void onNext(T t) {
        if (listener != null) {
            listener.onNext(t);
        }
    }

    @Override
    public void onCancelProgress() {
        // The guard keeps a cancel after the subscription has already ended from unsubscribing
        // again.
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }
}
