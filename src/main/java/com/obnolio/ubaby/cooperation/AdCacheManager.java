/*
 * Keeps splash-ad state in PrefsHelper under two keys: a JSON array of ads under key_ad_data and a
 * JSON object describing the last shown ad under key_ad_lasttime. loadAdList and getAdList read
 * the array and pass it to parseAdList, which drops ads outside their date window and maps the
 * rest to AdInfo objects. readAdRecord and saveAdRecord convert the record to and from
 * AdManager.AdStatEntry. shouldRefreshAd combines the record's time with the cached list to decide
 * whether a new ad may be fetched or shown. One shared instance is reached through getInstance.
 */
package com.obnolio.ubaby.cooperation;

import android.text.TextUtils;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.ad.AdInfo;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide store for the cached splash ad list and the last-shown record, both kept in
 * PrefsHelper.
 */
public class AdCacheManager {

    /**
     * Holder idiom: INSTANCE is created only when getInstance first touches this class, and class
     * initialization makes that creation thread-safe without locks.
     */
    private final static class SingletonHolder {
        private static final AdCacheManager INSTANCE = new AdCacheManager();
    }

    private AdCacheManager() {
    }

    public static final AdCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns true at once in the test environment. Otherwise it returns true only when at least
     * 600000 ms (60 * 1000 * 10) have passed since the stored record time, and, when next is true,
     * only if a cached ad list exists. Example: a record time of 1,000,000 and now 1,500,000 give
     * a 500,000 ms gap, so the result is false. Any exception, including a parse failure in
     * getAdList, yields false.
     */
    public boolean shouldRefreshAd(boolean next) {
        boolean allow = false;
        try {
            long currTime = System.currentTimeMillis();
            AdManager.AdStatEntry statEntry = readAdRecord();
            long lastTime = (statEntry != null) ? statEntry.time : 0;
            if (ApiClient.isTestEnv()) {
                allow = true;
            } else if (currTime - lastTime >= 60 * 1000 * 10) {
                if (next) {
                    // A non-null but empty list still passes; parseAdList returns one when every
                    // ad falls outside its date window.
                    List<AdInfo> dataList = getAdList();
                    if (dataList != null) {
                        allow = true;
                    }
                } else {
                    allow = true;
                }
            }
        } catch (Exception e) {
        }
        return allow;
    }

