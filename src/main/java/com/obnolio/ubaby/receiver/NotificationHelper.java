/*
 * Holds one process-wide helper for notification upkeep. cancel removes a posted notice by its
 * numeric id, which uses the same codes AliMessageReceiver posts under. createNotification sets up
 * a silent channel and builds a "running" notice on it. The NotificationManager is looked up
 * lazily and cached.
 */
package com.obnolio.ubaby.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知栏创建辅助类
 *
 */
public class NotificationHelper {

    /**
     * Private so that instances come only from getInstance.
     */
    private NotificationHelper() {
    }

    public enum NoticeType {
        /**
         * Same codes as AliMessageReceiver.PushType. They serve as notification ids, so cancel
         * takes these codes.
         */
        TOPIC(2), VOTE_REPLY(5), SECRET(8), SYS_MSG_PUSH(9), IM_MESSAGE(10), MSG_NOTICE(11);

        int code = -1;

        NoticeType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private Map<NoticeType, Object> listeners = Collections.synchronizedMap(new HashMap<NoticeType, Object>());

    private NotificationManager notificationManager = null;

    public static final NotificationHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the singleton is created
     * lazily; class loading itself makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final NotificationHelper instance = new NotificationHelper();
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) ApplicationManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * 取消Notify
     */
    public void cancel(int type) {
        try {
            // Cancelling an id that is not showing does nothing; errors are printed and do not
            // propagate.
            getNotificationManager().cancel(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null below Android O, because the notice is only built inside the version check;
     * callers must handle null.
     */
    public Notification createNotification(String channelID, String channelName) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) ApplicationManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel has high importance, but lights, vibration and sound are all turned off
            // below, so notices on it appear without sound.
            NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setDescription("好孕妈服务");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            // 创建通知
            Notification.Builder builder = new Notification.Builder(ApplicationManager.getContext(), channelID)
                    .setChannelId(channelID)
                    .setContentTitle(channelName)
                    .setContentText("运行中...")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo_notify)
                    .setLargeIcon(BitmapUtils.decodeResource(ApplicationManager.getContext(), R.drawable.logo))
                    .setAutoCancel(true);
            // The notice uses the channel name as its title and a fixed "running" text.
            notification = builder.build();
        }
        return notification;
    }
}
