/*
 * Supplies the home screen with calendar day data for three phases: the current pregnancy, the
 * weeks after the last pregnancy, and the time spent preparing for pregnancy. Each loader fills
 * the shared static pregnantCacheData and calendarRanger only when the cache is null or empty.
 * Whichever loader runs first therefore decides what later calls of any loader return, until clear
 * or clearCacheData empties it. getCurDateInfo reads that cache to build a title and a keyword for
 * one day.
 */
package com.obnolio.ubaby.logic.home;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.Mix;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.index.IndexLogic;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class DataPoolLogic {
	/**
	 * Lazily filled from the last pregnancy range and reset to null by both clear methods.
	 */
	public static Pair<Long, Long> lastPregnantRanger;

	/**
	 * The visible date range chosen by the last loader that rebuilt the cache; neither clear
	 * method resets it.
	 */
	public static Pair<Long, Long> calendarRanger;
	public static CalendarLogic20.CalendarDays pregnantCacheData;

	public static class CalendarDayItem {

	}

	/**
	 * If there are no pregnancy ranges, the field stays null and the lookup is tried again on the
	 * next call.
	 */
	public static Pair<Long, Long> getLastPregnantData() {
		if (lastPregnantRanger == null) {
			ArrayList<Pair<Long, Long>> list = CalendarLogic20.getAllPregnentRanges();
			if (list != null && list.size() > 0)
				lastPregnantRanger = new Pair<Long, Long>(list.get(list.size() - 1).first, list.get(list.size() - 1).second);
		}
		return lastPregnantRanger;
	}

	public static Pair<Long, Long> getNowPregnantData(boolean isClear) {
		if (isClear) {
			IndexLogic.clearDataCache();
		}
		IndexLogic logic = new IndexLogic();
		return logic.getPregnantRanger();
	}

	/**
	 * 获取孕期的数据
	 * @return
	 */
	public static CalendarLogic20.CalendarDays getHYDataList(boolean isRefresh) {
		// isRefresh only takes effect when the cache is empty, because a filled cache is returned
		// without asking IndexLogic again.
		if (pregnantCacheData == null || pregnantCacheData.size() < 1) {
			Pair<Long, Long> pair = getNowPregnantData(isRefresh);
			if (pair == null) {
				return null;
			}
			Calendar mCalendar = Calendar.getInstance();
			long start;
			int day = 0;
			// The dateline is multiplied by 1000 because setTimeInMillis expects milliseconds.
			mCalendar.setTimeInMillis(CalendarLogic20.getOldDateline(pair.first) * 1000l);
			day = mCalendar.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SUNDAY) {
				// Moves back to the Monday of that week: a Wednesday (4) moves back 2 days, and a
				// Sunday (1) moves back 6.
				start = CalendarLogic20.date_add(pair.first, -(day - 2));
			} else {
				start = CalendarLogic20.date_add(pair.first, -6);
			}
			long end;
			mCalendar.setTimeInMillis(CalendarLogic20.getOldDateline(pair.second) * 1000l);
			day = mCalendar.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SUNDAY) {
				// Moves forward to the Sunday ending the week: a Wednesday (4) moves forward 4
				// days.
				end = CalendarLogic20.date_add(pair.second, 8 - day);
			} else {
				end = pair.second;
			}
			calendarRanger = new Pair<Long, Long>(start, end);
			long cur = CalendarLogic20.getTodayDateline();
			pregnantCacheData = CalendarLogic20.getPregnantDataList(cur, pair.first, pair.second, start, end, true);
		}
		return pregnantCacheData;
	}

	public static CalendarLogic20.CalendarDays getBabyMotherData() {
		if (pregnantCacheData == null || pregnantCacheData.size() < 1) {
			Pair<Long, Long> pair = getLastPregnantData();
			if (pair == null) {
				return null;
			}
			long cur = CalendarLogic20.getTodayDateline();
			Calendar mCalendar = Calendar.getInstance();
			long start;
			int day = 0;
			mCalendar.setTimeInMillis(CalendarLogic20.getOldDateline(pair.first) * 1000l);
			day = mCalendar.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SUNDAY) {
				start = CalendarLogic20.date_add(pair.first, -(day - 2));
			} else {
				start = CalendarLogic20.date_add(pair.first, -6);
			}
			// The display range depends on how long ago the pregnancy ended. Under 42 days, it
			// runs from the pregnancy start to the end plus 41 days. Over 55 days, it covers the
			// last 56 days up to today. Otherwise it runs from the end to today.
			long remindDays = CalendarLogic20.date_diff(pair.second, cur);
			if (remindDays < 42) {
				cur = CalendarLogic20.date_add(pair.second, 41);
				calendarRanger = new Pair<Long, Long>(pair.first, cur);
			} else if (remindDays > 55) {
				calendarRanger = new Pair<Long, Long>(CalendarLogic20.date_add(cur, -55), cur);
			} else {
				calendarRanger = new Pair<Long, Long>(pair.second, cur);
			}
			long end;
			// cur may have been moved to the end of the postpartum window, so the week is padded
			// out from that day, not from today.
			mCalendar.setTimeInMillis(CalendarLogic20.getOldDateline(cur) * 1000l);
			day = mCalendar.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SUNDAY) {
				end = CalendarLogic20.date_add(cur, 8 - day);
			} else {
				end = cur;
			}
			pregnantCacheData = CalendarLogic20.getPostpartumDataList(cur, start, end, start, end, true);
			CalendarLogic20.CalendarDay day_obj = pregnantCacheData.get(pair.second);//孕产期的最后一天标记为孕期的最后一天
			// Assumes the fetched list contains the pregnancy's last day; a missing entry would
			// throw here.
			day_obj.isPregnantEnd = true;
		}

		return pregnantCacheData;
	}

	public static CalendarLogic20.CalendarDays getPreparedDaysInfo() {
		return getPreparedDaysInfo(CalendarLogic20.getTodayDateline());
	}

	/**
	 * 获取备孕期的数据(计算备孕期数据)
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static CalendarLogic20.CalendarDays getPreparedDaysInfo(long curDay) {
		if (pregnantCacheData == null || pregnantCacheData.size() < 1) {
			try {
				long cur = curDay;
				long start = 0;
				long end;
				String value = Settings.get("key_ubaby_info_mode");
				// A JSON setting takes priority; otherwise preparation is taken to start the day
				// after the last pregnancy ended.
				if (!TextUtils.isEmpty(value) && value.contains("{")) {
					JSONObject obj = new JSONObject(value);
					start = Misc.parseLong(obj.getString("time"), 0l);
				} else {
					Pair<Long, Long> pair = getLastPregnantData();
					if (pair != null) {
						start = CalendarLogic20.date_add(pair.second, 1);
					}
				}
				end = cur;
				// A start that is missing or more than 60 days ago is replaced by a 60-day window
				// ending today.
				if (0l == start) {
					start = CalendarLogic20.date_add(cur, -59);
				}
				else if (CalendarLogic20.date_diff(start, cur) > 60) {
					start = CalendarLogic20.date_add(cur, -59);
				} else if (CalendarLogic20.date_diff(start, cur) < 6) {
					int standardPeriod = Mix.getInfoPeriod();
					int standardCycle = Mix.getInfoCycle();
					// The stored cycle is passed through getDinamicCycle unless the
					// KEY_DINAMIC_CYCLE setting is true.
					if (!Settings.getBoolean(UserInfoConfig.KEY_DINAMIC_CYCLE)) {
						standardCycle = CalendarLogic20.getDinamicCycle(standardCycle, standardPeriod);
					}
					if (standardCycle < 6) {
						standardCycle = 6;
					}
					start = CalendarLogic20.date_add(cur, -standardCycle);
				}
				calendarRanger = new Pair<Long, Long>(start, end);
				// Data is fetched for 90 days on either side of the visible range, so neighbouring
				// days are already computed.
				start = CalendarLogic20.date_add(start, -90l);
				end = CalendarLogic20.date_add(end, 90l);
				pregnantCacheData = CalendarLogic20.getPostpartumDataList(cur, start, end, start, end, true);
			} catch (Exception e) {
			}
		}
		return pregnantCacheData;
	}

	/**
	 * 获取当前日期的记录信息
	 * @param startDate
	 * @param curDay
	 * @return
	 */
	public static SparseArray<String> getCurDateInfo(long startDate, CalendarLogic20.CalendarDay curDay) {
		// Key 0 holds the display title and key 1 holds a keyword. The result is null when there
		// is no day, no cache, or no phase found for the day.
		SparseArray<String> infoArray = null;
		if (curDay == null || pregnantCacheData == null) {
			return infoArray;
		}
		infoArray = new SparseArray<String>();

		IndexLogic.TodayInfo todayInfo = IndexLogic.getToday(pregnantCacheData, startDate, curDay, false);
		if (todayInfo == null || todayInfo.posType == null) {
			return null;
		}
		int day_of_period = todayInfo.pos;
		String title = todayInfo.posType.getTitle();
		if (curDay.isPredict) {
			if (Misc.getStrValue(R.string.other_22).equals(title)) {
				title = Misc.getStrValue(R.string.settext_13) + title;
			}
		}

		// The title uses the uncapped day count; only the keyword below is limited to 10.
		title = Misc.concat(title, Misc.concat(Misc.getStrValue(R.string.text_concat_3)), day_of_period, Misc.concat(Misc.getStrValue(R.string.day)));
		if (day_of_period > 10) {
			day_of_period = 10;
		}

		String keyword = "";
		// Flags are checked in the order danger, luteal, follicular, period. A danger day at
		// position 12 gives "_egg_10", and an ovulation day always gives "_egg_6". With no flag
		// set, the keyword stays empty.
		if (curDay.isDanger) {
			if (curDay.isEgg) {
				keyword = "_egg_6";
			} else {
				keyword = "_egg_" + day_of_period;
			}
		} else if (curDay.isLuteal) {
			keyword = "_safe2_" + day_of_period;
		} else if (curDay.isFollicular) {
			// Follicular keywords stop at 8, so day 9 or 10 gives "_safe1_8".
			if (day_of_period > 8) {
				day_of_period = 8;
			}
			keyword = "_safe1_" + day_of_period;
		} else if (curDay.isPeriod) {
			keyword = "_period_" + day_of_period;
		}
		infoArray.put(0, title);
		infoArray.put(1, keyword);
		return infoArray;
	}

	/**
	 * 从数据中判断是否包含准妈妈的数据段
	 * @param start
	 * @param end
	 * @return
	 */
	public static boolean filterMotherRangs(long start, long end) {
		// Returns true when at least one period range falls between start and end.
		ArrayList<Pair<Long, Long>> result = CalendarLogic20.getPeriodRanges(start, end);
		if (result == null || result.size() < 1) {
			return false;
		}
		return true;

	}

	public static Pair<Long, Long> getMotherRangs(long start, long end) {
		Pair<Long, Long> pair = null;
		// Returns the first range, ignoring pregnancies, that begins on or after start. It returns
		// null when there is none, or when the only range has a zero end.
		ArrayList<Pair<Long, Long>> result = CalendarLogic20.getPeriodRangesWithoutPregnancy(start, end);
		if (result == null || result.size() < 1) {
			return pair;
		}
		if (result.size() == 1) {
			if (result.get(0).second == 0) {
				return pair;
			}
		}
		int size = result.size();
		// The search starts at index 0, so the first range can be returned.
		int index = 0;
		while (index < size && result.get(index).first < start) {
			index++;
		}
		if (index < size) {
			pair = result.get(index);
		}
		return pair;
	}

	/**
	 * 清除内存
	 */
	public static void clear() {
		// Unlike clearCacheData, this also clears IndexLogic's cache, so the next
		// getNowPregnantData recomputes the pregnancy range.
		IndexLogic.clearDataCache();
		if (lastPregnantRanger != null) {
			lastPregnantRanger = null;
		}
		if (pregnantCacheData != null) {
			// The list is emptied in place rather than set to null; its size of zero is what makes
			// the loaders rebuild it.
			pregnantCacheData.clear();
		}
	}

	/**
	 * 清除缓存
	 */
	public static void clearCacheData() {
		if (pregnantCacheData != null) {
			pregnantCacheData.clear();
		}
		if (lastPregnantRanger != null) {
			lastPregnantRanger = null;
		}
	}

}
