/*
 * Reads and rewrites fetal movement entries in the events table, found by dateline and the fetal
 * movement event id. A row's data column is a JSON object whose keys parse as longs and whose
 * values hold times_p_h, start_time, time_duration and click_num. buildFetalData merges one entry
 * and returns the text unsaved, and clearRecord empties one entry and saves the day through
 * EventRecordWriter. getRecords turns rows into list items, and getLatestTimesPerHour reports the
 * newest entry's times_p_h. Each query holds DatabaseHelper.dbLock while its helper is open and
 * closes the helper in finally.
 */
package com.obnolio.ubaby.logic.fetal;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.detail.adapter.TitleItemRenderer;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.records.FetalModel;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/***
 * 
 * 胎动本地数据记录类
 * 
 *
 */
public class FetalMovementRecords {
	
	/***
	 * 设置当前时间的胎动本地字段值
	 *
	 */
	public static  String buildFetalData(String key, String post, String click, long startMillis,long endMillis,String time) {
		// Returns the day's JSON with key's entry added or overwritten, or a new one-entry object
		// when the day has no row. It returns null when the row's data is empty or anything
		// throws; nothing is written to the database.
		HashMap<String, String> dailyEventData = null;
		DatabaseHelper dbHelper = null;
		long event = PeriodData.PeriodType.FETAL_MOVEMENT.getId();
		//拼接sql
		Where params = new Where("dateline = ?  and event in (?)", new ArrayList());
		(params.second).add(time);
		(params.second).add(event+"");
		// A failed query only logs and leaves dailyEventData null, which leads to a new one-entry
		// object below.
		synchronized (DatabaseHelper.dbLock) {
			try {
				dbHelper = new DatabaseHelper("events");
				dailyEventData = dbHelper.queryFirst(params);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null)
					dbHelper.close();
			}
		}

