/*
 * Schedules the app's local reminder alarms with AlarmManager, each as a broadcast to
 * AlarmReceiver, and keeps the editable reminder lists as JSON strings in Settings. notifyAllAlarm
 * runs on a background thread and uses the ubaby_info_mode setting to pick which set* methods to
 * run. Each set* method checks its own switch and mode again, then either sets a one-shot alarm or
 * cancels the one held under its action and request code. The self-defined, water and care lists
 * are read from Settings, changed and written back, not held in memory. The singleton also keeps
 * the cached calendar range for the period and egg scans and the vaccine stages last fetched from
 * the server.
 */
package com.obnolio.ubaby.logic.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.home.DataPoolLogic;
import com.obnolio.ubaby.logic.myservices.MyServices;
import com.obnolio.ubaby.model.alarm.AlarmCareModel;
import com.obnolio.ubaby.model.alarm.AlarmModel;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.model.vaccine.VaccineListBean;
import com.obnolio.ubaby.receiver.AlarmReceiver;
import com.obnolio.ubaby.utils.extend.ExCalendar;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every alarm is built from the application context that Base.getInstance() returns, so no
 * Activity is needed. A PendingIntent is matched by its action, target class and request code,
 * which is why the set path and the cancel path of each reminder kind build the same pair.
 */
public class AlarmLogic {
    /**
     * Intent actions that tell AlarmReceiver which reminder fired. The action is also part of
     * PendingIntent matching, so changing a value after alarms have been set means later cancels
     * no longer match them.
     */
    public static final String Care_WARNING_ACTION = "care_warning_action";
    public static final String WATER_WARNING_ACTION = "water_warning_action";
    public static final String YESUAN_WARNING_ACTION = "yesuan_warning_action";
    public static final String WEIGHT_WARNING_ACTION = "weight_warning_action";
    public static final String SPORT_WARNING_ACTION = "sport_warning_action";
    public static final String NUTRITION_WARNING_ACTION = "nutrition_warning_action";
    public static final String TEMPERATURE_WARNING_ACTION = "temperature_warning_action";
    public static final String BABYRECIPE_WARNING_ACTION = "babyrecipe_warning_action";
    public static final String SELF_WARNING_ACTION = "self_warning_action";
    public static final String LIVE_WARNING_ACTION = "live_warning_action";
    public static final String PERIOD_WARNNG_ACTION = "period_warning_action";
    public static final String EGG_WARNING_ACTION = "egg_warning_action";
    public static final String VACCINE_WARNING_ACTION = "vaccine_warning_action";




    /**
     * Created lazily on the first getInstance call and kept for the process. The cached days range
     * and vaccineList live on this one object.
     */
    private static AlarmLogic instance = null;

    public static AlarmLogic getInstance() {
        if (instance == null) {
            instance = new AlarmLogic();
        }
        return instance;
    }

    /**
     * 设置通知到闹钟
     */
    public void notifyAllAlarm() {
        // Each call starts a new plain Thread that runs the whole batch, so the caller returns at
        // once. setPeriodWarning and setEggWarning then hand their scans on to the shared thread
        // pool as well.
        new Thread() {
            public void run() {
                // endsWith is true when the stored mode equals the literal or is a trailing part
                // of it. That makes this branch choice looser than the equals checks inside each
                // set* method, which decide again whether to set or cancel.
                if ("huaiyun".endsWith(Settings.get("ubaby_info_mode"))) {
                    AlarmLogic.this.setCareWarning();
                    AlarmLogic.this.setWeightWarning();
                    AlarmLogic.this.setSportWarning();
                    AlarmLogic.this.setNutritionWarning();
                    AlarmLogic.this.setWaterWarning();
                    
                } else if ("beiyun".endsWith(Settings.get("ubaby_info_mode"))) {
                    // In this mode the egg and period alarms are set, and any care alarms left
                    // from an earlier mode are removed together with their stored list.
                    AlarmLogic.this.setEggWarning();
                    AlarmLogic.this.setPeriodWarning();
                    AlarmLogic.this.setYesuanWarning();
                    AlarmLogic.this.setTemperatureWarning();
                    clearCareAlarm();
                } else if ("chanhou".endsWith(Settings.get("ubaby_info_mode"))) {
                	// Only weight, sport and water are set in this mode; the nutrition method is
                	// not called in this branch.
                	AlarmLogic.this.setWeightWarning();
                    AlarmLogic.this.setSportWarning();
                    AlarmLogic.this.setWaterWarning();
                    clearCareAlarm();
                    
                }
                // Runs after the mode branch in every case, including a mode that matches none of
                // the three, so self-defined reminders do not depend on ubaby_info_mode.
                AlarmLogic.this.setNextSelfWarning();
            }
        }.start();
    }
    
    /**
     * With a stored list, each entry's alarm is cancelled by its id before the JSON is deleted.
     * The order matters: closeAllCareAlarm reads that JSON, and once it is deleted
     * getCareWarningList would build fresh defaults instead. Resetting switch_care_warning to true
     * leaves the care switch on for the next time the list is built.
     */
    public void clearCareAlarm() {
        if (!Settings.isNull("care_warning_json")) {
            closeAllCareAlarm();
            Settings.del("care_warning_json");
            Settings.setBoolean("switch_care_warning", true);
        } else {
            //关闭没有保存的alarm
            for (int i = 0; i < 15; i++) {
                // With nothing stored there is no list of ids, so ids 0 to 14, the fifteen slots
                // the default list assigns, are all cancelled. Long.MAX_VALUE is the value
                // createAlarmPendingIntent reads as "cancel".
                long waringTime = Long.MAX_VALUE;
                createAlarmPendingIntent(waringTime, i);
            }
        }
    }

    /**
     * Calendar days around today, taken from CalendarLogic20.getRange. It is filled on the first
     * setPeriodWarning or setEggWarning call and then reused; nothing in this class clears it, so
     * every later scan uses the range loaded first.
     */
    CalendarLogic20.CalendarDays days;

    /**
     * Builds a label string with a space after each label, from a seven-slot flag array. Index 0
     * is the first label and index 6 the last, which matches the week[DAY_OF_WEEK - 1] indexing in
     * getNextWaringTime. A null array gives an empty string, and indices past 6 fall to default
     * and add nothing.
     */
    public String getWeekStr(boolean[] week) {
        String temp = "";
        if (null != week) {
            for (int i = 0; i < week.length; i++) {
                switch (i) {
                case 0:
                    if (week[i]) {
                        // A plain assignment gives the same result as appending here, because
                        // index 0 is visited first, while temp is still empty.
                        temp = "日 ";
                    }
                    break;
                case 1:
                    if (week[i]) {
                        temp += "一 ";
                    }
                    break;
                case 2:
                    if (week[i]) {
                        temp += "二 ";
                    }
                    break;
                case 3:
                    if (week[i]) {
                        temp += "三 ";
                    }
                    break;
                case 4:
                    if (week[i]) {
                        temp += "四 ";
                    }
                    break;
                case 5:
                    if (week[i]) {
                        temp += "五 ";
                    }
                    break;
                case 6:
                    if (week[i]) {
                        temp += "六 ";
                    }
                    break;
                default:
                    break;

                }
            }
        }
        return temp;
    }

