/*
 * Reads and edits the per-day fetal-movement record in the "events" table, where a row's data
 * column holds a JSON object that maps session keys to objects with times_p_h, start_time,
 * time_duration and click_num. Each method first looks up rows for the fetal-movement event id
 * while holding DB.muti_thread_lock, and opens and closes its own DB for that lookup. saveData
 * merges one session into the day's JSON and returns the text without writing it. deleteData
 * blanks one session to an empty object and writes the day back through EventRecordLogic.
 * getNowPregnantFetalData turns one day, or the whole current pregnancy, into title, session and
 * footer list items, and getFetalDataByDateline returns the count of the session with the largest
 * key; both skip empty session objects, which is how deleted sessions drop out of view.
 */
package com.obnolio.ubaby.logic.home;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.logic.event.EventRecordLogic;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.records.FetalModel;
import com.obnolio.ubaby.record.view.provider.FetalDetailTitleViewProvider;
import com.obnolio.ubaby.utils.extend.ExCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Only static helpers and no fields, so the only state shared between calls is the database itself
 * and the lock around it.
 */
public class FetalLogic
{
    /** 生成待保存的胎动数据JSON */
    @SuppressWarnings("unchecked")
    public static String saveData(String key, String num, String clickNum, long startTime, long timeLength, String date)
    {
        // Builds the day's JSON with the session under key set to the four given values. It only
        // reads the database, so the caller must store the returned text itself. It returns null
        // when a row exists but its data column is empty, or when any JSON step throws.
        long event_ = EventLogic.TYPE.FETAL_MOVEMENT.getId();
        // The second half of the Where holds the bind arguments in placeholder order: the date for
        // dateline, then the event id as a string for the in clause.
        StringBuilder queryBuilder = new StringBuilder("dateline = ?  and event in (?)");
        Where condition_query = new Where(queryBuilder.toString(), new ArrayList());
        condition_query.second.add(date);
        condition_query.second.add(event_ + "");
        HashMap<String, String> value = null;
        // The lookup runs under the shared lock, and the DB is closed in finally so a failed query
        // still releases it. After a failure value stays null and is handled the same as a missing
        // row.
        synchronized (DB.muti_thread_lock)
        {
            DB db = null;
            try
            {
                db = new DB("events");
                value = db.findOne(condition_query);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (db != null)
                {
                    db.close();
                    db = null;
                }
            }
        }
        
        try
        {
            JSONObject jsonObject;
            // With no stored row for this day, the result holds only this one session.
            if (null == value || 0 == value.size())
            {
                jsonObject = new JSONObject();
                JSONObject value_object = new JSONObject();
                value_object.put("times_p_h", num);
                value_object.put("start_time", startTime);
                value_object.put("time_duration", timeLength);
                value_object.put("click_num", clickNum);
                jsonObject.put(key, value_object);
                return jsonObject.toString();
            }
            else
            {
                String data = value.get("data");
                if (!TextUtils.isEmpty(data))
                {
                    jsonObject = new JSONObject(data);
                    // An existing session keeps any extra fields it already had; only the four
                    // tracked fields are overwritten, and the day's other sessions stay as they
                    // were stored.
                    if ((null != jsonObject) && jsonObject.has(key))
                    {
                        JSONObject json = jsonObject.getJSONObject(key);
                        json.put("times_p_h", num);
                        json.put("start_time", startTime);
                        json.put("time_duration", timeLength);
                        json.put("click_num", clickNum);
                        return jsonObject.toString();
                    }
                    
                    // A key not yet present is added next to the sessions already stored for the
                    // day.
                    if (null != jsonObject)
                    {
                        JSONObject value_object = new JSONObject();
                        value_object.put("times_p_h", num);
                        value_object.put("start_time", startTime);
                        value_object.put("time_duration", timeLength);
                        value_object.put("click_num", clickNum);
                        jsonObject.put(key, value_object);
                        return jsonObject.toString();
                    }
                }
                
            }
        }
        catch (Exception e)
        {
            
        }
        // Reached when the row's data is empty or a JSON call throws.
        return null;
    }
    
