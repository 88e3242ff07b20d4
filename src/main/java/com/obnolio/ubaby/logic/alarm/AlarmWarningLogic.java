/*
 * Schedules and cancels the app's reminder alarms through AlarmManager and keeps the reminder
 * settings as JSON strings in PrefsHelper preferences. The daily and calendar-based kinds read a
 * switch, a time and the stored mode from preferences. They compute the next wall-clock trigger in
 * milliseconds, then either set an RTC_WAKEUP alarm or cancel one, using a PendingIntent aimed at
 * AlarmReceiver with an action string and a request code set per kind or per item. rescheduleAll
 * chooses which kinds to arm from the stored "ubaby_info_mode" value. Self, water and check-up
 * reminders are loaded from, edited in and written back to their JSON arrays, while vaccine
 * reminders come from an asynchronous server request. Times of day are stored as minutes after
 * midnight, and check-up and vaccine dates as numbers whose digits read as year, month and day.
 */
package com.obnolio.ubaby.logic.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.model.alarm.AlarmCareModel;
import com.obnolio.ubaby.model.alarm.AlarmModel;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.model.vaccine.VaccineListBean;
import com.obnolio.ubaby.receiver.AlarmReceiver;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder reached through getInstance; the vaccine list and calendar cache it holds
 * are shared by every caller and by the background tasks it starts.
 */
public class AlarmWarningLogic {
	/**
	 * Latest vaccine list from fetchVaccineWarnings; replaced on each successful response and read
	 * by buildVaccineWarnings.
	 */
	private List<VaccineListBean> vaccines = new ArrayList<>();
	private static AlarmWarningLogic instance = null;

	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards.
	 */
	public static AlarmWarningLogic getInstance() {
		if (instance == null)
			instance = new AlarmWarningLogic();
		return instance;
	}

	/**
	 * Day table used by the period and ovulation reminders; loaded from today's dateline the first
	 * time either of them runs, then reused as is.
	 */
	CalendarLogic20.CalendarCache calendarDays;

	/** The same as rescheduleAll. */
	public void refresh() {
		rescheduleAll();
	}

	/**
	 * Re-arms the reminders for the current mode on a new thread, so callers return at once and
	 * the preference reads, JSON parsing and AlarmManager calls stay off the calling thread. The
	 * mode is read again for each branch test and the branches are tried in order, so one branch
	 * runs per call; whatever the mode, the self-defined reminders are scheduled last.
	 */
	public void rescheduleAll() {
		new Thread() {
			@Override
			public void run() {
				if ("huaiyun".endsWith(PrefsHelper.getString("ubaby_info_mode"))) {
					// 产检提醒
					scheduleCareWarningsPregnant();
					// 称体重提醒
					scheduleWeightWarning();
					// 运动提醒
					scheduleSportWarning();
					// 营养提醒
					scheduleNutritionWarning();
					// 喝水间隔提醒
					scheduleWaterWarning();
				} else if ("beiyun".endsWith(PrefsHelper.getString("ubaby_info_mode"))) {
					// scheduleEggWarning and schedulePeriodWarning return after posting their work
					// to ThreadManager's executor, so those alarms may be set after this thread
					// has finished.
					scheduleEggWarning();
					// 例假提醒
					schedulePeriodWarning();
					// 叶酸提醒
					scheduleYesuanWarning();
					// 体温提醒
					scheduleTemperatureWarning();

					// In the "beiyun" and "chanhou" modes the check-up alarms are cleared here
					// rather than scheduled.
					initCareWarnings();

				} else if ("chanhou".endsWith(PrefsHelper.getString("ubaby_info_mode"))) {
					// 称体重提醒
					scheduleWeightWarning();
					// 运动提醒
					scheduleSportWarning();
					// 喝水间隔提醒
					scheduleWaterWarning();

					initCareWarnings();
				}

				// 自定义提醒
				scheduleSelfWarning();
			}
		}.start();

	}

	/**
	 * 初始化提醒
	 */
	public void initCareWarnings() {
		// When a saved check-up list exists, every alarm in it is cancelled first, because
		// cancelCareWarnings reads that list. The list is then deleted so the next getCareWarnings
		// rebuilds the defaults, and the switch is turned back on.
		if (!PrefsHelper.isEmpty("care_warning_json")) {
			// 取消所有产检提醒
			cancelCareWarnings();
			PrefsHelper.remove("care_warning_json");
			// 产检提醒打开
			PrefsHelper.putBoolean("switch_care_warning", true);
		} else {
			// Ids 0 to 14 match the fifteen defaults built in getCareWarnings; setCareAlarm with
			// Long.MAX_VALUE takes its cancel branch and never reads the list.
			for (int i = 0; i < 15; i++) {
				setCareAlarm(Long.MAX_VALUE, i);
			}
		}
	}

	/**
	 * 显示重复的周
	 */
	public String weekToString(boolean[] daysOfWeek) {
		// Builds a label of repeat days from a seven-slot array where index 0 is Sunday (日)
		// through index 6 Saturday (六), each chosen day adding its character and a space. Slots 0,
		// 1 and 5 set give "日 一 五 ". A null array gives an empty label, and indexes past 6 are
		// ignored.
		String days = "";
		if (daysOfWeek != null) {
			for (int j = 0; j < daysOfWeek.length; j++) {
				switch (j) {
				case 0:
					// Sunday is the first slot, so assigning here gives the same result as
					// appending.
					if (daysOfWeek[j])
						days = "日 ";
					break;
				case 1:
					if (daysOfWeek[j])
						days += "一 ";
					break;
				case 2:
					if (daysOfWeek[j])
						days += "二 ";
					break;
				case 3:
					if (daysOfWeek[j])
						days += "三 ";
					break;
				case 4:
					if (daysOfWeek[j])
						days += "四 ";
					break;
				case 5:
					if (daysOfWeek[j])
						days += "五 ";
					break;
				case 6:
					if (daysOfWeek[j])
						days += "六 ";
					break;
				default:
					break;
				}
			}
		}
		return days;
	}

