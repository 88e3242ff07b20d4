/*
 * Fires on an alarm, posts a notification and schedules itself again for the next enabled weekday.
 * The schedule is read from the JSON array stored under "jsonAlarms", and only its first entry is
 * used. That entry's time gives the hour and minute, and its week array gives a flag for each day.
 * The next alarm is a broadcast PendingIntent back to this receiver, so each firing plans the one
 * after it.
 */
package com.obnolio.ubaby.receiver;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String jsonAlarms = PrefsHelper.getString("jsonAlarms");

        try {
            // A missing or invalid stored value throws JSONException here, so nothing is posted
            // and no new alarm is set.
            JSONArray jj = new JSONArray(jsonAlarms);
            NotificationManager mn = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pie = PendingIntent.getActivity(context, 0, new Intent(), 0);
            Notification n = buildAlarmNotification(context, "我的通知栏标展开标题".toString(), "我的通知栏展开详细内容".toString(), pie);
            // The notice is posted before the schedule is checked, even when the array is empty;
            // id 1 means each firing replaces the previous notice.
            mn.notify(1, n);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
            int index = calendar.get(Calendar.DAY_OF_WEEK);
            if (jj != null && jj.length() > 0) {
                JSONObject j = (JSONObject) jj.get(0);
                long time = j.getLong("time");
                JSONArray week = j.getJSONArray("week");
                int order = 1;
                if (week != null) {
                    // 查找下一个启用的星期，order 为距今的天数
                    while (true) {
                        // Each week slot is an object holding one boolean keyed by its own index
                        // as text. Example: on a Tuesday the index is 3, so order 1 checks slot 3
                        // under key "3". If that is false, order 2 checks slot 4, and so on. A
                        // Saturday index of 7 reads slot 0.
                        if (week.getJSONObject(index % 7).getBoolean("" + index % 7)) {
                            break;
                        }
                        order++;
                        index++;
                        // After seven disabled days the method returns without setting any new
                        // alarm.
                        if (order > 7) {
                            return;
                        }
                    }
                }
                Intent i = new Intent(context, SelfAlarmReceiver.class);
                // The same intent and request code 0 give an equal PendingIntent, so
                // AlarmManager.set replaces any alarm still pending from this receiver.
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
                // Only the hour and minute of the stored time are used; they are applied to
                // today's date with seconds set to 0.
                calendar.setTimeInMillis(time);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);
                long firstime = calendar.getTimeInMillis();

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The product stays within int range, since 7 × 86,400,000 = 604,800,000 at most.
                // Example: order 2 adds 172,800,000 ms, two days after today's set time.
                am.set(AlarmManager.RTC_WAKEUP, firstime + order * 24 * 3600 * 1000, sender);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Notification buildAlarmNotification(Context context, String title, String content, PendingIntent i) {
        final Notification notification;
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.logo_notify);
        builder.setLargeIcon(BitmapUtils.decodeResource(context, R.drawable.logo));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Each setDefaults call replaces the previous value, so DEFAULT_SOUND below overrides this
        // one when system_msg_voice is on.
        builder.setDefaults(Notification.FLAG_INSISTENT);

        if (PrefsHelper.getBoolean("system_msg_voice", true)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        if (PrefsHelper.getBoolean("system_msg_shake", true)) {
            builder.setVibrate(new long[]{0, 100, 200, 300});
        }
        builder.setContentText(content);
        builder.setContentTitle(title);
        builder.setContentIntent(i);

        // build() is used when the version check passes; otherwise getNotification() is used.
        if (BuildUtils.hasJellyBean()) {
            notification = builder.build();

        } else {
            notification = builder.getNotification();
        }
        return notification;


    }
}
