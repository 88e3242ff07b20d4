/*
 * Records a class name in the app's private preferences by appending it, after a pipe, to one
 * stored string.
 */
package com.obnolio.dayima.v2.util.prefs;

import android.content.Context;

public class GuidePrefs {
    
    public static void saveGuideActivity(Context context, String className) {
        if (context == null || className == null || "".equalsIgnoreCase(className)) {
            return;
        }
        String names = context.getSharedPreferences("my_pref", Context.MODE_PRIVATE).getString("guide_activity", "");
        // A null context or a null or empty name is ignored, and duplicates are not checked.
        // Saving A twice on empty storage gives "|A|A".
        names += "|" + className;
        context.getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit().putString("guide_activity", names).commit();
    }
}
