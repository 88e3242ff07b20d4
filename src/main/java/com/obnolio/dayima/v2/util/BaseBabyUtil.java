/*
 * Date helpers for a baby's age, built on longs that pack a date as year*10000 + month*100 + day,
 * such as 20230507. calBabyAge formats two such values with dateFormat, parses them back into
 * midnight Dates with stringToDate and returns the age split into years, months and days.
 * getTodayDateline produces today's value in the same packed form.
 */
package com.obnolio.dayima.v2.util;

import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.util.Misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseBabyUtil {
	/**
	 * Builds a new formatter on each call using the default locale and time zone; text that does
	 * not fit the pattern throws ParseException.
	 */
	public static Date stringToDate(String strTime, String formatType) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		return formatter.parse(strTime);
	}

	/**
	 * Unpacks the value by division: 20230507 gives year 2023, month 5 and day 7, and values under
	 * 10 get a leading zero, so "-" yields "2023-05-07". A null format uses the year, month and
	 * day_1 strings as separators, with day_1 after the day.
	 */
	public static String dateFormat(long dateline, String format) {
		long year = dateline / 10000;
		long month = dateline % 10000 / 100;
		long day = dateline % 100;
		String pregnantDate;
		if (null == format) {
			pregnantDate = Misc.toString((year < 10 ? "0" + year : year)) + Misc.getStrValue(R.string.year)
					+ Misc.toString((month < 10 ? "0" + month : month)) + Misc.getStrValue(R.string.month)
					+ Misc.toString((day < 10 ? "0" + day : day)) + Misc.getStrValue(R.string.day_1);
		} else {
			pregnantDate = Misc.toString((year < 10 ? "0" + year : year)) + format
					+ Misc.toString((month < 10 ? "0" + month : month)) + format
					+ Misc.toString((day < 10 ? "0" + day : day));
		}
		return pregnantDate;
	}
	
	/**
	 * Returns null when either argument is 0 or parsing fails. A today before the birth date gives
	 * all three counts as 0. Otherwise the map holds yearOfAge, monthOfAge and dayOfAge.
	 */
	public static Map<String, Integer> calBabyAge(long today, long birthDateline) {
		Map<String, Integer> result = new HashMap<String, Integer>();
		Date birthday = null;
		Date dateline = null;
		if (0 != birthDateline && 0 != today) {
			try {
				birthday = stringToDate(dateFormat(birthDateline, "-") + " 00:00:00", "yyy-MM-dd HH:mm:ss");
				dateline = stringToDate(dateFormat(today, "-") + " 00:00:00", "yyy-MM-dd HH:mm:ss");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (birthday == null) {
			return null;
		} else {
			int yearOfAge = 0;
			int monthOfAge = 0;
			int dayOfAge = 0;

			Calendar nowCal = Calendar.getInstance();
			nowCal.setTime(dateline);
			long nowMillis = nowCal.getTimeInMillis();
			long birthdayMillis = birthday.getTime();
			if (nowMillis < birthdayMillis) {
				result.put("yearOfAge", yearOfAge);
				result.put("monthOfAge", monthOfAge);
				result.put("dayOfAge", dayOfAge);
				return result;
			} else {
				int yearNow = nowCal.get(Calendar.YEAR);
				int monthNow = nowCal.get(Calendar.MONTH) + 1;
				int dayOfMonthNow = nowCal.get(Calendar.DAY_OF_MONTH);

				Calendar cal = Calendar.getInstance();
				cal.setTime(birthday);

				int yearBirth = cal.get(Calendar.YEAR);
				int monthBirth = cal.get(Calendar.MONTH) + 1;
				int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

				yearOfAge = yearNow - yearBirth;
				monthOfAge = monthNow - monthBirth;
				dayOfAge = dayOfMonthNow - dayOfMonthBirth;

				if (yearOfAge < 0) {

					return result;
				} else {
					// Borrows a year when the month has not come round yet: born in month 11, now
					// month 2, gives one year fewer and (12 - 11) + 2 = 3 months.
					if (monthOfAge < 0) {
						yearOfAge = yearOfAge - 1;
						monthOfAge = (12 - monthBirth) + monthNow;
					}
					// A day of month not yet reached costs one month, and if that drops months
					// below zero, a year is borrowed and months become 11.
					if (dayOfAge < 0) {
						monthOfAge = monthOfAge - 1;

						if (monthOfAge < 0) {
							yearOfAge = yearOfAge - 1;
							monthOfAge = 11;
						}
					}

					// Days are recounted on the real calendar: born Jan 31, measured Mar 2 of a
					// non-leap year gives 1 month, Jan 31 plus one month lands on Feb 28, and the
					// 2 days left become dayOfAge.
					cal.add(Calendar.YEAR, yearOfAge);
					cal.add(Calendar.MONTH, monthOfAge);

					long calMillis = nowCal.getTimeInMillis() - cal.getTimeInMillis();
					// Both times sit at midnight, so the remainder after adding the years and
					// months divides into whole days, give or take a daylight-saving hour.
					dayOfAge = (int) Math.round(calMillis / (double) (1000 * 60 * 60 * 24));

					// Under one month the count is inclusive: born and measured on the same day
					// gives 0 + 1 = 1 day.
					if (yearOfAge == 0 && monthOfAge == 0) {
						dayOfAge += 1;
					}

					result.put("yearOfAge", yearOfAge);
					result.put("monthOfAge", monthOfAge);
					result.put("dayOfAge", dayOfAge);
				}

			}

		}
		return result;
	}

	/**
	 * Packs the current local date as year*10000 + month*100 + day; the month is shifted from
	 * 0-based to 1-based first.
	 */
	public static long getTodayDateline() {
	    Calendar nowCal = Calendar.getInstance();
	    long year = nowCal.get(Calendar.YEAR);
	    long MONTH = nowCal.get(Calendar.MONTH) + 1;
	    long DAY_OF_MONTH = nowCal.get(Calendar.DAY_OF_MONTH);
	    return year * 10000 + MONTH * 100 + DAY_OF_MONTH;
	}
}
