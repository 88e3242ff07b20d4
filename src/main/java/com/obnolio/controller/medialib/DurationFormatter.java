/*
 * Formats millisecond durations for display and keeps a per-url playback position in a private
 * SharedPreferences file, using the url string itself as the key; null contexts and empty urls are
 * ignored when saving and read back as 0.
 */
package com.obnolio.controller.medialib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 播放时长格式化，以及按视频地址保存的播放进度
 */
public class DurationFormatter {
    private static final String PREFS = "ym_video_progress";

    /**
     * 毫秒转成 "mm:ss"，一小时以上为 "h:mm:ss"
     */
    public static String format(long timeMs) {
        // Zero, negative and values of a day or more all show as 00:00. Example: 3,725,000 ms is
        // 3725 s, giving 5 s, 2 min, 1 h and "1:02:05"; 65,000 ms gives "01:05".
        if (timeMs <= 0 || timeMs >= 24L * 60 * 60 * 1000) {
            return "00:00";
        }
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static void saveProgress(Context context, String url, int progress) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // apply() writes to disk asynchronously, but a later read in this process already sees the
        // new value.
        prefs(context).edit().putInt(url, progress).apply();
    }

    public static int getSavedProgress(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return 0;
        }
        return prefs(context).getInt(url, 0);
    }

    /**
     * 清除某个视频的播放进度；地址为空时清除全部
     */
    public static void clearSavedProgress(Context context, String url) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            prefs(context).edit().clear().apply();
        } else {
            prefs(context).edit().remove(url).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
