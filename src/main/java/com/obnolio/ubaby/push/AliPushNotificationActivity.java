/*
 * Popup activity opened from a push notification: onMessage reads the JSON body from the intent,
 * parses its content value as a second JSON object and passes that object's keys on as extras.
 * onSysNoticeOpened then starts Launcher in a new task, passing any linkUrl as pushOpenUrl and
 * sending an async arrival report when a msgid is also present. A missing intent, missing body or
 * any parse error ends the whole process through System.exit.
 */
package com.obnolio.ubaby.push;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.ubaby.activity.core.Launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AliPushNotificationActivity extends AndroidPopupActivity {
    /**
     * 消息接收时回调
     * @param intent
     */
    @Override
    public void onMessage(Intent intent) {
        if (intent == null) {
            System.exit(0);
            return;
        }

        String bodyStr = intent.getStringExtra("body");
        if (bodyStr == null) {
            System.exit(0);
            return;
        }

        try {
            // 消息基础信息
            JSONObject body = new JSONObject(bodyStr);
            // Only title and content are taken from the outer body.
            Map<String, String> extras = JSONUtils.toMap(body);
            String title = extras.get("title");
            String summary = extras.get("content");

            //自己的扩展参数
            JSONObject content = new JSONObject(summary);
            extras = JSONUtils.toMap(content);
            onSysNoticeOpened(title, content.optString("alertContent"), extras);
        } catch (Exception e) {
            System.exit(0);
        }

    }
    /**
     * 系统通知点击后的回调方法
     * @param title
     * @param summary
     * @param extras
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extras) {

        if (extras == null) {
            // Null extras close the activity without launching anything.
            finish();
            return;
        }

        String linkUrl = extras.get("linkUrl");

        Intent i = new Intent(this, Launcher.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The arrival report sits inside this branch, so a msgid with no linkUrl is never
        // reported.
        if (!TextUtils.isEmpty(linkUrl)) {
            // 这里可以根据自己的规则,自定义跳转到哪个URI
            i.putExtra("pushOpenUrl", linkUrl);
            //推送回执上报
            if (!TextUtils.isEmpty(extras.get("msgid"))) {
                List<BasicNameValuePair> param = new ArrayList<>();
                param.add(new BasicNameValuePair("recordId", extras.get("msgid")));
                // The null callback means the response is ignored and a failed report does not
                // stop the launch.
                ApiClient.getInstance().requestAsync("user@pushStatistics", "pushArriveStatistics", param, (NetConfig.JsonCallback) null);
            }
        }

        // Launcher starts whether or not a link was found, then this activity closes.
        this.startActivity(i);
        finish();
    }


}
