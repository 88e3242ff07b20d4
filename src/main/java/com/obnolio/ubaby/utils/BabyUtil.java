/*
 * Static helpers layered on BaseBabyUtil for moving dates between three forms: yyyyMMdd datelines
 * such as 20140503, Date objects, and epoch seconds or milliseconds. CalendarLogic20 supplies
 * today's dateline and the day differences. The methods cover parsing strings to milliseconds,
 * counting preparation days from pregnancy ranges, the registration date and local events,
 * formatting datelines and second counts, turning off list over-scroll by reflection, and
 * splitting the span between two datelines into years, months and days. No method keeps state.
 */
package com.obnolio.ubaby.utils;

import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;

import com.obnolio.dayima.v2.util.BaseBabyUtil;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.utils.event.LocalUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 工具类
 *
 */
public class BabyUtil extends BaseBabyUtil {

	/**
	 * Parses through the inherited stringToDate; a null date or any exception leaves the result at
	 * 0, so 0 also signals failure.
	 */
	public static long stringToLong(String strTime, String formatType) {
		Date date = null;
		long dateLong = 0;
		try {
			date = stringToDate(strTime, formatType);
			if (date != null) {
				dateLong = dateToLong(date);
			}
		} catch (Exception e) {
		}
		return dateLong;
	}

	public static long dateToLong(Date date) {
		return date.getTime();
	}

	/**
	 * 获取备孕的天数
	 * <p/>
	 * 1.最后一次怀孕结束时间晚于注册时间且早于今天，则从结束时间算起
	 * 2.否则有注册时间且不晚于今天，则从注册时间算起
	 * 3.否则用第一条备孕记录的时间，没有则为0
	 *
	 * @return 备孕的天数
	 */
	public static long getPreparedDays(ArrayList<Pair<Long, Long>> rangesList) {

		long preparedDays = 0;
		long todayDateLine = CalendarLogic20.getTodayDateline();

		long last_pregnant_end_time = 0;//最后一次怀孕结束时间 yyyyMMdd
		long start_dateline = 0;
		long end_dateline = todayDateLine;

		// Only the last pair is read: its second element is taken as the latest pregnancy end as a
		// yyyyMMdd number, and it is also the lower bound for the event search.
		if (rangesList != null && rangesList.size() > 0) {
			int size = rangesList.size();
			Pair<Long, Long> p = rangesList.get(size - 1);
			last_pregnant_end_time = p.second;
			start_dateline = p.second;
		}

		long regtime = User.getUserRegTime(); //注册时间
		long reg = 0;  //注册时间yyyyMMdd
		if (regtime > 0) {
			// Registration time is in seconds, so it is scaled to milliseconds, formatted as
			// yyyyMMdd and read back as a number such as 20140301 for comparison with datelines.
			String regdate = Misc.dateFormat((long) regtime * 1000, "yyyyMMdd");
			reg = Misc.parseLong(regdate, 0);
		}
		if (last_pregnant_end_time > 0) {
			// Example: registered 20140301, pregnancy ended 20140510, today 20140601, so counting
			// starts at the end date; unlike the other branches, no one is added here.
			if (reg < last_pregnant_end_time && last_pregnant_end_time < todayDateLine) {
				preparedDays = CalendarLogic20.date_diff(last_pregnant_end_time, todayDateLine);
			} else if (reg < 1 || reg > end_dateline) {
				long startTime = LocalUtil.getFirstPreparedEvent(start_dateline, end_dateline);
				if (startTime > 0 && startTime > last_pregnant_end_time) {
					preparedDays = CalendarLogic20.date_diff(startTime, end_dateline) + 1;
				}
			} else {
				preparedDays = CalendarLogic20.date_diff(reg, todayDateLine) + 1;
			}
		} else if (reg <= 0 || todayDateLine < reg) {
			long startTime = LocalUtil.getFirstPreparedEvent(start_dateline, end_dateline);
			if (startTime > 0) {
				preparedDays = CalendarLogic20.date_diff(startTime, end_dateline) + 1;
			}
		} else {
			preparedDays = CalendarLogic20.date_diff(reg, todayDateLine) + 1;
		}

		return preparedDays;
	}

	/**
	 * 格式化日期的月日
	 *
	 * @param dateline 待格式化的日期
	 * @param format   转化的格式，为null时用“月”“日”
	 * @param flag     未使用
	 * @return
	 */
	public static String dateFormat(long dateline, String format, int flag) {
		// Example: 20140503 % 10000 / 100 gives month 5 and % 100 gives day 3, each padded to two
		// digits; the year is dropped, and a non-null format also precedes the month, giving
		// "-05-03" for "-".
		if (format == null) {

			long month1 = dateline % 10000 / 100;
			long day1 = dateline % 100;
			return Misc.toString((month1 < 10) ? "0" + month1 : month1) + Misc.getStrValue(R.string.month) + Misc.toString((day1 < 10) ? "0" + day1 : day1) + Misc.getStrValue(R.string.day_1);
		} else {

			long month = dateline % 10000 / 100;
			long day = dateline % 100;
			return format + Misc.toString((month < 10) ? "0" + month : month) + format + Misc.toString((day < 10) ? "0" + day : day);
		}

	}

