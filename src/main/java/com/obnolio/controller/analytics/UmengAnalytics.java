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
    public void trackEvent(String str) {
        MobclickAgent.onPageStart(PageTracker.getPageName(str));
    }

    @Override
    public void track(long lVal1, String... info) {
        trackAll(new long[]{lVal1}, info);
    }

    @Override
    public void trackAll(long[] lVal1, String... info) {
        long lVal11 = lVal1[0];

        long lVal2 = -1;
        if (lVal1.length > 1) {
            lVal2 = lVal1[1];
        }
        switch (info.length) {
            case 1:
                Log.e("warning", "统计传入了一个参数，友蒙处没有处理，请查看代码UMengAnalysticLogic");
                break;
            case 2:
                if (lVal11 != -1) {
                    if (ApiClient.isTestEnv()) {
                        Log.e("aaa", "map umeng :" + info[1]);
                    }
                    Map<String, String> umengVal = new HashMap<>();
                    umengVal.put("value_id", "" + lVal11);
                    if (lVal2 > -1) {
                        umengVal.put("page_id", "" + lVal2);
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
