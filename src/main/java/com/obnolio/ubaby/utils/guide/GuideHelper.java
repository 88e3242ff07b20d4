/*
 * Checks whether a page's first-run guide has already been shown by looking up the page name in a
 * list stored in shared preferences.
 */
package com.obnolio.ubaby.utils.guide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首次加载引导工具,用于标志哪些页面已经显示过提示标志了.
 *
 */
public class GuideHelper {
    
    
    /**
     * 是否显示过操作指南了.
     * @param context
     * @param activityName
     * @return
     */
    public static boolean isGuideShown( Context context, String activityName) {
        boolean isShown = false;
        try {
            // A null context or a null or empty name leaves isShown false, and any exception is
            // swallowed with the same result.
            if (context != null && activityName != null && !"".equalsIgnoreCase(activityName)) {
                SharedPreferences sp = context.getSharedPreferences("my_pref", Context.MODE_PRIVATE);
                String value = sp.getString("guide_activity", "");
                // The stored value holds page names joined by |; e.g. Main|Album matches album
                // because the comparison ignores case. An empty stored value matches no non-empty
                // name.
                String[] activities = value.split("\\|");
                for(String text:activities){
                    if(activityName.equalsIgnoreCase(text)){
                        isShown=true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isShown;
    }
    
    
}
