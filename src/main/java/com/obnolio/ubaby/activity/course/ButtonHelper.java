/*
 * Fetches a server-configured button for a given screen position and builds web links that carry
 * the signed-in user's identity. queryButton sends the position through ApiClient. On a successful
 * reply whose data marks the button as shown, it fills a ButtonInfo, passes its url through
 * appendUserInfo and hands the result to the caller's ButtonCallback. Both append methods build
 * the query string with the same steps: the user id comes from preferences and the access token
 * from UserSession, and a url is changed only when WebUrlChecker accepts it. The class is one
 * shared instance reached through getInstance.
 */
package com.obnolio.ubaby.activity.course;

import android.text.TextUtils;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.user.UserSession;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebUrlChecker;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonHelper {

    /**
     * Holder idiom: INSTANCE is created once, by class initialization, the first time getInstance
     * touches this nested class.
     */
    private static class SingletonHolder {
        private static final ButtonHelper INSTANCE = new ButtonHelper();
    }

    public static final ButtonHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ButtonHelper() {

    }

    /**
     * Receives the loaded button; only queryButton's success path calls it, and the error path
     * never does.
     */
    public interface ButtonCallback {

        void onButtonLoaded(ButtonInfo info);

    }

    /**
     * Requests the button for position asynchronously, returning at once and reporting back
     * through callback. The callback fires only when the reply has a data object whose isShow is
     * the string "1". A missing data object, any other isShow value or an error reply produce no
     * call at all, so callers keep their button hidden until it arrives.
     */
    public void queryButton(String position, final ButtonCallback callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("position", position));
        ApiClient.getInstance().requestAsync("user@button", "queryButton", params, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                if (json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    // getString throws JSONException when isShow, buttonName or buttonUrl is
                    // missing; the exception leaves onSuccess, as its signature allows, and no
                    // callback is made.
                    if("1".equals(data.getString("isShow"))){
                    	ButtonInfo info = new ButtonInfo();
                        info.title = data.getString("buttonName");
                        // The url is personalised here, so the callback receives a link that
                        // already has the user parameters whenever the checker allows it.
                        info.url = appendUserInfo(data.getString("buttonUrl"));
                        info.showFlag = data.getString("isShow");
                        
                        if (null != callback) {
                            callback.onButtonLoaded(info);
                        }                    	
                    }
                }

            }

            @Override
            public void onError(JSONObject json, ErrorInfo info) {

            }
        });
    }

    /**
     * Returns the url unchanged unless isAllowedUrl accepts it and both the user id and the access
     * token are non-empty. Otherwise it appends uid, token, platform, channel and ver.
     */
    public String  appendUserInfo(String url)
    {
        if (WebUrlChecker.getInstance().isAllowedUrl(url))
        {
            String userId = PrefsHelper.getString("user_id");
            String token = UserSession.getAccessToken();
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token))
            {
                try
                {
                    // Only the token is URL-encoded; the user id is appended as stored. UTF-8 is a
                    // charset every Java platform must support, so the catch is not reached in
                    // practice.
                    token = URLEncoder.encode(token, "UTF-8");
                } catch (UnsupportedEncodingException e)
                {
                }
                
                StringBuilder sb = new StringBuilder();
                // The separator depends on whether a query already exists: a url with no '?' gets
                // '?uid=', and one that already ends in a query such as '?a=1' gets '&uid='. An
                // empty url yields a string that starts with '?uid='.
                if (!TextUtils.isEmpty(url)) {
                	sb.append(url);
                	if (url.contains("?")) {
                		// 已经有参数了，再拼接
                		sb.append("&uid=");
                	} else {
                		// 还没有参数添加，重第一个开始
                		sb.append("?uid=");
                	}
				} else {
					sb.append("?uid=");
				}
                
                // Parameter order is fixed: uid, token, platform (the literal android), channel
                // from the app's manifest meta-data, then ver from the app version string
                // resource.
                sb.append(userId);
                sb.append("&token=");
                sb.append(token);
                sb.append("&platform=");
                sb.append("android");
                sb.append("&channel=");
                sb.append(MiscUtils.getMetaDataString(ApplicationManager.getContext(), "UMENG_CHANNEL"));
                sb.append("&ver=");
                sb.append(MiscUtils.getStringResource(R.string.appver));
                url = sb.toString();
            }
        }
        return url;
    }

     /**
      * Works like appendUserInfo, but it also requires a non-empty url before checking it, and it
      * adds a URL-encoded userNick parameter at the end.
      */
     public String  appendUserInfoWithNick(String url)
    {
        if (!TextUtils.isEmpty(url) && WebUrlChecker.getInstance().isAllowedUrl(url))
        {
            String userId = PrefsHelper.getString("user_id");
            String token = UserSession.getAccessToken();
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token))
            {
                try
                {
                    token = URLEncoder.encode(token, "UTF-8");
                } catch (UnsupportedEncodingException e)
                {
                }
                
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(url)) {
                	sb.append(url);
                	if (url.contains("?")) {
                		// 已经有参数了，再拼接
                		sb.append("&uid=");
                	} else {
                		// 还没有参数添加，重第一个开始
                		sb.append("?uid=");
                	}
				} else {
					sb.append("?uid=");
				}
                
                sb.append(userId);
                sb.append("&token=");
                sb.append(token);
                sb.append("&platform=");
                sb.append("android");
                sb.append("&channel=");
                sb.append(MiscUtils.getMetaDataString(ApplicationManager.getContext(), "UMENG_CHANNEL"));
                sb.append("&ver=");
                sb.append(MiscUtils.getStringResource(R.string.appver));
                // A missing nickname still adds the parameter, as '&userNick=' with an empty
                // value.
                String nick = PrefsHelper.getString("user_nick");
              sb.append("&userNick=");
              try {
				sb.append(URLEncoder.encode(TextUtils.isEmpty(nick)?"":nick,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
                url = sb.toString();
            }
        }
        return url;
    }
}