	/**
	 * 得到自定义提醒
	 */
	public List<AlarmModel> getSelfWarnings() {
		// Parses the stored self-reminder JSON array; each object holds a title, a time in
		// minutes, the enabled flag and keys "0" to "6" for the repeat days. A parse error or a
		// missing key stops the loop and returns the entries read so far.
		String jsonStr = PrefsHelper.getString("self_warning_json");
		List<AlarmModel> list = new ArrayList<AlarmModel>();
		if (!"".equals(jsonStr)) {
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String title = obj.getString("title");
					int time = obj.getInt("time");
					boolean isable = obj.getBoolean("isable");
					boolean[] bools = new boolean[7];
					for (int j = 0; j < 7; j++) {
						// Repeat keys are the weekday indexes written as strings, matching what
						// serializeSelfWarnings writes.
						bools[j] = obj.getBoolean("" + j);
					}
					list.add(new AlarmModel(title, time, isable, bools));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;

	}

	public Map<Integer, AlarmModel> getSelfWarningMap() {
		// Same parsing as getSelfWarnings but keyed by minute of day, so the time acts as the
		// identity of a self reminder: two entries at the same minute collapse to one, and the
		// later array entry is kept.
		String jsonStr = PrefsHelper.getString("self_warning_json");
		Map<Integer, AlarmModel> map = new Hashtable<Integer, AlarmModel>();
		if (!"".equals(jsonStr)) {
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String title = obj.getString("title");
					int time = obj.getInt("time");
					boolean isable = obj.getBoolean("isable");
					boolean[] bools = new boolean[7];
					for (int j = 0; j < 7; j++) {
						bools[j] = obj.getBoolean("" + j);
					}
					AlarmModel model = new AlarmModel(title, time, isable, bools);
					map.put(time, model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 保存提醒
	 */
	public void saveSelfWarning(AlarmModel model) {
		// Upserts by minute of day: an entry with the same time is replaced, then the whole map is
		// serialized and stored. Changing a model's time therefore adds a new entry and leaves the
		// one at the old time in place.
		Map<Integer, AlarmModel> selfWarnings = getSelfWarningMap();
		if (selfWarnings.containsKey(model.getTime())) {
			selfWarnings.remove(model.getTime());
		}
		selfWarnings.put(model.getTime(), model);
		String newData = serializeSelfWarnings(selfWarnings);
		PrefsHelper.put("self_warning_json", newData);
	}

	public void removeSelfWarning(AlarmModel model) {
		// Deletes the entry whose time matches the model's; other fields are not compared. The
		// list is rewritten even when nothing matched.
		Map<Integer, AlarmModel> selfWarnings = getSelfWarningMap();
		if (selfWarnings.containsKey(model.getTime())) {
			selfWarnings.remove(model.getTime());
		}
		String newData = serializeSelfWarnings(selfWarnings);
		PrefsHelper.put("self_warning_json", newData);
	}

	public String serializeSelfWarnings(Map<Integer, AlarmModel> selfWarnings) {
		// Copying into a TreeMap orders the array by ascending minute of day, so stored reminders,
		// and getSelfWarnings results, come back sorted by time. An entry that throws during put
		// is left out of the array.
		JSONArray jsonArr = new JSONArray();
		Map<Integer, AlarmModel> tree = new TreeMap<Integer, AlarmModel>(selfWarnings);
		Set<Entry<Integer, AlarmModel>> treeSet = tree.entrySet();
		for (Entry<Integer, AlarmModel> integer : treeSet) {
			AlarmModel model = integer.getValue();
			JSONObject obj = new JSONObject();
			try {
				obj.put("time", model.getTime());
				obj.put("isable", model.isAble());
				obj.put("title", model.getTitle());
				boolean[] repeat = model.getWeek();
				// Writes one key per slot of the repeat array; getSelfWarnings reads exactly keys
				// 0 to 6, so the array needs seven slots.
				for (int i = 0; i < repeat.length; i++) {
					obj.put("" + i, repeat[i]);
				}
				jsonArr.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArr.toString();
	}

	/**
	 * 提醒开关
	 */
	public void toggleSelfWarning(AlarmModel model) {
		// Flips the flag, stores it under the model's time, and re-arms the single self-reminder
		// alarm so the change takes effect at once.
		model.setAble(!model.isAble());
		saveSelfWarning(model);
		scheduleSelfWarning();
	}

	/**
	 * 获取下一个提醒即时
	 */
	public long nextTriggerMillis(AlarmModel alarm) {
		// Returns the next wall-clock millis at which a weekly reminder fires, or Long.MAX_VALUE
		// when no weekday is set. It moves today's calendar to the reminder's hour and minute,
		// then counts in nDays how far ahead the first set weekday lies, skipping today when its
		// time has passed. Example: on a Monday at 10:00, with a 9:00 reminder set for Monday and
		// Wednesday, Monday adds 1 because 9:00 is past, Tuesday adds 1 and Wednesday stops the
		// loop. The result is today's 9:00 plus two days.
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(System.currentTimeMillis());

		// Find the calendar day for today
		int day = current.get(Calendar.DAY_OF_WEEK);
		// nowHour and nowMin hold the reminder's time, while nHour and nMin hold the current clock
		// time.
		int nowHour = alarm.getTime() / 60;
		int nowMin = alarm.getTime() % 60;
		int nHour = current.get(Calendar.HOUR_OF_DAY);
		int nMin = current.get(Calendar.MINUTE);
		// Sets the time onto the calendar
		current.set(Calendar.HOUR_OF_DAY, nowHour);
		current.set(Calendar.MINUTE, nowMin);
		current.set(Calendar.SECOND, 0);
		current.set(Calendar.MILLISECOND, 0);

		// Check the current set to see if any day was set
		boolean nextDay = false;
		int nDays = 0;// 距离闹钟执行时间过的天
		boolean[] repeat = alarm.getWeek();
		for (int x = 0; x < 7; x++) {
			// Keeps the day number in 1..7 with 7 for Saturday, so repeat index tmpday - 1 is 0
			// for Sunday, as in weekToString. day then becomes tmpday + 1, and 8 wraps round to
			// Sunday on the next pass.
			int tmpday = day % 7;
			if (tmpday == 0)
				tmpday = 7;
			if (repeat[tmpday - 1]) {
				nextDay = true;
				// 只有今天且提醒时间已过时，才继续找后面的天
				if (0 != x || nowHour > nHour) {
					break;
				}
				// Reached only on the first pass when today is set and the reminder hour is not
				// later than now. An earlier hour, or the same hour at or before the current
				// minute, counts today as passed and the search goes on; a reminder exactly at the
				// current minute also moves on. A later minute in the same hour breaks with nDays
				// at 0.
				if (nowHour < nHour) {// 现在的时间位于提醒时间之后，此时需要后延
					++nDays;
				} else if (nowHour == nHour && nowMin <= nMin) {
					// 现在时间位于提醒时间之后，此时需要后延 或者 此时此地
					++nDays;
				} else if (nowHour == nHour && nowMin > nMin) {
					// 现在时间位于提醒时间之前，此时直接跳出，不后延
					break;
				}
			} else {
				// Each unset day pushes the trigger one day further out. If only today's weekday
				// is set and its time has passed, all seven passes run and nDays ends at 7,
				// landing on the same weekday next week.
				nDays++;
			}
			day = tmpday + 1;
		}

		// If there was at least 1 set day
		if (nextDay) {
			return current.getTimeInMillis() + nDays * AlarmManager.INTERVAL_DAY;
		} else {
			return Long.MAX_VALUE;
		}
	}

	/**
	 * 得到下次提醒喝水的时间
	 */
	public long nextWaterTime() {

		// Picks the soonest water reminder among enabled entries. That is the smallest time still
		// later than now today or, when none is left today, the earliest enabled time moved to
		// tomorrow. With the default times and a clock of 10:00 the result is 11:30 today; at
		// 21:00 it is 8:00 tomorrow.
		ArrayList<AlarmModel> list = getWaterWarnings();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Both placeholders start at Integer.MAX_VALUE so any real minute-of-day value wins the
		// comparisons against them.
		AlarmModel min = new AlarmModel();
		AlarmModel next = new AlarmModel();
		next.setTime(Integer.MAX_VALUE);
		min.setTime(Integer.MAX_VALUE);
		// Stays true only while no enabled entry has been seen.
		boolean flag = true;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			AlarmModel model = list.get(i);
			if (model.isAble()) {// 只有开启的闹铃才设置
				flag = false;
				// 找出最小
				if (model.getTime() < min.getTime()) {
					min = model;
				}
				int hour = model.getTime() / 60;
				int minitus = model.getTime() % 60;
				// The same calendar is reused for each candidate; its date stays today and only
				// the clock fields change.
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minitus);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// 找出比现在时间大的，而且最小的
				if (calendar.getTimeInMillis() > System.currentTimeMillis() && model.getTime() < next.getTime()) {
					next = model;
				}
			}
		}
		// No enabled entry is later than now today, so fall back to the earliest enabled one.
		if (next.getTime() == Integer.MAX_VALUE) {
			next = min;
		}
		int nextHour = next.getTime() / 60;
		int nextMinute = next.getTime() % 60;
		calendar.set(Calendar.HOUR_OF_DAY, nextHour);
		calendar.set(Calendar.MINUTE, nextMinute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long nextTime = calendar.getTimeInMillis();
		// A time not after now means the earliest entry has already passed today, so with an
		// enabled entry present the trigger moves one day ahead.
		if (nextTime <= System.currentTimeMillis()) {
			if (flag) {
				nextTime = Long.MAX_VALUE;
			} else {
				calendar.set(Calendar.HOUR_OF_DAY, nextHour);
				calendar.set(Calendar.MINUTE, nextMinute);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				nextTime = calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS;
			}
		}

		return nextTime;
	}

	/**
	 * 设置所有喝水时间是否开启的状态
	 */
	public void setAllWaterEnabled(boolean isAble) {
		// Changes every water entry's flag and stores the list. No alarm is set or cancelled here;
		// the change reaches AlarmManager only when scheduleWaterWarning runs.
		ArrayList<AlarmModel> list = getWaterWarnings();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			AlarmModel model = list.get(i);
			model.setAble(isAble);
		}
		saveWaterWarnings(list);
	}

	/**
	 * 获取喝水提醒的描述
	 */
	public String getWaterSummary() {
		// Joins the formatted times with two spaces and breaks the line after the fourth, so the
		// eight defaults read as two rows of four. Titles and flags are not shown.
		String summary = "";
		ArrayList<AlarmModel> list = getWaterWarnings();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			AlarmModel item = list.get(i);
			if (3 == i) {
				summary += formatMinutes(item.getTime()) + "  \n";
			} else {
				summary += formatMinutes(item.getTime()) + "  ";
			}
		}
		return summary;
	}

	/**
	 * 将分钟转成时间
	 */
	public String formatMinutes(int time) {
		// Splits minutes after midnight into zero-padded HH:mm: 570 gives 09:30 and 480 gives
		// 08:00. The hour is not wrapped, so 1440 or more gives hours above 23.
		int hour = time / 60;
		int minute = time % 60;
		String hourStr = (hour < 10) ? "0" + hour : "" + hour;
		String minuteStr = (minute < 10) ? "0" + minute : "" + minute;
		return hourStr + ":" + minuteStr;

	}

	/**
	 * 得到喝水间隔提醒
	 */
	public ArrayList<AlarmModel> getWaterWarnings() {

		// Returns the stored water reminders. On the first call it seeds eight enabled defaults
		// titled from R.array.water_array, which needs at least eight items, and saves them so
		// that later calls parse the JSON.
		ArrayList<AlarmModel> list = new ArrayList<AlarmModel>();
		if (PrefsHelper.isEmpty("water_warning_json")) {
			String[] waterArr = MiscUtils.getResources2().getStringArray(R.array.water_array);
			for (int i = 0; i < 8; i++) {
				AlarmModel model = new AlarmModel();
				model.setAble(true);
				model.setTitle(waterArr[i]);
				// Default times in minutes: 480 (08:00), 540 (09:00), 690 (11:30), 810 (13:30),
				// 930 (15:30), 1050 (17:30), 1140 (19:00), 1200 (20:00).
				switch (i) {
				case 0:
					model.setTime(60 * 8);
					break;
				case 1:
					model.setTime(60 * 9);
					break;
				case 2:
					model.setTime(60 * 11 + 30);
					break;
				case 3:
					model.setTime(60 * 13 + 30);
					break;
				case 4:
					model.setTime(60 * 15 + 30);
					break;
				case 5:
					model.setTime(60 * 17 + 30);
					break;
				case 6:
					model.setTime(60 * 19);
					break;
				case 7:
					model.setTime(60 * 20);
					break;
				default:
					break;
				}
				list.add(model);
			}
			saveWaterWarnings(list);
		} else {
			// A parse error keeps the entries read before it.
			try {
				JSONArray jsonArray = new JSONArray(PrefsHelper.getString("water_warning_json"));
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					AlarmModel model = new AlarmModel();
					model.setAble(obj.getBoolean("isable"));
					model.setTitle(obj.getString("title"));
					model.setTime(obj.getInt("time"));
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 更新喝水提醒
	 */
	public void updateWaterWarning(int position, AlarmModel newAlarm) {
		// Replaces the time and flag of the entry at position and saves; position must be a valid
		// index. Duplicates are found through AlarmModel.equals: if an equal entry exists while
		// the entry at position differs from the new value, another entry already holds it, so the
		// change is only logged. Titles are kept, and no alarm is rescheduled here.
		ArrayList<AlarmModel> list = getWaterWarnings();

		// 如果这个时间已经存在，提示有相同时间的提醒
		boolean isNewTime = true;
		if (list.contains(newAlarm)) {
			if (!(list.get(position).equals(newAlarm))) {
				isNewTime = false;
			}
		}
		if (!isNewTime) {
			MiscUtils.logObjectDetail("亲，这个时间的喝水提醒已经设置了哦！");
		} else {
			list.get(position).setAble(newAlarm.isAble());
			list.get(position).setTime(newAlarm.getTime());
			saveWaterWarnings(list);
		}

	}

	/**
	 * 保存喝水提醒
	 */
	public void saveWaterWarnings(ArrayList<AlarmModel> warnings) {
		// Writes title, time and flag per entry; an entry that fails to serialize is dropped.
		// JSONArray.toString gives at least "[]", so the stored value is overwritten even for an
		// empty list.
		int size = warnings.size();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < size; i++) {
			AlarmModel model = warnings.get(i);
			JSONObject obj = new JSONObject();
			try {
				obj.put("title", model.getTitle());
				obj.put("time", model.getTime());
				obj.put("isable", model.isAble());
				jsonArray.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String newJsonData = jsonArray.toString();
		if (newJsonData != null && !"".equals(newJsonData)) {
			PrefsHelper.put("water_warning_json", newJsonData);
		}
	}

	/**
	 * 设置自定义提醒
	 */
	public void scheduleSelfWarning() {

		// Keeps a single alarm for all self reminders. It is armed for the enabled reminder with
		// the earliest nextTriggerMillis and carries that reminder's title as an extra. With none
		// enabled, or none having a repeat day, the alarm is cancelled.
		List<AlarmModel> list = getSelfWarnings();

		long next = Long.MAX_VALUE;
		AlarmModel nextModel = null;
		for (AlarmModel model : list) {
			if (!model.isAble()) {
				continue;
			}
			long temp = nextTriggerMillis(model);
			if (temp < next) {
				next = temp;
				nextModel = model;
			}
		}
		PendingIntent id = null;
		if (next != Long.MAX_VALUE && nextModel != null) {

			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			// 设置标题
			intent.putExtra("title", nextModel.getTitle());
			intent.setAction("self_warning_action");
			// FLAG_UPDATE_CURRENT with the fixed request code reuses one PendingIntent, so the new
			// title replaces the old extra and set replaces any earlier trigger time.
			id = PendingIntent.getBroadcast(Base.getAppContext(), 151552, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, next, id);

		} else {
			// Cancellation matches by action, component and request code, ignoring extras, so an
			// intent without the title still finds the alarm armed above.
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("self_warning_action");
			id = PendingIntent.getBroadcast(Base.getAppContext(), 151552, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);

		}
		Log.e("aaa", "time:" + next);

	}

	/**
	 * 例假提醒
	 * 
	 */
	public void schedulePeriodWarning() {
		// Loaded on the calling thread before the background task is posted, so the task sees a
		// filled cache; later calls reuse it.
		if (calendarDays == null) {
			long now = CalendarLogic20.getTodayDateline();
			calendarDays = CalendarLogic20.loadCalendarCache(now);
		}

		ThreadManager.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// Arms the period reminder before the next predicted period start, at the
				// configured minute of day (default 450, 07:30), and puts the number of days left
				// in the "daySpace" extra. With the switch off, or outside "beiyun" mode, the
				// alarm is cancelled instead.
				if (PrefsHelper.getBoolean("switch_period_warning", true) && "beiyun".equals(PrefsHelper.getString("ubaby_info_mode"))) {
					int warningminutes = PrefsHelper.getInt("period_warning_time", 450);
					int warningSecond = warningminutes * 60;

					long periodStart = UserInfoConfig.getInfoPeriodLast();
					long nextTime = 0;

					// 计算下次生理期的预测时间
					long now = CalendarLogic20.getTodayDateline();
					long now_ = System.currentTimeMillis();

					// Looks for the first day after today that is a period day whose previous day
					// is not, which is the start of the next predicted period; the first match in
					// values() order wins. Today qualifies only when it starts a period, is not
					// recorded, and today's reminder time is still ahead.
					for (CalendarLogic20.DayInfo info : calendarDays.values()) {
						if (info.dateline > now) {
							CalendarLogic20.DayInfo info_ = calendarDays.getDay(CalendarLogic20.addDays(info.dateline, -1));
							if (info.isPeriod && !info_.isPeriod) {
								nextTime = info.dateline;
								break;
							} else {
								continue;
							}
						} else if (info.dateline == now) {
							CalendarLogic20.DayInfo info_ = calendarDays.getDay(CalendarLogic20.addDays(info.dateline, -1));
							// getDatelineSeconds and the warning offset are both in seconds, so
							// their sum times 1000 is today's reminder moment in millis.
							if (info.isPeriod && !info_.isPeriod && !info.isRecorded && (warningSecond + CalendarLogic20.getDatelineSeconds(info.dateline)) * 1000L > System.currentTimeMillis()) {
								nextTime = info.dateline;
								break;
							} else {
								continue;
							}
						} else {
							continue;
						}
					}

					// Without a recorded last period or a predicted start there is nothing to arm,
					// and any alarm set earlier is left as it was.
					if (periodStart <= 0 || nextTime <= 0) {
						// 没有找到起始时间或预测时间
						return;
					}

					// 计算还有几天到预测日期
					int days = (int) CalendarLogic20.daysBetween(now, nextTime);
					// Today's reminder moment; getTodayStartTime is taken as seconds. If that
					// moment has passed, the alarm moves to tomorrow and the gap to the start
					// shrinks by one day.
					long time = (warningSecond + DateCalendar.getTodayStartTime()) * 1000L;
					if (time < now_) {
						// 已经过了，或者暂时不提
						days--;
						time += DateUtils.DAY_IN_MILLIS;
					}
					// After that shift, a start that falls today leaves days at -1, and the method
					// runs again, posting a new task.
					if (days < 0) {
						schedulePeriodWarning();
						return;
					}
					// Starts more than two days ahead are pushed forward so the alarm fires two
					// days before them. Example: start in 5 days, clock 08:00, reminder 07:30:
					// days becomes 4 and time tomorrow 07:30, then two more days are added, firing
					// three days from now with daySpace 2.
					if (days > 2) {
						// 太久远的设置，只设置两天
						time += (days - 2) * 86400 * 1000L;
						days = 2;
					}

					// The fixed request code with FLAG_UPDATE_CURRENT means each call replaces the
					// previous period alarm and its daySpace; every reminder kind in this class
					// uses its own code so their alarms do not replace each other.
					Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
					intent.setAction("period_warning_action");
					Bundle bundle = new Bundle();
					bundle.putInt("daySpace", days);
					intent.putExtras(bundle);
					PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 135168, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, time, id);
				} else {
					Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
					intent.setAction("period_warning_action");
					PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 135168, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(id);
				}
			}
		});

	}

	/**
	 * 排卵日提醒(采用和例假提醒相似的逻辑)
	 */
	public void scheduleEggWarning() {
		// Same lazy load as in schedulePeriodWarning.
		if (calendarDays == null) {
			long now = CalendarLogic20.getTodayDateline();
			calendarDays = CalendarLogic20.loadCalendarCache(now);
		}

		ThreadManager.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// Mirrors schedulePeriodWarning for the ovulation window, with its own switch,
				// "egg_warning_time" (default 450), action and request code, and it still needs a
				// recorded last period start. Today counts only when it starts an ovulation window
				// and the reminder time is still ahead; whether today is recorded is not checked.
				if (PrefsHelper.getBoolean("switch_egg_warning", true) && "beiyun".equals(PrefsHelper.getString("ubaby_info_mode"))) {
					int warningminutes = PrefsHelper.getInt("egg_warning_time", 450);
					int warningSecond = warningminutes * 60;
					long periodStart = UserInfoConfig.getInfoPeriodLast();

					long nextTime = 0;

					// 计算下次排卵的预测时间
					long now = CalendarLogic20.getTodayDateline();
					long now_ = System.currentTimeMillis();

					for (CalendarLogic20.DayInfo info : calendarDays.values()) {
						if (info.dateline > now) {
							CalendarLogic20.DayInfo info_ = calendarDays.getDay(CalendarLogic20.addDays(info.dateline, -1));
							if (info.isOvulation && !info_.isOvulation) {
								nextTime = info.dateline;
								break;
							} else {
								continue;
							}
						} else if (info.dateline == now) {// 如果是今天
							CalendarLogic20.DayInfo info_ = calendarDays.getDay(CalendarLogic20.addDays(info.dateline, -1));
							if (info.isOvulation && !info_.isOvulation && (warningSecond + CalendarLogic20.getDatelineSeconds(info.dateline)) * 1000L > System.currentTimeMillis()) {
								nextTime = info.dateline;
								break;
							} else {
								continue;
							}
						} else {
							continue;
						}
					}
					if (periodStart <= 0 || nextTime <= 0) {
						// 没有找到起始时间或预测时间
						return;
					}

					// 计算还有几天到预测日期
					int days = (int) CalendarLogic20.daysBetween(now, nextTime);
					long time = (warningSecond + DateCalendar.getTodayStartTime()) * 1000L;
					if (time < now_) {
						// 已经过了，或者暂时不提
						days--;
						time += DateUtils.DAY_IN_MILLIS;
					}
					// Same repost as in schedulePeriodWarning when the start has been passed over.
					if (days < 0) {
						scheduleEggWarning();
						return;
					}
					// Capped at two days ahead, as in schedulePeriodWarning.
					if (days > 2) {
						// 太久远的设置
						time += (days - 2) * 86400 * 1000L;
						days = 2;
					}

					Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
					intent.setAction("egg_warning_action");
					Bundle bundle = new Bundle();
					bundle.putInt("daySpace", days);
					intent.putExtras(bundle);
					PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 139264, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, time, id);
				} else {
					Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
					intent.setAction("egg_warning_action");
					PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 139264, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(id);
				}
			}
		});

	}

	/**
	 * 叶酸提醒
	 * 
	 */
	public void scheduleYesuanWarning() {
		// Daily reminder at "yesuan_warning_time" (default 480, 08:00), armed only with its switch
		// on in "beiyun" mode and cancelled otherwise. Each call sets only the next occurrence.
		if (PrefsHelper.getBoolean("switch_yesuan_warning", false) && "beiyun".equals(PrefsHelper.getString("ubaby_info_mode"))) {
			int time = PrefsHelper.getInt("yesuan_warning_time", 480);

			Calendar current = Calendar.getInstance();

			int nowHour = time / 60;
			int nowMin = time % 60;
			// The clock hour and minute are read before setTimeInMillis; both reflect the moment
			// getInstance was called.
			int nHour = current.get(Calendar.HOUR_OF_DAY);
			int nMin = current.get(Calendar.MINUTE);
			// Sets the time onto the calendar
			current.setTimeInMillis(System.currentTimeMillis());
			current.set(Calendar.HOUR_OF_DAY, nowHour);
			current.set(Calendar.MINUTE, nowMin);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			long newTime = current.getTimeInMillis();
			// A reminder time at or before the current minute goes to tomorrow: with 480 it fires
			// tomorrow when the clock reads 08:00, and today when it reads 07:59.
			if (nowHour < nHour) {// 现在的时间位于提醒时间之后，此时需要后延
				newTime += AlarmManager.INTERVAL_DAY;
			} else if (nowHour == nHour && nowMin <= nMin) {// 现在时间位于提醒时间之后，此时需要后延
															// 或者 此时此地
				newTime += AlarmManager.INTERVAL_DAY;
			}

			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("yesuan_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 143360, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, newTime, id);
		} else {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("yesuan_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 143360, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);
		}
	}

	/**
	 * 体温提醒
	 * 
	 */
	public void scheduleTemperatureWarning() {

		// Same daily scheme as scheduleYesuanWarning at "temperature_warning_time" (default 420,
		// 07:00), gated by the "switch_period_warning" key with default false and by "beiyun"
		// mode.
		if (PrefsHelper.getBoolean("switch_period_warning", false) && "beiyun".equals(PrefsHelper.getString("ubaby_info_mode"))) {
			int time = PrefsHelper.getInt("temperature_warning_time", 420);
			Calendar current = Calendar.getInstance();

			int nowHour = time / 60;
			int nowMin = time % 60;
			int nHour = current.get(Calendar.HOUR_OF_DAY);
			int nMin = current.get(Calendar.MINUTE);
			// Sets the time onto the calendar
			current.setTimeInMillis(System.currentTimeMillis());
			current.set(Calendar.HOUR_OF_DAY, nowHour);
			current.set(Calendar.MINUTE, nowMin);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			long newTime = current.getTimeInMillis();
			if (nowHour < nHour) {// 现在的时间位于提醒时间之后，此时需要后延
				newTime += AlarmManager.INTERVAL_DAY;
			} else if (nowHour == nHour && nowMin <= nMin) {// 现在时间位于提醒时间之后，此时需要后延
															// 或者 此时此地
				newTime += AlarmManager.INTERVAL_DAY;
			}
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("temperature_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 147456, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, newTime, id);
		} else {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("temperature_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 147456, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);
		}
	}

	/**
	 * 运动提醒
	 * 
	 */
	public void scheduleSportWarning() {
		// Same daily scheme at "sport_warning_time" (default 900, 15:00), armed in "huaiyun" or
		// "chanhou" mode.
		if (PrefsHelper.getBoolean("switch_sport_warning", false) && ("huaiyun".equals(PrefsHelper.getString("ubaby_info_mode")) || "chanhou".equals(PrefsHelper.getString("ubaby_info_mode")))) {
			int time = PrefsHelper.getInt("sport_warning_time", 900);

			Calendar current = Calendar.getInstance();

			int nowHour = time / 60;
			int nowMin = time % 60;
			int nHour = current.get(Calendar.HOUR_OF_DAY);
			int nMin = current.get(Calendar.MINUTE);
			// Sets the time onto the calendar
			current.setTimeInMillis(System.currentTimeMillis());
			current.set(Calendar.HOUR_OF_DAY, nowHour);
			current.set(Calendar.MINUTE, nowMin);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			long newTime = current.getTimeInMillis();
			if (nowHour < nHour) {// 现在的时间位于提醒时间之后，此时需要后延
				newTime += AlarmManager.INTERVAL_DAY;
			} else if (nowHour == nHour && nowMin <= nMin) {// 现在时间位于提醒时间之后，此时需要后延
															// 或者 此时此地
				newTime += AlarmManager.INTERVAL_DAY;
			}

			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("sport_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 163840, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, newTime, id);
		} else {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("sport_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 163840, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);
		}
	}

	/**
	 * 宝宝食谱--提醒
	 * 
	 */
	public void scheduleBabyRecipeWarning() {
		Log.e("tag_alarm", "......................" + PrefsHelper.getBoolean("switch_babyrecipe_warning", false));
		// Same daily scheme at "babyrecipe_warning_time" (default 600, 10:00) in "chanhou" mode
		// only; rescheduleAll does not call it, so it is armed only where called directly.
		if (PrefsHelper.getBoolean("switch_babyrecipe_warning", false) && "chanhou".equals(PrefsHelper.getString("ubaby_info_mode"))) {
			int time = PrefsHelper.getInt("babyrecipe_warning_time", 600);
			Calendar current = Calendar.getInstance();

			int nowHour = time / 60;
			int nowMin = time % 60;
			int nHour = current.get(Calendar.HOUR_OF_DAY);
			int nMin = current.get(Calendar.MINUTE);
			// Sets the time onto the calendar
			current.setTimeInMillis(System.currentTimeMillis());
			current.set(Calendar.HOUR_OF_DAY, nowHour);
			current.set(Calendar.MINUTE, nowMin);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			long newTime = current.getTimeInMillis();
			if (nowHour < nHour) {// 现在的时间位于提醒时间之后，此时需要后延
				newTime += AlarmManager.INTERVAL_DAY;
			} else if (nowHour == nHour && nowMin <= nMin) {// 现在时间位于提醒时间之后，此时需要后延
															// 或者 此时此地
				newTime += AlarmManager.INTERVAL_DAY;
			}
			Log.e("tag_alarm", "hour  = " + nowHour + "  min = " + nowMin);

			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("babyrecipe_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 208896, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, newTime, id);
		} else {
			Log.e("tag_alarm", "xxxxxxxxxxxxxxxxxxxxxxxx");
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("babyrecipe_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 208896, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);
		}
	}

	/**
	 * 称体重提醒
	 * 
	 */
	public void scheduleWeightWarning() {
		// The mode is read once here. Gated by "switch_period_warning" with default true, at
		// "weight_warning_time" (default 480, 08:00).
		String mode = PrefsHelper.getString("ubaby_info_mode");
		if (PrefsHelper.getBoolean("switch_period_warning", true) && ("huaiyun".equals(mode) || "chanhou".equals(mode))) {
			int time = PrefsHelper.getInt("weight_warning_time", 480);
			Calendar current = Calendar.getInstance();

			int nowHour = time / 60;
			int nowMin = time % 60;

			int nHour = current.get(Calendar.HOUR_OF_DAY);
			int nMin = current.get(Calendar.MINUTE);
			// Sets the time onto the calendar
			current.setTimeInMillis(System.currentTimeMillis());
			current.set(Calendar.HOUR_OF_DAY, nowHour);
			current.set(Calendar.MINUTE, nowMin);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			long newTime = current.getTimeInMillis();

			if (nowHour < nHour) {// 现在的时间位于提醒时间之后，此时需要后延
				newTime += AlarmManager.INTERVAL_DAY;
			} else if (nowHour == nHour && nowMin <= nMin) {// 现在时间位于提醒时间之后，此时需要后延
															// 或者 此时此地
				newTime += AlarmManager.INTERVAL_DAY;
			}

			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("weight_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 159744, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, newTime, id);
		} else {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("weight_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 159744, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);
		}
	}

	/**
	 * 营养提醒
	 */
	public void scheduleNutritionWarning() {
		// Same daily scheme, gated by the "switch_mutrition_warning" key in "huaiyun" mode, at
		// "nutrition_warning_time" (default 900, 15:00).
		if (PrefsHelper.getBoolean("switch_mutrition_warning", false) && "huaiyun".equals(PrefsHelper.getString("ubaby_info_mode"))) {
			int time = PrefsHelper.getInt("nutrition_warning_time", 900);
			Calendar current = Calendar.getInstance();

			int nowHour = time / 60;
			int nowMin = time % 60;
			int nHour = current.get(Calendar.HOUR_OF_DAY);
			int nMin = current.get(Calendar.MINUTE);
			// Sets the time onto the calendar
			current.setTimeInMillis(System.currentTimeMillis());
			current.set(Calendar.HOUR_OF_DAY, nowHour);
			current.set(Calendar.MINUTE, nowMin);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			long newTime = current.getTimeInMillis();
			if (nowHour < nHour) {// 现在的时间位于提醒时间之后，此时需要后延
				newTime += AlarmManager.INTERVAL_DAY;
			} else if (nowHour == nHour && nowMin <= nMin) {// 现在时间位于提醒时间之后，此时需要后延
															// 或者 此时此地
				newTime += AlarmManager.INTERVAL_DAY;
			}

			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("nutrition_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 167936, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, newTime, id);
		} else {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("nutrition_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 167936, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);
		}
	}

	/**
	 * 喝水间隔提醒
	 */
	public void scheduleWaterWarning() {
		// Arms the water alarm for nextWaterTime. It cancels instead when the switch is off, when
		// the mode is neither "huaiyun" nor "chanhou", or when nextWaterTime returns
		// Long.MAX_VALUE. Only the next slot is armed at a time.
		if (PrefsHelper.getBoolean("switch_water_warning", true) && ("huaiyun".equals(PrefsHelper.getString("ubaby_info_mode")) || "chanhou".equals(PrefsHelper.getString("ubaby_info_mode")))) {// 当开关打开，而且是孕期或产后，才打开这个闹钟
			long nextTime = nextWaterTime();
			if (nextTime != Long.MAX_VALUE) {
				Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
				intent.setAction("water_warning_action");
				PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 155648, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, id);
			} else {
				Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
				intent.setAction("water_warning_action");
				PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 155648, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(id);
			}
		} else {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("water_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 155648, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);
		}
	}

	/**
	 * 直播开始的提醒
	 */
	public void scheduleLiveWarning(boolean isAble, BroadcastInfo info) {
		// Arms one alarm ten minutes (600 seconds) before the broadcast begins, reading
		// beginTimeMills as seconds, and passes the broadcast id in "broadId". All broadcasts
		// share one request code, so arming one replaces the previous one.
		if (isAble) {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("live_warning_action");
			intent.putExtra("broadId", info.id);
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 204800, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, (info.beginTimeMills - 10 * 60) * 1000, id);
		} else {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("live_warning_action");
			// FLAG_CANCEL_CURRENT drops the existing PendingIntent and creates a new one, which
			// cancel still matches by action, component and request code.
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 204800, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);
		}
	}

	/**
	 * 得到孕期产检提醒
	 */
	public ArrayList<AlarmCareModel> getCareWarnings() {
		// Returns the stored check-up list, building and saving defaults the first time. Each
		// default entry from R.array.care_array is enabled at 480 (08:00) with one day of advance
		// notice and an id equal to its index. Its date is set a number of weeks after
		// range.first, the start used to count weeks: entry 1, "16w0d", is 16 * 7 = 112 days after
		// it, and entry 13 is 40 weeks plus 3 days. When refreshRange returns null, an empty list
		// is returned and nothing is saved.
		ArrayList<AlarmCareModel> list = new ArrayList<AlarmCareModel>();
		if (PrefsHelper.isEmpty("care_warning_json")) {
			String[] careArr = MiscUtils.getResources2().getStringArray(R.array.care_array);
			// 取得计算孕周的起始日期
			Pair<Long, Long> range = CalendarRangeCache.refreshRange(true);
			if (range != null) {
				long now = range.first;
				// Only indexes 0 to 14 have a case, so any further array items keep no keyword,
				// week label or date.
				for (int i = 0; i < careArr.length; i++) {
					AlarmCareModel model = new AlarmCareModel();
					model.setAble(true);
					model.setTitle(careArr[i]);
					model.setTime(480);
					model.setAdvanceday(1);
					model.setId(i);
					switch (i) {
					case 0:
						model.setKeyword("12w0d");
						model.setWeek("孕12周");
						model.setDate(CalendarLogic20.addDays(now, 12 * 7));
						break;
					case 1:
						model.setKeyword("16w0d");
						model.setWeek("孕16周");
						model.setDate(CalendarLogic20.addDays(now, 16 * 7));
						break;
					case 2:
						model.setKeyword("20w0d");
						model.setWeek("孕20周");
						model.setDate(CalendarLogic20.addDays(now, 20 * 7));
						break;
					case 3:
						model.setKeyword("24w0d");
						model.setWeek("孕24周");
						model.setDate(CalendarLogic20.addDays(now, 24 * 7));
						break;
					case 4:
						model.setKeyword("28w0d");
						model.setWeek("孕28周");
						model.setDate(CalendarLogic20.addDays(now, 28 * 7));
						break;
					case 5:
						model.setKeyword("30w0d");
						model.setWeek("孕30周");
						model.setDate(CalendarLogic20.addDays(now, 30 * 7));
						break;
					case 6:
						model.setKeyword("32w0d");
						model.setWeek("孕32周");
						model.setDate(CalendarLogic20.addDays(now, 32 * 7));
						break;
					case 7:
						model.setKeyword("34w0d");
						model.setWeek("孕34周");
						model.setDate(CalendarLogic20.addDays(now, 34 * 7));
						break;
					case 8:
						model.setKeyword("36w0d");
						model.setWeek("孕36周");
						model.setDate(CalendarLogic20.addDays(now, 36 * 7));
						break;
					case 9:
						model.setKeyword("37w0d");
						model.setWeek("孕37周");
						model.setDate(CalendarLogic20.addDays(now, 37 * 7));
						break;
					case 10:
						model.setKeyword("38w0d");
						model.setWeek("孕38周");
						model.setDate(CalendarLogic20.addDays(now, 38 * 7));
						break;
					case 11:
						model.setKeyword("39w0d");
						model.setWeek("孕39周");
						model.setDate(CalendarLogic20.addDays(now, 39 * 7));
						break;
					case 12:
						model.setKeyword("40w0d");
						model.setWeek("孕40周");
						model.setDate(CalendarLogic20.addDays(now, 40 * 7));
						break;
					case 13:
						model.setKeyword("40w3d");
						model.setWeek("孕40周");
						model.setDate(CalendarLogic20.addDays(now, 40 * 7 + 3));
						break;
					case 14:
						model.setKeyword("41w0d");
						model.setWeek("孕41周");
						model.setDate(CalendarLogic20.addDays(now, 41 * 7));
						break;
					default:
						break;
					}
					list.add(model);
				}
				saveCareWarnings(list);
			}
		} else {
			// Stored objects carry id, flag, title, keyword, date, week label, time and advance
			// days; a parse error keeps the entries read before it.
			try {
				JSONArray jsonArray = new JSONArray(PrefsHelper.getString("care_warning_json"));
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					AlarmCareModel model = new AlarmCareModel();
					model.setId(obj.getInt("id"));
					model.setAble(obj.getBoolean("isable"));
					model.setTitle(obj.getString("title"));
					model.setKeyword(obj.getString("keyword"));
					model.setDate(obj.getLong("date"));
					model.setWeek(obj.getString("week"));
					model.setTime(obj.getInt("time"));
					model.setAdvanceday(obj.getInt("advanceday"));
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 设置所有产检提醒是否打开
	 */
	public void setAllCareEnabled(boolean isAble) {
		// Only stores the new flags; the alarms follow once scheduleCareWarningsPregnant or
		// scheduleCareWarning runs.
		ArrayList<AlarmCareModel> list = getCareWarnings();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			list.get(i).setAble(isAble);
		}
		saveCareWarnings(list);
	}

	/**
	 * 保存产检提醒
	 */
	public void saveCareWarnings(ArrayList<AlarmCareModel> warnings) {
		// Same storage rule as saveWaterWarnings, with keys matching those read in
		// getCareWarnings.
		int size = warnings.size();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < size; i++) {
			AlarmCareModel model = warnings.get(i);
			JSONObject obj = new JSONObject();
			obj.keys();
			try {
				obj.put("id", model.getId());
				obj.put("title", model.getTitle());
				obj.put("keyword", model.getKeyword());
				obj.put("date", model.getDate());
				obj.put("week", model.getWeek());
				obj.put("time", model.getTime());
				obj.put("isable", model.isAble());
				obj.put("advanceday", model.getAdvanceday());
				jsonArray.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String newJsonData = jsonArray.toString();
		if (newJsonData != null && !"".equals(newJsonData)) {
			PrefsHelper.put("care_warning_json", newJsonData);
		}
	}

	/**
	 * 更新产检提醒
	 */
	public void updateCareWarning(int position, AlarmCareModel newAlarm) {
		// Replaces the entry at position with newAlarm, then saves and arms it. Using
		// AlarmCareModel.equals, when an equal entry exists and the entry at position already
		// equals newAlarm, nothing has changed, so it is only logged.
		ArrayList<AlarmCareModel> list = getCareWarnings();

		// 如果提醒没有变化，提示用户
		boolean isNewTime = true;
		if (list.contains(newAlarm)) {
			if (list.get(position).equals(newAlarm)) {
				isNewTime = false;
			}
		}
		if (!isNewTime) {
			MiscUtils.logObjectDetail("亲，这个产检信息没有变哦");
		} else {
			list.set(position, newAlarm);
			saveCareWarnings(list);
			scheduleCareWarning(newAlarm);
		}
	}

	/**
	 * 设置所有的产检提醒
	 * 
	 */
	public void scheduleCareWarningsPregnant() {
		// Arms every stored check-up when the switch (default true) is on in "huaiyun" mode;
		// otherwise cancels them all.
		if (PrefsHelper.getBoolean("switch_care_warning", true) && "huaiyun".equals(PrefsHelper.getString("ubaby_info_mode"))) {
			ArrayList<AlarmCareModel> list = getCareWarnings();
			for (int i = 0; i < list.size(); i++) {
				scheduleCareWarning(list.get(i));
			}
		} else {
			// 取消所有的提醒
			cancelCareWarnings();
		}
	}

	/**
	 * 取消所有的提醒
	 */
	public void cancelCareWarnings() {
		// Cancels by each model's id, which is the request-code offset used in setCareAlarm.
		ArrayList<AlarmCareModel> list = getCareWarnings();
		for (int i = 0; i < list.size(); i++) {
			setCareAlarm(Long.MAX_VALUE, list.get(i).getId());
		}
	}

	/**
	 * 设置闹铃
	 */
	public void scheduleCareWarning(AlarmCareModel model) {
		// Turns the model's date, with digits laid out as year * 10000 + month * 100 + day, and
		// its minute of day into a wall-clock moment. It arms that moment and each advance day
		// before it that is still in the future, and skips moments already past, so a past
		// check-up arms nothing. A disabled model has its alarm cancelled.
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(System.currentTimeMillis());
		if (model.isAble()) {
			int year = (int) (model.getDate() / 10000);
			int month = (int) ((model.getDate() % 10000) / 100);
			int day = (int) (model.getDate() % 100);
			int nowHour = model.getTime() / 60;
			int nowMin = model.getTime() % 60;

			// 设置提醒的日期和时间
			current.set(Calendar.YEAR, year);
			// Calendar months are zero-based, hence month - 1.
			current.set(Calendar.MONTH, month - 1);
			current.set(Calendar.DAY_OF_MONTH, day);
			current.set(Calendar.HOUR_OF_DAY, nowHour);
			current.set(Calendar.MINUTE, nowMin);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			long newTime = current.getTimeInMillis();
			int advance = model.getAdvanceday();
			if (advance > 0) {
				// Offsets 0 through advance are tried, so an advance of 1 means the day itself and
				// the day before; all offsets go to setCareAlarm with the model's id.
				for (int i = 0; i <= advance; i++) {
					long advanceTime = newTime - i * 24 * 3600 * 1000;
					if (advanceTime > System.currentTimeMillis()) {
						setCareAlarm(advanceTime, model.getId());
					}
				}
			} else if (newTime > System.currentTimeMillis()) {
				setCareAlarm(newTime, model.getId());
			}
		} else {
			setCareAlarm(Long.MAX_VALUE, model.getId());
		}
	}

	/**
	 * 设置产检闹铃
	 */
	public void setCareAlarm(long nextTime, int position) {
		// Long.MAX_VALUE is the cancel signal. The request code 196608 + position gives one alarm
		// per check-up id, and position also indexes getCareWarnings() to attach the current
		// model, so ids must equal list positions, as they do in the defaults.
		if (nextTime != Long.MAX_VALUE) {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("care_warning_action");
			intent.putExtra("position", position);
			intent.putExtra("model", (Serializable) getCareWarnings().get(position));
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 196608 + position, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, id);
		} else {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("care_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), 196608 + position, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);
		}
	}

	/**
	 * In "huaiyun" mode, returns tips for check-ups falling on a given day. A model matches when
	 * its date, or one of its advance days before it, equals time, which must use the same
	 * dateline format as the stored dates. Other modes give an empty list.
	 */
	public List<Tip> getTipsForDate(long time) {

		List<Tip> result = new ArrayList<Tip>();
		if ("huaiyun".equals(PrefsHelper.getString("ubaby_info_mode"))) {
			ArrayList<AlarmCareModel> list = getCareWarnings();
			for (int i = 0; i < list.size(); i++) {
				AlarmCareModel model = list.get(i);
				long date = model.getDate();
				int advance = model.getAdvanceday();
				if (advance > 0) {
					for (int j = 0; j <= advance; j++) {

						if (CalendarLogic20.addDays(date, -j) == time) {
							Tip tip = new Tip();
							tip.id = model.getId();
							tip.title = model.getTitle();
							tip.content = model.getWeek();
							result.add(tip);
						}
					}
				} else {
					if (date == time) {
						Tip tip = new Tip();
						tip.id = model.getId();
						tip.title = model.getTitle();
						tip.content = model.getWeek();
						result.add(tip);
					}
				}

			}
		}
		return result;

	}

	/**
	 * 获取宝宝疫苗数据并设置疫苗提醒
	 */
	public void fetchVaccineWarnings(String dob, AlarmCareModel model) {

		// With no model given, the timing comes from the "vaccine_warning_time" JSON (time,
		// advance days, flag) or, when that is unset, from defaults of 480 (08:00), two days'
		// advance and enabled. A parse error keeps the fields read before it.
		if (model == null) {
			model = new AlarmCareModel();
			String config = PrefsHelper.getString("vaccine_warning_time");
			if (!TextUtils.isEmpty(config)) {
				try {
					JSONObject obj = new JSONObject(config);
					model.setTime(obj.getInt("time"));
					model.setAdvanceday(obj.getInt("advanceday"));
					model.setAble(obj.getBoolean("isable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				model.setAdvanceday(2);
				model.setTime(480);
				model.setAble(true);
			}
		}

		// Sends the birthday with "0" for both stage and source, in the order
		// buildVaccineQueryParams reads them.
		List<BasicNameValuePair> params = buildVaccineQueryParams(dob, "0", "0");

		// Copied into finals for the callback; the flag is taken now, before the request returns.
		final AlarmCareModel baseModel = model;
		final boolean isOpen = model.isAble();
		ApiClient.getInstance().requestAsync("user@babyVaccine", "queryBabyVaccines", params, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject result) throws SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException,
					JSONException {
				// The parsed list replaces the shared field. When parseVaccineList returns null
				// the field becomes an empty list; otherwise the first stage is removed before
				// reminders are built. With a null result the previous list is reused, and onError
				// does nothing.
				if (result != null) {
					vaccines = parseVaccineList(result);
					if (vaccines == null) {
						vaccines = new ArrayList<VaccineListBean>();
					} else {
						// 去掉第一条
						vaccines.remove(0);
					}
				}
				// 转换成提醒并设置闹钟
				buildVaccineWarnings(isOpen, baseModel);
			}

			@Override
			public void onError(JSONObject result, ErrorInfo error) {

			}
		});
	}

	/**
	 * 把疫苗数据转换成提醒列表并设置提醒
	 */
	private void buildVaccineWarnings(boolean isOpen, AlarmCareModel baseModel) {
		// Builds one reminder per vaccine stage, with the stage name as content, its date, the
		// shared time and advance days, and an id equal to its index, then schedules or cancels
		// them together. An empty list does nothing.
		ArrayList<AlarmCareModel> warnings = new ArrayList<AlarmCareModel>();
		if (vaccines.size() > 0) {
			for (int i = 0; i < vaccines.size(); i++) {
				AlarmCareModel model = new AlarmCareModel();
				VaccineListBean bean = vaccines.get(i);
				model.setContent(bean.vaccineUseDate);
				model.setDate(bean.vacInjectTime);
				model.setAble(isOpen);
				model.setTitle("宝宝疫苗提醒");
				model.setTime(baseModel.getTime());
				model.setAdvanceday(baseModel.getAdvanceday());
				model.setId(i);

				warnings.add(model);
			}
			scheduleVaccineWarnings(isOpen, warnings);
		}
	}

	/**
	 * Expects at least three values in the order birthday, stage, source; an empty or null
	 * birthday is sent as an empty string.
	 */
	public static List<BasicNameValuePair> buildVaccineQueryParams(String... params) {
		List<BasicNameValuePair> keys = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(params[0])) {
			keys.add(new BasicNameValuePair("babyBirthday", params[0]));
		} else {
			keys.add(new BasicNameValuePair("babyBirthday", ""));
		}
		keys.add(new BasicNameValuePair("babyStage", params[1]));
		keys.add(new BasicNameValuePair("querySource", params[2]));
		return keys;
	}

	/**
	 * Reads "vaccineStageList": each stage's "vaccineDateFormat" is parsed as an integer date, in
	 * the digit layout decoded by scheduleVaccineWarning, and "sname" becomes the name. A
	 * non-numeric date throws NumberFormatException, and the result is null in place of an empty
	 * list.
	 */
	private List<VaccineListBean> parseVaccineList(JSONObject datas) throws JSONException {
		List<VaccineListBean> beanList = new ArrayList<VaccineListBean>();
		if (datas.has("vaccineStageList")) {
			JSONArray array = datas.getJSONArray("vaccineStageList");
			if (array.length() > 0) {
				for (int i = 0, length = array.length(); i < length; i++) {
					JSONObject o = array.getJSONObject(i);
					VaccineListBean bean = new VaccineListBean();
					String vaccineDate = o.getString("vaccineDateFormat");
					if (!TextUtils.isEmpty(vaccineDate)) {
						bean.vacInjectTime = Integer.parseInt(vaccineDate);
					}
					bean.vaccineUseDate = o.getString("sname");
					beanList.add(bean);
				}
			}
		}
		return beanList.size() < 1 ? null : beanList;
	}

	/**
	 * 安排疫苗提醒
	 * 
	 */
	public void scheduleVaccineWarnings(boolean isOpen, ArrayList<AlarmCareModel> warnings) {
		// Arms each warning when open; otherwise cancels every code for each of them.
		if (isOpen) {
			// 打开时逐个设置提醒
			for (int i = 0; i < warnings.size(); i++) {
				scheduleVaccineWarning(warnings.get(i));
			}
		} else {
			// 取消所有的提醒
			cancelVaccineWarnings(warnings);
		}
	}

	/**
	 * 安排疫苗闹钟
	 */
	public void scheduleVaccineWarning(AlarmCareModel model) {
		// Uses the same date decoding and advance loop as scheduleCareWarning, but each offset i
		// gets its own alarm through setVaccineAlarm, and past moments are skipped. A disabled
		// model neither arms nor cancels anything here.
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(System.currentTimeMillis());
		if (model.isAble()) {
			int year = (int) (model.getDate() / 10000);
			int month = (int) ((model.getDate() % 10000) / 100);
			int day = (int) (model.getDate() % 100);
			int nowHour = model.getTime() / 60;
			int nowMin = model.getTime() % 60;

			// 设置提醒的日期和时间
			current.set(Calendar.YEAR, year);
			current.set(Calendar.MONTH, month - 1);
			current.set(Calendar.DAY_OF_MONTH, day);
			current.set(Calendar.HOUR_OF_DAY, nowHour);
			current.set(Calendar.MINUTE, nowMin);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			long newTime = current.getTimeInMillis();
			int advance = model.getAdvanceday();
			if (advance > 0) {
				for (int i = 0; i <= advance; i++) {
					long advanceTime = newTime - i * 24 * 3600 * 1000;
					if (advanceTime > System.currentTimeMillis()) {
						// 这里的开是为了方便设置，在下面判断
						model.setAble(true);
						setVaccineAlarm(advanceTime, model, i);
					}
				}
			} else if (newTime > System.currentTimeMillis()) {
				model.setAble(true);// 这里的开是为了方便设置，在下面判断
				setVaccineAlarm(newTime, model, 0);
			}
		}

	}

	/**
	 * The request code is 200704 + id * 10 + advanceDay, one code per stage and advance day, and
	 * the codes stay distinct only while advanceDay is below 10. The model and the day offset
	 * travel as extras.
	 */
	public void setVaccineAlarm(long nextTime, AlarmCareModel model, int advanceDay) {
		if (model.isAble()) {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("vaccine_warning_action");
			intent.putExtra("model", model);
			intent.putExtra("ADVANCE_DAY", advanceDay);
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), model.getId() * 10 + advanceDay + 200704, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, id);
		} else {
			Intent intent = new Intent(Base.getAppContext(), AlarmReceiver.class);
			intent.setAction("vaccine_warning_action");
			PendingIntent id = PendingIntent.getBroadcast(Base.getAppContext(), model.getId() * 10 + advanceDay + 200704, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Base.getAppContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(id);
		}
	}

	/**
	 * 取消所有的疫苗提醒
	 * 
	 */
	public void cancelVaccineWarnings(ArrayList<AlarmCareModel> warnings) {
		// Marks each model disabled so setVaccineAlarm takes its cancel branch, then cancels the
		// codes for offsets 0 through its advance days. The advance value must match the one used
		// when scheduling for every code to be reached.
		for (int i = 0; i < warnings.size(); i++) {
			AlarmCareModel model = warnings.get(i);
			model.setAble(false);
			int advanceday = model.getAdvanceday();
			if (advanceday > 0) {
				for (int j = 0; j <= advanceday; j++) {
					setVaccineAlarm(0L, model, j);
				}
			} else {
				setVaccineAlarm(0L, model, 0);
			}
		}
	}

}
