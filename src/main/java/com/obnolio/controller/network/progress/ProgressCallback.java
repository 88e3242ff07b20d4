/*
 * Turns progress reports from whatever thread writes the request into callbacks on the main
 * thread. onProgress wraps each report in a ProgressModel and posts it to a CallbackDispatcher, a
 * ProgressHandler bound to the main looper. The handler routes each message code to onStart,
 * onProgressChanged or onFinish. Subclasses must implement onProgressChanged and may override the
 * other two hooks.
 */
package com.obnolio.controller.network.progress;

import android.os.Handler;
import android.os.Message;

/**
 * <pre>
 *     desc   : 进度回调，结果在主线程分发
 * </pre>
 */

public abstract class ProgressCallback implements ProgressListener {

    //是否已经开始
    private boolean started = false;

    /**
     * One dispatcher per callback instance. Because it is a static nested class, it reaches this
     * callback only through ProgressHandler's weak reference.
     */
    private final Handler handler = new CallbackDispatcher(this);

    @Override
    public void onProgress(long currentBytes, long contentLength, boolean done) {

        // The first report posts a start message before its progress message, and a done report
        // posts finish after progress. A first report with done true therefore posts all three
        // messages at once.
        if (!started) {
            started = true;
            Message startMsg = Message.obtain();
            startMsg.obj = new ProgressModel(currentBytes, contentLength, done);
            startMsg.what = 2;
            handler.sendMessage(startMsg);
        }

        Message progressChangeMsg = Message.obtain();
        // Each message gets its own ProgressModel snapshot, because the values are read later on
        // the main thread.
        progressChangeMsg.obj = new ProgressModel(currentBytes, contentLength, done);
        progressChangeMsg.what = 1;
        handler.sendMessage(progressChangeMsg);

        if (done) {
            Message finishMsg = Message.obtain();
            finishMsg.obj = new ProgressModel(currentBytes, contentLength, done);
            finishMsg.what = 3;
            handler.sendMessage(finishMsg);
        }
    }


    /**
     * 开始
     *
     * @param currentBytes  当前字节数
     * @param contentLength 总字节数
     * @param done          是否完成传递
     */
    public void onStart(long currentBytes, long contentLength, boolean done) {

    }

    /**
     * 完成
     *
     * @param currentBytes  当前字节数
     * @param contentLength 总字节数
     * @param done          是否完成传递
     */
    public void onFinish(long currentBytes, long contentLength, boolean done) {

    }

    /**
     * 进度变化
     *
     * @param currentBytes  当前字节数
     * @param contentLength 总字节数
     * @param done          是否完成传递
     */
    public abstract void onProgressChanged(long currentBytes, long contentLength, boolean done);

    /**
     * Maps start to onStart, progress to onProgressChanged and finish to onFinish, and skips each
     * hook when the callback is null.
     */
    private static class CallbackDispatcher extends ProgressHandler {

        public CallbackDispatcher(ProgressCallback progressListener) {
            super(progressListener);
        }

        @Override
        public void onStart(ProgressCallback callback, long currentBytes, long contentLength, boolean done) {
            if (callback != null) {
                callback.onStart(currentBytes, contentLength, done);
            }
        }

        @Override
        public void onProgress(ProgressCallback callback, long currentBytes, long contentLength, boolean done) {
            if (callback != null) {
                callback.onProgressChanged(currentBytes, contentLength, done);
            }
        }

        @Override
        public void onFinish(ProgressCallback callback, long currentBytes, long contentLength, boolean done) {
            if (callback != null) {
                callback.onFinish(currentBytes, contentLength, done);
            }
        }
    }

}
