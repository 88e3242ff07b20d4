/*
 * Provides one shared Executor that posts every task to a Handler on the main looper, so queued
 * work runs on the UI thread in posting order.
 */
package com.obnolio.controller.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 在主线程上执行网络回调
 */
public class ExecutorProvider {
    private static final ExecutorProvider instance = new ExecutorProvider();

    /**
     * Bound to the main looper explicitly, so the instance can be built from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Executor executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static ExecutorProvider getInstance() {
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
