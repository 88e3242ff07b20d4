/*
 * Reads and writes the logged-in user's id, nick and access token in Settings under fixed keys.
 */
package com.obnolio.controller.user;

import android.text.TextUtils;

import com.obnolio.libcore.database.child.Settings;

public class UserExtend {

    /**
     * getUid and getNewUid read the same "user_id" key, as an int and as a string.
     */
    public static int getUid() {
        return Settings.getInt("user_id");
    }

    public static String getNewUid() {
        return Settings.get("user_id");
    }

    public static String getUserNick() {
        return Settings.get("user_nick");
    }

    public static void SetUserInfo(String uid, String nick) {
        Settings.set("user_id", uid);
        Settings.set("user_nick", nick);
    }

    public static String getToken() {
        String token = Settings.get("user_access_token");
        // Any "%23" in the stored token is replaced by "-" and saved back, so later reads return
        // the already replaced value.
        if (token.contains("%23")) {
            Settings.set("user_access_token", token.replace("%23", "-"));
            token = token.replace("%23", "-");
        }
        return token;
    }

    /**
     * 保存access_token
     * 
     * @param access_token
     */
    public static void saveToken(String access_token) {
        // Null or empty tokens are ignored and the previously saved token stays.
        if (!TextUtils.isEmpty(access_token)) {
            Settings.set("user_access_token", access_token);
        }
    }
}