		try {
			if (dailyEventData==null || dailyEventData.size() == 0) {
				JSONObject json = new JSONObject();
				JSONObject item = new JSONObject();
				json.put("times_p_h", post);
				json.put("start_time", startMillis);
				// The endMillis argument is stored as time_duration, which getRecords reads as
				// seconds bounded to 60..3600.
				json.put("time_duration", endMillis);
				json.put("click_num", click);
				item.put(key, json);
				return item.toString();
			}
			String eventStr = dailyEventData.get("data");
			if (!TextUtils.isEmpty(eventStr)) {
				JSONObject json = new JSONObject(eventStr);
				if (json != null) {
					// An existing entry is updated in place, so any other fields it holds survive.
					if (json.has(key)) {
						JSONObject item = json.getJSONObject(key);
						item.put("times_p_h", post);
						item.put("start_time", startMillis);
						item.put("time_duration", endMillis);
						item.put("click_num", click);
						return json.toString();
					} else {
						JSONObject item = new JSONObject();
						item.put("times_p_h", post);
						item.put("start_time", startMillis);
						item.put("time_duration", endMillis);
						item.put("click_num", click);
						json.put(key, item);
						return json.toString();
					}
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/***
	 * 清空指定时间的一条胎动记录并保存
	 */
	public static  void clearRecord(String key, String time) {
		// Does nothing when the day has no row, its data is empty, the key is absent, or parsing
		// or saving throws.
		HashMap<String, String> dailyEventData = null;
		DatabaseHelper dbHelper = null;
		long event = PeriodData.PeriodType.FETAL_MOVEMENT.getId();
		//拼接sql
		Where params = new Where("dateline = ?  and event in (?)", new ArrayList());
		(params.second).add(time);
		(params.second).add(event+"");
		synchronized (DatabaseHelper.dbLock) {
			try {
				dbHelper = new DatabaseHelper("events");
				dailyEventData = dbHelper.queryFirst(params);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null)
					dbHelper.close();
			}
		}

		if (dailyEventData==null || dailyEventData.size() == 0) {
			return;
		}
		String eventStr = dailyEventData.get("data");
		if (!TextUtils.isEmpty(eventStr)) {
			try {
				JSONObject json = new JSONObject(eventStr);
				if (json != null && json.has(key)) {
					// The key keeps an empty object instead of being removed. getRecords skips
					// empty entries and getLatestTimesPerHour skips entries without times_p_h, so
					// the entry drops out of both.
					json.put(key, new JSONObject());
					Map<Long, String> map = Collections.synchronizedMap(new HashMap<Long, String>());
					map.put(event, json.toString());
					// Saves the whole day's JSON under the fetal movement event id, dated by time
					// parsed as a dateline, or 0 when it cannot be parsed.
					EventRecordWriter.saveEvents(map, new DateCalendar(CalendarLogic20.datelineToSeconds(MiscUtils.parseLong(time, 0L))));
				}
			} catch (Exception e) {
			
			}
		}
	}

	/***
	 * 读取胎动本地字段值
	 * @param time
	 * @param flag
	 * @return
	 */
	public static List<ViewStateProvider> getRecords(String time, boolean flag) {
		// With flag true, this lists rows dated after the day before the current range's start,
		// and returns null when there is no range; with flag false it lists day time only. Rows
		// come newest first, at most 1000, each as a title followed by its entries in ascending
		// key order, with one trailing spacer.
		List<ViewStateProvider> viewStateProviders = new ArrayList();
		Where params;
		if (flag) {
			Pair<Long, Long> rangePair = CalendarRangeCache.refreshRange(true);
			if (rangePair == null) {
				return null;
			}
			long start = CalendarLogic20.addDays(rangePair.first, -1L);
			StringBuilder startText = (new StringBuilder()).append(start);
			long event = PeriodData.PeriodType.FETAL_MOVEMENT.getId();
			params = new Where("dateline > ?  and event in (?)", new ArrayList());
			(params.second).add(startText+"");
			(params.second).add(event+"");
		} else {
		
			long event = PeriodData.PeriodType.FETAL_MOVEMENT.getId();
			params = new Where("dateline = ?  and event in (?)", new ArrayList());
			(params.second).add(time);
			(params.second).add(event+"");
		}
		ArrayList<HashMap<String,String>> dailyEvents = null;
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("events");
				dailyEvents = dbHelper.query(params, "dateline desc", 1000);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		if (dailyEvents !=null){
			int i = 0;
			for (int len = dailyEvents.size(); i < len; i++) {
				HashMap<String, String> item = (HashMap) dailyEvents.get(i);
				try {
					UserCenterItem titleItem = new UserCenterItem();
					titleItem.viewProvider = TitleItemRenderer.class;
					String dt = item.get("dateline");
					titleItem.setTitle(dt);
					// The first title actually in the list is unchecked; all later ones are
					// checked.
					if ((i == 0) || (viewStateProviders.size() == 0)) {
						titleItem.setChecked(false);
					} else {
						titleItem.setChecked(true);
					}
					viewStateProviders.add(titleItem);
					String eventStr = item.get("data");
					if (!TextUtils.isEmpty(eventStr)) {
						JSONObject json = new JSONObject(eventStr);
						Iterator<String> keys = json.keys();
						// TreeMap orders entries by parsed key; keys parsing to the same long,
						// including 0 for non-numeric ones, keep only the later entry.
						Map<Long, FetalModel> map =  new TreeMap();
						// Stored start_time values are added to this base before formatting as
						// HH:mm.
						long baseTime = CalendarLogic20.datelineToSeconds(20151010L);
						while (keys.hasNext()) {
							String key = keys.next();
							String value = json.getString(key);
							long tempTime = MiscUtils.parseLong(key, 0L);
							if (!TextUtils.isEmpty(value)) {
								JSONObject jsonItem = new JSONObject(value);
								if ((jsonItem != null) && (jsonItem.length() > 0)) {
									FetalModel fetalItem = new FetalModel();
									// True only when start_time is positive and time_duration is
									// present; only then is a real end time computed.
									boolean hasStartAndDuration = false;
									if (jsonItem.has("start_time")) {
										long startTime = MiscUtils.parseLong(jsonItem.getString("start_time"), 0L);
										if (startTime > 0L) {
											hasStartAndDuration = true;
											fetalItem.startTime = ("<font color=\"#999999\">开始:</font><font color=\"#666666\">" + MiscUtils.formatDate((startTime + baseTime) * 1000L, "HH:mm") + "</font>");
										} else {
											fetalItem.startTime = "<font color=\"#999999\">开始:</font><font color=\"#666666\">00:00</font>";
										}
									} else {
										fetalItem.startTime = "<font color=\"#999999\">开始:</font><font color=\"#666666\">00:00</font>";
									}
									long duration;
									if (jsonItem.has("time_duration")) {
										duration = MiscUtils.parseLong(jsonItem.getString("time_duration"), 0L);
										// Shown minutes floor the clamped seconds, so 150 gives
										// 2min and 5000 gives 60min, while under 60 shows 1min.
										// Zero or less sets no text but is still stored in
										// durationTime.
										if (duration > 0L) {
											if (duration > 3600L) {
												duration = 3600L;
											}
											if (duration < 60L) {
												fetalItem.duration = "<font color=\"#999999\">时长:</font><font color=\"#666666\">1min</font>";
											} else {
												fetalItem.duration = ("<font color=\"#999999\">时长:</font><font color=\"#666666\">" + duration / 60L + "min</font>");
											}
										}
										fetalItem.durationTime = duration;
									} else {
										// With no time_duration the entry counts as a full hour,
										// so a low times_p_h reads as 偏低 rather than 无效.
										fetalItem.durationTime = 3600L;
										hasStartAndDuration = false;
										fetalItem.duration = "<font color=\"#999999\">时长:</font><font color=\"#666666\">60min</font>";
									}
									long startTime;
									if (hasStartAndDuration) {
										startTime = MiscUtils.parseLong(jsonItem.getString("start_time"), 0L);
										duration = MiscUtils.parseLong(jsonItem.getString("time_duration"), 0L);
										// Duration is bounded to 60..3600 here, so start_time 1000
										// with duration 30 ends at 1060.
										if (duration < 60L) {
											duration = 60L;
										}
										if (duration > 3600L) {
											duration = 3600L;
										}
										long endTime = startTime + duration;
										if (endTime > 0L) {
											fetalItem.endTime = ("<font color=\"#999999\">结束:</font><font color=\"#666666\">" + MiscUtils.formatDate((endTime + baseTime) * 1000L, "HH:mm") + "</font>");
										} else {
											fetalItem.endTime = "<font color=\"#999999\">结束:</font><font color=\"#666666\">10:00</font>";
										}
									} else {
										fetalItem.endTime = "<font color=\"#999999\">结束:</font><font color=\"#666666\">01:00</font>";
									}
									//没有 click_num 时使用 times_p_h
									if (jsonItem.has("click_num")) {
										fetalItem.clickNum = jsonItem.getString("click_num");
									} else {
										// With neither click_num nor times_p_h present, getString
										// throws and ends processing of this row.
										fetalItem.clickNum = jsonItem.getString("times_p_h");
									}
									if (jsonItem.has("times_p_h")) {
										int timesPh = MiscUtils.parseInt(jsonItem.getString("times_p_h"), 0);
										// A rate under 3 is 无效 unless durationTime is exactly
										// 3600, when it is 偏低. For example, times_p_h 2 over 1200
										// seconds is 无效, and over 5000 seconds, clamped to 3600,
										// it is 偏低.
										if ((timesPh < 3) && (fetalItem.durationTime != 3600L)) {
											fetalItem.frequency = ("<font color=\"#ff7bad\">" + timesPh + "<u>无效</u></font>");
										} else if (timesPh < 3) {
											fetalItem.frequency = ("<font color=\"#54cdd3\">" + timesPh + "<u>偏低</u></font>");
										} else {
											fetalItem.frequency = ("<font color=\"#7cdb7a\">" + timesPh + "<u>正常</u></font>");
										}
									}
									fetalItem.key = (tempTime + "");
									fetalItem.dateline = dt;
									map.put(tempTime, fetalItem);
								}
							}
						}
						int entryCount = map.size();
						if (entryCount == 0) {
							// A row with no usable entries loses the title added for it.
							viewStateProviders.remove(viewStateProviders.size() - 1);
						} else {
							int j = 0;
							Iterator entries = map.entrySet().iterator();
							while (entries.hasNext()) {
								Map.Entry<Long, FetalModel> entry = (Map.Entry) entries.next();
								FetalModel fetalModel = entry.getValue();
								// A lone entry gets top and bottom lines; with several, the first
								// gets top line and divider, the last only the bottom line, and
								// middle ones only a divider.
								if (entryCount == 1) {
									fetalModel.showTopLine = true;
									fetalModel.showDivider = false;
									fetalModel.showBottomLine = true;
								} else if (j == 0) {
									fetalModel.showTopLine = true;
									fetalModel.showDivider = true;
									fetalModel.showBottomLine = false;
								} else if (j == entryCount - 1) {
									fetalModel.showTopLine = false;
									fetalModel.showDivider = false;
									fetalModel.showBottomLine = true;
								} else {
									fetalModel.showTopLine = false;
									fetalModel.showDivider = true;
									fetalModel.showBottomLine = false;
								}
								viewStateProviders.add(fetalModel);
								j++;
							}
						}
					}
				} catch (Exception e) {
					continue;
				}
			}
			if (viewStateProviders.size() > 0) {
				UserCenterItem space = new UserCenterItem();
				space.viewProvider = TitleItemRenderer.class;
				viewStateProviders.add(space);
			}
		}
		return viewStateProviders;
	}

	/***
	 * 读取最新时间的一行胎动数据
	 * @param time
	 * @return
	 */
	public static  String getLatestTimesPerHour(String time) {
		// Returns the times_p_h of the entry with the largest key. It returns an empty string when
		// there is no row or data, no entry has times_p_h, or parsing fails.
		HashMap<String, String> dailyEventData = null;
		DatabaseHelper dbHelper = null;
		long event = PeriodData.PeriodType.FETAL_MOVEMENT.getId();
		//拼接sql
		Where params = new Where("dateline = ?  and event in (?)", new ArrayList());
		(params.second).add(time);
		(params.second).add(event+"");
		synchronized (DatabaseHelper.dbLock) {
			try {
				dbHelper = new DatabaseHelper("events");
				dailyEventData = dbHelper.queryFirst(params);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null)
					dbHelper.close();
			}
		}

		if (dailyEventData == null) {
			return "";
		}
		String eventStr = dailyEventData.get("data");
		if (!StringUtils.isNotEmpty(eventStr)) {
			return "";
		}
		try {
			JSONObject json =  new JSONObject(eventStr);
			Iterator<String> keys = json.keys();
			int times_p_h = -1;
			long tempTime = 0L;
			while (keys.hasNext()) {
				String key = keys.next();
				String value = json.getString(key);
				long curTime = MiscUtils.parseLong(key, 0L);
				if (!TextUtils.isEmpty(value)) {
					JSONObject jsonItem = new JSONObject(value);
					/***
					 * 当json 不为null，并且数据大于零，并且json 包含times_p_h时解析该记录；
					 * 只有curTime不早于已解析的最新记录时才采用其值
					 */
					if ((jsonItem != null) && (jsonItem.length() > 0) && (jsonItem.has("times_p_h"))) {
						int timesPh = MiscUtils.parseInt(jsonItem.getString("times_p_h"), 0);
						// Ties go to the later key iterated; since tempTime starts at 0, keys
						// parsing to 0 are accepted until a larger key appears.
						if ((curTime > tempTime) || (curTime == tempTime)) {
							tempTime = curTime;
							times_p_h = timesPh;
						}
					}
				}
			}
			// -1 means no entry qualified; a times_p_h that cannot be parsed counts as 0 and is
			// returned as 0.
			return (times_p_h > -1) ? (times_p_h + "") : "";
		} catch (Exception e) {
			return "";
		}
	}

	// The same operations under the names the fetal movement screens use.

	public static String mergeMovementJson(String key, String post, String click, long startMillis, long endMillis, String time) {
		// Only returns the merged JSON text; nothing is saved here.
		return buildFetalData(key, post, click, startMillis, endMillis, time);
	}

	public static void saveMovementData(String key, String time) {
		// Delegates to clearRecord, which empties key's entry and writes the day back.
		clearRecord(key, time);
	}

	public static List<ViewStateProvider> loadMovementList(String time, boolean flag) {
		return getRecords(time, flag);
	}

	public static String getLatestFrequency(String time) {
		return getLatestTimesPerHour(time);
	}
}