    /** 删除胎动 */
    @SuppressWarnings("unchecked")
    public static void deleteData(String key, String date)
    {
        // Deleting does not remove the key. It replaces the session with an empty JSON object and
        // writes the whole day back, and both readers below skip empty objects. Nothing is written
        // when there is no row, the data is empty, the key is absent or parsing fails.
        long event_ = EventLogic.TYPE.FETAL_MOVEMENT.getId();
        StringBuilder queryBuilder = new StringBuilder("dateline = ?  and event in (?)");
        Where condition_query = new Where(queryBuilder.toString(), new ArrayList());
        condition_query.second.add(date);
        condition_query.second.add(event_ + "");
        HashMap<String, String> value = null;
        synchronized (DB.muti_thread_lock)
        {
            DB db = null;
            try
            {
                db = new DB("events");
                value = db.findOne(condition_query);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (db != null)
                {
                    db.close();
                    db = null;
                }
            }
        }
        if (null == value || 0 == value.size())
        {
            return;
        }
        else
        {
            String data = value.get("data");
            if (!TextUtils.isEmpty(data))
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    
                    if (null != jsonObject && jsonObject.has(key))
                    {
                        JSONObject value_object = new JSONObject();
                        jsonObject.put(key, value_object);
                        // The serialized day is keyed by the event id, which is the form passed to
                        // EventRecordLogic.saveHashMap here. The date string is parsed to a long
                        // (0 if parsing fails) and converted with getOldDateline to build the
                        // calendar.
                        Map<Long, String> map = Collections.synchronizedMap((Map) new HashMap());
                        map.put(event_, jsonObject.toString());
                        EventRecordLogic.saveHashMap(map, new ExCalendar(CalendarLogic20.getOldDateline(Misc.parseLong(date, 0))));
                    }
                }
                catch (Exception e)
                {
                    
                }
            }
        }
    }
    
    /** 获取当前孕期的胎动数据 */
    @SuppressWarnings("unchecked")
    public static List<ViewStateProvider> getNowPregnantFetalData(String time, boolean all)
    {
        // Builds the list for the record screen: for each stored day a title item followed by that
        // day's sessions in ascending key order, plus one trailing title item with no title as a
        // footer. With all set, time is ignored and the list covers rows after the current
        // pregnancy's start; otherwise only the day equal to time. Returns null only when all is
        // set and no pregnancy pair is available.
        List<ViewStateProvider> mList = new ArrayList<ViewStateProvider>();
        StringBuilder queryBuilder = null;
        Where condition_query = null;
        if (all)
        {
            Pair<Long, Long> mPair = DataPoolLogic.getNowPregnantData(true);
            if (null == mPair)
            {
                return null;
            }
            // The bound is date_add(mPair.first, -1) used with a strict greater-than, rather than
            // mPair.first itself.
            time = "" + CalendarLogic20.date_add(mPair.first, -1);
            long event_ = EventLogic.TYPE.FETAL_MOVEMENT.getId();
            queryBuilder = new StringBuilder("dateline > ?  and event in (?)");
            condition_query = new Where(queryBuilder.toString(), new ArrayList());
            condition_query.second.add(time);
            condition_query.second.add(event_ + "");
        }
        else
        {
            long event_ = EventLogic.TYPE.FETAL_MOVEMENT.getId();
            queryBuilder = new StringBuilder("dateline = ?  and event in (?)");
            condition_query = new Where(queryBuilder.toString(), new ArrayList());
            condition_query.second.add(time);
            condition_query.second.add(event_ + "");
        }
        ArrayList<HashMap<String, String>> valueArr = null;
        synchronized (DB.muti_thread_lock)
        {
            DB db = null;
            try
            {
                db = new DB("events");
                // Rows arrive with the newest dateline first, so the title items appear in
                // descending date order.
                valueArr = db.findAll(condition_query, "dateline desc", 1000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (db != null)
                {
                    db.close();
                    db = null;
                }
            }
        }
        if (null != valueArr)
        {
            int size = valueArr.size();
            for (int i = 0; i < size; i++)
            {
                HashMap<String, String> value = valueArr.get(i);
                try
                {
                    UserCenterItem userCenterItem = new UserCenterItem();
                    userCenterItem.viewProvider = FetalDetailTitleViewProvider.class;
                    String dateline = value.get("dateline");
                    userCenterItem.setTitle(dateline);
                    // A title is unchecked only while it would be the first item in the list:
                    // either for i == 0, or when earlier days were dropped for having no sessions
                    // and the list is empty again. Every later title is checked.
                    if (0 != i && mList.size() != 0)
                    {
                        userCenterItem.setChecked(true);
                    }
                    else
                    {
                        userCenterItem.setChecked(false);
                    }
                    mList.add(userCenterItem);
                    String data = value.get("data");
                    if (!TextUtils.isEmpty(data))
                    {
                        JSONObject jsonObject = new JSONObject(data);
                        Iterator<String> keys = jsonObject.keys();
                        TreeMap<Long, FetalModel> map = new TreeMap<Long, FetalModel>();
                        // A fixed base from getOldDateline. A stored start_time is an offset added
                        // to this base and then multiplied by 1000 for dateFormat, so offsets and
                        // base are in seconds.
                        long start = CalendarLogic20.getOldDateline(20151010L);
                        while (keys.hasNext())
                        {
                            String key = keys.next();
                            String mValues = jsonObject.getString(key);
                            // Session keys are parsed as longs and set the TreeMap order. A key
                            // that cannot be parsed becomes 0, and when two keys parse to the same
                            // value only the one iterated last is kept.
                            long keyTime = Misc.parseLong(key, 0L);
                            if (!TextUtils.isEmpty(mValues))
                            {
                                JSONObject mObject = new JSONObject(mValues);
                                // Empty objects are sessions blanked by deleteData, so they
                                // produce no row.
                                if (null != mObject && mObject.length() > 0)
                                {
                                    FetalModel model = new FetalModel();
                                    boolean isTimeModify = false;
                                    // isTimeModify records that a positive start exists. That
                                    // later decides whether a real end time is computed or a fixed
                                    // label is shown.
                                    if (mObject.has("start_time"))
                                    {
                                        long mstartTime = Misc.parseLong(mObject.getString("start_time"), 0);
                                        if (mstartTime > 0)
                                        {
                                            isTimeModify = true;
                                            mstartTime += start;
                                            model.startTime = "<font color=\"#999999\">开始:</font><font color=\"#666666\">" + Misc.dateFormat(mstartTime * 1000, "HH:mm") + "</font>";
                                        }
                                        else
                                        {
                                            model.startTime = "<font color=\"#999999\">开始:</font><font color=\"#666666\">00:00</font>";
                                        }
                                    }
                                    else
                                    {
                                        model.startTime = "<font color=\"#999999\">开始:</font><font color=\"#666666\">00:00</font>";
                                    }
                                    
                                    if (mObject.has("time_duration"))
                                    {
                                        long duration = Misc.parseLong(mObject.getString("time_duration"), 0);
                                        // A positive duration is capped at 3600 and shown in whole
                                        // minutes by integer division, and anything under 60
                                        // seconds shows as 1min; for example 1500 shows 25min and
                                        // 5000 shows 60min. A zero or negative value leaves the
                                        // duration label unset and is stored unchanged.
                                        if (duration > 0)
                                        {
                                            if (duration > 3600)
                                            {
                                                duration = 3600;
                                            }
                                            if (duration < 60)
                                            {
                                                model.duration = "<font color=\"#999999\">时长:</font><font color=\"#666666\">1min</font>";
                                            }
                                            else
                                            {
                                                model.duration = "<font color=\"#999999\">时长:</font><font color=\"#666666\">" + (duration / 60) + "min</font>";
                                            }
                                        }
                                        // durationTime keeps the capped seconds and is compared
                                        // with 3600 when the frequency label is chosen.
                                        model.durationTime = duration;
                                    }
                                    else
                                    {
                                        // Without a stored duration the session counts as a full
                                        // hour, and the end falls back to a fixed label even when
                                        // a start exists.
                                        model.durationTime = 3600;
                                        isTimeModify = false;
                                        model.duration = "<font color=\"#999999\">时长:</font><font color=\"#666666\">60min</font>";
                                    }
                                    
                                    // The end is the start plus the duration clamped to 60..3600,
                                    // so it can differ from the duration label. For example,
                                    // start_time 600 with time_duration 30 shows 1min but ends at
                                    // base + 660 seconds.
                                    if (isTimeModify)
                                    {
                                        long mstartTime = Misc.parseLong(mObject.getString("start_time"), 0);
                                        long duration = Misc.parseLong(mObject.getString("time_duration"), 0);
                                        if (duration < 60)
                                        {
                                            duration = 60;
                                        }
                                        if (duration > 3600)
                                        {
                                            duration = 3600;
                                        }
                                        mstartTime += duration;
                                        if (mstartTime > 0)
                                        {
                                            mstartTime += start;
                                            model.endTime = "<font color=\"#999999\">结束:</font><font color=\"#666666\">" + Misc.dateFormat(mstartTime * 1000, "HH:mm") + "</font>";
                                        }
                                        else
                                        {
                                            model.endTime = "<font color=\"#999999\">结束:</font><font color=\"#666666\">10:00</font>";
                                        }
                                    }
                                    else
                                    {
                                        model.endTime = "<font color=\"#999999\">结束:</font><font color=\"#666666\">01:00</font>";
                                    }
                                    
                                    // click_num falls back to times_p_h for sessions saved without
                                    // it. If neither field exists, getString throws and the catch
                                    // below stops processing this day.
                                    if (mObject.has("click_num"))
                                    {
                                        model.clickNum = mObject.getString("click_num");
                                    }
                                    else
                                    {
                                        model.clickNum = mObject.getString("times_p_h");
                                    }
                                    
                                    // A count below 3 gets the first label when durationTime is
                                    // anything but exactly 3600, and the second label when it is
                                    // 3600, which includes durations that were capped or
                                    // defaulted. A count of 3 or more gets the third label. For
                                    // example, count 2 over 1800 seconds takes the first branch,
                                    // and count 2 with no stored duration takes the second.
                                    if (mObject.has("times_p_h"))
                                    {
                                        int fcount = Misc.parseInt(mObject.getString("times_p_h"), 0);
                                        if (fcount < 3 && model.durationTime != 3600)
                                        {
                                            model.frequency = "<font color=\"#ff7bad\">" + fcount + "<u>无效</u></font>";
                                        }
                                        else if (fcount < 3)
                                        {
                                            model.frequency = "<font color=\"#54cdd3\">" + fcount + "<u>偏低</u></font>";
                                        }
                                        else
                                        {
                                            model.frequency = "<font color=\"#7cdb7a\">" + fcount + "<u>正常</u></font>";
                                        }
                                    }
                                    
                                    model.key = keyTime + "";
                                    model.dateline = dateline;
                                    map.put(keyTime, model);
                                }
                            }
                        }
                        
                        // If no session survived, the title just added for this day is still the
                        // last element and is removed, so days with no sessions show nothing.
                        int length = map.size();
                        if (0 == length)
                        {
                            mList.remove(mList.size() - 1);
                        }
                        else
                        {
                            // The flags shape each group's outline. A lone session gets top and
                            // bottom lines and no divider. In a longer group the first session
                            // gets the top line and a divider, middle sessions get only a divider,
                            // and the last gets only the bottom line.
                            Iterator<Map.Entry<Long, FetalModel>> mIterator = map.entrySet().iterator();
                            
                            int _length = 0;
                            while (mIterator.hasNext())
                            {
                                Map.Entry<Long, FetalModel> mEnrty = mIterator.next();
                                FetalModel temp = mEnrty.getValue();
                                if (1 == length)
                                {
                                    temp.showTopLine = true;
                                    temp.showDivider = false;
                                    temp.showBottomLine = true;
                                }
                                else if (0 == _length)
                                {
                                    temp.showTopLine = true;
                                    temp.showDivider = true;
                                    temp.showBottomLine = false;
                                }
                                else if (_length == (length - 1))
                                {
                                    temp.showTopLine = false;
                                    temp.showDivider = false;
                                    temp.showBottomLine = true;
                                }
                                else
                                {
                                    temp.showTopLine = false;
                                    temp.showDivider = true;
                                    temp.showBottomLine = false;
                                }
                                mList.add(temp);
                                _length++;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    
                }
            }
            // The footer is added only when at least one item exists.
            if (mList.size() > 0)
            {
                UserCenterItem userCenterItem = new UserCenterItem();
                userCenterItem.viewProvider = FetalDetailTitleViewProvider.class;
                mList.add(userCenterItem);
            }
        }
        // The list is empty, not null, when no rows match or every day was dropped.
        return mList;
    }
    
    /** 按日期获取胎动数据 */
    @SuppressWarnings("unchecked")
    public static String getFetalDataByDateline(String dateline)
    {
        // Returns, as text, the times_p_h count of the session with the largest numeric key for
        // the given day. It returns an empty string when the row or its data is missing, when no
        // session has a count, or when parsing fails.
        long event_ = EventLogic.TYPE.FETAL_MOVEMENT.getId();
        StringBuilder queryBuilder = new StringBuilder("dateline = ?  and event in (?)");
        Where condition_query = new Where(queryBuilder.toString(), new ArrayList());
        condition_query.second.add(dateline);
        condition_query.second.add(event_ + "");
        HashMap<String, String> value = null;
        synchronized (DB.muti_thread_lock)
        {
            DB db = null;
            try
            {
                db = new DB("events");
                value = db.findOne(condition_query);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (db != null)
                {
                    db.close();
                    db = null;
                }
            }
        }
        
        if (null != value)
        {
            String data = value.get("data");
            // An empty data column returns before any JSON parsing is attempted.
            if (!StringsUtils.isNotEmpty(data))
            {
                return "";
            }
            JSONObject json = null;
            try
            {
                json = new JSONObject(data);
                Iterator<String> iterator = json.keys();
                long maxT = 0l;
                // maxT starts at 0 and mtime at -1, which marks that nothing has been found. A key
                // equal to maxT replaces the current pick, so among equal keys the one iterated
                // last wins, and a key that parses to 0 can still be chosen.
                int mtime = -1;
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    String mValues = json.getString(key);
                    long keyTime = Misc.parseLong(key, 0L);
                    if (!TextUtils.isEmpty(mValues))
                    {
                        JSONObject mObject = new JSONObject(mValues);
                        if (null != mObject && mObject.length() > 0)
                        {
                            // Sessions without times_p_h, including those blanked by deleteData,
                            // never take part in the maximum.
                            if (mObject.has("times_p_h"))
                            {
                                int temp = Misc.parseInt(mObject.getString("times_p_h"), 0);
                                
                                if (maxT > keyTime)
                                {
                                    continue;
                                }
                                else
                                {
                                    maxT = keyTime;
                                    mtime = temp;
                                }
                                
                            }
                        }
                    }
                }
                
                // Because -1 is the "none found" mark, a chosen count of -1 or lower is also
                // reported as an empty string.
                if (mtime > -1)
                {
                    return mtime + "";
                }
            }
            catch (Exception e)
            {
                // Any JSON failure returns an empty string, never a partial result.
                return "";
            }
        }
        else
        {
            return "";
        }
        
        return "";
    }
}
