/*
 * Declares one hook to register a broadcast receiver with its filter and activity info, returning
 * a boolean.
 */
package com.obnolio.libcore.registerlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

public interface IRegisterDelegate {
    /**
     * 注册广播接收器.
     */
    boolean register(Context context, BroadcastReceiver broadcastReceiver, IntentFilter filter, ActivityInfo activityInfo);

}
