/*
 * Records and reads baby-care events as rows of the "babynewevents" table, each carrying an event
 * code, a normalized dateline, a JSON data string and a relation id, and turns stored rows into
 * display models. A single shared instance is reached through defaultBabyFilter or its alias
 * getInstance. Writes build rows and send a "RecordCalendar" analytics event while holding
 * UserInfoDatabase.lock, inside one transaction per call. Reads call the inherited query methods,
 * and the parse methods then decode the data JSON into models in maps the caller supplies. Static
 * tables map stored codes to labels and drawables.
 */
package com.obnolio.ubaby.logic.event2;

import android.text.TextUtils;

import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.database.UserInfoDatabase;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.baby.FeedHushModel;
import com.obnolio.ubaby.model.baby.FeedNurseModel;
import com.obnolio.ubaby.model.baby.FeedSleepModel;
import com.obnolio.ubaby.model.baby.FeedStinkyModel;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 各种事件记录逻辑
 *
 */
public class FeedRecordLogic extends BabyEventDb {

    /**
     * Returns the one instance held by InstanceHolder; the JVM builds it the first time the holder
     * class is used, and class initialization makes that first creation thread-safe without
     * explicit locking.
     */
    public static final FeedRecordLogic defaultBabyFilter() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private so that the holder's field is the only instance.
     */
    private FeedRecordLogic() {

    }

    private static class InstanceHolder {
        private static final FeedRecordLogic INSTANCE = new FeedRecordLogic();
    }

    /**
     * 保存单个事件
     *
     * @param event         事件类型
     * @param data          事件数据
     * @param dateLine      日期
     * @param relationShip  家庭id
     */
    public int saveEvent(long event, String data, long dateLine, String relationShip) {
        // An empty or null relation id falls back to the stored "user_babyid" preference, turned
        // into a string; when that preference is absent the row gets "1".
        if(TextUtils.isEmpty(relationShip))
        {
            relationShip = PrefsHelper.getInt("user_babyid",1) + "";
        }
        // Building the row, tracking and the insert all happen under UserInfoDatabase.lock, so
        // writers sharing that lock cannot interleave with this insert.
        synchronized (UserInfoDatabase.lock) {
            // The normalized value, not the raw dateLine, goes into both the row and the analytics
            // map, so the tracked dateline matches what is stored.
            long eventDate = CalendarLogic20.toNewDateline(dateLine);
            Row event_record = new Row(new HashMap<String, String>());
            // updatetime starts at "0" and mtime is the current Unix time as a string.
            event_record.put("updatetime", "0");
            event_record.put("mtime", DateCalendar.now().toUnixString());
            event_record.put("dateline", eventDate + "");
            event_record.put("event", event + "");
            event_record.put("data", data);
            event_record.put("relationid", relationShip);

            // Tracking runs before the database is opened, so the analytics event is sent even if
            // the insert later fails.
            HashMap<String,Object> map = new HashMap<>();
            map.put("dateline",eventDate);
            map.put("rec_type",event);
            SensorsTracker.getInstance().track2(map, "RecordCalendar");
            UserInfoDatabase dbHelper = null;
            try {
                dbHelper = new UserInfoDatabase("babynewevents", DatabaseHelper.WRITABLE);
                dbHelper.beginTransaction();
                // Only the insert runs inside the transaction; setTransactionSuccessful is reached
                // only if it returns without throwing.
                dbHelper.insert(event_record, true);

                dbHelper.setTransactionSuccessful();
            } catch (Exception e) {
                // Failures are printed and swallowed, so the caller gets no signal that the row
                // was not written.
                e.printStackTrace();
            } finally {
                // dbHelper stays null when the constructor throws; the check keeps endTransaction
                // and close from being called on nothing.
                if(dbHelper != null){
                    dbHelper.endTransaction();
                    dbHelper.close();
                }
            }
        }
        // Always 0, whatever happened to the insert.
        return 0;

    }

