/*
 * Holds a NotificationManager taken lazily from the application context and offers one reset step:
 * cancelAll drops the stored "notify_period" preference and then cancels every notification the
 * app has posted.
 */
package com.obnolio.ubaby.logic.background;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;

import com.obnolio.controller.utils.CrashReportUtil;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NotificationHelper{
    @SuppressLint("UseSparseArrays")
    Map<Integer,Object> pendingNotifications = Collections.synchronizedMap(new HashMap<Integer,Object>());
    NotificationManager notificationManager = null;
    static int instanceCount = 0;
    Context getContext(){
        return Base.getAppContext();
    }
    /**
     * The system service is looked up on the first call and cached in the field, so later calls
     * skip getSystemService.
     */
    public NotificationManager getNotificationManager(){
        if(notificationManager==null){
            notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
    /**
     * 将所有通知取消
     */
    public void cancelAll(){
        try{
        	PrefsHelper.remove("notify_period");
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        // Each step has its own try, so a failed preference removal still lets the notifications
        // be cancelled; only a failure here goes to the crash reporter.
        try{
            getNotificationManager().cancelAll();
        }catch(Exception e){
            e.printStackTrace();
            CrashReportUtil.reportError("NORMAL", e);
        }
    }

}
