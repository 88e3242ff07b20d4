/*
 * Date helpers: two delegate to BaseBabyUtil, and two format times locally.
 */
package com.obnolio.dayima.v2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：dateline 为 yyyyMMdd 形式的数字
 */
public class DateUtil {

	/**
	 * 按分隔符格式化 dateline，分隔符为null时使用年月日
	 */
	public static String formatDate(long dateline, String separator) {
		return BaseBabyUtil.dateFormat(dateline, separator);
	}

	public static Date parseDate(String date, String pattern) throws ParseException {
		return BaseBabyUtil.stringToDate(date, pattern);
	}

	/**
	 * 一天中的秒数格式化为 HH:mm
	 */
	public static String formatTime(long secondsOfDay) {
		long hours = secondsOfDay / 3600;
		// Example: 3725 gives 1 hour and 2 minutes, so "01:02"; leftover seconds are dropped and
		// hours are not wrapped, so 90000 gives "25:00".
		long minutes = secondsOfDay % 3600 / 60;
		return (hours < 10 ? "0" + hours : "" + hours) + ":" + (minutes < 10 ? "0" + minutes : "" + minutes);
	}

	/**
	 * 今天的时间显示 HH:mm，其他日期显示 MM-dd
	 */
	public static String formatTime(Date date) {
		Calendar cal = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		cal.setTime(date);
		// Compares year and day of year in the default time zone.
		boolean today = cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		// A new formatter on each call, using the default locale.
		return new SimpleDateFormat(today ? "HH:mm" : "MM-dd").format(date);
	}
}
