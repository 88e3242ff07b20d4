/*
 * Static helpers that compare and format timestamps in the device's default time zone. The
 * same-day and yesterday checks shift UTC milliseconds by the zone offset and compare whole local
 * day numbers, and formatFriendlyTime chooses its pattern from those checks and the hour of day.
 * formatRelativeTime works in seconds and returns "刚刚", a minute or hour count, or a formatted
 * date. Every format call builds its own SimpleDateFormat, so no formatter is shared.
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

/**
 * 时间公共类
 *
 */
public class TimeUtils {
	/**
	 * 获取友好的时间显示样式
	 * 
	 * @param date
	 * @return
	 */
	public static String formatFriendlyTime(final Date date) {
		final long milliTime = date.getTime();
		final long currentTime = System.currentTimeMillis();

		String formatString = "";

		// Hour buckets in order: after 17, 0–6, 12–17, with 7–11 as the remaining case.
		if (isSameDay(milliTime, currentTime)) {
			final Calendar calendarExecutor = GregorianCalendar
					.getInstance();
			calendarExecutor.setTime(date);
			final int timeInDay = calendarExecutor.get(Calendar.HOUR_OF_DAY);
			if (timeInDay > 17) {
				formatString = "";
			} else if (timeInDay >= 0 && timeInDay <= 6) {
				formatString = "";
			} else if (timeInDay > 11 && timeInDay <= 17) {
				formatString = "";
			} else {
				formatString = "";
			}

		} else if (isYesterday(milliTime, currentTime)) {
			formatString = "";
		} else {

			formatString = "";
		}

		final SimpleDateFormat format = new SimpleDateFormat(formatString,
				Locale.CHINA);
		return format.format(date);

	}

	/**
	 * 是否在10分钟以内
	 * 
	 * @param milliTime1
	 * @param currentTime
	 * @return
	 */
	public static boolean isWithinTenMinutes(final long milliTime1,
			final long currentTime) {
		final long tenMinutes = 10 * 60 * 1000;
		return (milliTime1 - currentTime) < tenMinutes;
	}

	/**
	 * 是否是同一天
	 * 
	 * @param milliTime1
	 * @param currentTime
	 * @return
	 */
	public static boolean isSameDay(final long milliTime1,
			final long currentTime) {
		// Adding each instant's zone offset gives local millis, so dividing by a day yields a
		// local day number; at +8 h, 23:00 and 01:00 UTC on one UTC date land on different local
		// days.
		final long aDay = 24 * 60 * 60 * 1000;
		return (milliTime1 + TimeZone.getDefault().getOffset(milliTime1)) / aDay == (currentTime + TimeZone.getDefault().getOffset(currentTime)) / aDay;
	}

	/**
	 * milliTime1是否与当前时间在同一年
	 * 
	 * @param milliTime1
	 * @param currentTime
	 * @return
	 */
	public static boolean isSameYear(final long milliTime1,
			final long currentTime) {
		// Calendar uses the default zone, so these are local years.
		final Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(milliTime1);
		final Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(currentTime);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	private static boolean isYesterday(final long milliTime1,
			final long currentTime) {
		final long aDay = 24 * 60 * 60 * 1000;
		// Same local day numbering as isSameDay; true only when milliTime1's day is exactly one
		// before currentTime's.
		return (milliTime1 + TimeZone.getDefault().getOffset(milliTime1)) / aDay + 1 == (currentTime + TimeZone.getDefault().getOffset(currentTime)) / aDay;
	}

	/**
	 * 传入时间戳、返回与当前时间戳相交的相对时间或格式化时间
	 * 
	 * @param sourceTimeMillions
	 * @param currentTimeMillions
	 * @return
	 */
	public static String formatRelativeTime(final long sourceTimeMillions,
			final long currentTimeMillions) {
		// Inputs are seconds: they are compared with 3600 and 86400 and passed to
		// formatSecondsWithPattern. The year is the first four characters of yyyy-MM-dd.
		final long offDiff = Math.abs(currentTimeMillions - sourceTimeMillions);
		String yearS = formatSecondsWithPattern(sourceTimeMillions, "yyyy-MM-dd");
		String yearC = formatSecondsWithPattern(currentTimeMillions, "yyyy-MM-dd");
		yearS = !TextUtils.isEmpty(yearS) ? yearS.substring(0, 4) : yearS;
		yearC = !TextUtils.isEmpty(yearC) ? yearC.substring(0, 4) : yearC;
		// 小于一分钟显示为刚刚
		if (offDiff < 61) {
			return "刚刚";
		} // 大于一分钟而且小于一个小时按分钟数显示
		else if (offDiff < 3601 && offDiff > 61) {
			// Integer division truncates: 150 s gives 2.
			final long offDiffMinuts = offDiff / 60;
			return offDiffMinuts + "";
		} // 大于1小时小于1天按小时数显示
		else if (offDiff > 3600 && offDiff < 86400) {
			// 7199 s gives 1.
			final long offDiffHours = offDiff / 3600;
			return offDiffHours + "";
		}
		// 大于1天且在同一年
		else if (offDiff > 86400 && yearS.endsWith(yearC)) {
			return formatSecondsWithPattern(sourceTimeMillions,
					"");
		} else {
			return formatSecondsWithPattern(sourceTimeMillions,
					"");
		}
	}

	/**
	 * 根据时间戳格式化时间
	 * 
	 * @param timeSeconds
	 * @param pattern
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatSecondsWithPattern(final long timeSeconds,
			final String pattern) {
		// 0 means no time and yields an empty string instead of the epoch.
		if (0 == timeSeconds) {
			return "";
		}
		final Date date = new Date(timeSeconds * 1000);
		// The default locale and zone are used here, unlike formatFriendlyTime, which fixes
		// Locale.CHINA.
		final SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}

	/**
	 * 根据时间戳格式化时间
	 * 
	 * @param timeMillis
	 * @param pattern
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatMillisWithPattern(final long timeMillis,
			final String pattern) {
		// Same as formatSecondsWithPattern, but takes milliseconds.
		if (0 == timeMillis) {
			return "";
		}
		final Date date = new Date(timeMillis);
		final SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}
}
