/*
 * Keeps static caches of the latest period range and of the calendar day grid the views browse,
 * and labels single days from that grid. getCachedRange takes the last pair from
 * CalendarLogic20.getPeriodRanges and holds it until reset or clearCache. getCalendarRange and
 * buildCalendarRange each build the grid only while calendarRange is null or empty, setting
 * displayRange as they go, and otherwise return the grid already built. getDayLabels reads that
 * shared grid, so it returns null while calendarRange is null.
 */
package com.obnolio.ubaby.logic.fetal;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.period.EventManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class CalendarRangeCache {
	/**
	 * Start and end datelines of the most recent period range; null before the first successful
	 * lookup and after a reset.
	 */
	public static Pair<Long, Long> cachedRange;

	public static Pair<Long, Long> getCachedRange() {
		if (cachedRange == null) {
			ArrayList<Pair<Long, Long>> range = CalendarLogic20.getPeriodRanges();
			
			// With no period ranges the cache stays null, so the lookup is repeated on the next
			// call.
			if (range != null && range.size() > 0) {
				Long ps = range.get(range.size() -1).first;
				Long pe = range.get(range.size() -1).second;
				cachedRange = new Pair<Long, Long>(ps, pe);
			}
		}
		return cachedRange;
	}
	
	/**
	 * 重置缓存
	 */
	public static void reset(){
		// Unlike clearCache, this also drops EventManager's cache; displayRange is left as it was
		// in both.
		EventManager.clearCache();
		if(cachedRange != null){
			cachedRange = null;
		}
		if(calendarRange != null){
			// Cleared rather than nulled: both builders treat an empty grid like a missing one and
			// rebuild it.
			calendarRange.clear();
		}
	}
	
	 /**
	 * description:清空缓存数据 calendarRange 和 cachedRange
	 */
	public static void clearCache(){
		 if(calendarRange != null){
				calendarRange.clear();
			}
			cachedRange = null;
	 }
	/**
	 * Bypasses cachedRange and asks a new EventManager for its range; passing true first drops
	 * EventManager's cache so the range is recomputed.
	 */
	public static Pair<Long, Long> refreshRange(boolean refresh) {
		if(refresh){
			EventManager.clearCache();
		}
		return new EventManager().getRange();
	}
	
	public static Pair<Long, Long> displayRange;
	public static CalendarLogic20.CalendarCache calendarRange;
	
	/**
	 * 可以浏览的月份范围. 含两边延伸出来的
	 * @return
	 */
	public static CalendarLogic20.CalendarCache getCalendarRange() {
		// A grid built by buildCalendarRange is returned here unchanged, and the reverse also
		// holds, since both share calendarRange.
		if (calendarRange == null || calendarRange.size() < 1) {
			Pair<Long, Long> range = getCachedRange();
			if (range == null) {
				return null;
			}
			
			//显示范围
			long today = CalendarLogic20.getTodayDateline();
			
			long firstLineStart=0;
			long lastLineEnd=0;
			
			Calendar sd = Calendar.getInstance();
			sd.setTimeInMillis(CalendarLogic20.datelineToSeconds(range.first) * 1000L);
			int dayOfWeek = sd.get(Calendar.DAY_OF_WEEK);
			// 向前延伸到所在周的周一
			if (dayOfWeek != Calendar.SUNDAY) {
				// Calendar.SUNDAY is 1 and MONDAY is 2, so a Wednesday (4) steps back 2 days to
				// its Monday, and a Sunday steps back 6.
				firstLineStart = CalendarLogic20.addDays(range.first, -(dayOfWeek -2));
			}else{
				firstLineStart = CalendarLogic20.addDays(range.first, -6);
			}
			
			final long days = CalendarLogic20.daysBetween(range.second, today);
			int displayCount = 42;
			//根据结束日期与今天的间隔确定显示范围
			if (days < displayCount) {
				today = CalendarLogic20.addDays(range.second, displayCount - 1);
				displayRange = new Pair<Long, Long>(range.first, today);
			}
			//间隔超过 displayCount + 13 天时从今天前 displayCount + 13 天开始显示
			else if (days > displayCount + 13) {
				displayRange = new Pair<Long, Long>(CalendarLogic20.addDays(today, -(displayCount + 13L)), today);
			} else {
				displayRange = new Pair<Long, Long>(range.second, today);
			}
			
			sd.setTimeInMillis(CalendarLogic20.datelineToSeconds(today) * 1000L);
			int lastDayOfwek = sd.get(Calendar.DAY_OF_WEEK);
			// 向后延伸到所在周的周日
			if (lastDayOfwek != Calendar.SUNDAY) {
				// 8 - dayOfWeek moves forward to that week's Sunday; a Wednesday (4) moves 4 days.
				lastLineEnd = CalendarLogic20.addDays(today, 8 -lastDayOfwek);
			}else{
				lastLineEnd = today;
			}
			calendarRange = CalendarLogic20.buildCalendarCache(today, firstLineStart, lastLineEnd, firstLineStart, lastLineEnd,
					true);
			calendarRange.getDay(range.second).marked = true;
		}
		return calendarRange;
	}
	
	/**
	 * 可以浏览的月份范围. 含两边延伸出来的
	 * @return
	 */
	public static CalendarLogic20.CalendarCache getTodayCalendarRange() {
		long today = CalendarLogic20.getTodayDateline();

		return buildCalendarRange(today);
	}

	public static CalendarLogic20.CalendarCache buildCalendarRange(long today) {
		// The today argument only matters when a grid is built; once calendarRange holds days, the
		// cached grid is returned for any date passed.
		if (calendarRange == null || calendarRange.size() < 1) {
			//显示范围
			long start = 0L;
			int period = 0;
			try {
				// A stored JSON object with a time field gives the start; otherwise the day after
				// the last period end is used.
				String infoInSharedPreferences = PrefsHelper.getString("key_ubaby_info_mode");
				if (!TextUtils.isEmpty(infoInSharedPreferences) && infoInSharedPreferences.contains("{")) {
					JSONObject jsonObject = new JSONObject(infoInSharedPreferences);
					long lastEventTime = MiscUtils.parseLong(jsonObject.getString("time"), 0L);
					start = lastEventTime;
				}else{
					Pair<Long, Long> range = getCachedRange();
					if (range != null) {
						start = CalendarLogic20.addDays(range.second, 1L);
					}
				}
				// Start moves to 59 days before today when it is unknown or more than 60 days
				// back. When it is fewer than 6 days back, it becomes today minus the period
				// length raised to at least 6, so a 5-day period gives today minus 6.
				if (0L == start) {
					start = CalendarLogic20.addDays(today, -59L);
				} else if (CalendarLogic20.daysBetween(start, today) > 60L) {
					start = CalendarLogic20.addDays(today, -59L);
				}else if (CalendarLogic20.daysBetween(start, today) < 6L) {
					int cycleLength = PeriodInfo.getCycleLength();
					period = PeriodInfo.getPeriodLength();
					if (!PrefsHelper.getBoolean(UserInfoConfig.KEY_DINAMIC_CYCLE)) {
						// When the KEY_DINAMIC_CYCLE flag is false, the period length is first
						// passed through adjustLength with the cycle length.
						period = CalendarLogic20.adjustLength(period, cycleLength);
					}
					if (period < 6) {
						period = 6;
					}
					start = CalendarLogic20.addDays(today, -1 * period);
				}
				displayRange = new Pair<Long, Long>(start, today);
				//前后各延伸 90 天
				long outStart = CalendarLogic20.addDays(start, -90);
				long outEnd = CalendarLogic20.addDays(today, 90);
				calendarRange = CalendarLogic20.buildCalendarCache(today, outStart, outEnd, outStart, outEnd, true);
			} catch (Exception e) {
				// 出错时保留现有缓存
			}
		}
		return calendarRange;
	}
	/**
	 * 某天的描述文字(位置 0)和图标后缀(位置 1)
	 */
	public static SparseArray<String> getDayLabels(long dateline, CalendarLogic20.DayInfo di) {
		if (di == null || calendarRange == null) {
			return null;
		}
		SparseArray<String> sp = new SparseArray<String>();
		EventManager.DayMarker marker = EventManager.getDayMarker(calendarRange, dateline, di, false);
		if (marker == null || marker.mark == null) {
			return null;
		}
		int day = marker.days;
		String markname = marker.mark.getName();
		// settext_13 is put in front only when di.needsPrefix is set and the mark's name equals
		// the other_22 string.
		if (di.needsPrefix && MiscUtils.getString(R.string.other_22).equals(markname)) {
			markname = MiscUtils.getString(R.string.settext_13) + markname;
		}
		// 关于xx天
		String date = MiscUtils.concat(markname, 
				MiscUtils.concat(new Object[]{MiscUtils.getString(R.string.text_concat_3)}), day, MiscUtils.concat(new Object[]{MiscUtils.getString(R.string.day)}));
		// The cap applies after the text is built, so the text keeps the real count while icon
		// suffixes stop at 10; a fertile day 14 gives text with 14 and icon _egg_10.
		if (day > 10) {
			day = 10;
		}
		String icon = "";
		// Flags are checked in this order and the first match wins; safe1 icons cap at 8, and a
		// day matching none keeps an empty icon.
		if (di.isFertile) {
			// 易孕期
			if (di.isBestDay) {
				// 当天是最佳受孕日
				icon = "_egg_6";
			} else {
				icon = "_egg_" + day;
			}
		} else if (di.isSafe2) {
			// 安全期２
			icon = "_safe2_" + day;
		} else if (di.isSafe1) {
			// 安全期１
			icon = "_safe1_" + (day > 8 ? 8 : day);
		} else if (di.isPeriod) {
			// 经期
			icon = "_period_" + day;
		}
		sp.put(0, date);
		sp.put(1, icon);
		return sp;
	}

	// The same operations under the names the home page uses.

	public static CalendarLogic20.CalendarCache getCacheFor(long today) {
		return buildCalendarRange(today);
	}

	public static CalendarLogic20.CalendarCache getCache() {
		return getTodayCalendarRange();
	}

	public static void invalidate() {
		clearCache();
	}

	public static Pair<Long, Long> getRange(boolean refresh) {
		return refreshRange(refresh);
	}

	public static SparseArray<String> getDayTags(long dateline, CalendarLogic20.DayInfo di) {
		return getDayLabels(dateline, di);
	}
}
