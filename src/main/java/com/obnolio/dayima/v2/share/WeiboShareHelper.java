/*
 * Publishes a Weibo status with a blocking form-encoded POST to the statuses upload endpoint. The
 * access token comes from WeiboTokenStore. postStatus returns true only when the JSON reply has no
 * "error" key. handleResponse forwards share-callback intents to the static share API when one is
 * set.
 */
package com.obnolio.dayima.v2.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.obnolio.controller.weibo.WeiboTokenStore;
import com.obnolio.libcore.util.MiscUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博分享模型
 */
public class WeiboShareHelper {

    /**
     * 用于回调
     */
    private static IWeiboShareAPI shareApi = null;
    /**
     * Static fields are shared by every caller in the process.
     */
    private static Map<String, String> tokenParams = new HashMap<String, String>();
    // accessToken
    private static String accessToken = null;
    private static Bitmap shareImage = null;

    /**
     * 处理微博分享的回调
     * 
     * @param intent
     * @param res
     */
    public static void handleResponse(Intent intent, IWeiboHandler.Response res) {
        // Without a share API instance, the response intent is dropped and nothing is reported.
        if (null != shareApi) {
            // 调用handleWeiboResponse接口
            shareApi.handleWeiboResponse(intent, res);
        }
    }

    /**
     * 发布微博
     * 
     * @param status 微博内容
     * @param txt 附带的文字参数
     * @param act 上下文
     * @return 发布成功；网络失败、回复无法解析或微博返回错误时为false
     */
    public static boolean postStatus(String status, String txt, Context act) {
        // 开始执行分享操作
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("status", status));
        params.add(new BasicNameValuePair("", txt));
        // The token is read from the store on every call, using the given context.
        params.add(new BasicNameValuePair("access_token", WeiboTokenStore.getToken(act)));
        // A new HttpClient is created on each call. On Android, executing it on the main thread
        // throws NetworkOnMainThreadException, so callers must use a background thread.
        HttpClient client = new DefaultHttpClient();
        try {
            act.getResources();
        } catch (Exception e) {
        }
        HttpPost hp = null;
        hp = new HttpPost("https://api.weibo.com/2/statuses/upload.json");
        HttpResponse httpResponse = null;
        String response = "";
        try {
            hp.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // The parameters are encoded as UTF-8, so Chinese status text is sent intact.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            hp.setEntity(entity);
            httpResponse = client.execute(hp);
            response = EntityUtils.toString(httpResponse.getEntity());
            JSONObject jsonObj = new JSONObject(response);
            // Any parseable JSON object without an "error" key counts as success, whatever else it
            // contains.
            if (jsonObj.has("error")) {
                MiscUtils.logObjectDetail("");
                return false;
            } else {
                MiscUtils.logObjectDetail("");
                return true;
            }
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (ParseException e) {
        } catch (JSONException e) {
        }
        // Encoding, transport, HTTP parse and JSON errors all end up here and become false, with
        // no details kept.
        return false;
    }
}
