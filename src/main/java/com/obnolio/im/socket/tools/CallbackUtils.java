/*
 * Delivers callbacks on the main thread: runOnUiThread runs a task at once when already there and
 * otherwise posts it to a main-looper Handler. The onSuccess and onException wrappers ignore a
 * null callback.
 */
package com.obnolio.im.socket.tools;

import android.os.Handler;
import android.os.Looper;

import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.protobuf.common.CommonProtos;

/**
 * Function: 在主线程分发回调
 */

public class CallbackUtils {

    /**
     * Bound to the main looper at class load, so posting works from any thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

            runnable.run();
        } else {
            mHandler.post(runnable);
        }

    }

    public static void onException(final Callback<?> callback, final String content) {

        if (callback == null) return;
        runOnUiThread(new Runnable() {
            public void run() {
                callback.onException(content);
            }
        });

    }

    public static <T> void onSuccess(final Callback<T> callback, final T buffer) {

        if (callback == null) return;
        runOnUiThread(new Runnable() {
            public void run() {
                callback.onSuccess(buffer);

            }
        });

    }


    public static boolean onResponse(CommonProtos.Common common) {

        // A null reply counts as failure; only error code 0 counts as success.
        return common != null && common.getErrCode() == 0;

    }
}
