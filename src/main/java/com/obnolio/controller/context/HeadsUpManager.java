/*
 * Posts notifications through the system NotificationManager from one lazily created instance,
 * which on Android 8.0 and later first registers a high-importance channel under CHANNEL_ID.
 */
package com.obnolio.controller.context;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 通过系统 NotificationManager 发出 HeadsUp；同一 id 的新通知替换旧的。
 */
public class HeadsUpManager {
    static final String CHANNEL_ID = "heads_up";

    private static HeadsUpManager instance;

    private final NotificationManager notificationManager;

    private HeadsUpManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older versions skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 只有高重要性的渠道才会悬浮显示
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "消息提醒", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance; it keeps the application context,
     * so passing an Activity does not tie the singleton to that Activity's lifetime.
     */
    public static synchronized HeadsUpManager getInstant(Context context) {
        if (instance == null) {
            instance = new HeadsUpManager(context.getApplicationContext());
        }
        return instance;
    }

    public void notify(int id, HeadsUp headsUp) {
        notificationManager.notify(id, headsUp.buildNotification());
    }
}
