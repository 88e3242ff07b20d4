/*
 * Static helpers that pass runnables to BackgroundTask's default executor, or start a
 * BackgroundTask after a delay on the main thread.
 */
package com.obnolio.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    /**
     * 异步执行runnable
     */
    public static void executeAsync(Runnable runnable) {
        BackgroundTask.executeRunnable(runnable);
    }

    /**
     * 延时执行；unit为null时delay按毫秒处理
     */
    public static void executeDelayed(final BackgroundTask<?, ?, ?> task, long delay, TimeUnit unit) {
        // A null unit means delay is already in milliseconds; for example, delay 2 with
        // TimeUnit.SECONDS gives 2000.
        long ms = 0;
        if (unit != null) {
            ms = unit.toMillis(delay);
        } else {
            ms = delay;
        }
        // Posting to the main looper makes execute2 run on the UI thread, as it requires; if the
        // task has already run, execute2 throws there.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                task.execute2();
            }
        }, ms);
    }

    public static void start(Runnable runnable) {
        executeAsync(runnable);
    }

    public static void startAllowingLoss(Runnable runnable) {
        executeAsync(runnable);
    }

    public static void startDelayedTask(BackgroundTask<?, ?, ?> task, long delay, TimeUnit unit) {
        executeDelayed(task, delay, unit);
    }
}