	/**
	 * 获取时分
	 */
	public static String getHHSSStr(long times) {
		// times is in seconds; whole hours and leftover minutes are kept and seconds are dropped,
		// so 3725 gives "01:02", and hours above 24 are not wrapped.
		long hor = (times - (times % 3600)) / 3600;
		long min = (times % 3600) / 60;
		String strHour, strTime;
		strHour = hor < 10 ? "0" + hor : hor + "";
		strTime = strHour + ":" + (min < 10 ? "0" + min : min + "");
		return strTime;
	}

	/**
	 * 获取时分的秒
	 */
	public static long getHHSSTimlls(long times) {
		long hor = (times - (times % 3600)) / 3600;
		long min = (times % 3600) / 60;
		return hor * 60 * 60 + min * 60;
	}

	/**
	 * 禁止页面滑动到头或底变色
	 */
	public static void disableScrollMode(View listView) {

		try {
			// The method is looked up on AbsListView and the constant is read from the view's own
			// class; if either is missing, or the view is not an AbsListView, the reflective call
			// throws and the catches below only print it, leaving the view as it was.
			Method method = AbsListView.class.getMethod("setOverScrollMode", new Class[]{int.class});
			int OVER_SCROLL_NEVER = (Integer) listView.getClass().getField("OVER_SCROLL_NEVER").get(listView);
			method.invoke(listView, OVER_SCROLL_NEVER);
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
	 * 由出生日期获得年龄
	 *
	 * @param today         今天
	 * @param birthDateline 生日
	 * @return 返回年龄
	 */
	public static Map<String, Integer> calAge(long today, long birthDateline) {
		// Returns keys yearOfAge, monthOfAge and dayOfAge, or null when either input is 0 or the
		// birth date fails to parse.
		Map<String, Integer> result = new HashMap<String, Integer>();
		Date birthday = null, dateline = null;
		if (0 != birthDateline && 0 != today) {
			try {
				// Uses the inherited two-argument dateFormat, not the three-argument one above; a
				// ParseException is printed and leaves birthday null.
				birthday = stringToDate(dateFormat(birthDateline, "-") + " 00:00:00", "yyy-MM-dd HH:mm:ss");//date  2001-04-23 00:00:00
				dateline = stringToDate(dateFormat(today, "-") + " 00:00:00", "yyy-MM-dd HH:mm:ss");  //2014-11-01 00:00:00
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if (birthday == null) {
			result = null;
		} else {

			int yearOfAge = 0; // 年
			int monthOfAge = 0; // 月
			int dayOfAge = 0;  // 日
			Calendar nowCal = Calendar.getInstance();
			nowCal.setTime(dateline);
			long nowMillis = nowCal.getTimeInMillis();
			long birthdayMillis = birthday.getTime();

			if (nowMillis < birthdayMillis) {// 出生日期晚于当前时间，无法计算
				result.put("yearOfAge", yearOfAge);
				result.put("monthOfAge", monthOfAge);
				result.put("dayOfAge", dayOfAge);

			} else {
				int yearNow = nowCal.get(Calendar.YEAR);  // 当前年
				int monthNow = nowCal.get(Calendar.MONTH) + 1; // 当前月
				int dayOfMonthNow = nowCal.get(Calendar.DAY_OF_MONTH);// 当前日期
				Calendar cal = Calendar.getInstance();
				cal.setTime(birthday);
				int yearBirth = cal.get(Calendar.YEAR);
				int monthBirth = cal.get(Calendar.MONTH) + 1;
				int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
				yearOfAge = yearNow - yearBirth;
				monthOfAge = monthNow - monthBirth;
				dayOfAge = dayOfMonthNow - dayOfMonthBirth;// 计算整岁数
				// Example: birth 2013-08-20, today 2014-06-10 gives 1, -2, -10; the month borrow
				// makes it 0 years 10 months, and the day borrow makes it 9 months.
				if (yearOfAge >= 0) {
					if (monthOfAge < 0) {
						yearOfAge--;
						monthOfAge = 12 - monthBirth + monthNow;
					}
					if (dayOfAge < 0) {
						monthOfAge--;
						if (monthOfAge < 0) {
							yearOfAge--;
							monthOfAge = 12 - 1;
						}
					}
					// Whole years and months are added back to the birth date (2014-05-20 in the
					// example) and the remaining days are counted from there to today with
					// date_diff.
					cal.add(Calendar.YEAR, yearOfAge);
					cal.add(Calendar.MONTH, monthOfAge);

					long from = CalendarLogic20.getNewDateline(cal.getTimeInMillis() / 1000);
					dayOfAge = (int) CalendarLogic20.date_diff(from, today);
					// Only ages under one month get one day added.
					if (yearOfAge == 0 && monthOfAge == 0) {
						dayOfAge = dayOfAge + 1;
					}
					result.put("yearOfAge", yearOfAge);
					result.put("monthOfAge", monthOfAge);
					result.put("dayOfAge", dayOfAge);
				}
			}
		}
		return result;

	}

}
