/*
 * Static date helpers built on DateUtil: parsing text to milliseconds, counting days since a
 * starting record, turning yyyyMMdd values and second counts into text, and splitting an age into
 * years, months and days. The day counting and the age math both get day differences from
 * CalendarLogic20, and the day counting reads today's dateline and the user's registration time. A
 * reflection helper turns off a view's over-scroll effect.
 */
package com.obnolio.ubaby.utils;

import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;

import com.obnolio.dayima.v2.util.DateUtil;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.utils.album.EventQueries;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BabyDateUtils extends DateUtil {

	/**
	 * Returns 0 when parseDate yields null or throws, so 0 doubles as the failure value.
	 */
	public static long parseMillis(String milliSecond, String pattern) {
		Date date;
		long millis = 0;
		try {
			date = parseDate(milliSecond, pattern);
			if (null != date) {
				millis = toMillis(date);
				return millis;
			}
		} catch (Exception e) {
			// 解析失败时返回0
		}
		return millis;
	}

	public static long toMillis(Date date) {
		return date.getTime();

	}

	/**
	 * 计算宝宝一共陪妈妈走过了多少天
	 * @param list 记录列表
	 * @return 天数，无法计算时为0
	 */
	public static long getCycleDayCount(ArrayList<Pair<Long, Long>> list){
		long resultDateline = 0;//自然时间的天数
		long lastDatelineInDB = 0;//最新记录日记录dateline
		long lastEventTimeInDB = 0;//最新记录的事件时间
		long today = CalendarLogic20.getTodayDateline();//总是按照今天来计算

		if (list != null && list.size() > 0) {
			// Only the last pair is read: the code treats it as holding the newest day-record
			// dateline (first) and the newest event time (second).
			Pair<Long, Long> last = list.get(list.size() - 1);
			lastDatelineInDB = last.first;// 日记录最新一天
			lastEventTimeInDB = last.second;// 事件最新一天
		}
		long userRegDate = User.getUserRegTime();
		if (userRegDate > 0) {//转换成自然时间的00:00:00时刻
			userRegDate = MiscUtils.parseLongOr(MiscUtils.formatDateWith(userRegDate * 1000L, ""), 0);
		} else {
			userRegDate = 0;
		}

		// With a day record present: a record strictly after registration and before today counts
		// days from that record with no +1. Otherwise a registration day on or before today is
		// counted inclusively (+1, so registering today gives 1). Otherwise the code uses the
		// first event after the last event time, and only if that event is later than the record.
		if (lastDatelineInDB > 0) {
			//有日历记录
			if (userRegDate < lastDatelineInDB && lastDatelineInDB < today) {
				//注册时间后有有效日历记录
				resultDateline = CalendarLogic20.getDaysBetween(lastDatelineInDB, today);
			} else if (userRegDate >= 1 && userRegDate <= today) {
				resultDateline = CalendarLogic20.getDaysBetween(userRegDate, today) + 1;
			} else {
				//取有效事件时间
				long firstEvent = EventQueries.getDatelineBetween(lastEventTimeInDB, today);
				if (firstEvent > 0 && firstEvent > lastDatelineInDB) {
					resultDateline = CalendarLogic20.getDaysBetween(firstEvent, today) + 1;
				}
			}
		} else {//无日历记录
			// Without day records, registration is used if it is set and not after today, else the
			// event fallback; if neither applies the result stays 0.
			if (userRegDate > 0 && today >= userRegDate) { //有注册时间且注册时间小于等于today
				//有效注册时间
				resultDateline = CalendarLogic20.getDaysBetween(userRegDate, today) + 1;
			} else {
				//取有效事件时间
				long firstEvent = EventQueries.getDatelineBetween(lastEventTimeInDB, today);
				if (firstEvent > 0) {
					resultDateline = CalendarLogic20.getDaysBetween(firstEvent, today) + 1;
				}
			}
		}
		return resultDateline;
	}

	/**
	 * date is yyyyMMdd-style: %100 takes the day and %10000/100 the month, so a value ending in
	 * 0315 gives month 3 and day 15, padded to "03" and "15". A null place joins them with the
	 * month and day string resources; otherwise place goes before the month and between month and
	 * day.
	 */
	public static String formatMonthDay(long date, String place, int proDigits) {
		long day = date % 100;
		long month = date % 10000;
		month = month / 100;
		if (null == place) {
			return MiscUtils.toStringSafe(month < 10 ? "0" + month : month)
					+ MiscUtils.getStringResource(R.string.month)
					+ MiscUtils.toStringSafe(day < 10 ? "0" + day : day)
					+ MiscUtils.getStringResource(R.string.day_1);

		} else {
			return place + MiscUtils.toStringSafe(month < 10 ? "0" + month : month) + place
					+ MiscUtils.toStringSafe(day < 10 ? "0" + day : day);

		}

	}
	
	/**
	 * Drops leftover seconds: 3725 gives 1 h 2 min, "01:02"; hours do not wrap at 24, so 90000
	 * gives "25:00".
	 */
	public static String formatClock(final long timeInSeconds) {
		long hours = (timeInSeconds - timeInSeconds % 3600) / 3600;
		long minutes = (timeInSeconds % 3600) / 60;
		String result = (hours < 10 ? "0" + hours : hours + "") + ":"
				+ (minutes < 10 ? "0" + minutes : minutes + "");
		return result;
	}
	/**
	 * 把时间戳截断到分钟级，保留分、小时
	 * @param timeInSeconds
	 * @return
	 */
	public static long roundToMinute(final long timeInSeconds) {
		
		// This holds the seconds within the hour (3725 → 125); /60*60 cuts it to 120, and adding
		// the whole hours back gives 3720.
		long minutes = timeInSeconds % 3600;
		
		long roundedMinutes = minutes / 60 * 60;
		
		long hours = (timeInSeconds - minutes) / 3600 ;
		
		long roundedSeconds = roundedMinutes + hours * 3600;
		
		return roundedSeconds;
	}

	/**
	 * 禁用滑动底端的越界效果
	 * @param listView
	 */
	public static void disableOverScroll(View listView) {
		Method method;
		try {
			int NEVER;
			// The method comes from AbsListView and the constant from the view's own class at run
			// time. A view that is not an AbsListView makes invoke throw IllegalArgumentException,
			// which, like every other reflection failure here, is only printed.
			method = AbsListView.class.getMethod("setOverScrollMode", int.class);
			Class<? extends View> clz = listView.getClass();
			Field field = clz.getField("OVER_SCROLL_NEVER");
			NEVER = (Integer) field.get(listView);
			method.invoke(listView, NEVER);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when either dateline is 0 or the birth date fails to parse, and all zeros when
	 * now precedes birth.
	 */
	public static Map<String, Integer> calcAgeBreakdown(long nowDateline, long birthDateline) {
		Date dateOfBirth = null, dateOfNow = null;// 获得用户出生日的日期对象与今日对象
		Map<String, Integer> ageMap = new HashMap<String, Integer>();
		if (0 != birthDateline && 0 != nowDateline) {
			try {
				dateOfBirth = parseDate(formatDate(birthDateline, "") + "", "");
				dateOfNow = parseDate(formatDate(nowDateline, "") + "", "");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if (dateOfBirth == null) {
			return null;
		}

		Calendar dateOfNowCalendar = Calendar.getInstance();
		dateOfNowCalendar.setTime(dateOfNow);
		if (dateOfNowCalendar.getTimeInMillis() < dateOfBirth.getTime()) {
			ageMap.put("yearOfAge", 0);
			ageMap.put("monthOfAge", 0);
			ageMap.put("dayOfAge", 0);
			return ageMap;
		}

		// 获得与当前时间相关的年月日
		int yearOfNow = dateOfNowCalendar.get(Calendar.YEAR);
		int monthOfNow = dateOfNowCalendar.get(Calendar.MONTH) + 1;
		int dayOfNow = dateOfNowCalendar.get(Calendar.DAY_OF_MONTH);

		// 获得与用户出生日相关的年月日
		Calendar dateOfBirthCalendar = Calendar.getInstance();
		dateOfBirthCalendar.setTime(dateOfBirth);
		int yearOfBirth = dateOfBirthCalendar.get(Calendar.YEAR);
		int monthOfBirth = dateOfBirthCalendar.get(Calendar.MONTH) + 1;
		int dayOfBirth = dateOfBirthCalendar.get(Calendar.DAY_OF_MONTH);

		int yearOfAge = yearOfNow - yearOfBirth; // 计算出用户与当前时间相差的年数
		int monthOfAge = monthOfNow - monthOfBirth; // 计算出用户与当前时间相差的月数
		int dayOfAge = dayOfNow - dayOfBirth; // 计算出用户与当前时间相差的日数

		if (yearOfAge < 0) {
			return ageMap;
		}

		// Borrowing a year: birth month 5 and now month 3 give -2, which becomes 12 - 5 + 3 = 10
		// months with one year fewer.
		if (monthOfAge < 0) {
			yearOfAge -= 1;
			monthOfAge = 12 - monthOfBirth + monthOfNow;
		}

		// The day of month has not been reached, so a month is borrowed; if months were already 0,
		// a year is borrowed and months become 11.
		if (dayOfAge < 0) {
			monthOfAge -= 1;
			if (monthOfAge < 0) {
				yearOfAge -= 1;
				monthOfAge = 11;
			}
		}

		// 将用户的年月再加到出生日上，得到一个新的时间，与当前的时间差值就是剩余的天数
		dateOfBirthCalendar.add(Calendar.YEAR, yearOfAge);
		// The birth date is moved forward by the whole years and months, so the day part is the
		// real gap to nowDateline and follows actual month lengths.
		dateOfBirthCalendar.add(Calendar.MONTH, monthOfAge);

		int calDayOfAge = (int) CalendarLogic20.getDaysBetween(
				CalendarLogic20.toDateline(dateOfBirthCalendar.getTimeInMillis() / 1000), nowDateline);

		// 在年数和月数都为0的情况下 天数还要+1
		if (yearOfAge == 0 && monthOfAge == 0) {
			// In the first month the birth day itself counts as day 1, matching the inclusive +1
			// in getCycleDayCount.
			calDayOfAge += 1;
		}

		ageMap.put("yearOfAge", yearOfAge);
		ageMap.put("monthOfAge", monthOfAge);
		ageMap.put("dayOfAge", calDayOfAge);
		return ageMap;
	}

	/**
	 * The day of v (yyyyMMdd, seconds or milliseconds) as in formatDate: with a null separator
	 * "yyyy年MM月dd日", else the parts joined by the separator.
	 */
	public static String formatDateline(long v, String separator) {
		return formatDate(CalendarLogic20.getNewDateline(v), separator);
	}

	/**
	 * Same body as formatDateline, as are the other wrappers down to formatWithPattern.
	 */
	public static String formatDateLabel(long v, String separator) {
		return formatDate(CalendarLogic20.getNewDateline(v), separator);
	}

	public static String formatDateText(long v, String separator) {
		return formatDate(CalendarLogic20.getNewDateline(v), separator);
	}

	public static String formatDateTime(long v, String separator) {
		return formatDate(CalendarLogic20.getNewDateline(v), separator);
	}

	public static String formatDateWith(long v, String separator) {
		return formatDate(CalendarLogic20.getNewDateline(v), separator);
	}

	public static String formatDateWithSeparator(long v, String separator) {
		return formatDate(CalendarLogic20.getNewDateline(v), separator);
	}

	public static String formatDisplayDate(long v, String separator) {
		return formatDate(CalendarLogic20.getNewDateline(v), separator);
	}

	public static String formatWithPattern(long v, String separator) {
		return formatDate(CalendarLogic20.getNewDateline(v), separator);
	}

}
