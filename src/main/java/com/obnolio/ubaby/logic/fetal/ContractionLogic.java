/*
 * Builds, edits and reads uterine-contraction records kept in the "events" table, where each
 * (dateline, event id) row holds a JSON object mapping a start-time key in seconds to an entry
 * with end_time and duration_time. updateContractionEnd merges one entry into a day's JSON and
 * returns it, and saveContractionData blanks one entry and writes the day back through
 * EventRecordWriter. loadContractions and loadRecentContractions turn rows from
 * queryContractionRows into ContractionsModel items, newest first, with formatted length and
 * interval strings. calcContractionState reads the two newest items and maps their intervals and
 * lengths, plus the weeks since the cached range start, to an integer code.
 */
package com.obnolio.ubaby.logic.fetal;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.model.records.ContractionsModel;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static, and each database read opens a fresh DatabaseHelper on the events table
 * inside DatabaseHelper.dbLock and closes it in finally, so at most one of these reads holds the
 * lock at a time.
 */
public class ContractionLogic {

    /**
     * 更新宫缩结束时间
     *
     * @param end_time 宫缩结束时间 单位s
     * @param timeKey 宫缩开始时间，时间键 单位s
     * @param duration_time 宫缩持续时间
     * @param dateline 记录日期
     * @return 更新后的宫缩数据JSON，失败时为null
     */
    public static String updateContractionEnd(long end_time, long timeKey, long duration_time, String dateline){
        // Matches the single row for this day and the contraction event id; querySingleRow takes
        // one row, and the two placeholders are filled in order below.
        Where requestParams = new Where(
                "dateline = ?  and event in (?)", new ArrayList<String>());

        requestParams.second.add(dateline);

        long uterine_contraction = PeriodData.PeriodType.UTERINE_CONTRACTION.getId();
        
        requestParams.second.add(String.valueOf(uterine_contraction));

        HashMap<String, String> result = null;
        // The lock serializes this read with other users of DatabaseHelper.dbLock; a failed query
        // is only printed, leaving result null.
        synchronized (DatabaseHelper.dbLock) {
            DatabaseHelper myDatabaseHelper = null;
            try {
                myDatabaseHelper = new DatabaseHelper("events");
                result = myDatabaseHelper.querySingleRow(requestParams);
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (myDatabaseHelper != null) {
                    myDatabaseHelper.close();
                }
            }
        }

        // Nothing is written here; the merged JSON string is returned for the caller to store.
        try {
            if (result != null && result.size() != 0) {
                String temp = result.get("data");
                if (!TextUtils.isEmpty(temp)) {
                    JSONObject params = new JSONObject(temp);
                    String timeKeyStr = String.valueOf(timeKey);
                    // An existing entry under the same start key is edited in place, keeping any
                    // other fields it already had and overwriting end_time and duration_time.
                    if (params != null && params.has(timeKeyStr)) {
                        JSONObject json = params.getJSONObject(timeKeyStr);
                        json.put("end_time", end_time);
                        json.put("duration_time", duration_time);
                        return params.toString();
                    }
                    // A row with data but without this key gets a new entry, so a day's object
                    // grows by one key per start time.
                    if (params != null) {
                        JSONObject json = new JSONObject();
                        json.put("end_time", end_time);
                        json.put("duration_time", duration_time);
                        params.put(timeKeyStr,json);
                        return params.toString();
                    }
                }
            }else {
                JSONObject params = new JSONObject();
                JSONObject json = new JSONObject();
                json.put("end_time", end_time);
                json.put("duration_time", duration_time);
                params.put(String.valueOf(timeKey),json);
                return params.toString();
            }
        } catch (Exception e) {
        }
        // Reached when the row exists but its data is empty, or when parsing or building the JSON
        // throws, since that exception is swallowed.
        return null;
    }