    /**
     * Writes one row per map entry in a single transaction, so either every successful step up to
     * a failure is followed by no commit mark, or all entries are marked successful together; the
     * relation id fallback is the same as in saveEvent.
     */
    public int saveEvents(Map<Long, String> map, long dateLine, String relationShip)
    {
        if(TextUtils.isEmpty(relationShip))
        {
            relationShip = PrefsHelper.getInt("user_babyid",1) + "";
        }
        // The iterator is created before the lock is taken, so the caller must not change the map
        // while this call runs.
        Iterator<Map.Entry<Long, String>> it = map.entrySet().iterator();
        synchronized (UserInfoDatabase.lock) {
            UserInfoDatabase dbHelper = null;
            // One analytics map is reused and cleared for each entry, so no key from one event
            // leaks into the next event's tracking.
            HashMap<String, Object> rec_map = new HashMap<>();
            try {
                dbHelper = new UserInfoDatabase("babynewevents", DatabaseHelper.WRITABLE);
                dbHelper.beginTransaction();
                while (it.hasNext()) {
                    Map.Entry<Long, String> entry = it.next();
                    Long event = entry.getKey();
                    String data = entry.getValue();
                    // Entries with a null key are skipped without a row, a delete or tracking.
                    if(event != null)
                    {
                        // For an empty or null value, rows matching the event code and normalized
                        // dateline are deleted first; the where clause has no relationid term, so
                        // matching rows of every relation id are removed. The code then still
                        // inserts a new row whose data is the empty value.
                        if(TextUtils.isEmpty(data))
                        {// 如果data为空需要删除对应事件
                            ArrayList<String> strs = new ArrayList<String>();
                            strs.add(MiscUtils.toStringSafe(entry.getKey()));
                            // The dateline is normalized the same way as for the insert, so the
                            // delete matches rows this class stored.
                            strs.add(CalendarLogic20.toNewDateline(dateLine) + "");
                            Where params = new Where("event = ? and dateline = ? ", strs);
                            dbHelper.delete(params);
                        }
                        long eventDate = CalendarLogic20.toNewDateline(dateLine);
                        rec_map.clear();
                        rec_map.put("dateline",eventDate);
                        rec_map.put("rec_type",event);
                        SensorsTracker.getInstance().track2(rec_map, "RecordCalendar");
                        Row event_record = new Row(new HashMap<String, String>());
                        event_record.put("updatetime", "0");
                        event_record.put("mtime", DateCalendar.now().toUnixString());
                        event_record.put("dateline", eventDate + "");
                        event_record.put("event", event + "");
                        event_record.put("data", data);
                        event_record.put("relationid", relationShip);
                        dbHelper.insert(event_record, true);
                    }
                }

                // A single commit mark covers every entry; an exception from any delete or insert
                // skips it for the whole batch.
                dbHelper.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(dbHelper != null){
                    dbHelper.endTransaction();
                    dbHelper.close();
                }
            }
        }
        return 0;
    }

    /**
     * 保存事件列表
     *
     * @param eventDate 事件时间
     */
    public int saveEventsForDate(Map<Long, String> map, long eventDate) {
        // Passes a null relation id, so saveEvents falls back to the "user_babyid" preference.
        return saveEvents(map, eventDate, null);
    }

    public HashMap<String, String> queryEventMap(long eventCode, long dateline, String familyId)
    {
        // Returns whatever the inherited queryEventAtTime yields for the one event code, dateline
        // and family id.
        return this.queryEventAtTime(eventCode,dateline,familyId);
    }
    public ArrayList<UserEvent> queryUserEvents(String familyId,
                                                EventType type, int start,int limit,long begin,long end)
    {
        // Fixes the sort to "dateline desc", so results come newest first.
        return this.queryUserEvents(type.getCode(), start, limit, "dateline desc",begin,end, familyId);
    }

    /**
     * Works in two steps: it pages through rows for codes 100, 101 and 102 in the range, collects
     * each row's dateline, then loads full events for those datelines. It returns null, not an
     * empty list, when the first query finds nothing.
     */
    public ArrayList<UserEvent> queryUserEventsPage(String familyId,int start,int limit,String sort,long begin,long end)
    {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(100);
        list.add(101);
        list.add(102);
        ArrayList<UserEvent> ret = null;

        ArrayList<HashMap<String, String>> arrayList = this.queryEventPage(list,
                begin, end, start, limit, sort, false, familyId);
        if (null != arrayList && arrayList.size() > 0) {
            int len = arrayList.size();
            ArrayList<Long> array = new ArrayList<Long>();
            for(int i = 0;i < len;i++)
            {
                HashMap<String, String> map = arrayList.get(i);
                // A missing or unparseable dateline becomes 0 and is still passed to the second
                // query.
                array.add(MiscUtils.parseLongOr(map.get("dateline"),0L));
            }
            ret = this.queryEventsByIds(list,array,sort,familyId);
        }
        return ret;
    }

