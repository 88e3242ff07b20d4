/*
 * Forwards page starts and events to the Umeng MobclickAgent SDK, using the same code and info
 * layout as the Google Analytics sink. Only info arrays of two elements produce an event; other
 * sizes are logged or dropped.
 */
package com.obnolio.controller.analytics;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.Analystics.IAnalystic;
import com.obnolio.libcore.analytics.EventSink;
import com.obnolio.libcore.context.ApplicationManager;

import java.util.HashMap;
import java.util.Map;

public class UmengAnalytics implements EventSink, IAnalystic {

    @Override
    public void trackEvent(String label) {
        // Records only the page start; this class never calls a matching page end.
        MobclickAgent.onPageStart(PageTracker.getPageName(label));
    }

    @Override
    public void track(long code, String... info) {
        trackAll(new long[]{code}, info);
    }

    @Override
    public void trackAll(long[] codes, String... info) {
        // codes[0] is the value id and codes[1], when present, is the page id; an empty array
        // throws here.
        long valueId = codes[0];

        long pageId = -1;
        if (codes.length > 1) {
            pageId = codes[1];
        }
        switch (info.length) {
            case 1:
                // This case logs in every environment, unlike the cases for three or more elements
                // below.
                Log.e("warning", "统计传入了一个参数，友蒙处没有处理，请查看代码UMengAnalysticLogic");
                break;
            case 2:
                // A value id of -1 means no value, and the event is sent bare under info[1]. Any
                // other value, even 0, attaches a map: codes {7, 2} sends value_id 7 and page_id
                // 2.
                if (valueId != -1) {
                    // Writes the event id to the log only in the test environment.
                    if (ApiClient.isTestEnv()) {
                        Log.e("aaa", "map umeng :" + info[1]);
                    }
                    Map<String, String> umengVal = new HashMap<>();
                    umengVal.put("value_id", "" + valueId);
                    if (pageId > -1) {
                        umengVal.put("page_id", "" + pageId);
                    }
                    MobclickAgent.onEvent(ApplicationManager.getInstance(), info[1], umengVal);
                } else {
                    if (ApiClient.isTestEnv()) {
                        Log.e("aaa", "umeng :" + info[1]);
                    }
                    MobclickAgent.onEvent(ApplicationManager.getInstance(), info[1]);
                }
                break;
            case 3:
                if (ApiClient.isTestEnv())
                    Log.e("warning", "统计传入了三个参数，友蒙处没有处理，请查看代码UMengAnalysticLogic");
                break;
            default:
                if (ApiClient.isTestEnv())
                    Log.e("warning", "统计传入了多个参数，友蒙处没有处理，请查看代码UMengAnalysticLogic");
                break;
        }

    }

    @Override
    public void sendPage(String page) {
        trackEvent(page);
    }

    @Override
    public void sendEvent(long duration, String... event) {
        track(duration, event);
    }

    @Override
    public void sendEvent(long[] datas, String... extras) {
        trackAll(datas, extras);
    }
}