    /**
     * 清空指定时间键的宫缩记录并保存
     *
     * @param timeDate 宫缩时间键
     * @param dateline 记录日期
     */
    public static void saveContractionData(String timeDate, String dateline) {

        Where requestParams = new Where(
                "dateline = ?  and event in (?)", new ArrayList<String>());

        requestParams.second.add(dateline);

        long uterine_contraction = PeriodData.PeriodType.UTERINE_CONTRACTION.getId();
        String typeId = uterine_contraction + "";
        requestParams.second.add(typeId);

        HashMap<String, String> result = null;
        // Same locked single-row read as updateContractionEnd; a failure leaves result null and
        // the method then does nothing.
        synchronized (DatabaseHelper.dbLock) {
            DatabaseHelper myDatabaseHelper = null;
            try {
                myDatabaseHelper = new DatabaseHelper("events");
                result = myDatabaseHelper.querySingleRow(requestParams);
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (myDatabaseHelper != null) {
                    myDatabaseHelper.close();
                }
            }
        }

        if (result != null && result.size() != 0) {
            String temp = result.get("data");
            if (!TextUtils.isEmpty(temp)) {
                try {
                    JSONObject params = new JSONObject(temp);
                    // Only an existing key is touched; when the key is absent, nothing is saved.
                    if (params != null && params.has(timeDate)) {
                        // The entry is replaced by an empty object rather than removed, and the
                        // load methods skip entries whose text is "{}".
                        params.put(timeDate,new JSONObject());

                        // 设置数据
                        Map<Long, String> datas = Collections.synchronizedMap(new HashMap<Long, String>());
                        // The map is keyed by the contraction event id, and the whole day's JSON
                        // is handed to EventRecordWriter.saveEvents with a DateCalendar built from
                        // the numeric dateline (0 if it does not parse); any exception is
                        // swallowed.
                        datas.put(uterine_contraction, params.toString());

                        // 存储数据
                        EventRecordWriter.saveEvents(datas, new DateCalendar(
                                CalendarLogic20.convertDateline(MiscUtils.parseLongOr(dateline, 0L))));
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * 根据日期load宫缩列表数据
     *
     * @param dateline 记录日期，isMonth为false时使用
     * @param isMonth 为true时加载孕期内的全部记录
     */
    public static List<ViewStateProvider> loadContractions(String dateline, boolean isMonth){
        List<ViewStateProvider> list = new ArrayList<ViewStateProvider>();
        // Rows come back ordered by dateline descending, or null when the range or query is
        // unavailable, in which case an empty list is returned.
        ArrayList<HashMap<String, String>> results = queryContractionRows(dateline, isMonth);
        if (results != null) {

            int size = results.size();
            ContractionsModel item;
            long endTime;

            long lastStartTime = 0L;
            long curStartTime;
            long dataline;

            // tempMap sorts one day's items by key and keys sorts the JSON keys; both are cleared
            // per row and reused.
            TreeMap<String, ContractionsModel> tempMap = new TreeMap<String, ContractionsModel>();
            long todayDataLine = CalendarLogic20.getTodayDateline();
            List<ContractionsModel> tempList = new ArrayList<ContractionsModel>();
            TreeMap<String, String> keys = new TreeMap<String, String>();
            for (int i = 0; i < size; i++) {
                // Walks rows from the last index to the first, so days are handled oldest first,
                // which lets lastStartTime carry from one day into the next.
                HashMap<String, String> row = results.get(size - i - 1);
                dataline = MiscUtils.parseLongOr(row.get("dateline"), 0L);

                String eventsJson = row.get("data");

                if (TextUtils.isEmpty(eventsJson) || TextUtils.equals("{}", eventsJson)) {
                    continue;
                }else {

                    tempMap.clear();
                    keys.clear();
                    try {
                        JSONObject ucObject = new JSONObject(eventsJson);

                        Iterator<String> iter = ucObject.keys();
                        String key;

                        while (iter.hasNext()) {
                            key = iter.next();
                            // Copying the keys into a TreeMap orders them as strings; for keys of
                            // equal digit count this matches numeric start-time order, which the
                            // interval calculation relies on.
                            keys.put(key, key);
                        }

                        Iterator<String> it = keys.keySet().iterator();

                        while (it.hasNext()) {
                            String timeKey = it.next();

                            String dataTemp = ucObject.getString(timeKey);
                            // Blanked entries ("{}" from saveContractionData) are skipped and do
                            // not update lastStartTime.
                            if (TextUtils.isEmpty(dataTemp) || TextUtils.equals("{}", dataTemp)) {
                                continue;
                            }
                            JSONObject json = new JSONObject(dataTemp);

                            if (json.length() > 0) {
                                item = new ContractionsModel();
                                curStartTime = MiscUtils.parseLongOr(timeKey, 0L);
                                // getString throws JSONException when end_time is missing, which
                                // aborts this whole row, so none of that day's items reach the
                                // list.
                                endTime = MiscUtils.parseLongOr(json.getString("end_time"), 0L);

                                // 数据设置
                                item.dateline = dataline;
                                item.timeKey = curStartTime;
                                item.startTime = curStartTime;
                                item.endTime = endTime;
                                // Contraction length in seconds is end minus start; 3600 or more
                                // becomes a fixed hour label, shorter values become mm:ss with a
                                // trailing quote.
                                long ucDate = endTime - curStartTime;
                                if (ucDate > 3600L) { // 大于1个小时
                                    item.endureStr = ">1小时";
                                } else if (ucDate == 3600L) { // ==1个小时
                                    item.endureStr = "1小时";
                                } else { // 小于1个小时
                                    // For example 95 seconds gives min 1 and sec 35, each padded
                                    // below 10, producing 01:35".
                                    int min = (int) (ucDate / 60);
                                    int sec = (int) (ucDate % 60);
                                    item.endureStr = MiscUtils.toStringSafe(min < 10 ? "0" + min : min) + ":"
                                            + MiscUtils.toStringSafe(sec < 10 ? "0" + sec : sec) + "\"";
                                }

                                // Only the very first entry processed across all days has no
                                // predecessor and shows --:--.
                                if (lastStartTime == 0L) { // 第一条数据
                                    item.durationStr = "--:--";
                                } else {
                                    // The interval runs from the previous entry's end time (held
                                    // in lastStartTime) to this start, for example end 1045 and
                                    // next start 1345 gives 300 seconds, shown as 05:00".
                                    ucDate = Math.abs(curStartTime - lastStartTime);
                                    if (ucDate > 3600L) { // 大于1个小时
                                        item.durationStr = ">1小时";
                                    } else if (ucDate == 3600L) { // ==1个小时
                                        item.durationStr = "1小时";
                                    } else {
                                        int min = (int) (ucDate / 60);
                                        int sec = (int) (ucDate % 60);
                                        item.durationStr = MiscUtils.toStringSafe(min < 10 ? "0" + min : min) + ":"
                                                + MiscUtils.toStringSafe(sec < 10 ? "0" + sec : sec) + "\"";
                                    }
                                }

                                // Comparing datelines picks the today label; other days show month
                                // and day from the start time in milliseconds.
                                if (todayDataLine == dataline) {
                                    item.dateStr = "今天";
                                } else {
                                    item.dateStr = MiscUtils.formatDateWith(curStartTime * 1000, "MM月dd日");
                                }

                                item.timeStr = MiscUtils.formatDateWith(curStartTime * 1000, "HH:mm:ss");

                                // Storing the end time here makes the next entry's interval a rest
                                // gap rather than start-to-start.
                                lastStartTime = endTime;

                                tempMap.put(timeKey, item);
                            }
                        }

                        // Reversing the day's sorted keys puts its newest entry first.
                        Iterator<String> iterator2 = tempMap.descendingKeySet().iterator();
                        tempList.clear();
                        while (iterator2.hasNext()) {
                            tempList.add(tempMap.get(iterator2.next()));
                        }

                        // Prepending each later day places it before earlier days, so the finished
                        // list is newest first overall.
                        list.addAll(0, tempList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return list;
    }

    /**
     *
     * @param maxMarkNum 最多返回的宫缩记录数量
     * @return 最近的宫缩记录，最新的在前
     */
    public static List<ViewStateProvider> loadRecentContractions(int maxMarkNum){
        List<ViewStateProvider> list = new ArrayList<ViewStateProvider>();
        // Loads every non-empty row after the cached range start, newest dateline first.
        ArrayList<HashMap<String, String>> resultsData = queryContractionRows("",true);
        if (null != resultsData) {
            int dataLen = resultsData.size();

            TreeMap<String, ContractionsModel> tempMap = new TreeMap<String, ContractionsModel>();
            long todayDataLine = CalendarLogic20.getTodayDateline();
            List<ContractionsModel> tempList = new ArrayList<ContractionsModel>();
            TreeMap<String, String> keys = new TreeMap<String, String>();

            String eventsStr = null;
            // udCount becomes the number of newest rows the second pass will read.
            int udCount = 0;
            // 已统计的非空宫缩记录数，跨行累计
            int udTemp = 0;

            // The first pass walks newest rows first, counting rows and non-empty entries until
            // more than maxMarkNum + 1 entries are seen, so the second pass formats only the rows
            // it needs.
            for (int i = 0; i < dataLen; i++) {
                HashMap<String, String> rowData = resultsData.get(i);
                eventsStr = rowData.get("data");

                // Counted before the empty check, so every visited row is included in the second
                // pass.
                udCount ++;

                MiscUtils.parseLongOr(rowData.get("dateline"), 0L);
                if (TextUtils.isEmpty(eventsStr) || TextUtils.equals("{}", eventsStr)) {
                    continue;
                }
                try {
                    JSONObject ucObject = new JSONObject(eventsStr);
                    Iterator<String> iter = ucObject.keys();
                    String key;
                    while (iter.hasNext()) {
                        key = iter.next();
                        // keys is not cleared in this pass, so it accumulates keys from earlier
                        // rows; a key absent from the current object makes getString throw, which
                        // ends counting for this row through the catch.
                        keys.put(key, key);
                    }
                    Iterator<String> it = keys.keySet().iterator();
                    while (it.hasNext()) {
                        String timeKey = it.next();
                        String dataTemp = ucObject.getString(timeKey);
                        if (TextUtils.isEmpty(dataTemp) || TextUtils.equals("{}", dataTemp)) {
                            continue;
                        }
                        udTemp++;
                        // Gathering more than maxMarkNum entries gives the oldest kept item a
                        // predecessor, so its interval is a real value rather than --:--.
                        if(udTemp >(maxMarkNum + 1)){
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(udTemp >(maxMarkNum + 1)){
                    break;
                }
            }
            ContractionsModel item;
            long lastStartTime = 0L;
            long curStartTime;
            long endTime;
            long dataline;
            // Same formatting as loadContractions, but only over the first udCount rows, taken
            // oldest first.
            for (int i= 0; i < udCount; i++) {
                HashMap<String, String> row = resultsData.get(udCount - 1 - i);
                dataline = MiscUtils.parseLongOr(row.get("dateline"), 0L);
                String eventsJson = row.get("data");
                if (TextUtils.isEmpty(eventsJson) || TextUtils.equals("{}", eventsJson)) {
                    continue;
                }else {

                    tempMap.clear();
                    keys.clear();
                    try {
                        JSONObject ucObject = new JSONObject(eventsJson);
                        Iterator<String> iter = ucObject.keys();
                        String key;

                        while (iter.hasNext()) {
                            key = iter.next();
                            keys.put(key, key);
                        }

                        Iterator<String> it = keys.keySet().iterator();

                        while (it.hasNext()) {
                            String timeKey = it.next();

                            String dataTemp = ucObject.getString(timeKey);
                            if (TextUtils.isEmpty(dataTemp) || TextUtils.equals("{}", dataTemp)) {
                                continue;
                            }
                            JSONObject json = new JSONObject(dataTemp);

                            if (json.length() > 0) {
                                item = new ContractionsModel();
                                curStartTime = MiscUtils.parseLongOr(timeKey, 0L);
                                endTime = MiscUtils.parseLongOr(json.getString("end_time"), 0L);

                                // 数据设置
                                item.dateline = dataline;
                                item.timeKey = curStartTime;
                                item.startTime = curStartTime;
                                item.endTime = endTime;
                                long ucDate = endTime - curStartTime;
                                // totalTime and duration keep the raw seconds that
                                // calcContractionState classifies; the strings are for display.
                                item.totalTime = ucDate;
                                if (ucDate > 3600L) { // 大于1个小时
                                    item.endureStr = ">1小时";
                                } else if (ucDate == 3600L) { // ==1个小时
                                    // Unlike loadContractions, exactly one hour is also shown as
                                    // the greater-than-one-hour label here.
                                    item.endureStr = ">1小时";
                                } else { // 小于1个小时
                                    int min = (int) (ucDate / 60);
                                    int sec = (int) (ucDate % 60);
                                    item.endureStr = MiscUtils.toStringSafe(min < 10 ? "0" + min : min) + ":"
                                            + MiscUtils.toStringSafe(sec < 10 ? "0" + sec : sec) + "\"";
                                }

                                if (lastStartTime == 0L) { // 第一条数据
                                    item.durationStr = "--:--";
                                    // The first processed entry gets duration 0, which
                                    // calcContractionState treats as its own class 0.
                                    item.duration = 0L;

                                } else {
                                    ucDate = Math.abs(curStartTime - lastStartTime);

                                    if (ucDate > 3600L) { // 大于1个小时
                                        item.durationStr = ">1小时";
                                    } else if (ucDate == 3600L) { // ==1个小时
                                        item.durationStr = ">1小时";
                                    } else {
                                        int min = (int) (ucDate / 60);
                                        int sec = (int) (ucDate % 60);
                                        item.durationStr = MiscUtils.toStringSafe(min < 10 ? "0" + min : min) + ":"
                                                + MiscUtils.toStringSafe(sec < 10 ? "0" + sec : sec) + "\"";
                                    }
                                    // Raw rest gap in seconds, the absolute difference between
                                    // this start and the previous end.
                                    item.duration = ucDate;
                                }

                                if (todayDataLine == dataline) {
                                    item.dateStr = "今天";
                                } else {
                                    item.dateStr = MiscUtils.formatDateWith(curStartTime * 1000, "MM月dd日");
                                }

                                item.timeStr = MiscUtils.formatDateWith(curStartTime * 1000, "HH:mm:ss");

                                lastStartTime = endTime;

                                tempMap.put(timeKey, item);
                            }
                        }

                        Iterator<String> iterator2 = tempMap.descendingKeySet().iterator();
                        tempList.clear();
                        while (iterator2.hasNext()) {
                            tempList.add(tempMap.get(iterator2.next()));
                        }
                        list.addAll(0, tempList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Items beyond maxMarkNum are the older ones because the list is newest first; subList
        // returns a view of the first maxMarkNum items.
        if(null != list && list.size() > maxMarkNum){
            List<ViewStateProvider> tempList = list.subList(0, maxMarkNum);
            return tempList;
        }

        return list;
    }

    /**
     * Returns the contraction rows whose data is neither empty nor "{}", ordered by dateline
     * descending and capped at 1000, or null when no range is available or the query throws.
     */
    private static ArrayList<HashMap<String, String>> queryContractionRows(String dateline, boolean isMonth){
        Where requestParams = null;
        String threeMonthAgoDate = null;
        long uterine_contraction = PeriodData.PeriodType.UTERINE_CONTRACTION.getId();
        String typeId;
        if(isMonth){
            // A refreshed range is tried first, then the cached one; with neither, the caller gets
            // null.
            Pair<Long, Long> boundary = CalendarRangeCache.refreshRange(true);
            if (boundary == null) {
                boundary = CalendarRangeCache.getCachedRange();
            }
            if (boundary == null) {
                return null;
            }
            long threeMonthAgo = boundary.first;
            // The range start is passed through CalendarLogic20.offsetDateline with -1 and used
            // with a strict greater-than, and the result is bound as a string parameter.
            threeMonthAgoDate = CalendarLogic20.offsetDateline(threeMonthAgo, -1L) + "";

            requestParams = new Where(
                    " data!='' AND trim(data)!='{}' AND dateline > ?  and event in (?)", new ArrayList<String>());
            requestParams.second.add(threeMonthAgoDate);

            typeId = String.valueOf(uterine_contraction);
            requestParams.second.add(typeId);
        }else{
            // With isMonth false only the given dateline is matched, under the same data filters.
            requestParams = new Where(
                    " data!='' AND trim(data)!='{}' AND dateline = ?  and event in (?)", new ArrayList<String>());

            requestParams.second.add(dateline);
            String typeIdStr = uterine_contraction + "";
            requestParams.second.add(typeIdStr);
        }
        ArrayList<HashMap<String, String>> resultsData = null;
        synchronized (DatabaseHelper.dbLock) {
            DatabaseHelper myDatabaseHelper = null;
            try {
                myDatabaseHelper = new DatabaseHelper("events");
                // The newest datelines come first, which loadRecentContractions depends on when
                // counting from index 0.
                resultsData = myDatabaseHelper.queryList(requestParams,
                        "dateline desc", 1000);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (myDatabaseHelper != null) {
                    myDatabaseHelper.close();
                }
            }
        }
        return resultsData;
    }

    /**
     * 计算宫缩状态
     */
    public static int calcContractionState(){
        // Without a range no week count exists and the state is 0.
        Pair<Long, Long> boundary = CalendarRangeCache.refreshRange(true);
        if (boundary == null) {
            return 0;
        }
        long threeMonthAgo = boundary.first;
        // Needs the two newest items, newest at index 0; fewer than two gives 0.
        List<ViewStateProvider> viewStateProviders = loadRecentContractions(2);
        int state = 0;
        if(viewStateProviders == null || viewStateProviders.size() == 0 || viewStateProviders.size() == 1){
            return 0;
        }
        long dataline = CalendarLogic20.getTodayDateline();

        // Whole weeks are days from the range start to today divided by 7; only more than 36 weeks
        // selects state 2, otherwise state 1.
        long interval = CalendarLogic20.getDaysBetween(threeMonthAgo, dataline);

        // 计算孕周
        float pregnantWeek = (int) (interval / 7);

        if ( 36 <pregnantWeek) {
            state = 2;
        } else {
            state = 1;
        }
        if (2 == state) { // 36周后
            ContractionsModel cm1 = (ContractionsModel) viewStateProviders.get(0);
            ContractionsModel cm2 = (ContractionsModel) viewStateProviders.get(1);
            int firstDataDurationResult = 0;
            int secondDataDurationResult = 0;
            long firstDataDuration = cm1.duration;
            long secondDataDuration = cm2.duration;
            // Rest gap class for state 2: over 300 seconds is 3, over 180 up to 300 is 2, 1 to 180
            // is 1, and 0 stays 0.
            if(firstDataDuration > 0L){
                if ( firstDataDuration > 300L) {
                    firstDataDurationResult = 3;
                } else if (firstDataDuration >= 180L && firstDataDuration != 180L) {
                    firstDataDurationResult = 2;
                } else {
                    firstDataDurationResult = 1;
                }
            }

            if(secondDataDuration >0L){
                if ( secondDataDuration > 300L) {
                    secondDataDurationResult = 3;
                } else if (secondDataDuration >= 180L && secondDataDuration != 180L) {
                    secondDataDurationResult = 2;
                } else {
                    secondDataDurationResult = 1;
                }
            }
            // Contraction length class depends on the gap class. Class 1: over 60 is 3, 50 to 60
            // is 2, under 50 is 0. Class 2: over 55 is 3, 40 to 55 is 2, 30 to 39 is 1, lower
            // stays 0. Class 3 always gives 9.
            int firstDataTotalTimeResult = 0;
            int secondDataTotalTimeResult = 0;
            long firstDataTotalTime = cm1.totalTime;
            long secondDataTotalTime = cm2.totalTime;
            if(firstDataDurationResult == 1){
                if(firstDataTotalTime > 60){
                    firstDataTotalTimeResult = 3;
                }else if(firstDataTotalTime < 50){
                    firstDataTotalTimeResult = 0;
                }else{
                    firstDataTotalTimeResult = 2;
                }
            }else if (firstDataDurationResult == 2) {
                if(firstDataTotalTime > 55){
                    firstDataTotalTimeResult = 3;
                }else if(firstDataTotalTime >39 && firstDataTotalTime < 56){
                    firstDataTotalTimeResult = 2;
                }else if(firstDataTotalTime >29 ){
                    firstDataTotalTimeResult = 1;
                }
            }else if (firstDataDurationResult == 3) {
                firstDataTotalTimeResult = 9;
            }
            if(secondDataDurationResult == 1){
                if(secondDataTotalTime > 60){
                    secondDataTotalTimeResult = 3;
                }else if(secondDataTotalTime < 50){
                    secondDataTotalTimeResult = 0;
                }else{
                    secondDataTotalTimeResult = 2;
                }
            }else if (secondDataDurationResult == 2) {
                if(secondDataTotalTime > 55){
                    secondDataTotalTimeResult = 3;
                }else if(secondDataTotalTime >39 && secondDataTotalTime < 56){
                    secondDataTotalTimeResult = 2;
                }else if(secondDataTotalTime >29 ){
                    secondDataTotalTimeResult = 1;
                }
            }else if (secondDataDurationResult == 3) {
                secondDataTotalTimeResult = 9;
            }
            int sendResult = 0;
            Log.e("tag_uc_f","firstDataDurationResult = " + firstDataDurationResult +" firstDataDuration =" + firstDataDuration
                    + "  secondDataDurationResult = " + secondDataDurationResult + "  secondDataDuration = " + secondDataDuration);

            Log.e("tag_uc_f","firstDataTotalTimeResult = " + firstDataTotalTimeResult +" firstDataTotalTime =" + firstDataTotalTime
                    + " secondDataTotalTimeResult = " + secondDataTotalTimeResult + "  secondDataTotalTime = " + secondDataTotalTime);

            int resultFirstDataDuration = firstDataDurationResult;
            int resultFirstDataTotalTime = firstDataTotalTimeResult;


            // When the newest length class is 0, everything resets to 0, including state.
            // Otherwise sendResult is 1 if either the gap classes or the length classes differ,
            // and 2 if both match.
            if(firstDataDurationResult  != secondDataDurationResult){
                if(firstDataTotalTimeResult == 0){
                    resultFirstDataDuration = 0;
                    resultFirstDataTotalTime = 0;
                    state = 0;
                    sendResult = 0;
                }else{
                    sendResult = 1;
                }
            }else{
                if(firstDataTotalTimeResult == 0){
                    resultFirstDataDuration = 0;
                    resultFirstDataTotalTime = 0;
                    state = 0;
                    sendResult = 0;
                }else if(firstDataTotalTimeResult != secondDataTotalTimeResult){
                    sendResult = 1;
                }else{
                    sendResult = 2;
                }
            }

            // Packs the gap class into hundreds, the length class into tens and sendResult into
            // ones; for example, newest gap 240 s and length 45 s (classes 2 and 2) against an
            // older length of 60 s (class 3) gives 221, returned as 2221.
            int result = sendResult + ((resultFirstDataDuration * 100) + (resultFirstDataTotalTime * 10) );
            if(result > 0){
                // Codes 131/132 collapse to 130 and 391/392 to 390; 201/202 become 0, so they
                // return just 2000.
                if(131 ==  result || 132 == result){
                    result = 130;
                }else if(201 ==  result  || 202 ==  result){
                    result = 0;
                }else if(391 ==  result  || 392 ==  result){
                    result = 390;
                }
                // Adds the state in thousands, so state-2 codes fall in 2000 to 2399.
                return result + state * 1000;
            }

        } else {

            int diff = 0;

            ContractionsModel cm1 = (ContractionsModel) viewStateProviders.get(0);
            ContractionsModel cm2 = (ContractionsModel) viewStateProviders.get(1);

            int firstDataDurationResult = 0;
            int secondDataDurationResult = 0;

            long firstDataDuration = cm1.duration;
            long secondDataDuration = cm2.duration;

            // Rest gap class for state 1: 600 seconds or more is 3, over 300 up to 599 is 2, 1 to
            // 300 is 1, and 0 stays 0.
            if(firstDataDuration > 0L){
                if ( firstDataDuration >= 600L) {
                    firstDataDurationResult = 3;
                } else if ((firstDataDuration < 600L && firstDataDuration >= 300L) && firstDataDuration != 300L) {
                    firstDataDurationResult = 2;
                } else {
                    firstDataDurationResult = 1;
                }
            }
            if(secondDataDuration >0L){
                if ( secondDataDuration >= 600L) {
                    secondDataDurationResult = 3;
                } else if ((secondDataDuration < 600L && secondDataDuration >= 300L) && secondDataDuration != 300L) {
                    secondDataDurationResult = 2;
                } else {
                    secondDataDurationResult = 1;
                }
            }

            int resultFirstDataDuration = firstDataDurationResult;

            // diff records only whether the two newest gap classes match (2) or differ (1);
            // lengths are not used in this branch.
            if(firstDataDurationResult  != secondDataDurationResult){
                diff = 1;
            }else{
                diff = 2;
            }

            // Always at least 91, so the check below always passes; for example class 1 with
            // matching classes gives 192, returned as 1192.
            int result = resultFirstDataDuration * 100 + 90 + diff;

            if(result > 0){
                // Classes 3 and 2 drop the diff digit and return 1390 or 1290; classes 1 and 0
                // return 1191/1192 or 1091/1092.
                if(result > 300){
                    return 390 + state * 1000;
                }
                if(result > 200 && result < 300){
                    return 290 + state * 1000;
                }
                return result + state * 1000;
            }
        }
        // Reached only from the state-2 branch when the newest length class is 0, which zeroes the
        // packed result.
        return 0;
    }
}
