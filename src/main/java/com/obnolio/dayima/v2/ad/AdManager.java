/*
 * Singleton that fetches ads for a placement from the ad@ubabyAD getAD endpoint, keeps the
 * open_hym list as JSON in preferences under key_ad_data, and downloads the ad images ahead of
 * display through Glide. preloadAds and fetchAds block on requestSync and write that cache, while
 * fetchAd works asynchronously and hands the first ad to a callback, reporting an exposure for it.
 * Exposure, click and user statistics are sent by background tasks scheduled after a short delay,
 * and their failures are only printed.
 */
package com.obnolio.dayima.v2.ad;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.obnolio.async.SimpleTask;
import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告相关管理器
 * 
 */
public class AdManager {

    /**
     * The holder class is initialized on the first getInstance call, so class initialization
     * creates the instance lazily and exactly once.
     */
    private static class InstanceHolder {
        private static final AdManager instance = new AdManager();
    }

    private AdManager() {
    }

    public static final AdManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 广告统计（曝光AE）
     * 
     * @param adId
     * @param statsType
     */
    public void submitStatistic(final String adId, final String statsType) {
        // Delayed one second on TaskExecutor; the request itself is made in AdStatisticTask.
        TaskExecutor.executeDelayed(new AdStatisticTask(adId, statsType), 1, TimeUnit.SECONDS);
    }

    /**
     * 广告代码统计
     * 
     * @param adId
     * @param statsType 统计类型
     * @param thirdAdId
     * @param saleType
     */
    public void submitStatistic(final String adId, final String statsType, final String thirdAdId, final String saleType) {
        // Same as the two-argument form, but the third-party ad id and sale type are also sent
        // when they are non-empty.
        TaskExecutor.executeDelayed(new AdStatisticTask(adId, statsType, thirdAdId, saleType), 1, TimeUnit.SECONDS);
    }

    /**
     * 预加载广告图片
     */
    public void preloadAds() {
        // Blocks the calling thread on requestSync.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("adspace", "open_hym"));
        params.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        try {
            JSONObject json = ApiClient.getInstance().requestSync("ad@ubabyAD", "getAD", params);
            if (json != null && json.getInt("errno") == 0) {
                int w = MiscUtils.getScreenWidth();
                // Images are sized to the screen minus 66dp; on a 1080 by 1920 screen at density 3
                // that is 1080 by 1722.
                int h = MiscUtils.getScreenHeight() - MiscUtils.dpToPx(66);
                // A missing timestamp throws here, which aborts the method before anything is
                // cached.
                Long time = json.getLong("timestamp");
                JSONArray adArray = json.getJSONArray("list");
                int length = adArray.length();
                if (length > 0) {
                    // The cache is written before the image downloads start, so it holds the list
                    // even if a download later fails.
                    PrefsHelper.put("key_ad_data", adArray.toString());
                    for (int i = 0; i < length; i++) {
                        JSONObject item = adArray.getJSONObject(i);
                        String path = item.getString("picPath");
                        path = LinkBuilder.buildImageUrlPlain(path, w, h, true);
                        // Each image gets its own ImageDownloadTask, so this loop does not wait
                        // for the downloads.
                        new ImageDownloadTask(ApplicationManager.getContext()).execute(path);
                    }
                } else {
                    // An empty list clears the cache rather than leaving an older list in place; a
                    // nonzero errno or any exception leaves the cache unchanged.
                    PrefsHelper.put("key_ad_data", "");
                }
            }
        } catch (Exception e) {
        }
    }

