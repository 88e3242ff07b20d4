/*
 * Manages Weibo sign-in through static fields that every caller shares. getInstance records the
 * context and builds the AuthInfo. init or auth then create an SsoHandler from a context cast to
 * Activity, and the hosting Activity's result must be routed to authCallBack before
 * AuthDialogListener runs. A successful authorization or code exchange saves the token in
 * WeiboTokenStore, and initSinaWeibo reads it back to report whether the session is still valid.
 * followWeibo posts a follow request with the stored token, and clear drops all static state.
 */
package com.obnolio.controller.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.obnolio.controller.R;
import com.obnolio.controller.weibo.WeiboTokenStore;
import com.obnolio.libcore.util.Misc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboUtil {
    /**
     * Static, so the instance and the static helpers share one token, context, auth info and
     * handler.
     */
    private static SinaWeiboUtil mInstantce;
    private static Oauth2AccessToken mAccessToken;
    private static Context mContext;
    private static AuthInfo mWeiboAuth; // 微博授权, 用于获得用户微博信息
    private static SsoHandler mSsoHandler;
    /**
     * Set by auth and read by AuthDialogListener when authorization completes; only the most
     * recent listener is notified.
     */
    private WeiboListener wbListener;

    /**
     * Reads mContext, so it depends on getInstance storing the context first, and it overwrites
     * any AuthInfo built by init.
     */
    public SinaWeiboUtil() {
        mWeiboAuth = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
    }

    /**
     * 获取单例 SinaWeiboUtil
     * 
     * @param context
     * @return
     */
    public static SinaWeiboUtil getInstance(Context context) {
        // Replaced even when the instance already exists, so later calls use the most recently
        // passed context.
        mContext = context;
        if (mInstantce == null) {
            mInstantce = new SinaWeiboUtil();
        }
        return mInstantce;
    }

    /**
     * Builds the auth info and handler only when they are absent, so a later call with another
     * Activity keeps the first handler until clear runs; the cast throws unless the context is an
     * Activity.
     */
    public static void init(Context context) {
        if (mWeiboAuth == null) {
            mWeiboAuth = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        }
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler((Activity) context, mWeiboAuth);
        }
    }

    /**
     * 获取新浪微博授权信息
     * 
     * @param listener WeiboListener
     */
    public void initSinaWeibo(WeiboListener listener) {
        // Rebuilds the token from the stored string and expiry time and reports its validity
        // through listener.init; a null listener just skips the report.
        String token = WeiboTokenStore.getToken(mContext);
        long expiresTime = WeiboTokenStore.getExpiresTime(mContext);
        mAccessToken = new Oauth2AccessToken();
        mAccessToken.setToken(token);
        mAccessToken.setExpiresTime(expiresTime);
        if (mAccessToken.isSessionValid()) {
            if (listener != null) {
                listener.init(true);
            }
        } else {
            if (listener != null) {
                listener.init(false);
            }
        }
    }

    /**
     * Stores the listener before authorizing so AuthDialogListener can report the outcome.
     */
    public void auth(WeiboListener listener) {
        wbListener = listener;
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler((Activity) mContext, mWeiboAuth);
        }
        mSsoHandler.authorize(new AuthDialogListener());
    }

    /**
     * Must receive the hosting Activity's result so the SSO handler can complete authorization;
     * before any handler exists the call does nothing.
     */
    public void authCallBack(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 使用 Authorization Code 获取 Access Token
     * 
     * @param authCode 授权码
     * @param appSecret 应用密钥
     */
    public void fetchTokenAsync(String authCode, String appSecret) {
        // Builds an authorization-code exchange request; the reply arrives on the SDK callback and
        // this method returns at once.
        WeiboParameters requestParams = new WeiboParameters(appSecret);
        requestParams.put("client_id", "YOUR_WEIBO_APP_KEY");
        requestParams.put("client_secret", appSecret);
        requestParams.put("grant_type", "authorization_code");
        requestParams.put("code", authCode);
        requestParams.put("redirect_uri", "https://api.weibo.com/oauth2/default.html");
        AsyncWeiboRunner mAsyncWeiboRunner = new AsyncWeiboRunner(mContext);
        mAsyncWeiboRunner.requestAsync("https://open.weibo.cn/oauth2/access_token", requestParams, "POST",
                new RequestListener() {

                    @Override
                    public void onComplete(String response) {
                        // Only a parsed, valid token replaces the current one and is persisted;
                        // any other reply leaves the stored token unchanged.
                        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(response);
                        if (token != null && token.isSessionValid()) {
                            mAccessToken = token;
                            WeiboTokenStore.saveToken(mContext, mAccessToken);
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                    }
                });
    }

    /**
     * 关注微博
     * 
     * @param context 上下文
     */
    public static void followWeibo(Context context) {
        // Form fields for the follow request: a screen name from resources, a fixed uid and the
        // stored token.
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("screen_name", Misc.getStrValue(R.string.assistant)));
        params.add(new BasicNameValuePair("uid", "1234567890"));
        params.add(new BasicNameValuePair("access_token", WeiboTokenStore.getToken(context)));
        try {
            // The POST runs synchronously on the calling thread, so this method blocks until the
            // response arrives.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postMethod = new HttpPost("https://api.weibo.com/2/friendships/create.json");
            postMethod.setHeader("Content-Type", "application/x-www-form-urlencoded");
            postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            HttpResponse httpResponse = httpClient.execute(postMethod);
            String resultStr = EntityUtils.toString(httpResponse.getEntity());

            // A body that is not JSON throws here and ends in the JSONException handler.
            JSONObject objRes = new JSONObject(resultStr);
            objRes.has("error");
        } catch (WeiboException e) {
            // 异常信息末尾带有 JSON 格式的错误内容
            String msg = e.toString();
            // The JSON is taken from after the last '{'. For "x {\"error_code\":21301}" the pieces
            // are "x " and "\"error_code\":21301}", giving errorJson = "{\"error_code\":21301}". Only
            // the innermost object survives if the JSON is nested.
            String[] results = msg.split("\\{");
            String errorJson = "";
            // With no '{' in the message, split yields one piece and no error code is read.
            if (results.length > 1) {
                for (int i = 0; i < results.length; i++) {
                    if (i > 0 && i == results.length - 1) {
                        errorJson = "{" + results[i].toString();
                    }
                }

                try {
                    JSONObject object = new JSONObject(errorJson);
                    // getInt throws JSONException when error_code is absent, and the inner handler
                    // prints it.
                    int errType = object.getInt("error_code");
                    // For any of these six codes the current in-memory token is written back to
                    // the store; other codes change nothing.
                    if (errType == 21314 || errType == 21315 || errType == 21316
                            || errType == 21317 || errType == 21327 || errType == 21301) {
                        WeiboTokenStore.saveToken(mContext, mAccessToken);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (ParseException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * mSsoHandler is reset too, so later auth or init calls create a handler for the current
     * Activity.
     */
    public static void clear() {
        mContext = null;
        mInstantce = null;
        mWeiboAuth = null;
        mAccessToken = null;
        mSsoHandler = null;
    }

    /**
     * Receives the SDK's authorization outcome; only onComplete notifies wbListener.
     */
    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            boolean result = false;
            // Replaces the shared token before validating, so an invalid result still overwrites
            // the in-memory token but is not saved.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                WeiboTokenStore.saveToken(mContext, mAccessToken);
                result = true;
            }
            // init receives the validity first, then onResult fires whatever that validity was.
            if (wbListener != null) {
                wbListener.init(result);
                wbListener.onResult();
            }
        }

        @Override
        public void onCancel() {
            // Cancel and error are only logged; wbListener gets no callback for them.
            Log.e("tag_lv", "onCancel");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.e("tag_lv", "WeiboException = " + e);
        }

    }
}
