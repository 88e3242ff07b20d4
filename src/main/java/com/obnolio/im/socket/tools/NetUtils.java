/*
 * Reports whether the device has a usable network by asking the system ConnectivityManager, taken
 * from IMContext's context, for the active network.
 */
package com.obnolio.im.socket.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obnolio.im.context.IMContext;

public class NetUtils {
    public static boolean isNetworkConnected() {
        boolean available = false;
        // 得到网络连接信息
        ConnectivityManager mConnectivityManager = (ConnectivityManager) IMContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network the info is null and the result stays false; otherwise
        // isAvailable decides.
        if (mNetworkInfo != null) {
            available = mNetworkInfo.isAvailable();
        }
        return available;
    }
}