    public HashMap<String, String> getLatestEvent(String familyId, EventType type)
    {
        // Asks for events of this type since 0 with the flag set to true, for the given family.
        return this.queryEventsSince(type.getCode(), 0, true, familyId);
    }

    public HashMap<String, String> getEventRange(EventType type,long start,long end)
    {
        // Unlike getEventRangeFor, passes no family id.
        return this.queryEventsInRange(type.getCode(), start, end, true);
    }


    public HashMap<String, String> getEventRangeFor(String familyId, EventType type,long start,long end)
    {
        return this.queryEventRange(type.getCode(), start, end, true, familyId);
    }

    /**
     * Reads the EVENT_SUCKLE row for this dateline and family and merges its entries into
     * nurseMap.
     */
    public HashMap<String, FeedNurseModel> loadNurseFeeds(HashMap<String, FeedNurseModel> nurseMap, long dateLine, String familyId)
    {
        return parseNurseFeeds(nurseMap, queryEventAtTime(EventType.EVENT_SUCKLE.getCode(), dateLine, familyId));
    }

    // 不排序
    public HashMap<String, FeedNurseModel> parseNurseFeeds(HashMap<String, FeedNurseModel> nurseMap, HashMap<String, String> eventMap)
    {
        // A null eventMap leaves nurseMap untouched. The data is a JSON object whose keys are time
        // keys and whose values are JSON strings describing each feed.
        if (eventMap != null) {
            String data = eventMap.get("data");
            long dateLine = MiscUtils.parseLongOr(eventMap.get("dateline"), 0L);
            // A missing or unparseable dateline gives 0 and, like empty data, returns the map
            // unchanged.
            if (TextUtils.isEmpty(data) || 0 == dateLine) {//日期、数据为空
                return nurseMap;
            }
            // Any JSON error stops the loop; models already put into the map stay there.
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Locks the caller's map while filling it, so other code that also locks this map
                // sees either no entries from this record or all the ones parsed before a failure.
                synchronized (nurseMap) {
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String timeKey = keys.next();
                        String infoString = jsonObject.getString(timeKey);
                        if (TextUtils.isEmpty(infoString)) {//数据为空(时间内)
                            continue;
                        }
                        JSONObject infoJson = new JSONObject(infoString);
                        // isNull is true both when feedWay is absent and when it is JSON null;
                        // such entries are skipped.
                        if (infoJson.isNull("feedWay")) {//喂食方式为空
                            continue;
                        }
                        FeedNurseModel feedModel = new FeedNurseModel();
                        feedModel.dateline = dateLine;
                        feedModel.timeKey = MiscUtils.parseLongOr(timeKey, 0L);
                        feedModel.nurseType = MiscUtils.parseIntOr(infoJson.getString("feedWay"), 0);
                        // getString throws when "volume" or "duration" is absent, which aborts
                        // parsing for all remaining entries of the record.
                        feedModel.milkVolume = MiscUtils.parseIntOr(infoJson.getString("volume"), 0);
                        feedModel.timeDuration = MiscUtils.parseIntOr(infoJson.getString("duration"), 0);
                        // bfw is optional; without it breastFeedType keeps the model's default.
                        if (!infoJson.isNull("bfw")) {
                            feedModel.breastFeedType = MiscUtils.parseIntOr(infoJson.getString("bfw"), 0);
                        }
                        // Type 1 shows duration in whole minutes, truncated, for example 150 gives
                        // "2分钟" and 59 gives "0分钟"; types 2 and 3 show volume, for example 90
                        // gives "90ml"; any other type leaves feedResult unset.
                        if (feedModel.nurseType == 1) {
                            feedModel.feedResult = feedModel.timeDuration / 60 + "分钟";
                        } else if (feedModel.nurseType == 2 || feedModel.nurseType == 3) {
                            feedModel.feedResult = feedModel.milkVolume + "ml";
                        }
                        // Keyed by the raw time-key string, so order is not kept and a repeated
                        // key replaces the earlier model.
                        nurseMap.put(timeKey, feedModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nurseMap;
    }

    // 根据时间排序
    public TreeMap<Long,FeedNurseModel> parseNurseFeedsSorted(TreeMap<Long, FeedNurseModel> nurseMap, HashMap<String, String> eventMap) {
        // Same decoding as parseNurseFeeds, but keyed by the parsed long time key in a TreeMap, so
        // entries come out in ascending time order; time keys that fail to parse all become 0 and
        // replace each other.
        if (eventMap != null) {
            String data = eventMap.get("data");
            long dateLine = MiscUtils.parseLongOr(eventMap.get("dateline"), 0L);
            if (TextUtils.isEmpty(data) || 0L == dateLine) {//日期、数据为空
                return nurseMap;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                synchronized (nurseMap) {
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String timeKey = keys.next();
                        String infoString = jsonObject.getString(timeKey);
                        if (TextUtils.isEmpty(infoString)) {//数据为空(时间内)
                            continue;
                        }
                        JSONObject infoJson = new JSONObject(infoString);
                        if (infoJson.isNull("feedWay")) {//喂食方式为空
                            continue;
                        }
                        FeedNurseModel feedModel = new FeedNurseModel();
                        feedModel.dateline = dateLine;
                        feedModel.timeKey = MiscUtils.parseLongOr(timeKey, 0L);
                        feedModel.nurseType = MiscUtils.parseIntOr(infoJson.getString("feedWay"), 0);
                        feedModel.milkVolume = MiscUtils.parseIntOr(infoJson.getString("volume"), 0);
                        feedModel.timeDuration = MiscUtils.parseIntOr(infoJson.getString("duration"), 0);
                        if (!infoJson.isNull("bfw")) {
                            feedModel.breastFeedType = MiscUtils.parseIntOr(infoJson.getString("bfw"), 0);
                        }
                        if (feedModel.nurseType == 1) {
                            // A non-positive duration gives empty text instead of "0分钟".
                            if (feedModel.timeDuration > 0) {
                                feedModel.feedResult = (feedModel.timeDuration / 60) + "分钟";
                            } else {
                                feedModel.feedResult = "";
                            }

                        } else if (feedModel.nurseType == 2 || feedModel.nurseType == 3) {
                            // A non-positive volume gives empty text instead of "0ml".
                            if (feedModel.milkVolume > 0) {
                                feedModel.feedResult = feedModel.milkVolume + "ml";
                            } else {
                                feedModel.feedResult = "";
                            }
                        }
                        nurseMap.put(feedModel.timeKey, feedModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return nurseMap;
    }

    /**
     * Keeps only entries with a "shape" field and labels each as shape name, four spaces, colour
     * name; shape 2 with colour 3 gives "水样    黄色". A code missing from either table shows as
     * "null" in the text, and an absent "color" key throws and ends the parse.
     */
    public TreeMap<Long, FeedStinkyModel> parseStinkyFeeds( TreeMap<Long, FeedStinkyModel> stinkyMap,
                                                            HashMap<String, String> eventMap)
    {
        if (null != eventMap) {
            String data = eventMap.get("data");
            long dateLine = MiscUtils.parseLongOr(eventMap.get("dateline"), 0L);
            if (TextUtils.isEmpty(data) || 0 == dateLine) {
                return stinkyMap;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // The label tables are built once per call, outside the loop.
                HashMap<Integer, String> stoolShapes = stoolShapeNames();
                HashMap<Integer, String> stoolColors = stoolColorNames();
                synchronized (stinkyMap) {
                    for (Iterator<String> i = jsonObject.keys(); i.hasNext();) {
                        String timeStr = i.next();
                        String subDataString = jsonObject.getString(timeStr);
                        if (TextUtils.isEmpty(subDataString)) {
                            continue;
                        }
                        JSONObject subDataJson = new JSONObject(subDataString);
                        if (!subDataJson.isNull("shape")) {
                            FeedStinkyModel feedModel = new FeedStinkyModel();
                            feedModel.dateline = dateLine;
                            feedModel.timeKey = MiscUtils.parseLongOr(timeStr, 0L);
                            feedModel.stinkyShape = MiscUtils.parseIntOr(subDataJson.getString("shape"), 0);
                            feedModel.stinkyColor = MiscUtils.parseIntOr(subDataJson.getString("color"), 0);
                            feedModel.feedResult = stoolShapes.get(feedModel.stinkyShape) + "    " + stoolColors.get(feedModel.stinkyColor);
                            stinkyMap.put(feedModel.timeKey, feedModel);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return stinkyMap;
    }

    public TreeMap<Long, FeedStinkyModel> loadStinkyFeeds(TreeMap<Long, FeedStinkyModel> stinkyMap, long dateLine, String familyId) {
        // Reads the EVENT_MUCID row for this dateline and family and merges it into stinkyMap.
        return parseStinkyFeeds(stinkyMap, queryEventAtTime(EventType.EVENT_MUCID.getCode(), dateLine, familyId));
    }

    /**
     * Puts every entry with a "startTime" into sleepMap and returns the last entry visited with no
     * end time, or null when there is none, when eventMap is null, or when the data or dateline is
     * empty.
     */
    public FeedSleepModel parseSleepFeeds( TreeMap<Long, FeedSleepModel> sleepMap,
                                           HashMap<String, String> eventMap)
    {
        FeedSleepModel num = null;
        if (eventMap != null) {
            String data = eventMap.get("data");
            long dateLine = MiscUtils.parseLongOr(eventMap.get("dateline"), 0L);
            if (TextUtils.isEmpty(data) || 0L == dateLine) {
                return num;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                synchronized (sleepMap) {
                    for (Iterator<String> i = jsonObject.keys(); i.hasNext();) {
                        String timeStr = i.next();
                        String subDataString = jsonObject.getString(timeStr);
                        if (TextUtils.isEmpty(subDataString)) {
                            continue;
                        }
                        JSONObject subDataJson = new JSONObject(subDataString);
                        if (!subDataJson.isNull("startTime")) {
                            FeedSleepModel feedModel = new FeedSleepModel();
                            feedModel.dateline = dateLine;
                            feedModel.timeKey = MiscUtils.parseLongOr(timeStr, 0L);
                            feedModel.startTime = MiscUtils.parseLongOr(subDataJson.getString("startTime"), 0L);
                            // getString throws when "endTime" is absent; an unparseable value
                            // becomes 0 instead.
                            feedModel.endTime = MiscUtils.parseLongOr(subDataJson.getString("endTime"), 0L);
                            // An end time of 0, or any value below 1, marks the sleep as still
                            // running with sleepStatus 1.
                            if (feedModel.endTime < 1) {
                                feedModel.feedResult = "宝宝熟睡中zZZ";
                                feedModel.sleepStatus = 1;
                                // With several running entries, each replaces the previous, so
                                // only the last one visited is returned.
                                num = feedModel;

                            } else {
                                // Times are taken as seconds. From one hour up: 5400 gives
                                // "1小时30分钟", 7200 gives "2小时", and 3659 gives "1小时" because 59
                                // seconds are under a minute.
                                long duration = feedModel.endTime - feedModel.startTime;
                                // (小时)(分钟)
                                if (duration > 3600 || duration == 3600) {
                                    long sub = feedModel.endTime - feedModel.startTime;
                                    if (sub % 3600 / 60 > 0) {// 秒不显示。
                                        feedModel.feedResult = "宝宝睡了" + (duration / 3600) + "小时" + (sub % 3600 / 60)
                                                + "分钟";
                                    } else {// 分钟为0不显示
                                        feedModel.feedResult = "宝宝睡了" + (duration / 3600) + "小时";
                                    }
                                } else {
                                    // Under an hour the minutes are truncated and raised to at
                                    // least 1: 600 gives 10, while 90 and 30 both give 1, as does
                                    // a negative duration.
                                    long min = (feedModel.endTime - feedModel.startTime) / 60;
                                    feedModel.feedResult = "宝宝睡了" + (min > 1 ? min : 1) + "分钟";
                                }
                                feedModel.sleepStatus = 0;
                            }
                            sleepMap.put(feedModel.timeKey, feedModel);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    public FeedSleepModel loadSleepFeeds( TreeMap<Long, FeedSleepModel> sleepMap,
                                                        long dateLine,
                                                        String familyId)
    {
        // Reads the EVENT_SLEEP row for this dateline and family; sleepMap gets every parsed entry
        // and the return value is the running sleep, if any.
        return parseSleepFeeds(sleepMap, queryEventAtTime(EventType.EVENT_SLEEP.getCode(), dateLine, familyId));
    }

    public ArrayList<HashMap<String, String>> queryFeedEvents( long offset, int time)
    {
        ArrayList<Integer> eventArray = new ArrayList<>();
        eventArray.add(100);
        eventArray.add(101);
        eventArray.add(102);
        // Uses the same code set, 100 to 102, as queryUserEventsPage, passing the offset as a
        // string with fixed arguments 1 and 10, no family id and the flag true.
        return queryEventPageByDate(eventArray, String.valueOf(offset), 1, 10, time, null, true);
    }

    public ArrayList<HashMap<String, String>> queryEventsRange(long startTime, long endTime)
    {
        // Passes the range straight to the inherited queryEventsBetween.
        return queryEventsBetween(startTime, endTime);
    }

    public ArrayList<HashMap<String, String>> queryAllFeedEvents(long date)
    {
        // Passes the date straight to the inherited queryEventsOnDate.
        return queryEventsOnDate( date);
    }

    /**
     * Keeps entries with a "startTime" and labels them from urineColorNames; the lookup uses the
     * colour code as a string, so codes outside 0 to 6 leave feedResult null. An absent "color"
     * key throws and ends the parse.
     */
    public TreeMap<Long, FeedHushModel> parseHushFeeds(TreeMap<Long, FeedHushModel> hushMap, HashMap<String, String> eventMap)
    {
        if (eventMap != null) {
            String data = eventMap.get("data");
            long dateLine = MiscUtils.parseLongOr(eventMap.get("dateline"), 0L);
            // The label table is built before the empty check, so it is built even when the method
            // returns early.
            HashMap<String, String> colorNames = urineColorNames();
            if (TextUtils.isEmpty(data) || 0L == dateLine) {
                return hushMap;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                synchronized (hushMap) {
                    for (Iterator<String> i = jsonObject.keys(); i.hasNext();) {
                        String timeKey = i.next();
                        String subDataStr = jsonObject.getString(timeKey);
                        if (TextUtils.isEmpty(subDataStr)) {
                            continue;
                        }
                        JSONObject subDataJson = new JSONObject(subDataStr);
                        if (!subDataJson.isNull("startTime")) {
                            FeedHushModel feedModel = new FeedHushModel();
                            feedModel.dateline = dateLine;
                            feedModel.timeKey = MiscUtils.parseLongOr(timeKey, 0L);
                            feedModel.startTime = MiscUtils.parseLongOr(subDataJson.getString("startTime"), 0L);
                            feedModel.hushColor = MiscUtils.parseIntOr(subDataJson.getString("color"), 0);
                            feedModel.feedResult = colorNames.get("" + feedModel.hushColor);
                            hushMap.put(feedModel.timeKey, feedModel);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hushMap;
    }

    /**
     * Returns nothing; results arrive only through the hushMap the caller passes in.
     */
    public void loadHushFeeds(TreeMap<Long, FeedHushModel> hushMap,
                                       long startTime,
                                       String relationShip)
    {
        parseHushFeeds(hushMap, queryEventAtTime(EventType.EVENT_HUSH.getCode(), startTime, relationShip));
    }

    /**
     * Each table method builds a new map on every call, so callers may change the result without
     * affecting others. These keys are the nurse type codes 1 to 3 used by the nurse parsers.
     */
    public static HashMap<String, String> nurseTypeNames()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("1", "母乳亲喂");
        map.put("2", "母乳瓶喂");
        map.put("3", "配方奶");
        return map;
    }

    /**
     * String-keyed like urineColorNames, with "0" mapping to an empty label.
     */
    public static HashMap<String, String> breastSideNames()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("0", "");
        map.put("1", "(双)");
        map.put("2", "(左)");
        map.put("3", "(右)");
        return map;
    }

    public static HashMap<String, String> urineColorNames()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("0", "");
        map.put("1", "小便正常");
        map.put("2", "小便黄色");
        map.put("3", "小便浓茶色");
        map.put("4", "小便乳白色");
        map.put("5", "小便粉色");
        map.put("6", "小便红色");
        return map;
    }

    /**
     * Integer-keyed counterpart of urineColorNames without the prefix; nothing in this class reads
     * it.
     */
    public static HashMap<Integer, String> colorNames()
    {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(0, "");
        map.put(1, "正常");
        map.put(2, "黄色");
        map.put(3, "浓茶色");
        map.put(4, "乳白色");
        map.put(5, "粉色");
        map.put(6, "红色");
        return map;
    }

    /**
     * Has no entry for 0, so a shape of 0 shows as "null" in parseStinkyFeeds; the label for 6
     * ends with a space.
     */
    public static HashMap<Integer, String> stoolShapeNames()
    {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(1, "一般");
        map.put(2, "水样");
        map.put(3, "很稀");
        map.put(4, "粘稠");
        map.put(5, "较干");
        map.put(6, "干硬 ");
        return map;
    }

    /**
     * Codes 4 and 7 share one label; putting 7 before 6 has no effect on a HashMap.
     */
    public static HashMap<Integer, String> stoolColorNames()
    {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(1, "灰白");
        map.put(2, "绿色");
        map.put(3, "黄色");
        map.put(4, "黑色");
        map.put(5, "褐色");
        map.put(7, "黑色");
        map.put(6, "红色");
        return map;
    }

    /**
     * Uses the same key set as stoolColorNames, with 4 and 7 sharing one drawable, so a colour
     * code gives a label and an icon from the same key.
     */
    public static HashMap<Integer, Integer> stoolColorIcons()
    {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(1, R.drawable.cricle_huibai);
        map.put(2, R.drawable.cricle_green);
        map.put(3, R.drawable.cricle_yellow);
        map.put(4, R.drawable.cricle_blank);
        map.put(5, R.drawable.cricle_brown);
        map.put(7, R.drawable.cricle_blank);
        map.put(6, R.drawable.cricle_red);
        return map;
    }

    // The same operations under the names some screens use.

    public static FeedRecordLogic getInstance() {
        // Same instance as defaultBabyFilter.
        return defaultBabyFilter();
    }

    /**
     * Same as saveEvent, including the relation id fallback and the constant 0 result.
     */
    public int saveEventRecord(long event, String data, long dateLine, String relationShip) {
        return saveEvent(event, data, dateLine, relationShip);
    }

    /**
     * Another name for saveEvent with identical behaviour.
     */
    public int saveEventValue(long event, String data, long dateLine, String relationShip) {
        return saveEvent(event, data, dateLine, relationShip);
    }

    /**
     * Both this and loadEventValue return the same single-row map as queryEventMap.
     */
    public HashMap<String, String> queryEventRecord(long eventCode, long dateline, String familyId) {
        return queryEventMap(eventCode, dateline, familyId);
    }

    public HashMap<String, String> loadEventValue(long eventCode, long dateline, String familyId) {
        return queryEventMap(eventCode, dateline, familyId);
    }

    /**
     * Forwards to queryEventsRange, which forwards to queryEventsBetween.
     */
    public ArrayList<HashMap<String, String>> queryFeedEventsRange(long startTime, long endTime) {
        return queryEventsRange(startTime, endTime);
    }

    /** Id of the default baby, 0 without one. */
    public int getCurrentBabyId() {
        // The default baby comes from BabyStandards; bid is read only when that result is
        // non-null.
        BabyInfoModel baby = BabyStandards.getInstance().defaultBabyFilter();
        return baby == null ? 0 : baby.bid;
    }

    public long getBirthday() {
        // Returns the inherited getBabyBirthday value unchanged.
        return getBabyBirthday();
    }
}
