/*
 * Persists OAuth tokens and account info as encrypted JSON strings in a private SharedPreferences
 * file, reached through a lazily created singleton. Writers build a JSONObject, encrypt its text
 * with TokenCipher under a key from SecureEncrypt, and save it. Readers decrypt it, fall back to
 * the legacy scheme, re-save any migrated data under the current scheme, and parse the JSON back
 * into models. The key is built once per process from device build fields plus a random factor
 * kept in the same file, so init must run before any key is derived or any entry is read or
 * written.
 */
package com.alibaba.wukong.auth.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.wukong.auth.TokenCipher;
import com.alibaba.wukong.idl.auth.models.OAuthModel;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsTools {
    /**
     * TOKEN and AUTHINFO name the two encrypted entries; the other keys are field names inside
     * their JSON payloads.
     */
    private static final String AUTH_FILE_NAME = "au_preferences";
    private static final String TOKEN = "tk";
    private static final String AUTHINFO = "u";
    private static final String ACCESS_TOKEN = "atk";
    private static final String REFRESH_TOKEN = "rtk";
    private static final String OPENID = "id";
    private static final String DOMAIN = "dm";
    private static final String NICKNAME = "nk";

    // prefs tool is a lightweight kv store
    private SharedPreferences mSharedPrefs;

    /**
     * The class loader creates the single instance on the first getInstance call, without explicit
     * locking.
     */
    static class InstanceHolder {
        public static PrefsTools sInstance = new PrefsTools();

        private InstanceHolder() {
        }
    }

    private PrefsTools() {
    }

    public static PrefsTools getInstance() {
        return PrefsTools.InstanceHolder.sInstance;
    }

    /**
     * Must run before the store, clear and key methods: storeToken, storeAuthInfo and
     * clearAuthData use mSharedPrefs without a null check, and the key factor is only persisted
     * once this field is set.
     */
    void init(Context context) {
        mSharedPrefs = context.getSharedPreferences(AUTH_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the token encrypted.
     * 
     * @param t The token to persist.
     */
    @TargetApi(9)
    void storeToken(OAuthModel t) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();

        try {
            JSONObject obj = new JSONObject();
            // A null model still stores an encrypted "{}", which getToken later reads back as a
            // model with empty access and refresh tokens rather than null.
            if (t != null) {
                obj.put(ACCESS_TOKEN, t.accessToken);
                obj.put(REFRESH_TOKEN, t.refreshToken);
            }
            String data = obj.toString();
            editor.putString(TOKEN, TokenCipher.encrypt(getKey(), data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes asynchronously and exists from API 9 on; older devices fall back to the
        // synchronous commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Gets the stored token.
     * 
     * @return The token, or null if none is stored.
     */
    OAuthModel getToken() {
        OAuthModel t = null;
        if (mSharedPrefs != null) {
            String cipher = mSharedPrefs.getString(TOKEN, null);
            if (!TextUtils.isEmpty(cipher)) {
                // An empty result means the current scheme could not read the value, so the legacy
                // scheme is tried next; if that also yields nothing, the method returns null.
                String data = TokenCipher.decrypt(getKey(), cipher);
                if (TextUtils.isEmpty(data)) {
                    data = TokenCipher.decryptLegacy(getKey(), cipher);

                    if (TextUtils.isEmpty(data)) {
                        return t;
                    } else {
                        // Rewrites the migrated plaintext under the current scheme so later reads
                        // skip the legacy path.
                        putString(TOKEN, TokenCipher.encrypt(getKey(), data));
                    }
                }
                try {
                    JSONObject obj = new JSONObject(data);
                    t = new OAuthModel();
                    // optString yields an empty string for a missing field, so a stored "{}" gives
                    // "" for both tokens.
                    t.accessToken = obj.optString(ACCESS_TOKEN);
                    t.refreshToken = obj.optString(REFRESH_TOKEN);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }

    /**
     * @param u The auth info to persist for later use
     */
    @TargetApi(9)
    void storeAuthInfo(AuthInfoImpl u) {
        // Uses the same layout as storeToken: a null info is saved as an encrypted "{}".
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        try {
            JSONObject obj = new JSONObject();
            if (u != null) {
                obj.put(OPENID, u.mOpenId);
                obj.put(DOMAIN, u.mDomain);
                obj.put(NICKNAME, u.mNickname);
            }
            String data = obj.toString();
            editor.putString(AUTHINFO, TokenCipher.encrypt(getKey(), data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * @return auth info persist in local
     */
    @TargetApi(9)
    AuthInfoImpl getAuthInfo() {
        AuthInfoImpl u = null;
        if (mSharedPrefs != null) {
            String cipher = mSharedPrefs.getString(AUTHINFO, null);
            if (!TextUtils.isEmpty(cipher)) {
                String data = TokenCipher.decrypt(getKey(), cipher);
                if (TextUtils.isEmpty(data)) {
                    data = TokenCipher.decryptLegacy(getKey(), cipher);

                    if (TextUtils.isEmpty(data)) {
                        return u;
                    } else {
                        putString(AUTHINFO, TokenCipher.encrypt(getKey(), data));
                    }
                }
                try {
                    JSONObject obj = new JSONObject(data);
                    u = new AuthInfoImpl();
                    // A missing or non-numeric id becomes 0 through optLong.
                    u.mOpenId = obj.optLong(OPENID);
                    u.mDomain = obj.optString(DOMAIN);
                    u.mNickname = obj.optString(NICKNAME);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return u;
    }

    /**
     * clear auth data from local
     */
    @TargetApi(9)
    void clearAuthData() {
        // Removes only the two encrypted entries; the "t" key factor stays, so the derived key is
        // unchanged for later writes.
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.remove(TOKEN);
        editor.remove(AUTHINFO);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @TargetApi(9)
    void updateNick(String nick) {
        // An empty nick or an absent AUTHINFO entry leaves storage untouched.
        if (mSharedPrefs != null && !TextUtils.isEmpty(nick)) {
            String cipher = mSharedPrefs.getString(AUTHINFO, null);
            if (!TextUtils.isEmpty(cipher)) {
                String data = TokenCipher.decrypt(getKey(), cipher);
                if (TextUtils.isEmpty(data)) {
                    data = TokenCipher.decryptLegacy(getKey(), cipher);

                    if (TextUtils.isEmpty(data)) {
                        return;
                    } else {
                        // After a migration the entry is written twice: once here with the old
                        // fields, then below with the new nickname.
                        putString(AUTHINFO, TokenCipher.encrypt(getKey(), data));
                    }
                }
                try {
                    JSONObject obj = new JSONObject(data);
                    obj.put(NICKNAME, nick);
                    String plainData = obj.toString();

                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    editor.putString(AUTHINFO, TokenCipher.encrypt(getKey(), plainData));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gets pref item.
     * 
     * @param key The pref item.
     * @return The corresponding value.
     */
    public String getString(String key) {
        // Returns null both when the key is absent and when init has not run.
        String result = null;
        if (mSharedPrefs != null) {
            result = mSharedPrefs.getString(key, null);
        }
        return result;
    }

    /**
     * Sets pref item.
     * 
     * @param key The pref item.
     * @param value The corresponding value.
     */
    @TargetApi(9)
    public void putString(String key, String value) {
        // Does nothing before init, so values put earlier are not kept.
        if (mSharedPrefs != null) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString(key, value);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * Every encrypt and decrypt goes through this, so all entries share one key per process.
     */
    private String getKey() {
        return SecureEncrypt.generate();
    }

    static class SecureEncrypt {
        /**
         * Once non-empty, it is cached for the process lifetime, and later calls return it without
         * reading preferences.
         */
        private static String KEY;

        private SecureEncrypt() {
        }

        /**
         * Synchronized so that concurrent first calls build and cache the key only once.
         */
        @TargetApi(8)
        public static synchronized String generate() {
            if(!TextUtils.isEmpty(KEY)){
                return KEY;
            }
            // Joins MODEL, ID, CPU_ABI, HARDWARE and the factor with "/", giving text shaped like
            // "model/id/abi/hardware/417", with the values taken from the device.
            StringBuilder sb = new StringBuilder();
            sb.append(Build.MODEL);
            sb.append("/");
            sb.append(Build.ID);
            sb.append("/");
            sb.append(Build.CPU_ABI);
            sb.append("/");
            sb.append(Build.HARDWARE);
            sb.append("/");
            sb.append(getFactor());
            KEY = sb.toString();
            return KEY;
        }
        
        /**
         * Reads the persisted factor under "t". On first use it draws an integer in 0..999, for
         * example "417", and saves it so the same key is derived after a restart.
         */
        private static String getFactor() {
            String one = PrefsTools.getInstance().getString("t");
            if(TextUtils.isEmpty(one)) {
                one = Integer.toString(new SecureRandom().nextInt(1000));
                PrefsTools.getInstance().putString("t", one);
            }
            return one;
        }
    }

}
