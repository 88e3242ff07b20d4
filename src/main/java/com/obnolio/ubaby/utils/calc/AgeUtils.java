package com.obnolio.ubaby.utils.calc;

import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.util.Calendar;

/**
 * The user's age is kept as a birthday ("info_age", seconds).
 */
public class AgeUtils {

	/** The birthday, in seconds, of someone that many years old today. */
	public static long convertAge(int age) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -age);
		return CalendarLogic20.getOldDateline(c.getTimeInMillis());
	}
}
