/*
 * Saves a Weibo OAuth2 token and its expiry time in the "com_weibo_sdk_android" preferences file,
 * and reads them back. Each method opens that same file by name.
 */
package com.obnolio.controller.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboTokenStore {
    public static void saveToken(Context context, Oauth2AccessToken mAccessToken) {
        // A null context or a null token makes saving a no-op.
        if (null == context || null == mAccessToken) {
            return;
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("access_token", mAccessToken.getToken());
        editor.putLong("SINA_EXPIRES_TIME", mAccessToken.getExpiresTime());
        // commit writes synchronously, so the method returns only after the write has finished.
        editor.commit();
    }

    public static boolean hasToken(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        // A token counts as present only when the stored string is non-empty and the expiry is
        // non-zero. The expiry is not compared with the current time.
        return !sharedPrefs.getString("access_token", "").equals("") && sharedPrefs.getLong("SINA_EXPIRES_TIME", 0) != 0;
    }

    public static String getToken(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        // Returns an empty string when no token is stored.
        return sharedPrefs.getString("access_token", "");
    }

    public static long getExpiresTime(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        // Returns 0 when no expiry is stored.
        return sharedPrefs.getLong("SINA_EXPIRES_TIME", 0);
    }
}
