package com.obnolio.ubaby.activity.userservice.mallorder.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

/**
 * CountDownTimer that forwards ticks and completion to an optional listener. With a null listener
 * it runs without any effect.
 */
public class TextViewTimeCountUtil extends CountDownTimer {
    private OnRemindTimeEndListener mOnRemindTimeEndListener;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public TextViewTimeCountUtil(long millisInFuture, long countDownInterval, OnRemindTimeEndListener mTimeEndListener) {
        // Both durations go straight to CountDownTimer, and nothing runs until start() is called.
        super(millisInFuture, countDownInterval);
        mOnRemindTimeEndListener = mTimeEndListener;
    }

    @Override
    @SuppressLint("NewApi")
    public void onTick(long millisUntilFinished) {
        if (mOnRemindTimeEndListener != null) {
            mOnRemindTimeEndListener.onTick(millisUntilFinished);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onFinish() {
        if (mOnRemindTimeEndListener != null) {
            // Completion is always reported with type 1.
            mOnRemindTimeEndListener.remindTimeEnd(1);
        }
    }

    public interface OnRemindTimeEndListener {
        void remindTimeEnd(int type);
        void onTick(long millisUntilFinished);
    }
}
