/*
 * Main-thread Handler that unpacks ProgressModel messages and forwards them, along with their
 * callback, to abstract start, progress and finish hooks. The callback is held weakly, so a
 * pending message does not keep it alive. Once the callback is collected, later messages are
 * dropped without effect.
 */
package com.obnolio.controller.network.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract  class ProgressHandler extends Handler {

    private final WeakReference<ProgressCallback> listenerRef;

    public ProgressHandler(ProgressCallback progressListener) {
        // Binds to the main looper whatever thread constructs it, so the hooks always run on the
        // main thread.
        super(Looper.getMainLooper());
        this.listenerRef = new WeakReference<>(progressListener);
    }

    // message types: 2 = start, 1 = progress, 3 = finish
    @Override
    public void handleMessage(Message msg) {
        ProgressCallback listener;
        // The listener is looked up again for every message because the weak reference may clear
        // between messages. For the three known codes, msg.obj must be a ProgressModel or the cast
        // fails.
        switch (msg.what) {
            case 2:
                listener = listenerRef.get();
                if (listener != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    onStart(listener, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            case 1:
                listener = listenerRef.get();
                if (listener != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    onProgress(listener, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            case 3:
                listener = listenerRef.get();
                if (listener != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    onFinish(listener, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            default:
                // Any other code falls back to Handler's default handling.
                super.handleMessage(msg);
        }
    }


    public abstract void onStart(ProgressCallback callback, long currentBytes, long contentLength, boolean done);

    public abstract void onProgress(ProgressCallback callback, long currentBytes, long contentLength, boolean done);

    public abstract void onFinish(ProgressCallback callback, long currentBytes, long contentLength, boolean done);


}
