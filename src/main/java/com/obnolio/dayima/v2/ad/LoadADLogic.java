/*
 * Fetches adverts from the server for an ad space, caches the splash-space list as a JSON string
 * in Settings under KEY_AD_DATA, and prefetches its images. It also sends ad and page statistics
 * from tasks run on TaskExecutor, mostly after a short delay. A single instance is reached through
 * getInstance, and the inner task classes are non-static, so they call back into it. getAdvertData
 * and queryAdvertData send the same request: the first hands each image to an ImageDownloadTask
 * and returns nothing, the second waits for each Glide download and returns the list. Request and
 * parse failures are caught, which leaves the cached value as it was.
 */
package com.obnolio.dayima.v2.ad;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.async.SimpleTask;
import com.obnolio.async.TaskExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadADLogic {
    
    /**
     * Holds the raw JSON array string of the last non-empty list, or "" after the server returned
     * an empty list.
     */
    public static final String KEY_AD_DATA = "key_ad_data";
    public static final String KEY_AD_LAST_SHOW_TIME = "key_ad_lasttime";

    /**
     * Class initialization creates INSTANCE once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final LoadADLogic INSTANCE = new LoadADLogic();
    }
    
    private LoadADLogic() {}

    public static final LoadADLogic getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * needUpdate false does nothing. A positive delayTimes schedules LoadADTask after that many
     * seconds; for example, (true, 3) fetches after 3 s. Zero or a negative value fetches right
     * away. Scheduling exceptions are swallowed.
     */
    public void pullADFromNet(boolean needUpdate, long delayTimes) {
        try {
            if (needUpdate) {
                if (delayTimes > 0) {
                    TaskExecutor.startDelayedTask(new LoadADTask(), delayTimes, TimeUnit.SECONDS);
                } else {
                    TaskExecutor.start(new Runnable() {

                        @Override
                        public void run() {
                            getAdvertData();
                        }
                    });
                }
            }
        } catch (Exception e) {

        }
    }

    public class LoadADTask extends SimpleTask<String> {

        @Override
        protected String doInBackground() {
            getAdvertData();
            return "success";
        }

    }
    
    public void staticsADTONet(String adID, String mstsType) {
        // Both overloads wait 1 second before StaticsADTask sends the statistic.
        TaskExecutor.startDelayedTask(new StaticsADTask(adID, mstsType), 1, TimeUnit.SECONDS);
    }

    public void staticsADTONet(String adID, String mstsType,String tadid,String type) {
        TaskExecutor.startDelayedTask(new StaticsADTask(adID, mstsType,tadid,type), 1, TimeUnit.SECONDS);
    }
    
    public void getAdvertData() {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("adspace", "open_hym")); // 根据广告位取广告
        pairs.add(new BasicNameValuePair("module", ForumUtil.getUserStatus())); // 用户状态
        JSONObject json = null;
        try {
            json = PeriodAPI.getInstance().api("ad@ubabyAD", "getAD", pairs);
            // errno 0 is success; a null response, a different errno or a thrown exception leaves
            // the cache untouched.
            if (json != null && json.getInt("errno") == 0) { // 成功返回:
                int width = Misc.getScreenWidth();
                // Images are requested at full screen width and at screen height minus 66 dp,
                // through getZoomClipThumbUrl.
                int height = Misc.getScreenHeight() - Misc.dip2px(66);
                long timestamp = json.getLong("timestamp");
                JSONArray advertData = json.getJSONArray("list");
                int size = advertData.length();
                if(size > 0){
                    // The cache is written before any image lookup, so a missing picPath, which
                    // makes getString throw, still leaves the list stored.
                    Settings.set(KEY_AD_DATA, advertData.toString());
                    JSONObject bean;
                    for (int i = 0; i < size; i++) {
                        bean = advertData.getJSONObject(i);
                        String compressImageUrl = PICOSSUtils.getZoomClipThumbUrl(bean.getString("picPath"), width, height, true);
                        ImageDownloadTask saveImgTask = new ImageDownloadTask(ApplicationManager.getContext());
                        // Each image gets its own ImageDownloadTask and is not awaited.
                        saveImgTask.execute(compressImageUrl);
                    }
                }else{
                    Settings.set(KEY_AD_DATA, "");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Blocks until every image is downloaded: Glide's get() waits for the result and must not be
     * called on the main thread.
     */
    public JSONArray queryAdvertData() {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("adspace", "open_hym")); // 根据广告位取广告
        pairs.add(new BasicNameValuePair("module", ForumUtil.getUserStatus())); // 用户状态
        JSONObject json = null;
        try {
            json = PeriodAPI.getInstance().api("ad@ubabyAD", "getAD", pairs);
            if (json != null && json.getInt("errno") == 0) { // 成功返回:
                JSONArray advertData = json.getJSONArray("list");
                int size = advertData.length();
                if(size > 0){
                    Settings.set(KEY_AD_DATA, advertData.toString());
                    int width = Misc.getScreenWidth();
                    int height = Misc.getScreenHeight() - Misc.dip2px(66);
                    for (int i = 0; i < size; i++) {

                        String picPath=advertData.getJSONObject(i).getString("picPath");
                        String compressImageUrl = PICOSSUtils.getZoomClipThumbUrl(picPath, width, height, true);

                        boolean isGif=false;
                        if(!TextUtils.isEmpty(picPath)){
                            String suffix= StringsUtils.unqualify(picPath);
                            // picPath counts as a GIF when StringsUtils.unqualify returns "gif"
                            // for it.
                            isGif= (TextUtils.equals("gif",suffix))?true:false;
                        }

                        // GIFs are fetched from their own picPath, other images from the resized
                        // URL; both are kept at original size.
                        if(isGif){
                            Glide.with(ApplicationManager.getContext()).load(picPath).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).get();
                        }else{
                            Glide.with(ApplicationManager.getContext()).load(compressImageUrl).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).get();
                        }
                    }
                }else{
                    Settings.set(KEY_AD_DATA, "");
                }
                // On success returns the list, even when it is empty; returns null otherwise. That
                // includes a download failure after the cache was already written.
                return advertData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The statistics request uses adId and stsType, plus saleType and thirdAdId only when they are
     * non-empty; the two-argument constructor leaves both null, so they are omitted.
     */
    public class StaticsADTask extends SimpleTask<String> {
        private String adid;
        private String stsType;
        private String saleType;
        private String thirdAdId;

        public StaticsADTask(String id, String mstsType) {
            this.adid = id;
            this.stsType = mstsType;
        }

        public StaticsADTask(String id, String mstsType,String tadid,String type) {
            this.adid = id;
            this.stsType = mstsType;
            this.saleType = type;
            this.thirdAdId = tadid;
        }

        @Override
        protected String doInBackground() {

            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("adId", adid));
            pairs.add(new BasicNameValuePair("stsType", stsType));
            if(!TextUtils.isEmpty(saleType)) pairs.add(new BasicNameValuePair("saleType", saleType));
            if(!TextUtils.isEmpty(thirdAdId))pairs.add(new BasicNameValuePair("thirdAdId", thirdAdId));
            try {
                // Failures are only printed; the task result is always null.
                PeriodAPI.getInstance().api("ad@ubabyAD", "statistc", pairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    
    public static final class StoreAD {

        public int count;
        public String id;
        public long time;

        @Override
        public String toString() {

            return " [ time=" + time + " id = " + id + "  count = " + count + " ]";
        }
    }
    
    /**
     * Receives null when the server's list is empty.
     */
    public interface ResultCallBack {
        public void onResult(CooperateADBean bean);
    }
    
    /**
     * Asynchronous request for one ad space. Only the first list entry becomes a bean. onError
     * does nothing, so the listener is not called on failure. A null listener skips parsing and
     * statistics.
     */
    public void getCircleADByPosition(String circle, final ResultCallBack listener) {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("adspace", circle)); // 根据广告位取广告
        pairs.add(new BasicNameValuePair("module", ForumUtil.getUserStatus()));
        try {
            PeriodAPI.getInstance().apiAsync("ad@ubabyAD", "getAD", pairs, new BasicNetWork.JsonCallBack() {

                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                        NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    if (listener != null) {
                        JSONArray advertData = json.getJSONArray("list");
                        if (advertData == null)
                            return;
                        CooperateADBean bean = null;
                        if (advertData.length() > 0) {
                            JSONObject adObj = advertData.getJSONObject(0);
                            bean = new CooperateADBean();
                            bean.id = adObj.getString("id");
                            // The JSON "title" goes into content; bean.title stays null.
                            bean.content = adObj.getString("title");
                            bean.picPath = adObj.getString("picPath");
                            bean.linkUrl = adObj.getString("linkUrl");
                            bean.isManyTimes = adObj.getString("isManyTimes");
                            // An "AE" statistic is sent for the advert handed to the listener, and
                            // only when one exists.
                            staticsADTONet(bean.id, "AE");
                        }
                        listener.onResult(bean);
                    }
                }

                @Override
                public void onError(JSONObject json, ApiModel err) {

                }
            });
        } catch (Exception e) {

        }
    }

    public void staticsPageEventToNet(String id, String opt,String type) {
        // Sends after a 2-second delay.
        TaskExecutor.startDelayedTask(new StaticsPageEventTask(id,opt,type), 2, TimeUnit.SECONDS);
    }

    public class StaticsPageEventTask extends SimpleTask<String> {
        private String adid;
        private String stsType;
        private String opt;
        /**
         * The arguments are (id, opt, type); type goes into stsType and is sent as "type".
         */
        public StaticsPageEventTask(String id,String mopt,String type) {
            this.adid = id;
            this.stsType = type;
            this.opt = mopt;
        }

        @Override
        protected String doInBackground() {
            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("type", stsType));
            pairs.add(new BasicNameValuePair("opt", opt));
            pairs.add(new BasicNameValuePair("id", adid));
            // addSource is always "APP".
            pairs.add(new BasicNameValuePair("addSource", "APP"));
            try {
                PeriodAPI.getInstance().api("user@userStatistics", "addStatistics", pairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    //工具点击事件
    public void ToolsClickStatistics(String hcode, String title) {
        // The request is fire-and-forget, with a null callback: hcode is sent as itemKey and title
        // as itemName.
        ArrayList<BasicNameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("itemKey", hcode));
        param.add(new BasicNameValuePair("itemName", title));
        PeriodAPI.getInstance().apiAsync("user@userStatistics", "addUserStatistics", param,null);
    }
}
