/*
 * Decides whether a screen ad may be shown and reads and writes the ad cache kept in Settings.
 * "key_ad_lasttime" holds a JSON object with lasttime, count and id, and "key_ad_data" holds a
 * JSON array of ad records. hasEffectiveAdvert combines the stored time with that cache.
 * parseADFromJson keeps records inside their active date window and maps their fields into
 * CooperateADBean. The holder class creates the singleton on the first getInstance call, and class
 * initialisation makes that thread-safe.
 */
package com.obnolio.ubaby.cooperation;

import android.text.TextUtils;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.dayima.v2.ad.CooperateADBean;
import com.obnolio.dayima.v2.ad.LoadADLogic;
import com.obnolio.libcore.database.child.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenAdManager {

    private static class SingletonHolder {
        private static final ScreenAdManager INSTANCE = new ScreenAdManager();
    }
    
    private ScreenAdManager(){}
    
    public static final ScreenAdManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    
    /**
     * 两个广告间隔是否超过时间
     */
    public boolean hasEffectiveAdvert(boolean hasCache){
        // Debug builds always get true. Otherwise at least 600000 ms must have passed since the
        // stored time, and with hasCache the cache must also parse to a non-null list. Example:
        // stored 1,000,000, now 1,500,000, difference 500,000, so false. Any exception, such as
        // malformed cached JSON, gives false.
        try {
            //获取当前时间
            long currTime = System.currentTimeMillis();
            //获取最后一次存储的广告时间
            LoadADLogic.StoreAD adTime = getStoreAD();
            // With nothing stored, lastTime stays 0, so the difference is the current epoch time
            // and the interval check passes.
            long lastTime = 0;
            if( adTime!=null){
                lastTime = adTime.time;
            }
            if( PeriodAPI.isDebug() ){
                return true;
            }else if( (currTime - lastTime) >= 600000L ){
                if( hasCache){
                    //有缓存
                    if( queryDataFromCache()!=null){
                        return true;
                    }else{
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }
    
    /**
     * 获取最后一次请求广告的时间
     */
    public LoadADLogic.StoreAD getStoreAD(){
        // Always returns an object. Keys missing from the stored JSON keep their defaults, and on
        // a parse error any fields read before it are kept.
        LoadADLogic.StoreAD adTime = new LoadADLogic.StoreAD();
        String result = Settings.get("key_ad_lasttime");
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject object = new JSONObject(result);
                if( object.has("lasttime") ){
                    adTime.time = object.getLong("lasttime");
                }
                if( object.has("count") ){
                    adTime.count = object.getInt("count");
                }
                if( object.has("id") ){
                    adTime.id = object.getString("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adTime;
    }
    
    /**
     * 保存请求时间
     */
    public void saveStoreAD(LoadADLogic.StoreAD adTime){
        // JSONObject.put with a null id removes that key, so getStoreAD then leaves id at its
        // default.
        JSONObject object = new JSONObject();
        try {
            object.put("lasttime", adTime.time);
            object.put("count", adTime.count);
            object.put("id", adTime.id);
            Settings.set("key_ad_lasttime", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same result as parseADFromJson, including its exceptions.
     */
    public List<CooperateADBean> queryDataFromCache() throws Exception{
        return parseADFromJson();
    }
    
    /**
     * 从数据库取数据展示
     */
    public List<CooperateADBean> parseADFromJson() throws Exception{
        // Returns null when nothing is cached. A JSONException from malformed text propagates to
        // the caller.
        List<CooperateADBean> list = null;
        String jsonStr = Settings.get("key_ad_data");
        if( !TextUtils.isEmpty(jsonStr)){
            //有缓存
            JSONArray json = new JSONArray(jsonStr);
            list = parseADFromJson(json);
        }
        return list;
    }

    public List<CooperateADBean> parseADFromJson(JSONArray json) throws Exception{
        // Returns null for a null array, otherwise a list that may be empty.
        List<CooperateADBean> list = null;
        if (json != null) {
            list = new ArrayList<CooperateADBean>();
            int size = json.length();
            long currTime = System.currentTimeMillis();
            for (int i = 0; i < size; i++) {
                JSONObject job = json.getJSONObject(i);
                // optLong gives 0 for a missing date, so a record without endDate survives only
                // with ignoreActiveDate 1. Example: begin 100, end 200, now 150, so it is kept.
                long beginDate = job.optLong("beginDate");
                long endDate = job.optLong("endDate");
                int ignoreActiveDate = job.optInt("ignoreActiveDate");
                if( ( currTime <= endDate && currTime >= beginDate )
                        || (1==ignoreActiveDate) ){
                    //有效期内
                    CooperateADBean bean = new CooperateADBean();
                    // getString throws when id, title or linkUrl is missing, which aborts the
                    // whole parse, not only this record.
                    bean.id = job.getString("id");
                    if( job.has("picPath")){
                        bean.picPath = job.getString("picPath");
                    }
                    bean.id = job.getString("id");
                    bean.content = job.getString("title");
                    bean.linkUrl = job.getString("linkUrl");
                    // Both start as linkUrl, but linkUrl may later be replaced by clkurl while
                    // link keeps the original.
                    bean.link = job.getString("linkUrl");
                    // A numeric value such as 0 comes back as "0", so the default of 1 applies
                    // only when the key is missing or an empty string.
                    bean.isManyTimes = job.optString("isManyTimes");
                    //为空时按数字读取，默认1
                    if( TextUtils.isEmpty( bean.isManyTimes) ){
                        bean.isManyTimes = String.valueOf(job.optInt("isManyTimes", 1));
                    }
                    bean.adType = job.optString("saleType");
                    bean.thirdAdId = job.optString("thirdAdId");
                    if( job.has("click_trackers")){
                        //点击监测
                        JSONArray array = job.getJSONArray("click_trackers");
                        int len = array.length();
                        bean.click_trackers = new ArrayList<String>();
                        for(int k=0;k<len;k++){
                            // String.valueOf turns non-string entries into text.
                            bean.click_trackers.add( String.valueOf(array.get(k)) );
                        }
                    }
                    if( job.has("imp_trackers")){
                        //展现监测
                        JSONArray array = job.getJSONArray("imp_trackers");
                        int len = array.length();
                        bean.imp_trackers = new ArrayList<String>();
                        for(int k=0;k<len;k++){
                            bean.imp_trackers.add( String.valueOf(array.get(k)) );
                        }
                    }
                    
                    if( job.has("monitorLink") ){
                        bean.monitorLink = job.getString("monitorLink");
                    }
                    
                    // Deeplink fields are read only when deeplinkObj contains deeplinkurl.
                    JSONObject deeplinkObj = job.optJSONObject("deeplinkObj");
                    if( deeplinkObj!=null && deeplinkObj.has("deeplinkurl") ){
                        bean.deeplink = deeplinkObj.optString("deeplinkurl");
                        bean.dpAdType = deeplinkObj.optInt("adtype");
                        bean.packageName = deeplinkObj.optString("packagename");
                        //dp上报
                        if( deeplinkObj.has("dptrackers") ){
                            JSONArray array = deeplinkObj.optJSONArray("dptrackers");
                            int len = array.length();
                            bean.dp_trackers = new ArrayList<String>();
                            for(int k=0;k<len;k++){
                                bean.dp_trackers.add( String.valueOf(array.opt(k)) );
                            }
                        }                       
                        // A non-empty clkurl replaces linkUrl as the click target.
                        if( !TextUtils.isEmpty( deeplinkObj.optString("clkurl")) ){
                            bean.linkUrl = deeplinkObj.optString("clkurl");
                        }
                    }
                    // Macro values are copied as strings, and missing keys become "".
                    JSONObject macroMap = job.optJSONObject("macroMap");
                    if( macroMap!=null ){
                        bean.ts = macroMap.optString("ts");
                        bean.downX = macroMap.optString("downx");
                        bean.downY = macroMap.optString("downy");
                        bean.upX = macroMap.optString("upx");
                        bean.upY = macroMap.optString("upy");
                    }
                    list.add(bean);
                }
            }
        }
        return list;
    }
}
