/*
 * Formats timestamps as Chinese display text and compares instants by day, year or a ten-minute
 * window. Day comparisons add the default time zone offset to epoch milliseconds and divide by
 * 86400000. The friendly-date helpers take seconds or milliseconds and return an empty string for
 * 0.
 */
package com.obnolio.ubaby.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * @param date
	 * @return 格式化到分钟 例如 5-6 16:14
	 */
	public static String getTimestampString(Date date) {
		long time = date.getTime();
		String formatStr = "M-d HH:mm";
		long now = System.currentTimeMillis();

		// Today is bucketed by hour, with 18-23 as night, 0-6 as early morning, 12-17 as afternoon
		// and 7-11 as morning, then printed with 12-hour hh, so 14:05 shows 02:05 after the
		// afternoon label; yesterday uses 24-hour time, and older dates use month-day.
		if (isSameDay(time, now))  // 上午，下午，晚上，凌晨 12小时制
		{
			Calendar gc = GregorianCalendar.getInstance();
			gc.setTime(date);
			int hour = gc.get(Calendar.HOUR_OF_DAY);
			if (hour > 17) {
				formatStr = "晚上 hh:mm";
			} else if (hour >= 0 && hour <= 6) {

				formatStr = "凌晨 hh:mm";
			} else if (hour > 11 && hour <= 17) {
				formatStr = "下午 hh:mm";
			} else {
				formatStr = "上午 hh:mm";
			}
		} else if (isYesterday(time, now)) {

			formatStr = "昨天 HH:mm";

		}

		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINA);
		return sdf.format(date);  //昨天17：40
	}

	/**
	 * 是否非常的近，小于10分钟
	 *
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isCloseEnough(long time1, long time2) {
		long interval = time1 - time2;
		// Ten minutes in milliseconds; the difference is signed, so any time1 earlier than time2
		// counts as close.
		return interval < (1) * 60 * 10 * 1000;
	}

	/**
	 * @param time1
	 * @param time2
	 * @return 是否是同一天
	 */
	public static boolean isSameDay(long time1, long time2) {
		// Adding the offset before dividing yields a local day number, so only instants on the
		// same local calendar day match.
		return (time1 + TimeZone.getDefault().getOffset(time1)) / 86400000L == (time2 + TimeZone.getDefault().getOffset(time2)) / 86400000L;
	}

	/**
	 * @param time1
	 * @param time2
	 * @return 是否是同一年
	 */
	public static boolean isSameYear(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	/**
	 * @param time1
	 * @param time2
	 * @return 是否是同一天的上一天
	 */

	private static boolean isYesterday(long time1, long time2) {
		return (time1 + TimeZone.getDefault().getOffset(time1)) / 86400000L == (time2 + TimeZone.getDefault().getOffset(time2)) / 86400000L - 1;
	}

	/**
	 * 时间戳（秒）转换成 刚刚、X分钟前、X小时前，超过一天则显示日期
	 */
	public static String timeFormatConversion(long needTime, long currentTime) {
		// Both times are in seconds: under 61 seconds gives the just-now text, under 3601 gives
		// minutes, under 86400 gives hours.
		long diff = Math.abs(currentTime - needTime);
		String needYear = getFriendlyDate(needTime, "yyyy-MM-dd");
		String nowYear = getFriendlyDate(currentTime, "yyyy-MM-dd");
		if (!TextUtils.isEmpty(needYear)) {
			needYear = needYear.substring(0, 4);
		}
		if (!TextUtils.isEmpty(nowYear)) {
			nowYear = nowYear.substring(0, 4);
		}
		if (diff < 61) {
			return "刚刚";
		} else if (diff < 3601 && diff >= 61) {

			return (diff / 60) + "分钟前";
		} else if (diff > 3600 && diff < 86400) {

			return (diff / 3600) + "小时前";
		} else if (diff >= 86400 && needYear.endsWith(nowYear)) {
			return getFriendlyDate(needTime, "M-d HH:mm");
		} else {
			return getFriendlyDate(needTime, "yy-MM-dd");
		}
	}

	/**
	 * @param time
	 * @param format
	 * @return 格式化时间 秒数
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFriendlyDate(long time, String format) {
		if (0 == time) {

			return "";
		}
		Date d = new Date(time * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(d);
	}

	/**
	 * @param time
	 * @param format
	 * @return 格式化时间 毫秒
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFriendlyDateTime(long time, String format) {

		if (0 == time) {

			return "";
		}

		Date d = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(d);
	}
}