    //pre load ad data to disk
    public JSONArray fetchAds() {

        List<org.apache.http.message.BasicNameValuePair> params = new ArrayList<org.apache.http.message.BasicNameValuePair>();
        params.add(new BasicNameValuePair("adspace", "open_hym"));
        params.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        try {
            JSONObject json = ApiClient.getInstance().requestSync("ad@ubabyAD", "getAD", params);
            if (json != null) {
                int errno = json.getInt("errno");
                if (0 == errno) {
                    JSONArray adArray = json.getJSONArray("list");
                    int length = adArray.length();
                    if (length > 0) {
                        PrefsHelper.put("key_ad_data", adArray.toString());
                        int w = MiscUtils.getScreenWidth();
                        // 48 + 18 gives the same 66dp height cut as preloadAds.
                        int h = MiscUtils.getScreenHeight() - MiscUtils.dpToPx(48 + 18);
                        for (int i = 0; i < length; i++) {
                            String path = adArray.getJSONObject(i).getString("picPath");
                            String resizePath = LinkBuilder.buildImageUrlPlain(path, w, h, true);
                            // GIF URLs are downloaded as they are, skipping the resized URL; an
                            // empty path falls through to the resized one.
                            if (!TextUtils.isEmpty(path)) {
                                String type = StringUtils.getSimpleName(path);
                                boolean isGif = TextUtils.equals("gif", type);
                                if (isGif) {
                                    //no need resize the image size
                                    Glide.with(ApplicationManager.getContext())
                                            .load(path)
                                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                            .get();
                                    continue;
                                }
                            }
                            // get waits for each download to finish, so the method returns only
                            // after every image is cached; Integer.MIN_VALUE asks Glide for the
                            // original size.
                            Glide.with(ApplicationManager.getContext())
                                    .load(resizePath)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .get();
                        }
                        // An exception from any download skips this return and yields null, even
                        // though key_ad_data was already written.
                        return adArray;
                    } else {
                        PrefsHelper.put("key_ad_data", "");
                        // The empty array returned here is distinct from null, which means the
                        // request failed or errno was nonzero.
                        return adArray;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取广告
     * 
     * @param adspace 广告位
     * @param callback 请求广告回调
     */
    public void fetchAd(final String adspace, final AdCallback callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // 广告位
        params.add(new BasicNameValuePair("adspace", adspace));
        params.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        try {
            // Unlike the two methods above, this does not touch key_ad_data and uses only the
            // first ad in the list.
            ApiClient.getInstance().requestAsync("ad@ubabyAD", "getAD", params, new JsonCallback() {

                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    // With a null callback the response is ignored entirely, including the
                    // exposure report.
                    if (callback != null) {
                        JSONArray adArray = json.getJSONArray("list");
                        if (adArray == null) {
                            return;
                        }
                        int len = adArray.length();
                        AdInfo adInfo = null;
                        if (len > 0) {
                            JSONObject adJson = adArray.getJSONObject(0);
                            adInfo = new AdInfo();
                            adInfo.id = adJson.getString("id"); // 广告Id，统计时使用
                            adInfo.description = adJson.getString("title"); // 广告描述
                            adInfo.picPath = adJson.getString("picPath"); // 广告图片地址
                            adInfo.linkUrl = adJson.getString("linkUrl"); // 广告跳转链接
                            adInfo.isManyTimes = adJson.getString("isManyTimes");// 广告多次获取标识
                            // 调用曝光统计
                            submitStatistic(adInfo.id, "AE");
                        }
                        // Receives null when the list is empty.
                        callback.onAdLoaded(adInfo);
                    }
                }

                // Errors are dropped, so the callback is never called for a failed request.
                @Override
                public void onError(JSONObject json, ErrorInfo error) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 曝光/点击统计
     */
    public class AdStatisticTask extends SimpleTask {
        /**
         * saleType and thirdAdId stay null with the two-argument constructor and are then left out
         * of the request.
         */
        private String adId;
        private String thirdAdId; // 第三方广告Id，可为空
        private String statsType; // AE-曝光
        private String saleType; // 广告销售方

        public AdStatisticTask(String adId, String statsType) {
            this.adId = adId;
            this.statsType = statsType;
        }

        public AdStatisticTask(String adId, String statsType, String thirdAdId, String saleType) {
            this.adId = adId;
            this.statsType = statsType;
            this.saleType = saleType;
            this.thirdAdId = thirdAdId;
        }

        @Override
        protected Object runInBackground() {
            return sendStatistic();
        }

        /**
         * Always returns null; the response is not checked, and failures are only printed.
         */
        protected String sendStatistic() {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("adId", adId));
            params.add(new BasicNameValuePair("stsType", statsType));
            if (!TextUtils.isEmpty(saleType)) {
                params.add(new BasicNameValuePair("saleType", saleType));
            }
            if (!TextUtils.isEmpty(thirdAdId)) {
                params.add(new BasicNameValuePair("thirdAdId", thirdAdId));
            }
            try {
                ApiClient.getInstance().requestSync("ad@ubabyAD", "statistc", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 加载到数据后的回调
     * 
     */
    public interface AdCallback {
        void onAdLoaded(AdInfo adInfo);
    }

    /**
     * 应用内的用户统计
     * 
     * @param statId 统计id
     * @param statOption 统计操作
     * @param type 类型
     */
    public void submitUserStatistic(final String statId, final String statOption, final String type) {
        // Delayed two seconds, one second longer than the ad statistics.
        TaskExecutor.executeDelayed(new UserStatisticTask(statId, statOption, type), 2, TimeUnit.SECONDS);
    }

    public class UserStatisticTask extends SimpleTask {
        private String statId;
        private String statType;
        private String statOption;

        /**
         * The argument order is id, option, type, matching submitUserStatistic.
         */
        public UserStatisticTask(String statId, String statOption, String statType) {
            this.statId = statId;
            this.statType = statType;
            this.statOption = statOption;
        }

        @Override
        protected Object runInBackground() {
            return sendStatistic();
        }

        protected String sendStatistic() {

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("type", statType));
            params.add(new BasicNameValuePair("opt", statOption));
            params.add(new BasicNameValuePair("id", statId));
            // Every user statistic is tagged with the source APP.
            params.add(new BasicNameValuePair("addSource", "APP"));
            try {
                ApiClient.getInstance().requestSync("user@userStatistics", "addStatistics", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void logUserStatistic(String itemKey, String itemValue) {
        ArrayList<org.apache.http.message.BasicNameValuePair> params = new ArrayList<org.apache.http.message.BasicNameValuePair>();
        params.add(new BasicNameValuePair("itemKey", itemKey));
        params.add(new BasicNameValuePair("itemName", itemValue));
        // Sent asynchronously with no callback; itemValue goes out as itemName.
        ApiClient.getInstance().requestAsync("user@userStatistics", "addUserStatistics", params, (JsonCallback) null);
    }

    public static final class AdStatEntry {
        public long time;
        public String id;
        public int count;

        @Override
        public String toString() {
            // For time 5, id a and count 2 this prints " [ time=5 id = a  count = 2 ]".
            return " [ time=" + time + " id = " + id + "  count = " + count + " ]";
        }
    }
}