    /**
     * Decodes self_warning_json into models in stored order, which mapTojson keeps sorted by time.
     * Each object needs title, time as minutes after midnight, isable, and the week flags under
     * the keys 0 to 6. A missing key raises JSONException; the entries decoded before it are
     * returned and the rest are dropped. An empty setting gives an empty list.
     */
    public List<AlarmModel> getAlarmList() {
        String temp = Settings.get("self_warning_json");
        List<AlarmModel> list = new ArrayList<>();
        if (!"".equals(temp)) {
            try {
                JSONArray alarmList = new JSONArray(temp);
                int length = alarmList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObj = alarmList.getJSONObject(i);
                    String title = jsonObj.getString("title");
                    int time = jsonObj.getInt("time");
                    boolean isAble = jsonObj.getBoolean("isable");
                    boolean[] week = new boolean[7];
                    for (int j = 0; j < 7; j++) {
                        week[j] = jsonObj.getBoolean("" + j);
                    }
                    AlarmModel model = new AlarmModel(title, time, isAble, week);
                    list.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;

    }

    /**
     * Decodes the same way as getAlarmList but keys the result by the time field, so time is the
     * identity of a self-defined reminder. Two stored entries with the same minute collapse into
     * the later one. addAlarm and removeAlarm both edit through this map.
     */
    public Map<Integer, AlarmModel> getAlarmMap() {
        String temp = Settings.get("self_warning_json");
        Map<Integer, AlarmModel> map = new Hashtable<>();
        if (!"".equals(temp)) {
            try {
                JSONArray alarmList = new JSONArray(temp);
                int length = alarmList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObj = alarmList.getJSONObject(i);
                    String title = jsonObj.getString("title");
                    int time = jsonObj.getInt("time");
                    boolean isAble = jsonObj.getBoolean("isable");
                    boolean[] week = new boolean[7];
                    for (int j = 0; j < 7; j++) {
                        week[j] = jsonObj.getBoolean("" + j);
                    }
                    AlarmModel model = new AlarmModel(title, time, isAble, week);
                    map.put(time, model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * A model whose time matches an existing entry replaces that entry, title and week flags
     * included. The whole array is re-encoded and saved. No alarm is rescheduled here; chageAlarm
     * does that by calling setNextSelfWarning afterwards.
     */
    public void addAlarm(AlarmModel model) {
        Map<Integer, AlarmModel> map = getAlarmMap();
        if (map.containsKey(model.getTime())) {
            map.remove(model.getTime());
        }
        map.put(model.getTime(), model);
        String temp = mapTojson(map);
        Settings.set("self_warning_json", temp);

    }

    /**
     * Only the argument's time is used to find the entry; its other fields may differ. The saved
     * JSON changes, but the pending self alarm stays until setNextSelfWarning runs.
     */
    public void removeAlarm(AlarmModel model) {
        Map<Integer, AlarmModel> map = getAlarmMap();
        if (map.containsKey(model.getTime())) {
            map.remove(model.getTime());
        }
        String temp = mapTojson(map);
        Settings.set("self_warning_json", temp);

    }

    /**
     * Copying into a TreeMap orders the entries by ascending time, which is why getAlarmList
     * returns reminders in clock order. A model whose fields fail to encode is skipped rather than
     * ending the array. Week flags are written for as many slots as the array has, but the readers
     * require all of 0 to 6, so week arrays must have seven entries.
     */
    public String mapTojson(Map<Integer, AlarmModel> map) {
        JSONArray jsonArray = new JSONArray();
        Map<Integer, AlarmModel> treeMap = new TreeMap<>(map);
        for (Map.Entry<Integer, AlarmModel> entry : treeMap.entrySet()) {
            AlarmModel model = entry.getValue();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("time", model.getTime());
                jsonObject.put("isable", model.isAble());
                jsonObject.put("title", model.getTitle());
                boolean[] week = model.getWeek();
                for (int i = 0; i < week.length; i++) {
                    jsonObject.put("" + i, week[i]);
                }
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();

    }

    /**
     * Flips the enabled flag on the caller's own object and saves it under its time. It then
     * recomputes the single self alarm, since the earliest enabled reminder may have changed.
     */
    public void chageAlarm(AlarmModel model) {
        model.setAble(!model.isAble());
        addAlarm(model);
        setNextSelfWarning();
    }

    /**
     * Returns the epoch milliseconds of the next firing of a weekly reminder, or Long.MAX_VALUE
     * when no weekday flag is set. Calendar DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday,
     * so week[dayofweek - 1] puts Sunday at index 0. The loop walks up to seven days from today
     * and counts the days it skips. isable is not read here; setNextSelfWarning filters on it.
     */
    public long getNextWaringTime(AlarmModel model) {
        Calendar calendar = Calendar.getInstance();
        //提醒的小时和分钟数
        int hour = model.getTime() / 60;
        // time is minutes after midnight, so 570 splits into hour 9 and min 30.
        int min = model.getTime() % 60;
        calendar.setTimeInMillis(System.currentTimeMillis());
        int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int todayMin = calendar.get(Calendar.MINUTE);
        int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
        //设置提醒时间
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        boolean[] week = model.getWeek();
        int count = 0;
        boolean flag = false;
        for (int i = 0; i < 7; i++) {
            // The modulo and the mapping of 0 to 7 wrap Saturday's 7 plus one back to 1 (Sunday),
            // so the walk can cross the end of the week.
            dayofweek = dayofweek % 7;
            if (dayofweek == 0) {
                dayofweek = 7;
            }
            if (week[dayofweek - 1]) {
                flag = true;
                // Only on today (i == 0) is the clock compared, and a slot at or before the
                // current hour and minute counts as passed and adds a day. Example: Wednesday
                // 10:00, reminder 09:30 on Wednesday and Friday. Wednesday has passed (count 1),
                // Thursday is off (count 2), Friday stops the loop, giving today 09:30 plus two
                // days. If only today is flagged and it has passed, count reaches 7, one week
                // later.
                if (i == 0 && hour <= todayHour) {
                    if (hour < todayHour) {
                        count++;
                    } else if (min <= todayMin) {
                        count++;
                    } else if (min > todayMin) {
                        break;
                    }
                } else {
                    break;
                }
            } else {
                count++;
            }
            dayofweek++;
        }
        // Each counted day adds 86,400,000 ms. count is at most 7, so the int product is at most
        // 604,800,000 and stays within int range.
        return flag ? calendar.getTimeInMillis() + count * 3600 * 24 * 1000 : Long.MAX_VALUE;
    }

    //得到下次记录喝水的时间
    public long getNextWaterWarningTime() {
        // Picks the next water alarm: the earliest enabled entry whose time today is still ahead,
        // or else the earliest enabled entry moved to the next day. Example with 08:00, 13:30 and
        // 20:00 enabled: at 14:00 it returns 20:00 today; at 21:00 it returns 08:00 tomorrow. One
        // Calendar is reused throughout and only its time-of-day fields change, so every candidate
        // is measured on today's date.
        ArrayList<AlarmModel> list = getWaterWarningList();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        //存储当次时间
        AlarmModel minModel = new AlarmModel();
        AlarmModel minValidModel = new AlarmModel();
        minValidModel.setTime(Integer.MAX_VALUE);
        minModel.setTime(Integer.MAX_VALUE);

        //初始状态如果所有闹钟都为false则为true
        boolean flag = true;
        int length = list.size();
        for (int i = 0; i < length; i++) {
            AlarmModel model = list.get(i);
            //如果当前模型的闹钟打开则设置闹钟
            if (model.isAble()) {
                flag = false;
                if (model.getTime() < minModel.getTime()) {
                    minModel = model;
                }
                //设置在哪个点进行提醒
                int hour = model.getTime() / 60;
                int min = model.getTime() % 60;
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                //获取在当前日期的毫秒
                //与当前时间进行判断，如果大于当前时间，则进行分钟判断，得到最小的分钟，设置为闹钟
                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                    if (model.getTime() < minValidModel.getTime()) {
                        minValidModel = model;
                    }
                }
            }

        }
        AlarmModel tempModel = null;

        // Falls back to the day's earliest enabled entry when no enabled entry is still ahead
        // today.
        if (minValidModel.getTime() == Integer.MAX_VALUE) {
            tempModel = minModel;
        } else {
            tempModel = minValidModel;
        }
        int hour = tempModel.getTime() / 60;
        int min = tempModel.getTime() % 60;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        // A chosen time that is not after now can only come from the fallback, so adding 24 hours
        // gives tomorrow at that minute. flag stays true only when no entry was enabled, and in
        // that case Long.MAX_VALUE is chosen instead.
        if (time <= System.currentTimeMillis()) {
            if (flag) {
                time = Long.MAX_VALUE;
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                time = calendar.getTimeInMillis() + 24 * 3600 * 1000;
            }

        }

        return time;
    }

    /**
     * Sets one enabled flag on every water entry and saves the list. switch_water_warning and the
     * scheduled alarm are left as they are, so callers reschedule with setWaterWarning.
     */
    public void switchWaterWarning(boolean isAble) {
        ArrayList<AlarmModel> list = getWaterWarningList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).setAble(isAble);
        }
        saveWaterWarning(list);

    }

    /**
     * Formats the entry times for display, two spaces apart, with a line break after the fourth
     * entry (index 3), so the eight defaults show as two rows of four.
     */
    public String getWaterWarningTime() {
        ArrayList<AlarmModel> list = getWaterWarningList();
        int length = list.size();
        String temp = "";
        for (int i = 0; i < length; i++) {
            AlarmModel model = list.get(i);
            if (3 == i) {
                temp += transferIntToString(model.getTime()) + "  \n";
            } else {
                temp += transferIntToString(model.getTime()) + "  ";
            }

        }
        return temp;
    }

    /**
     * Converts minutes after midnight to HH:mm with zero padding: 690 gives 11:30 and 65 gives
     * 01:05. Nothing wraps at 24 hours, so 1500 gives 25:00.
     */
    public String transferIntToString(int time) {
        int hour = time / 60;
        int min = time % 60;
        String strHour = "";
        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = "" + hour;
        }
        String strTime = strHour + ":" + (min < 10 ? ("0" + min) : ("" + min));
        return strTime;
    }

    public ArrayList<AlarmModel> getWaterWarningList() {
        ArrayList<AlarmModel> list = new ArrayList<>();
        // On the first read with nothing stored, eight defaults are built and saved at once, so
        // later reads take the JSON path. R.array.water_array must hold at least eight titles, one
        // per default index; the titles come from that resource while the times are fixed minute
        // counts.
        if (Settings.isNull("water_warning_json")) {

            String[] array = Misc.getResources().getStringArray(R.array.water_array);
            for (int i = 0; i < 8; i++) {
                AlarmModel model = new AlarmModel();
                model.setAble(true);
                model.setTitle(array[i]);
                switch (i) {
                case 0:
                    //08:00
                    model.setTime(480);
                    break;
                case 1:
                    //09:00
                    model.setTime(540);
                    break;
                case 2:
                    //11:30
                    model.setTime(690);
                    break;
                case 3:
                    //13:30
                    model.setTime(810);
                    break;
                case 4:
                    //15:30
                    model.setTime(930);
                    break;
                case 5:
                    //17:30
                    model.setTime(1050);
                    break;
                case 6:
                    //19:00
                    model.setTime(1140);
                    break;
                case 7:
                    //20:00
                    model.setTime(1200);
                    break;
                }
                list.add(model);
            }
            saveWaterWarning(list);

        } else {
            // Stored entries come back in their saved order; if a JSONException occurs, the
            // entries read before it are kept.
            try {
                JSONArray jsonArray = new JSONArray(Settings.get("water_warning_json"));
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AlarmModel model = new AlarmModel();
                    model.setAble(jsonObject.getBoolean("isable"));
                    model.setTitle(jsonObject.getString("title"));
                    model.setTime(jsonObject.getInt("time"));
                    list.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Rejects the edit when an equal entry, by AlarmModel's own equals, already sits at a
     * different position, and shows a message through Misc.alertCenter. Otherwise only the enabled
     * flag and time are copied into the entry at position, so its title stays. position must be a
     * valid index of the stored list. Nothing is rescheduled here.
     */
    public void changeWaterModel(int position, AlarmModel model) {
        ArrayList<AlarmModel> list = getWaterWarningList();
        if (list.contains(model) && !list.get(position).equals(model)) {
            Misc.alertCenter("亲，这个时间的喝水提醒已经设置了哦！");
        } else {
            list.get(position).setAble(model.isAble());
            list.get(position).setTime(model.getTime());
            saveWaterWarning(list);
        }

    }

    /**
     * Writes title, time and isable for each entry in list order, the three keys
     * getWaterWarningList reads back. An entry that fails to encode is left out.
     */
    public void saveWaterWarning(ArrayList<AlarmModel> list) {
        int length = list.size();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            AlarmModel model = list.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("title", model.getTitle());
                jsonObject.put("time", model.getTime());
                jsonObject.put("isable", model.isAble());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String temp = jsonArray.toString();
        if (temp != null && !"".equals(temp)) {
            Settings.set("water_warning_json", temp);
        }
    }

    /**
     * 设置下次时时间自定义提醒的通知
     */
    public void setNextSelfWarning() {
        // All self-defined reminders share one alarm slot, request code 0x25000, so only the
        // earliest next firing among the enabled entries is scheduled. When no entry is enabled,
        // or none has a weekday flag, that same slot is cancelled.
        List<AlarmModel> list = getAlarmList();
        AlarmModel minModel = null;
        long minTime = Long.MAX_VALUE;
        for (AlarmModel model : list) {
            if (model.isAble()) {
                long temp = getNextWaringTime(model);
                if (temp < minTime) {
                    minTime = temp;
                    minModel = model;
                }
            }
        }
        if (minTime != Long.MAX_VALUE && null != minModel) {
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.putExtra("title", minModel.getTitle());
            intent.setAction(SELF_WARNING_ACTION);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so the title
            // delivered matches the reminder just chosen. set replaces any alarm already held for
            // this PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x25000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, minTime, pendingIntent);
        } else {
            // The cancel intent carries no title. Intent matching ignores extras, so it still
            // finds the alarm set above.
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(SELF_WARNING_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x25000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
        Log.e("aaa", "time:" + minTime);
    }

    /**
     *月经提醒
     */
    public void setPeriodWarning() {
        // The days range is loaded on the calling thread before the work is queued, so the queued
        // task reads a cache that is already filled.
        if (this.days == null) {
            this.days = CalendarLogic20.getRange(CalendarLogic20.getTodayDateline());
        }
        MyServices.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Cancels the period alarm and stops when switch_period_warning is off (it
                // defaults to on) or when the mode is not exactly beiyun.
                if (!Settings.getBoolean("switch_period_warning", true) || !"beiyun".equals(Settings.get("ubaby_info_mode"))) {
                    Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
                    intent.setAction(PERIOD_WARNNG_ACTION);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x21000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
                    am.cancel(pendingIntent);
                    return;
                }
                //得到闹钟时间
                int times = Settings.getInt("period_warning_time", 450);
                // period_warning_time holds minutes after midnight (default 450, which is 07:30).
                // Multiplying by 60 turns it into seconds, because the datelines below are added
                // to it and the sum is multiplied by 1000, so they are handled as seconds.
                int notify_time = times * 60;

                long info_cycle = UserInfoConfig.getInfoCycle();
                long next_period = 0;
                long today_dateline = CalendarLogic20.getTodayDateline();
                long nowTime = System.currentTimeMillis();
                Iterator<CalendarLogic20.CalendarDay> days_iterator = null;
                // Looks for the first day, in the map's iteration order, where a period run
                // begins: the day is flagged isPeriod and the day before it, fetched by dateline,
                // is not. A future start is taken at once. A start on today counts only when the
                // day is not marked iconPeriodStart and today's notify time is still ahead.
                days_iterator = days.values().iterator();
                while (days_iterator.hasNext()) {
                    CalendarLogic20.CalendarDay day = days_iterator.next();
                    if (day.dateline > today_dateline) {
                        CalendarLogic20.CalendarDay preDay = days.get(CalendarLogic20.date_add(day.dateline, -1));
                        if (day.isPeriod && !preDay.isPeriod) {
                            next_period = day.dateline;
                            break;
                        }
                        continue;
                    } else if (day.dateline == today_dateline) {
                        CalendarLogic20.CalendarDay preDay = days.get(CalendarLogic20.date_add(day.dateline, -1));
                        if (day.isPeriod && !preDay.isPeriod && !day.iconPeriodStart) {
                            if ((notify_time + CalendarLogic20.getOldDateline(day.dateline)) * 1000L > System.currentTimeMillis()) {
                                next_period = day.dateline;
                                break;
                            }
                        }
                    }

                }

                // Nothing is scheduled, and nothing cancelled, when the cycle length is not
                // positive or no start was found, so an alarm set earlier stays.
                if (info_cycle > 0 && next_period > 0) {
                    // daySpace starts as the number of days from today to the start, and dataline
                    // as today at the notify time. If that time has already passed, the alarm
                    // moves to tomorrow and the start becomes one day nearer.
                    int daySpace = (int) CalendarLogic20.date_diff(today_dateline, next_period);
                    long dataline = (notify_time + ExCalendar.getTodayDateline()) * 1000L;
                    if (dataline < nowTime) {
                        daySpace--;
                        dataline += 24 * 3600 * 1000L;
                    }
                    // When daySpace ends up negative, the method calls itself, which queues a
                    // fresh scan over the same cached range.
                    if (daySpace < 0) {
                        setPeriodWarning();
                        return;
                    }

                    //最多提前两天
                    if (daySpace > 2) {
                        // Alarms fire at most two days before the start. Example: a start five
                        // days out with a 07:30 notify time. Checked at 06:00, the alarm moves
                        // three days forward and passes daySpace 2. Checked at 08:00, it first
                        // moves to tomorrow (daySpace 4) and then two more days, landing on the
                        // same moment.
                        dataline += (daySpace - 2) * 86400 * 1000L;
                        daySpace = 2;
                    }
                    Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
                    intent.setAction(PERIOD_WARNNG_ACTION);
                    Bundle bundle = new Bundle();
                    // After the cap, daySpace runs from 0 to 2 and tells the receiver how many
                    // days remain before the start.
                    bundle.putInt("daySpace", daySpace);
                    intent.putExtras(bundle);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x21000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
                    am.set(AlarmManager.RTC_WAKEUP, dataline, pendingIntent);
                }
            }
        });
    }

    /**
     *排卵提醒
     */
    public void setEggWarning() {
        // Works like setPeriodWarning but for egg days. switch_egg_warning (default on) and beiyun
        // mode gate it, egg_warning_time gives the notify minute, request code 0x22000 keeps its
        // alarm separate, and the same two-day cap applies.
        if (this.days == null) {
            this.days = CalendarLogic20.getRange(CalendarLogic20.getTodayDateline());
        }
        MyServices.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (!Settings.getBoolean("switch_egg_warning", true) || !"beiyun".equals(Settings.get("ubaby_info_mode"))) {
                    Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
                    intent.setAction(EGG_WARNING_ACTION);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x22000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
                    am.cancel(pendingIntent);
                    return;
                }
                //得到闹钟时间
                int times = Settings.getInt("egg_warning_time", 450);
                int notify_time = times * 60;

                long info_cycle = UserInfoConfig.getInfoCycle();
                long next_egg = 0;
                long today_dateline = CalendarLogic20.getTodayDateline();
                long nowTime = System.currentTimeMillis();
                Iterator<CalendarLogic20.CalendarDay> days_iterator = null;
                days_iterator = days.values().iterator();
                while (days_iterator.hasNext()) {
                    CalendarLogic20.CalendarDay day = days_iterator.next();
                    if (day.dateline > today_dateline) {
                        CalendarLogic20.CalendarDay preDay = days.get(CalendarLogic20.date_add(day.dateline, -1));
                        if (day.isEgg && !preDay.isEgg) {
                            next_egg = day.dateline;
                            break;
                        }

                        continue;
                    } else if (day.dateline == today_dateline) {
                        CalendarLogic20.CalendarDay preDay = days.get(CalendarLogic20.date_add(day.dateline, -1));
                        // An egg run starts where isEgg turns on after a day without it. Unlike
                        // the period scan, a start on today is not filtered by iconPeriodStart.
                        if (day.isEgg && !preDay.isEgg) {
                            if ((notify_time + CalendarLogic20.getOldDateline(day.dateline)) * 1000L > System.currentTimeMillis()) {
                                next_egg = day.dateline;
                                break;
                            }
                        }
                    }

                }

                if (info_cycle > 0 && next_egg > 0) {
                    int daySpace = (int) CalendarLogic20.date_diff(today_dateline, next_egg);
                    long dataline = (notify_time + ExCalendar.getTodayDateline()) * 1000L;
                    if (dataline < nowTime) {
                        daySpace--;
                        dataline += 24 * 3600 * 1000L;
                    }
                    if (daySpace < 0) {
                        setEggWarning();
                        return;
                    }

                    //最多提前两天
                    if (daySpace > 2) {
                        dataline += (daySpace - 2) * 86400 * 1000L;
                        daySpace = 2;
                    }
                    Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
                    intent.setAction(EGG_WARNING_ACTION);
                    Bundle bundle = new Bundle();
                    bundle.putInt("daySpace", daySpace);
                    intent.putExtras(bundle);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x22000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
                    am.set(AlarmManager.RTC_WAKEUP, dataline, pendingIntent);
                }
            }
        });
    }

    /**
     * Daily one-shot reminder. It is set only when switch_yesuan_warning is on (default off) and
     * the mode is exactly beiyun. The alarm is today at the stored minute if that is still ahead
     * of the current hour and minute, otherwise tomorrow; the default 480 is 08:00, and at exactly
     * 08:00 the next day is chosen. set fires only once, so the next day's alarm needs this method
     * to run again.
     */
    public void setYesuanWarning() {
        if (!Settings.getBoolean("switch_yesuan_warning", false) || !"beiyun".equals(Settings.get("ubaby_info_mode"))) {
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(YESUAN_WARNING_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x23000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.cancel(pendingIntent);
            return;
        }
        int warningTime = Settings.getInt("yesuan_warning_time", 480);
        Calendar calendar = Calendar.getInstance();
        int hour = warningTime / 60;
        int min = warningTime % 60;
        calendar.setTimeInMillis(System.currentTimeMillis());
        int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int todayMin = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        if (hour < todayHour) {
            time += 24 * 3600 * 1000;
        } else if (hour == todayHour && min <= todayMin) {
            time += 24 * 3600 * 1000;
        }
        Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
        intent.setAction(YESUAN_WARNING_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x23000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Same daily computation as setYesuanWarning. It is gated by switch_period_warning, read here
     * with default off, and by beiyun mode. temperature_warning_time defaults to 420 (07:00), and
     * the request code is 0x24000.
     */
    public void setTemperatureWarning() {
        if (!Settings.getBoolean("switch_period_warning", false) || !"beiyun".equals(Settings.get("ubaby_info_mode"))) {
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(TEMPERATURE_WARNING_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x24000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.cancel(pendingIntent);
            return;
        }

        int warningTime = Settings.getInt("temperature_warning_time", 420);
        Calendar calendar = Calendar.getInstance();
        int hour = warningTime / 60;
        int min = warningTime % 60;
        calendar.setTimeInMillis(System.currentTimeMillis());
        int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int todayMin = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        if (hour < todayHour) {
            time += 24 * 3600 * 1000;
        } else if (hour == todayHour && min <= todayMin) {
            time += 24 * 3600 * 1000;
        }
        Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
        intent.setAction(TEMPERATURE_WARNING_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x24000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
    
    /**
     * Same daily pattern, allowed when switch_sport_warning is on (default off) and the mode is
     * exactly huaiyun or chanhou. The default 900 is 15:00, and the request code is 0x28000.
     */
    public void setSportWarning() {
        if (!Settings.getBoolean("switch_sport_warning", false) || (!"huaiyun".equals(Settings.get("ubaby_info_mode")) && !"chanhou".equals(Settings.get("ubaby_info_mode")))) {
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(SPORT_WARNING_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x28000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.cancel(pendingIntent);
            return;
        }
        int warningTime = Settings.getInt("sport_warning_time", 900);
        Calendar calendar = Calendar.getInstance();
        int hour = warningTime / 60;
        int min = warningTime % 60;
        calendar.setTimeInMillis(System.currentTimeMillis());
        int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int todayMin = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        if (hour < todayHour) {
            time += 24 * 3600 * 1000;
        } else if (hour == todayHour && min <= todayMin) {
            time += 24 * 3600 * 1000;
        }
        Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
        intent.setAction(SPORT_WARNING_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x28000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Same daily pattern for chanhou mode only, gated by switch_babyrecipe_warning (default off).
     * The default 600 is 10:00, and the request code is 0x33000. notifyAllAlarm does not call it.
     */
    public void setBabyRecipeWarning() {
        Log.e("tag_alarm", "......................" + Settings.getBoolean("switch_babyrecipe_warning", false));
        if (!Settings.getBoolean("switch_babyrecipe_warning", false) || !"chanhou".equals(Settings.get("ubaby_info_mode"))) {
            Log.e("tag_alarm", "xxxxxxxxxxxxxxxxxxxxxxxx");
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(BABYRECIPE_WARNING_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x33000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.cancel(pendingIntent);
            return;
        }
        int warningTime = Settings.getInt("babyrecipe_warning_time", 600);
        Calendar calendar = Calendar.getInstance();
        int hour = warningTime / 60;
        int min = warningTime % 60;
        calendar.setTimeInMillis(System.currentTimeMillis());
        int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int todayMin = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        if (hour < todayHour) {
            time += 24 * 3600 * 1000;
        } else if (hour == todayHour && min <= todayMin) {
            time += 24 * 3600 * 1000;
        }
        Log.e("tag_alarm", "hour  = " + hour + "  min = " + min);
        Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
        intent.setAction(BABYRECIPE_WARNING_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x33000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
    
    /**
     * Same daily pattern for huaiyun or chanhou, gated by switch_period_warning, read here with
     * default on. weight_warning_time defaults to 480 (08:00), and the request code is 0x27000.
     */
    public void setWeightWarning() {
        String mode = Settings.get("ubaby_info_mode");
        if (!Settings.getBoolean("switch_period_warning", true) || !("huaiyun".equals(mode) || "chanhou".equals(mode))) {
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(WEIGHT_WARNING_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x27000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.cancel(pendingIntent);
            return;
        }
        int warningTime = Settings.getInt("weight_warning_time", 480);
        Calendar calendar = Calendar.getInstance();
        int hour = warningTime / 60;
        int min = warningTime % 60;
        calendar.setTimeInMillis(System.currentTimeMillis());
        int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int todayMin = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        if (hour < todayHour) {
            time += 24 * 3600 * 1000;
        } else if (hour == todayHour && min <= todayMin) {
            time += 24 * 3600 * 1000;
        }
        Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
        intent.setAction(WEIGHT_WARNING_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x27000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
    
    
    /**
     * Same daily pattern for huaiyun only, gated by the switch_mutrition_warning key (default
     * off). nutrition_warning_time defaults to 900 (15:00), and the request code is 0x29000.
     */
    public void setNutritionWarning() {
        if (!Settings.getBoolean("switch_mutrition_warning", false) || !"huaiyun".equals(Settings.get("ubaby_info_mode"))) {
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(NUTRITION_WARNING_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x29000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.cancel(pendingIntent);
            return;
        }
        int warningTime = Settings.getInt("nutrition_warning_time", 900);
        Calendar calendar = Calendar.getInstance();
        int hour = warningTime / 60;
        int min = warningTime % 60;
        calendar.setTimeInMillis(System.currentTimeMillis());
        int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int todayMin = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        if (hour < todayHour) {
            time += 24 * 3600 * 1000;
        } else if (hour == todayHour && min <= todayMin) {
            time += 24 * 3600 * 1000;
        }
        Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
        intent.setAction(NUTRITION_WARNING_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x29000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Water reminders use one slot, request code 0x26000, which holds only the next time from
     * getNextWaterWarningTime. The slot is cancelled when that time is Long.MAX_VALUE, when
     * switch_water_warning (default on) is off, or when the mode is neither huaiyun nor chanhou.
     */
    public void setWaterWarning() {
        if (Settings.getBoolean("switch_water_warning", true) && ("huaiyun".equals(Settings.get("ubaby_info_mode")) ||"chanhou".equals(Settings.get("ubaby_info_mode")))) {
           long warningTime =  getNextWaterWarningTime();
           if(warningTime != Long.MAX_VALUE){
               Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
               intent.setAction(WATER_WARNING_ACTION);
               PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x26000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
               AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
               am.set(AlarmManager.RTC_WAKEUP, warningTime, pendingIntent);
           }else{
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(WATER_WARNING_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x26000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.cancel(pendingIntent);  
           }
            
            return;
        }
        Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
        intent.setAction(WATER_WARNING_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x26000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }
    /**
     * Live reminders use a single slot, request code 0x32000, so setting one replaces any other
     * pending live reminder. beginTimeMills is used as seconds: 600 (ten minutes) is subtracted
     * and the result is multiplied by 1000, giving an alarm ten minutes before the start. The
     * broadcast id goes in the broadId extra.
     */
    public void setLiveWarning(boolean isAlarm, BroadcastInfo broadcastInfo) {
        if (isAlarm) {
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(LIVE_WARNING_ACTION);
            intent.putExtra("broadId",broadcastInfo.id);
            
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x32000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            long timer = broadcastInfo.beginTimeMills - 10 * 60L;
            am.set(AlarmManager.RTC_WAKEUP, timer*1000, pendingIntent);
        } else {
            // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this action and code before
            // making a new one, and am.cancel then removes the alarm matched on the same action
            // and code.
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(LIVE_WARNING_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x32000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }

    }


    /**
     * On the first read with nothing stored, defaults are built only when DataPoolLogic supplies a
     * pregnancy start. If it returns null, an empty list comes back and nothing is saved, so a
     * later call tries again. Each default gets an id equal to its index, 480 (08:00), one advance
     * day, and a date that many weeks after the start: index 13 gives 7 * 40 + 3 = 283 days.
     * Indices past 14 get no keyword, week or date.
     */
    public ArrayList<AlarmCareModel> getCareWarningList() {
        ArrayList<AlarmCareModel> list = new ArrayList<>();
        if (Settings.isNull("care_warning_json")) {

            String[] array = Misc.getResources().getStringArray(R.array.care_array);
            Pair<Long, Long> nowPregnantData = DataPoolLogic.getNowPregnantData(true);
            if (nowPregnantData != null) {
                long pregnantDate = nowPregnantData.first;
                for (int i = 0; i < array.length; i++) {
                    AlarmCareModel model = new AlarmCareModel();
                    model.setAble(true);
                    model.setTitle(array[i]);
                    //默认时间设置为8:00
                    model.setTime(8 * 60);
                    model.setAdvanceday(1);
                    model.setId(i);
                    switch (i) {
                    case 0:
                        model.setKeyword("12w0d");
                        model.setWeek("孕12周");
                        // Dates come from CalendarLogic20.date_add, in the same form that
                        // setOnceCareAlarm splits into year, month and day.
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 12));
                        break;
                    case 1:
                        model.setKeyword("16w0d");
                        model.setWeek("孕16周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 16));
                        break;
                    case 2:
                        model.setKeyword("20w0d");
                        model.setWeek("孕20周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 20));
                        break;
                    case 3:
                        model.setKeyword("24w0d");
                        model.setWeek("孕24周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 24));
                        break;
                    case 4:
                        model.setKeyword("28w0d");
                        model.setWeek("孕28周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 28));
                        break;
                    case 5:
                        model.setKeyword("30w0d");
                        model.setWeek("孕30周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 30));
                        break;
                    case 6:
                        model.setKeyword("32w0d");
                        model.setWeek("孕32周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 32));
                        break;
                    case 7:
                        model.setKeyword("34w0d");
                        model.setWeek("孕34周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 34));
                        break;
                    case 8:
                        model.setKeyword("36w0d");
                        model.setWeek("孕36周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 36));
                        break;
                    case 9:
                        model.setKeyword("37w0d");
                        model.setWeek("孕37周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 37));
                        break;
                    case 10:
                        model.setKeyword("38w0d");
                        model.setWeek("孕38周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 38));
                        break;
                    case 11:
                        model.setKeyword("39w0d");
                        model.setWeek("孕39周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 39));
                        break;
                    case 12:
                        model.setKeyword("40w0d");
                        model.setWeek("孕40周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 40));
                        break;
                    case 13:
                        model.setKeyword("40w3d");
                        model.setWeek("孕40周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 40 + 3));
                        break;
                    case 14:
                        model.setKeyword("41w0d");
                        model.setWeek("孕41周");
                        model.setDate(CalendarLogic20.date_add(pregnantDate, 7 * 41));
                        break;
                    }
                    list.add(model);
                }
                saveCareWaring(list);
            }

        } else {

            // Stored entries keep their saved ids. createAlarmPendingIntent uses an id as an index
            // into this list, so ids must stay equal to list positions.
            try {
                JSONArray jsonArray = new JSONArray(Settings.get("care_warning_json"));
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AlarmCareModel model = new AlarmCareModel();
                    model.setId(jsonObject.getInt("id"));
                    model.setAble(jsonObject.getBoolean("isable"));
                    model.setTitle(jsonObject.getString("title"));
                    model.setKeyword(jsonObject.getString("keyword"));
                    model.setDate(jsonObject.getLong("date"));
                    model.setWeek(jsonObject.getString("week"));
                    model.setTime(jsonObject.getInt("time"));
                    model.setAdvanceday(jsonObject.getInt("advanceday"));

                    list.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Sets every care entry's enabled flag and saves the list. No alarm changes until
     * setCareWarning or setOnceCareAlarm runs.
     */
    public void switchCareWarning(boolean isAble) {
        ArrayList<AlarmCareModel> list = getCareWarningList();

        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).setAble(isAble);
        }
        saveCareWaring(list);
    }

    /**
     * Writes, in list order, all eight fields that getCareWarningList reads back. An entry that
     * fails to encode is left out.
     */
    public void saveCareWaring(ArrayList<AlarmCareModel> list) {
        int length = list.size();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            AlarmCareModel model = list.get(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.keys();
            try {
                jsonObject.put("id", model.getId());
                jsonObject.put("title", model.getTitle());
                jsonObject.put("keyword", model.getKeyword());
                jsonObject.put("date", model.getDate());
                jsonObject.put("week", model.getWeek());
                jsonObject.put("time", model.getTime());
                jsonObject.put("isable", model.isAble());
                jsonObject.put("advanceday", model.getAdvanceday());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String temp = jsonArray.toString();
        if (temp != null && !"".equals(temp)) {
            Settings.set("care_warning_json", temp);
        }
    }

    /**
     * Here the message is shown when the edited model equals the one already at position, meaning
     * nothing changed. Otherwise the entry is replaced whole and saved before setOnceCareAlarm
     * runs. The order matters because createAlarmPendingIntent re-reads the saved list to attach
     * the model extra, so scheduling first would attach the old entry.
     */
    public void changeCareModel(int position, AlarmCareModel model) {
        ArrayList<AlarmCareModel> list = getCareWarningList();
        if (list.contains(model) && list.get(position).equals(model)) {
            Misc.alertCenter("亲，这个产检信息没有变哦");
        } else {
            list.set(position, model);
            saveCareWaring(list);
            setOnceCareAlarm(model);
        }
    }


    /**
     * 孕期产检提醒
     */
    public void setCareWarning() {
        // Cancels every care alarm when switch_care_warning (default on) is off or the mode is not
        // exactly huaiyun. Otherwise it schedules each entry, and disabled entries have their slot
        // cancelled.
        if (!Settings.getBoolean("switch_care_warning", true) || !"huaiyun".equals(Settings.get("ubaby_info_mode"))) {
            closeAllCareAlarm();
            return;
        }
        ArrayList<AlarmCareModel> list = getCareWarningList();
        for (int i = 0; i < list.size(); i++) {
            AlarmCareModel model = list.get(i);
            setOnceCareAlarm(model);
        }

    }

    public void closeAllCareAlarm() {
        // Cancels by each stored entry's id; alarms under ids no longer in the list are not
        // touched.
        ArrayList<AlarmCareModel> list = getCareWarningList();
        for (int i = 0; i < list.size(); i++) {
            long waringTime = Long.MAX_VALUE;
            AlarmCareModel model = list.get(i);
            createAlarmPendingIntent(waringTime, model.getId());
        }
    }

    public void setOnceCareAlarm(AlarmCareModel model) {
        long waringTime = Long.MAX_VALUE;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (model.isAble()) {
            // The date is laid out as year * 10000 + month * 100 + day and split back by division.
            // The month is reduced by one because Calendar months start at 0. time is minutes
            // after midnight.
            int year = (int) (model.getDate() / 10000);
            int month = (int) (model.getDate() % 10000 / 100);
            int day = (int) (model.getDate() % 100);
            int hour = model.getTime() / 60;
            int min = model.getTime() % 60;
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long tempTime = calendar.getTimeInMillis();

            // For advanceday n, the candidates are the appointment time and the same time 1 to n
            // days before it, and only future ones are set. Every candidate uses request code
            // 0x30000 + id, so each set replaces the one before, and the alarm left is the last
            // future candidate, the earliest of them. Example: with advanceday 1 and the
            // appointment three days out, the day itself is set and then replaced by the day
            // before.
            int advanceDay = model.getAdvanceday();
            if (advanceDay > 0) {
                for (int j = 0; j <= advanceDay; j++) {
                    waringTime = tempTime - j * 24 * 3600 * 1000;
                    if (waringTime > System.currentTimeMillis()) {
                        createAlarmPendingIntent(waringTime, model.getId());
                    }
                }
            } else if (tempTime > System.currentTimeMillis()) {
                waringTime = tempTime;
                createAlarmPendingIntent(waringTime, model.getId());
            }
        } else {
            // A disabled entry passes Long.MAX_VALUE, which cancels its slot.
            createAlarmPendingIntent(waringTime, model.getId());
        }
    }

    public void createAlarmPendingIntent(long waringTime, int id) {
        // Long.MAX_VALUE is the cancel signal; any other value schedules. The extras carry the id
        // as position, plus the stored model at index id, re-read from Settings and cast to
        // Serializable for the intent. id must therefore be a valid index of the stored list.
        if (waringTime != Long.MAX_VALUE) {
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(Care_WARNING_ACTION);
            intent.putExtra("position", id);
            intent.putExtra("model", (Serializable) getCareWarningList().get(id));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x30000 + id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, waringTime, pendingIntent);
        } else {
            Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
            intent.setAction(Care_WARNING_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x30000 + id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
    }

    /**
     * 获取孕期产检提醒数据
     * 
     * @param dateline 日期
     */
    public List<Tip> getCareWaringTips(long dateline) {
        // Returns a tip for each care entry whose appointment date, or one of the up to advanceday
        // days before it, equals dateline. Only huaiyun mode yields tips, and a tip's content is
        // the entry's week label.
        List<Tip> tips = new ArrayList<>();
        if ("huaiyun".equals(Settings.get("ubaby_info_mode"))) {
            ArrayList<AlarmCareModel> list = getCareWarningList();
            for (int i = 0; i < list.size(); i++) {
                AlarmCareModel model = list.get(i);
                long date = model.getDate();
                int advanceDay = model.getAdvanceday();
                if (advanceDay > 0) {
                    for (int j = 0; j <= advanceDay; j++) {
                        long warndate = CalendarLogic20.date_add(date, -j);
                        if (warndate == dateline) {
                            //满足条件
                            Tip tip = new Tip();
                            tip.id = model.getId();
                            tip.title = model.getTitle();
                            tip.content = model.getWeek();
                            tips.add(tip);
                        }
                    }
                } else {
                    long warndate = date;
                    if (warndate == dateline) {
                        Tip tip = new Tip();
                        tip.id = model.getId();
                        tip.title = model.getTitle();
                        tip.content = model.getWeek();
                        tips.add(tip);
                    }
                }

            }
        }
        return tips;
    }
    
    /**
     * 疫苗提醒
     */
    private List<VaccineListBean> vaccineList = new ArrayList();
    /**
     * Resolves the vaccine alarm settings, fetches the stages from the server, and schedules from
     * them in the callback. A null model is filled from the vaccine_warning_time JSON (time,
     * advanceday, isable), or, when that is empty, from defaults of two advance days, 480 (08:00)
     * and enabled. The results go into the vaccineList field, which setVaccineAlermModel reads.
     */
    public void vaccineWarmingTimeSet(final String babyBirthStr, AlarmCareModel modelFroAll){
        if(modelFroAll == null){
            modelFroAll = new AlarmCareModel();
            String str = Settings.get("vaccine_warning_time");
            if(!TextUtils.isEmpty(str)){
                try {
                    JSONObject json = new JSONObject(str);
                    modelFroAll.setTime(json.getInt("time"));
                    modelFroAll.setAdvanceday(json.getInt("advanceday"));
                    modelFroAll.setAble(json.getBoolean("isable"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                modelFroAll.setAdvanceday(2);
                modelFroAll.setTime(480);
                modelFroAll.setAble(true);
            }
        }
         // babyStage and querySource are both sent as 0. An empty or null birthday is sent as an
         // empty string.
         List<BasicNameValuePair> pairs = creatParams(babyBirthStr,"0","0");
         // Copied into final locals because the anonymous callback can capture only effectively
         // final variables, and modelFroAll may have been reassigned above.
         final boolean finalIsAlermOpen = modelFroAll.isAble();
        final AlarmCareModel finalmodelFroAll = modelFroAll;
        PeriodAPI.getInstance().apiAsync("user@babyVaccine", "queryBabyVaccines", pairs, new BasicNetWork.JsonCallBack() {
            
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (json != null) {
                    // parseDetailJson returns null for an empty stage list, which becomes an empty
                    // list here; otherwise the first parsed stage is removed before scheduling. A
                    // null json keeps the previous vaccineList and schedules from it.
                    vaccineList  =  parseDetailJson(json);
                    if (vaccineList == null) {
                        vaccineList = new ArrayList<>();
                    } else {
                        vaccineList.remove(0);
                    }
                }
                //系统获取数据后，设置各个闹钟
                setVaccineAlermModel(finalIsAlermOpen,finalmodelFroAll);
            }
            
            // Errors are ignored, so alarms already set stay as they were.
            @Override
            public void onError(JSONObject json, ApiModel err) {
            }

        });
     }

    
        /**
         * Turns each stage into a care model: id is its index, date is the parsed vacInjectTime,
         * and content is the stage name. All share the time, advance days and enabled flag of
         * modelFroAll. With no stages, nothing is scheduled or cancelled.
         */
        private void setVaccineAlermModel(boolean isAlermOpen,AlarmCareModel modelFroAll) {
            ArrayList <AlarmCareModel> alarmModelList = new ArrayList<>();
            if(vaccineList.size() > 0 ){
                for(int i= 0;i<vaccineList.size();i++){
                    AlarmCareModel model = new AlarmCareModel();
                    VaccineListBean date = vaccineList.get(i);
                    model.setContent(date.vaccineUseDate);
                    model.setDate(date.vacInjectTime);
                    model.setAble(isAlermOpen);
                    model.setTitle("宝宝疫苗提醒");
                    model.setTime(modelFroAll.getTime());
                    model.setAdvanceday(modelFroAll.getAdvanceday());
                    model.setId(i);
                    alarmModelList.add(model);
                }
                setVaccineModelToAlarm(isAlermOpen,alarmModelList);
            }
        }
        
        /**
         * Builds the three request pairs in a fixed order. Callers must pass at least three
         * values, since params[1] and params[2] are read without a length check.
         */
        public static List<BasicNameValuePair> creatParams(String ... params){
            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
           if(!TextUtils.isEmpty(params[0])){
                pairs.add(new BasicNameValuePair("babyBirthday" , params[0]));
           }else{
               pairs.add(new BasicNameValuePair("babyBirthday" , ""));
           }
            pairs.add(new BasicNameValuePair("babyStage" , params[1]));
            pairs.add(new BasicNameValuePair("querySource" , params[2]));
            return pairs;
        }
        
        /**
         * Reads vaccineStageList and takes each stage's vaccineDateFormat, parsed as an int that
         * setOnceVaccine splits into year, month and day, plus its sname. An empty
         * vaccineDateFormat leaves vacInjectTime at the bean's default. Returns null instead of an
         * empty list, and the caller replaces null with an empty list.
         */
        private  List<VaccineListBean> parseDetailJson(JSONObject json) throws JSONException {
            List<VaccineListBean> resultList = new ArrayList<VaccineListBean>();
            if(json.has("vaccineStageList")){
                JSONArray topData = json.getJSONArray("vaccineStageList");
                int tlen = topData.length();
                if (tlen > 0) {
                    for (int index = 0; index < tlen; index++) {
                        JSONObject object = topData.getJSONObject(index);
                        VaccineListBean topic = new VaccineListBean();
                        String  dateStr = object.getString("vaccineDateFormat");
                        if(!TextUtils.isEmpty(dateStr)){
                            int Vacdate = Integer.parseInt(dateStr);
                            topic.vacInjectTime = Vacdate;
                        }
                        topic.vaccineUseDate = object.getString("sname");
                        resultList.add(topic);
                    }
                }
            }
            if(resultList.size() < 1){
                resultList = null;
            }
            return resultList;
        }
        /**
         * When enabled, every model is scheduled; when disabled, every model's slots are
         * cancelled.
         */
        public void setVaccineModelToAlarm(boolean isAlermOpen,ArrayList<AlarmCareModel> list) {
            if (isAlermOpen) {
                for (int i = 0; i < list.size(); i++) {
                    AlarmCareModel model = list.get(i);
                    setOnceVaccine(model);
                }
            } else {
                closeAllVaccineAlarm(list);
            }
        }
        
        /**
         * Decodes the date and builds the advance-day candidates as setOnceCareAlarm does. Each
         * offset j gets its own request code 0x31000 + id * 10 + j, so several alarms can be
         * pending per vaccine: id 2 with advanceday 2 uses 0x31014, 0x31015 and 0x31016. Disabled
         * models are left untouched here; closeAllVaccineAlarm does the cancelling.
         */
        public void setOnceVaccine(AlarmCareModel model) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            if (model.isAble()) {
                int year = (int) (model.getDate() / 10000);
                int month = (int) (model.getDate() % 10000 / 100);
                int day = (int) (model.getDate() % 100);
                int hour = model.getTime() / 60;
                int min = model.getTime() % 60;
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long tempTime = calendar.getTimeInMillis();

                int advanceDay = model.getAdvanceday();
                if (advanceDay > 0) {
                    for (int j = 0; j <= advanceDay; j++) {
                        long waringTime = tempTime - j * 24 * 3600 * 1000;
                        if (waringTime > System.currentTimeMillis()) {
                            model.setAble(true);
                            createVaccinePendingIntent(waringTime, model,j);
                        }
                    }
                } else if (tempTime > System.currentTimeMillis()) {
                    long waringTime = tempTime;
                    model.setAble(true);
                    createVaccinePendingIntent(waringTime, model,0);
                }
            } 
        }
        /**
         * isAble chooses between scheduling and cancelling; when cancelling, waringTime is not
         * read. Both branches compute the request code the same way, so a cancel finds the alarm
         * set earlier for this id and offset.
         */
        public void createVaccinePendingIntent(long waringTime, AlarmCareModel model,int advanceDay) {
            if (model.isAble()) {
                Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
                intent.setAction(VACCINE_WARNING_ACTION);
                intent.putExtra("model", model);
                // The whole model goes along as an extra together with the offset j, so the
                // receiver knows how many days early this alarm fires.
                intent.putExtra("ADVANCE_DAY", advanceDay);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x31000 + model.getId()*10+advanceDay, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, waringTime, pendingIntent);
            } else {
                Intent intent = new Intent(Base.getInstance(), AlarmReceiver.class);
                intent.setAction(VACCINE_WARNING_ACTION);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(Base.getInstance(), 0x31000 + model.getId()*10+advanceDay, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) Base.getInstance().getSystemService(Base.ALARM_SERVICE);
                am.cancel(pendingIntent);
            }
        }

        /**
         * Marks each model disabled, which sends createVaccinePendingIntent down its cancel
         * branch, and walks the same offsets 0 to advanceday that setOnceVaccine used. The models
         * in the caller's list are changed in place.
         */
        public void closeAllVaccineAlarm(ArrayList<AlarmCareModel> list) {
            for (int i = 0; i < list.size(); i++) {
                AlarmCareModel model = list.get(i);
                model.setAble(false);
                int advanceday = model.getAdvanceday();
                if (advanceday > 0) {
                    for (int j = 0; j <= advanceday; j++) {
                        createVaccinePendingIntent(0, model,j);
                    }
                }else{
                    createVaccinePendingIntent(0, model,0);
                }
               
            }
        }

    /**
     * Works like getCareWaringTips but only in chanhou mode. The entries it reads still come from
     * getCareWarningList, the care_warning_json data, not from vaccineList.
     */
    public List<Tip> getVaccineWaringTips(long dateline) {
        List<Tip> tips = new ArrayList<>();
        if ("chanhou".equals(Settings.get("ubaby_info_mode"))) {
            ArrayList<AlarmCareModel> list = getCareWarningList();
            for (int i = 0; i < list.size(); i++) {
                AlarmCareModel model = list.get(i);
                long date = model.getDate();
                int advanceDay = model.getAdvanceday();
                if (advanceDay > 0) {
                    for (int j = 0; j <= advanceDay; j++) {
                        long warndate = CalendarLogic20.date_add(date, -j);
                        if (warndate == dateline) {
                            //满足条件
                            Tip tip = new Tip();
                            tip.id = model.getId();
                            tip.title = model.getTitle();
                            tip.content = model.getWeek();
                            tips.add(tip);
                        }
                    }
                } else {
                    long warndate = date;
                    if (warndate == dateline) {
                        Tip tip = new Tip();
                        tip.id = model.getId();
                        tip.title = model.getTitle();
                        tip.content = model.getWeek();
                        tips.add(tip);
                    }
                }

            }
        }
        return tips;
    }

    // The same operations under the names the reminder lists use.

    public List<AlarmModel> getAlarmModels() {
        // Alias for getAlarmList; each call decodes the stored JSON again.
        return getAlarmList();
    }

    /** Sets the next self-defined reminder again. */
    public void resetAlarms() {
        // Only the shared self slot is touched; other reminder kinds need their own calls.
        setNextSelfWarning();
    }

    /**
     * Alias for getWaterWarningList, which may build and save the defaults on first use.
     */
    public ArrayList<AlarmModel> getWaterAlarms() {
        return getWaterWarningList();
    }

    /** Sets the water reminders again. */
    public void refreshAlarms() {
        // Reads the saved list and the current mode before setting or cancelling the one water
        // slot.
        setWaterWarning();
    }

    /**
     * Overloads are chosen by the argument's static type. This AlarmModel version edits a water
     * entry without rescheduling; the AlarmCareModel version edits a care entry and reschedules
     * it.
     */
    public void updateAlarm(int position, AlarmModel model) {
        changeWaterModel(position, model);
    }

    /**
     * Replaces the care entry, saves the list and reschedules only that entry.
     */
    public void updateAlarm(int position, AlarmCareModel model) {
        changeCareModel(position, model);
    }

    /**
     * Returns before the scan runs, since setPeriodWarning queues it on the thread pool.
     */
    public void schedulePeriodAlarm() {
        setPeriodWarning();
    }

    /**
     * As with the period wrapper, the egg scan runs later on the thread pool.
     */
    public void scheduleEggAlarm() {
        setEggWarning();
    }

    /**
     * Runs on the caller's thread, as do the yesuan, weight, sport and nutrition wrappers below.
     */
    public void scheduleTemperatureAlarm() {
        setTemperatureWarning();
    }

    public void scheduleYesuanAlarm() {
        setYesuanWarning();
    }

    public void scheduleWeightAlarm() {
        setWeightWarning();
    }

    public void scheduleSportAlarm() {
        setSportWarning();
    }

    public void scheduleNutritionAlarm() {
        setNutritionWarning();
    }
}
