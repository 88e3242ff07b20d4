/*
 * Gates a playback callback on network state: it asks for mobile-data consent in a dialog, shows a
 * toast and proceeds, or runs the callback directly, based on a stored setting, the network type
 * and the isTip flag.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;
import android.content.DialogInterface;

import com.obnolio.controller.mydialog.DialogWarn;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;

public class XimalayaUtils {

    public static void showNoWifiTips(Context context, final OnClickListener listener, boolean isTip) {
        int isWifi = Settings.getInt("iswifiusingkey", 0);
        int type = NetStreamUtil.getNetWorkState(context);
        // The dialog appears only when the setting is 0, the type is neither -1 nor 0, and isTip
        // is false.
        if (isWifi == 0 && (type != -1 && type != 0) && !isTip) {
            DialogWarn tip = new DialogWarn(context, "温馨提示", "当前无wifi，是否允许使用流量播放", false, true);
            tip.setButtonName("播放");
            tip.setNegetiveText("取消");
            tip.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != listener) {
                        listener.onClick();
                    }
                }
            });
            tip.show();
        } else {
            if (null != listener) {
                // With a null listener this branch does nothing, toasts included; type -1 skips
                // the callback.
                if (type == -1) {
                    Misc.alertCenter("网络联接已断开,请检查网络!");
                } else if (isWifi == 1 && type != 1) {
                    Misc.alertCenter("正在使用移动流量播放");
                    listener.onClick();
                } else {
                    // Example: setting 0 with isTip true on type 2 runs the callback without any
                    // prompt.
                    listener.onClick();
                }
            }

        }
    }

    public interface OnClickListener {
        void onClick();
    }
}