    /**
     * The result is never null. With no stored string, or with JSON that fails to parse, the entry
     * keeps its default field values. Each of lasttime, count and id overrides its field only when
     * present, and fields read before a parse error stay set.
     */
    public AdManager.AdStatEntry readAdRecord() {
        AdManager.AdStatEntry statEntry = new AdManager.AdStatEntry();
        String jsObj = PrefsHelper.get("key_ad_lasttime");
        if (!TextUtils.isEmpty(jsObj)) {
            try {
                JSONObject jsonObject = new JSONObject(jsObj);
                if (jsonObject.has("lasttime")) {
                    statEntry.time = jsonObject.getLong("lasttime");
                }
                if (jsonObject.has("count")) {
                    statEntry.count = jsonObject.getInt("count");
                }
                if (jsonObject.has("id")) {
                    statEntry.id = jsonObject.getString("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return statEntry;
    }

    /**
     * Overwrites the whole stored record under the same keys that readAdRecord reads back;
     * showAdContent in ScreenAdverActivity calls this after each display.
     */
    public void saveAdRecord(AdManager.AdStatEntry adStatEntry) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lasttime", adStatEntry.time);
            jsonObject.put("count", adStatEntry.count);
            jsonObject.put("id", adStatEntry.id);
            PrefsHelper.set("key_ad_lasttime", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<AdInfo> getAdList() throws Exception {
        return loadAdList();
    }

    /**
     * Returns null when nothing is cached, which callers treat as no ads; malformed JSON throws
     * instead of returning null.
     */
    public List<AdInfo> loadAdList() throws Exception {
        List<AdInfo> adInfos = null;
        String jsStr = PrefsHelper.get("key_ad_data");
        if (!TextUtils.isEmpty(jsStr)) {
            JSONArray dataArray = new JSONArray(jsStr);
            adInfos = parseAdList(dataArray);
        }
        return adInfos;
    }

    /**
     * Builds AdInfo objects, in array order, for the ads whose window contains the current time. A
     * missing id, title or linkUrl makes getString throw, which aborts the whole parse rather than
     * skipping that ad. A null array gives null, and an array whose items are all filtered out
     * gives an empty list.
     */
    public List<AdInfo> parseAdList(JSONArray dataArray) throws Exception {
        List<AdInfo> adInfos = null;
        if (dataArray != null) {
            adInfos = new ArrayList<AdInfo>();
            int len = dataArray.length();
            long currTime = System.currentTimeMillis();
            for (int i = 0; i < len; i++) {
                JSONObject dataItem = dataArray.getJSONObject(i);
                // optLong gives 0 for a missing date, so an ad without endDate counts as already
                // ended.
                long start = dataItem.optLong("beginDate");
                long end = dataItem.optLong("endDate");
                int activeDate = dataItem.optInt("ignoreActiveDate");
                // Skips an ad when now is after endDate or before beginDate, unless
                // ignoreActiveDate is 1. Example: beginDate 1000, endDate 2000 and now 2500 skip
                // the ad; with ignoreActiveDate 1 it is kept.
                if ((currTime > end || currTime < start) && 1 != activeDate) {
                    continue;
                }

                AdInfo ad = new AdInfo();
                ad.id = dataItem.getString("id");
                if (dataItem.has("picPath")) {
                    ad.picPath = dataItem.getString("picPath");
                }
                ad.id = dataItem.getString("id");
                ad.title = dataItem.getString("title");
                ad.linkUrl = dataItem.getString("linkUrl");
                ad.isManyTimes = dataItem.optString("isManyTimes");
                // optString yields an empty string for a missing key, so isManyTimes then defaults
                // to "1"; ScreenAdverActivity limits an ad to one showing only when this is "0".
                if (TextUtils.isEmpty(ad.isManyTimes)) {
                    ad.isManyTimes = String.valueOf(dataItem.optInt("isManyTimes", 1));
                }
                ad.saleType = dataItem.optString("saleType");
                ad.thirdAdId = dataItem.optString("thirdAdId");
                if (dataItem.has("click_trackers")) {
                    JSONArray clickArray = dataItem.getJSONArray("click_trackers");
                    int length2 = clickArray.length();
                    ad.clickTrackers = new ArrayList<String>();
                    for (int j = 0; j < length2; j++) {
                        ad.clickTrackers.add(String.valueOf(clickArray.get(j)));
                    }
                }
                if (dataItem.has("imp_trackers")) {
                    JSONArray impArray = dataItem.getJSONArray("imp_trackers");
                    int length2 = impArray.length();
                    ad.showTrackers = new ArrayList<String>();
                    for (int j = 0; j < length2; j++) {
                        ad.showTrackers.add(String.valueOf(impArray.get(j)));
                    }
                }
                if (dataItem.has("monitorLink")) {
                    ad.monitorLink = dataItem.getString("monitorLink");
                }

                JSONObject deeplinkObj = dataItem.optJSONObject("deeplinkObj");
                if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
                    ad.deeplink = deeplinkObj.optString("deeplinkurl");
                    ad.dpAdType = deeplinkObj.optInt("adtype");
                    ad.packageName = deeplinkObj.optString("packagename");

                    if (deeplinkObj.has("dptrackers")) {
                        JSONArray dptrackers = deeplinkObj.optJSONArray("dptrackers");
                        int length3 = dptrackers.length();
                        ad.dpTrackers = new ArrayList<String>();
                        for (int j = 0; j < length3; j++) {
                            ad.dpTrackers.add(String.valueOf(dptrackers.opt(j)));
                        }
                    }

                    // linkUrl is replaced only by a non-empty deep-link clkurl.
                    if (!TextUtils.isEmpty(deeplinkObj.optString("clkurl"))) {
                        ad.linkUrl = deeplinkObj.optString("clkurl");
                    }
                }
                // These strings are placeholders: the click handler in ScreenAdverActivity
                // replaces each occurrence in the click-tracker URLs with coordinates and the
                // current time.
                JSONObject macroMap = dataItem.optJSONObject("macroMap");
                if (macroMap != null) {
                    ad.ts = macroMap.optString("ts");
                    ad.downX = macroMap.optString("downx");
                    ad.downY = macroMap.optString("downy");
                    ad.upX = macroMap.optString("upx");
                    ad.upY = macroMap.optString("upy");
                }
                adInfos.add(ad);
            }
        }

        return adInfos;
    }
}
