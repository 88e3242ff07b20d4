/*
 * Keeps the current user's id, nickname and access token in PrefsHelper storage under fixed keys.
 * Every method is static and reads or writes storage directly.
 */
package com.obnolio.controller.user;

import android.text.TextUtils;

import com.obnolio.libcore.storage.prefs.PrefsHelper;

/**
 * 用户会话管理类
 */
public class UserSession {

    /**
     * 获取当前用户Id
     */
    public static String getUserId() {
        return PrefsHelper.getString("user_id");
    }

    /**
     * 缓存登录用户信息
     */
    public static void saveUser(String uid, String nick) {
        PrefsHelper.put("user_id", uid);
        PrefsHelper.put("user_nick", nick);
    }

    /**
     * 获取用户存取token
     */
    public static String getAccessToken() {
        String accessToken = PrefsHelper.getString("user_access_token");
        // Reading the token rewrites each "%23" to "-" and stores the result back, so the stored
        // value is converted only once.
        if (accessToken.contains("%23")) {
            PrefsHelper.put("user_access_token", accessToken.replace("%23", "-"));
            accessToken = accessToken.replace("%23", "-");
        }
        return accessToken;
    }

    /**
     * 保存token
     */
    public static void saveAccessToken(String accessToken) {
        // A null or empty token is ignored, leaving any stored token in place.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        PrefsHelper.put("user_access_token",
                 accessToken);
    }
}
