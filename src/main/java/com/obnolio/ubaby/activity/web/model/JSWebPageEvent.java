/*
 * Bridge object whose methods page JavaScript can call inside a WebView. openNewPageOnBack and
 * playVideoOnWindow wrap their arguments in a PageData and publish it through the owned
 * PageDataObservable. Every Observer added via registerObserver then receives a
 * WebPageBridge.WebOpenURL. shareEvent bypasses the observers: it parses a JSON string and starts
 * a ShareIntent itself.
 */
package com.obnolio.ubaby.activity.web.model;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供webview页面调用的js事件
 */
public class JSWebPageEvent {
    /**
     * Created in the constructor and never reassigned, so every event published here reaches all
     * observers registered here.
     */
    private PageDataObservable mdataObservable = null;

    public JSWebPageEvent() {
        mdataObservable = new PageDataObservable();
    }

    /**
     * 注册监听
     */
    public void registerObserver(Observer o) {
        if (null != mdataObservable) {
            mdataObservable.addObserver(o);
        }
    }

    /**
     * Publishes openUrl and quit with no action set; observers run synchronously on whatever
     * thread the WebView uses for JavaScript calls.
     */
    @JavascriptInterface
    public void openNewPageOnBack(String quit, String openUrl) {
        if (null != mdataObservable) {
            PageData pd = new PageData();
            pd.openUrl = openUrl;
            pd.quit = quit;
            mdataObservable.publishPageData(pd);
        }
    }

    /**
     * Works like openNewPageOnBack, but tags the data with action "video" and leaves quit unset.
     */
    @JavascriptInterface
    public void playVideoOnWindow(String openUrl) {
        if (null != mdataObservable) {
            PageData pd = new PageData();
            pd.openUrl = openUrl;
            pd.action = "video";
            mdataObservable.publishPageData(pd);
        }
    }

    /**
     * web页面分享方法
     *
     * @param s JSONObject字符串
     */
    @JavascriptInterface
    public void shareEvent(String s) {
        MiscUtils.logObjectDetail(s);
        // Null or empty input does nothing; malformed JSON is printed and no share starts.
        // optString yields an empty string for any missing key.
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject jo = new JSONObject(s);
                TopicBean bean = new TopicBean();
                bean.title = jo.optString("HYMShareTitle");
                bean.content = jo.optString("HYMShareContent");
                bean.shareUrl = jo.optString("HYMShareLink");
                bean.icon = jo.optString("HYMShareImg");
                bean.id = jo.optString("HYMShareImgValue");

                ShareIntent shareIntent = new ShareIntent(ApplicationManager.getContext());
                // The content passes through StringUtils.truncate with 100 and the title with 15,
                // while the Wb fields get the untruncated title.
                int maxLength = 100;
                String shareDescriptionText = bean.content;
                String shareUrl = bean.shareUrl;
                shareIntent.setImgPath("");
                shareIntent.setShareImgValue(bean.id);
                shareIntent.setContent(StringUtils.truncate(shareDescriptionText, maxLength));
                shareIntent.setAddNumFlag("isAddNum");
                // An empty title falls back to a fixed share title.
                if (TextUtils.isEmpty(bean.title)) {
                    shareIntent.setShareTitle("示例应用");
                } else {
                    shareIntent.setShareTitle(StringUtils.truncate(bean.title, 15));
                }
                shareIntent.setSource("pubweb");
                shareIntent.setShareUrl(shareUrl);
                shareIntent.setWbTitle(bean.title);
                shareIntent.setWbUrl(shareUrl);
                shareIntent.setWbImgPath(bean.icon);
                MiscUtils.startNewTask(shareIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
