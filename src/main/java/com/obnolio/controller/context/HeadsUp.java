/*
 * A HeadsUp is made only through Builder.buildHeadUp and wraps that same builder. setSticky must
 * be called before buildNotification, which adds the auto-timeout on Android 8.0 and up.
 */
package com.obnolio.controller.context;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

/**
 * 悬浮通知（heads-up）。Builder 在 Notification.Builder 上设好悬浮所需的高优先级和渠道，
 * 由 HeadsUpManager 发出。sticky 的一直留到用户点开或清除，否则 DURATION 后随悬浮一起收起。
 */
public class HeadsUp {
    /**
     * In milliseconds: 5 seconds.
     */
    static final long DURATION = 5000L;

    private final Notification.Builder builder;
    private boolean sticky;

    private HeadsUp(Notification.Builder builder) {
        this.builder = builder;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    Notification buildNotification() {
        // setTimeoutAfter exists only from API 26, so below that a non-sticky notification is not
        // removed by the system.
        if (!sticky && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setTimeoutAfter(DURATION);
        }
        return builder.build();
    }

    public static class Builder extends Notification.Builder {

        public Builder(Context context) {
            super(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from Android 8.0; there the channel, not the priority, sets
                // the importance.
                setChannelId(HeadsUpManager.CHANNEL_ID);
            }
            // Android 8.0 以下按优先级决定是否悬浮
            setPriority(Notification.PRIORITY_HIGH);
            // The time shown is taken when the builder is created, not when the notification is
            // posted.
            setWhen(System.currentTimeMillis());
            // A tap on the notification removes it.
            setAutoCancel(true);
        }

        public HeadsUp buildHeadUp() {
            return new HeadsUp(this);
        }
    }
}
