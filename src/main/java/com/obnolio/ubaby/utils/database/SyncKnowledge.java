/*
 * Pulls knowledge entries, growth tips, feedback notes and daily reads from the server and writes
 * them into local KnowledgeDB tables. loadData and doSyncPeriodTips fill tipknowledge from
 * asynchronous callbacks. The feedback requests either run a blocking call on a new thread, call
 * it on the caller's thread, or go through the async API, and they hand the rows to
 * ExKnowledgeLogic for storage. doSyncDailyKnowledge blocks and keeps asking for pages until the
 * server returns an empty list. KnowledgeDB inserts and deletes run under
 * KnowledgeDB.knowledgedb_lock in one transaction per batch, so an exception on any row leaves
 * setTransactionSuccessful unreached for the whole batch.
 */
package com.obnolio.ubaby.utils.database;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.KnowledgeDB;
import com.obnolio.ubaby.logic.KnowledgeLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.tips.ExKnowledgeLogic;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步知识库的类文件
 */
public class SyncKnowledge {
    /** 通过拉取数据 */
    public void loadData() {
        // Fetches key_value_get from the wiki module and returns at once; rows are written only
        // later, if the callback succeeds.
        PeriodAPI.getInstance().apiAsync("wiki", "key_value_get", new BasicNetWork.JsonCallBack() {

            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                // With org.json, getJSONArray throws JSONException when data is missing or is not
                // an array, and that exception leaves onSuccess before any database work.
                JSONArray knowledgeArray = data.getJSONArray("data");
                if(knowledgeArray != null){
                    int size = knowledgeArray.length();
                    if(size > 0){
                        // The lock is taken before the database is opened, so code that
                        // synchronizes on this lock never overlaps this tipknowledge transaction.
                        synchronized (KnowledgeDB.knowledgedb_lock) {
                            KnowledgeDB sqlitekDB = null;
                            try {
                                // Opening inside the try means finally only ends and closes a
                                // connection that was actually created.
                                sqlitekDB = new KnowledgeDB("tipknowledge", KnowledgeDB.WRITABLE);
                                sqlitekDB.beginTransaction();
                                for(int i = 0 ; i < size ; i++){
                                    JSONObject json = knowledgeArray.getJSONObject(i);
                                    // getString throws on any missing field; the empty catch then
                                    // drops the whole batch without notice.
                                    String id = json.getString("id");
                                    //以下字段为SQL添加
                                    String category = json.getString("ktype");
                                    String title = json.getString("title");
                                    String content = json.getString("content");
                                    String keywords = json.getString("keywords");
                                    String  dateline = json.getString("dateline");
                                    
                                    // Server keys are renamed to columns: ktype becomes category
                                    // and keywords becomes keyword. id, title, content and
                                    // dateline keep their names.
                                    HashMap<String, String> cv = new HashMap<String, String>();
                                    cv.put("title", title);
                                    cv.put("category", category);
                                    cv.put("keyword", keywords);
                                    cv.put("dateline", dateline);
                                    cv.put("content", content);
                                    cv.put("id", id);
                                    sqlitekDB.insert(cv);
                                }
                                // Reached only if every row was inserted without an exception;
                                // otherwise the endTransaction in finally runs without this mark.
                                sqlitekDB.setTransactionSuccessful();
                            } catch (Exception e) {
                            } finally {
                                if (sqlitekDB != null) {
                                    sqlitekDB.endTransaction();
                                    sqlitekDB.close();
                                }
                            }
                        }
                    }
                }
            }

            // Errors are dropped, with no retry or flag, so a failed fetch leaves the table as it
            // was.
            @Override
            public void onError(JSONObject retdata, ApiModel apiModel) {
                
            }
        });
    }

    /**
     * 同步宝宝成长信息
     * 
     * @return
     */
    public static boolean doSyncPeriodTips() {
        // The value KnowledgeLogic keeps as the last sync dateline for tipknowledge is sent as
        // query_date.
        long deldateline = KnowledgeLogic.getKnowledgeLastSyncDateline("tipknowledge");
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
        params.add(new BasicNameValuePair("query_date", Misc.toString(deldateline)));
        // The request is asynchronous, so the method returns true before any response arrives or
        // any row is written; the return value says nothing about success.
        PeriodAPI.getInstance().apiAsync("user@babygrowth", "getgrowthinfo", params, new BasicNetWork.JsonCallBack() {

            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                // Unlike loadData, the rows come under datalist, and a missing key throws before
                // anything is written.
                JSONArray knowledgeArray = data.getJSONArray("datalist");
                if (knowledgeArray != null) {
                    // getLong throws if last_update_time is absent, which aborts the batch; that
                    // one timestamp becomes the dateline of every row in the batch.
                    long lastupdatetime = data.getLong("last_update_time");
                    int size = knowledgeArray.length();
                    if (size > 0) {
                        synchronized (KnowledgeDB.knowledgedb_lock) {
                            KnowledgeDB sqlitekDB = null;
                            try {
                                sqlitekDB = new KnowledgeDB("tipknowledge", KnowledgeDB.WRITABLE);
                                sqlitekDB.beginTransaction();
                                for (int i = 0; i < size; i++) {
                                    JSONObject json = knowledgeArray.getJSONObject(i);
                                    // Growth rows reuse the tipknowledge columns: type goes to
                                    // category, days to title, growthInfo to content and week to
                                    // keyword.
                                    String id = json.getString("id");
                                    String category = json.getString("type");
                                    String title = json.getString("days");
                                    String content = json.getString("growthInfo");
                                    String keywords = json.getString("week");
                                    String dateline=lastupdatetime+"";
                                    HashMap<String, String> cv = new HashMap<String, String>();
                                    cv.put("title", title);
                                    cv.put("category", category);
                                    cv.put("keyword", keywords);
                                    cv.put("content", content);
                                    cv.put("id", id);
                                    cv.put("dateline", dateline);
                                    // position is the days value with every "a" removed. For
                                    // example, "a12" gives "12", "a1a2" gives "12", and "15",
                                    // which has no "a", gives "0".
                                    if(title.contains("a")){
                                        cv.put("position",title.replace("a", ""));
                                    }else{
                                        cv.put("position", "0");
                                    }
                                    sqlitekDB.insert(cv);
                                }
                                sqlitekDB.setTransactionSuccessful();
                            } catch (Exception e) {
                            } finally {
                                if (sqlitekDB != null) {
                                    sqlitekDB.endTransaction();
                                    sqlitekDB.close();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(JSONObject retdata, ApiModel apiModel) {

            }
        });
        return true;
    }

    /** 异步拉取用系统的反馈 */
    public static void requestSyncFeedbackTips() {
        // Same as passing false: the sync_feedback flag is left untouched.
        requestSyncFeedbackTips(false);
    }

    /**
     * isUpdate is passed on to saveFeedBackTipToDB; when it is true, sync_feedback is also set to
     * 1 before saving.
     */
    public static void requestSyncFeedbackTips(final boolean isUpdate) {
        // The blocking api call runs on its own thread. Only CacheException and JSONException
        // are caught, so any other exception ends that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call blocks this worker thread. A null reply or any errno other than 0
                    // skips saving.
                    JSONObject json = PeriodAPI.getInstance().api("user@feedbackContent", "getHisFBContent");
                    if (json != null && json.getInt("errno") == 0) {
                        JSONArray datalist = json.getJSONArray("datalist");
                        if (datalist != null) {
                            int size = datalist.length();
                            if (size > 0) {
                                // The flag is written only for a non-empty list and before the
                                // save, so it stays set even if the save then throws.
                                if (isUpdate) {
                                    Settings.set("sync_feedback", 0x1);
                                }
                                ExKnowledgeLogic.getInstance().saveFeedBackTipToDB(datalist,isUpdate);
                            }
                        }
                    }
                } catch (CacheException e) {} catch (JSONException e) {}
            }
        }).start();
    }
    
    
    /** 异步拉取用辅食的反馈 */
    public static void requestSyncFoodFeedbackTips() {
        // Same thread-per-call pattern as requestSyncFeedbackTips, but for the auxiliary-food
        // feedback list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = PeriodAPI.getInstance().api("user@auxiliaryRecord", "queryUserFeedback");
                    if (json != null && json.getInt("errno") == 0) {
                    	// The org.json reply is serialized and parsed again with fastjson so that
                    	// saveFeedBackTipToDB2 gets a fastjson JSONArray. The rows are read from
                    	// list, not datalist, and fastjson returns null for an absent key, which
                    	// the next check handles.
                    	com.alibaba.fastjson.JSONArray datalist = JSON.parseObject(json.toString()).getJSONArray("list");
                        if (datalist != null) {
                            int size = datalist.size();
                            if (size > 0) {
                                ExKnowledgeLogic.getInstance().saveFeedBackTipToDB2(datalist);
                            }
                        }
                    }
                } catch (CacheException e) {} catch (JSONException e) {}
            }
        }).start();
    }
    

    /**
     * 同步动态生成的条目备注
     * 
     * @param updatetime
     * @param childbirthday
     */
    public static boolean doSyncEntriesFeedBack(long updatetime, long childbirthday) {
        // Blocking variant: it builds the dateline, module and days parameters, calls the entries
        // feedback endpoint on the calling thread and stores datalist through saveFeedBackTipToDB.
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        params.add(new BasicNameValuePair("dateline", Misc.toString(updatetime)));

        // module is "3" only when ubaby_info_mode is exactly "chanhou"; a null, empty or any other
        // mode gives "2".
        String cycle_type = Settings.get("ubaby_info_mode");
        if (TextUtils.isEmpty(cycle_type)) {
            cycle_type = "2";
        } else {
            if ("chanhou".equals(cycle_type)) {
                cycle_type = "3";
            } else {
                cycle_type = "2";
            }
        }
        params.add(new BasicNameValuePair("module", cycle_type));
        // days is CalendarLogic20.date_diff taken from childbirthday to updatetime and sent as
        // text.
        params.add(new BasicNameValuePair("days", Misc.toString(CalendarLogic20.date_diff(childbirthday, updatetime))));

        try {
            JSONObject json = PeriodAPI.getInstance().api("user@entries", "getfeedback", params);
            if (json != null && json.getInt("errno") == 0) {
                JSONArray jsonArray = json.getJSONArray("datalist");
                if (jsonArray != null) {
                    ExKnowledgeLogic.getInstance().saveFeedBackTipToDB(jsonArray);
                }
            }
            // true is also returned for a null reply or a non-zero errno. Any exception, including
            // a missing datalist, gives false.
            return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * 异步获取动态生成条目的备注
     * 
     * @param updatetime
     * @param childbirthday
     * @return
     */

    public static boolean requestEntriesFeedBack(long updatetime, long childbirthday) {
        // Same parameters as doSyncEntriesFeedBack, but sent through apiAsync, so rows are saved
        // later from the callback.
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        params.add(new BasicNameValuePair("dateline", Misc.toString(updatetime)));

        String cycle_type = Settings.get("ubaby_info_mode");
        if (TextUtils.isEmpty(cycle_type)) {
            cycle_type = "2";
        } else {
            if ("chanhou".equals(cycle_type)) {
                cycle_type = "3";
            } else {
                cycle_type = "2";
            }
        }
        params.add(new BasicNameValuePair("module", cycle_type));
        params.add(new BasicNameValuePair("days", Misc.toString(CalendarLogic20.date_diff(childbirthday, updatetime))));

        try {
            // Only exceptions thrown while starting the async call reach the catch below. Failures
            // inside the callback cannot change the result, so true only means apiAsync returned
            // normally.
            PeriodAPI.getInstance().apiAsync("user@entries", "getfeedback", params, new BasicNetWork.JsonCallBack() {

                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                        IllegalAccessException, InvocationTargetException {
                    if (json != null && json.getInt("errno") == 0) {
                        JSONArray jsonArray = json.getJSONArray("datalist");
                        if (jsonArray != null) {
                            ExKnowledgeLogic.getInstance().saveFeedBackTipToDB(jsonArray);
                        }
                    }
                }

                // Errors are dropped, with no retry.
                @Override
                public void onError(JSONObject json, ApiModel errinfo) {

                }
            });
            return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * 每日一读
     * 
     * @return
     */
    public static boolean doSyncDailyKnowledge() {
        // The daily table's last sync dateline is sent unchanged as query_date on every page; only
        // lastId changes between pages.
        long deldateline = KnowledgeLogic.getKnowledgeLastSyncDateline("daily");
        // Paging starts from lastId "0", and each successful reply supplies the lastId for the
        // next request.
        String lastId = "0";
        
        int index = 0;
        int totlal = 0;
        int eventPerpageSize = 0;
        try {
            Log.e("sync_dy", "deldateline = " + deldateline);
            do {
                // Reset each round, so a reply that is null or has a non-zero errno counts as an
                // empty page and ends the loop with true.
                eventPerpageSize = 0;

                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
                params.add(new BasicNameValuePair("query_date", String.valueOf(deldateline)));
                params.add(new BasicNameValuePair("lastId", lastId));
                JSONObject json = PeriodAPI.getInstance().api("user@daily", "getDaily", params);
                if (json != null && json.getInt("errno") == 0) {
                    // optString does not throw when lastId is missing; whatever it returns is sent
                    // with the next page request.
                    lastId = json.optString("lastId");
                    JSONArray jsonArray = json.getJSONArray("datalist");
                    if (jsonArray != null) {
                        long lastupdatetime = json.getLong("last_update_time");
                        
                        int size = jsonArray.length();
                        // The page size drives the loop: a page with rows requests another, and an
                        // empty page stops it. For example, pages of 20, 20 and 0 rows make three
                        // calls, with totlal ending at 40.
                        eventPerpageSize = size;
                        if (size > 0) {
                            KnowledgeDB sqlitekDB = null;
                            // An exception here, even on one row, is swallowed, so the batch goes
                            // uncommitted while the page still counts and the next page is
                            // requested.
                            try {
                                sqlitekDB = new KnowledgeDB("daily", KnowledgeDB.WRITABLE);
                                synchronized (KnowledgeDB.knowledgedb_lock) {
                                    sqlitekDB.beginTransaction();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject jsonitem = jsonArray.getJSONObject(i);
                                        HashMap<String, String> cv = new HashMap<String, String>();
                                        // Server fields are renamed to columns: sort to type,
                                        // imagepath to imgpath, linkurl to link and knowledgeid to
                                        // topicid. label is always set to an empty string.
                                        cv.put("type", jsonitem.getString("sort"));
                                        cv.put("id", jsonitem.getString("id"));
                                        cv.put("title", jsonitem.getString("title"));
                                        cv.put("model", jsonitem.getString("model"));
                                        cv.put("keyword", jsonitem.getString("keyword"));
                                        cv.put("imgpath", jsonitem.getString("imagepath"));
                                        cv.put("link", jsonitem.getString("linkurl"));
                                        cv.put("topicid", jsonitem.getString("knowledgeid"));
                                        cv.put("content", jsonitem.getString("content"));
                                        cv.put("label", "");
                                        // The stored dateline is the later of the reply's
                                        // last_update_time and the item's own dateline; for
                                        // example, 500 and 480 give 500.
                                        long dateline = Math.max(lastupdatetime, jsonitem.getLong("dateline"));
                                        cv.put("dateline", dateline + "");
                                        sqlitekDB.insert(cv, true);
                                    }
                                    sqlitekDB.setTransactionSuccessful();
                                }
                            } catch (Exception e) {
                            } finally {
                                if (sqlitekDB != null) {
                                    sqlitekDB.endTransaction();
                                    sqlitekDB.close();
                                }
                            }
                        }
                    }
                    // Deletions run in the same round after the inserts, even when the page
                    // brought no new rows.
                    if (json.has("dellist")) {
                        JSONArray delSet = json.getJSONArray("dellist");
                        if (delSet != null && delSet.length() > 0) {
                            // 删除被删除的事件
                            HashSet<Integer> delIds = new HashSet<Integer>();
                            for (int i = 0; i < delSet.length(); i++) {
                                delIds.add(delSet.getInt(i));
                            }

                            if (delIds.size() > 0) {
                                // The clause is built from integers parsed by getInt, joined by
                                // Misc.join and wrapped in parentheses, so only numbers reach the
                                // SQL text.
                                String querystr = Misc.concat(" id in ", Misc.quoteString(Misc.join(delIds.toArray()), "(", ")"));

                                Where where = new Where(querystr, null);
                                synchronized (KnowledgeDB.knowledgedb_lock) {
                                    KnowledgeDB sqlitekDB = null;
                                    try {
                                        sqlitekDB = new KnowledgeDB("daily", KnowledgeDB.WRITABLE);
                                        sqlitekDB.beginTransaction();
                                        // Every listed id is removed in one transaction. A failure
                                        // is swallowed and paging goes on.
                                        sqlitekDB.delete(where);
                                        sqlitekDB.setTransactionSuccessful();
                                    } catch (Exception e) {

                                    } finally {
                                        if (sqlitekDB != null) {
                                            sqlitekDB.endTransaction();
                                            sqlitekDB.close();
                                        }
                                    }
                                }
                            }

                        }
                    }

                }

                // totlal and index feed only the log line below.
                totlal += eventPerpageSize;
                index++;
                Log.e("sync_dy", "index =" + index + "  eventPerpageSize = " + eventPerpageSize + "  totlal = " + totlal);
            } while (eventPerpageSize > 0);
        } catch (Exception e) {
            Log.e("sync_dy", "exception..........");
            // Any exception not caught by the per-batch handlers, such as a network or parse
            // error, ends the loop; pages already committed stay in the table.
            return false;
        }
        Log.e("sync_dy", "success..........");
        return true;
    }
}
