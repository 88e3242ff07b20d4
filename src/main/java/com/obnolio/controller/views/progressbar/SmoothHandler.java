/*
 * Steps a PercentProgress toward a target percent on the main looper. smoothTo clamps the target
 * to 0..1, splits the distance into 16 ms steps, and posts message 0. Each handleMessage moves one
 * step and posts again until the target is reached.
 */
package com.obnolio.controller.views.progressbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Moves a PercentProgress to a target percent in small steps on the main thread.
 */
public class SmoothHandler extends Handler {
    private static final long STEP_MS = 16;
    private static final long DEFAULT_DURATION = 300;

    /**
     * A weak reference, so pending messages do not keep the view alive; once the view is gone, the
     * next message ends the stepping.
     */
    private final WeakReference<PercentProgress> progressRef;
    private float percent;
    private float target;
    private float step;
    private boolean stepping;

    public SmoothHandler(WeakReference<PercentProgress> progressRef) {
        super(Looper.getMainLooper());
        this.progressRef = progressRef;
        PercentProgress progress = progressRef.get();
        percent = progress == null ? 0f : progress.getPercent();
    }

    /**
     * Takes a percent set directly on the view as the starting point and stops any move.
     */
    public void updatePercent(float percent) {
        this.percent = percent;
        if (!stepping) {
            removeMessages(0);
            this.target = percent;
        }
    }

    public void smoothTo(float percent) {
        smoothTo(percent, DEFAULT_DURATION);
    }

    public void smoothTo(float percent, long duration) {
        removeMessages(0);
        target = Math.max(0f, Math.min(1f, percent));
        // Example: 300 ms gives 18 steps, so moving from 0.2 to 0.56 uses a step of 0.02.
        long steps = Math.max(1, duration / STEP_MS);
        step = (target - this.percent) / steps;
        sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message msg) {
        PercentProgress progress = progressRef.get();
        if (progress == null) {
            return;
        }
        float next = percent + step;
        // The last step lands exactly on the target instead of overshooting, and a zero step
        // finishes at once.
        boolean done = step == 0 || (step > 0 ? next >= target : next <= target);
        percent = done ? target : next;
        // While setPercent runs, stepping is true, so an updatePercent call made during it only
        // records the value and does not cancel the move.
        stepping = true;
        progress.setPercent(percent);
        stepping = false;
        if (!done) {
            sendEmptyMessageDelayed(0, STEP_MS);
        }
    }
}
