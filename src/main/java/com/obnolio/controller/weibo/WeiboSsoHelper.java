/*
 * Singleton entry point for Weibo SDK sign-in. It keeps the SDK's AuthInfo, a context and an SSO
 * handler in static fields. getInstance records the caller's context and builds the instance and
 * its AuthInfo once. onActivityResult passes authorization results on to the SSO handler, and
 * release clears the state so the next call starts fresh.
 */
package com.obnolio.controller.weibo;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * 接入微博sdk
 */
public class WeiboSsoHelper {
    private static WeiboSsoHelper instance;
    private static AuthInfo authInfo;
    private static Oauth2AccessToken accessToken;
    private static Context context;
    private static SsoHandler ssoHandler;

    public static WeiboSsoHelper getInstance(Context _context) {
        // The context is replaced on every call, but AuthInfo is built only when the instance is
        // first created. It therefore keeps the context from that call until release.
        WeiboSsoHelper.context = _context;
        if (instance == null) {
            instance = new WeiboSsoHelper();
        }
        return instance;
    }

    public WeiboSsoHelper() {
        authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
    }



    /**
     * 授权请求回调 onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Authorization results are forwarded only when an SSO handler exists; otherwise the call
        // does nothing.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }



    /**
     * Clears context, instance, authInfo and accessToken, so the next getInstance builds a fresh
     * instance and AuthInfo.
     */
    public static void release() {
        context = null;
        instance = null;
        authInfo = null;
        accessToken = null;
    }
}
