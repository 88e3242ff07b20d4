package com.obnolio.im.ctrl.db.tools;

import android.content.Context;

/**
 * Reads and writes single values, kept as text, in the app's preference file "share_data".
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    public static void setParam(Context context, String key, Object object) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, String.valueOf(object)).apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }
}
