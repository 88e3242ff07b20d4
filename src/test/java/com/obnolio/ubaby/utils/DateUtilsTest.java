/*
 * Checks the message-time formatting and the same-day and same-year rules of two date utility
 * classes under Asia/Shanghai. The default zone is swapped in before each test and restored after
 * it.
 */
package com.obnolio.ubaby.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The day and year rules of the message times, for users in China (UTC+8), whose days begin 8
 * hours before UTC's.
 */
public class DateUtilsTest {
	private TimeZone zone;

	@Before
	public void setUp() {
		// Saved so tearDown can restore it, keeping the zone change from reaching other tests in
		// the same JVM.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, including seconds and milliseconds, so equal arguments give
		// equal instants. The month is reduced by 1 because Calendar months are 0-based.
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void messageTimesSplitDaysAndYearsAtLocalMidnight() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 30);
		assertEquals("凌晨 12:30", DateUtils.getTimestampString(c.getTime()));
		c.add(Calendar.MINUTE, -60);
		// Stepping back 60 minutes from 00:30 lands on 23:30 of the previous day.
		assertEquals("昨天 23:30", DateUtils.getTimestampString(c.getTime()));

		// 07:00 and 09:00 local are 23:00 on February 28 and 01:00 on March 1 in UTC. They count
		// as one day because the rule uses local dates.
		assertTrue(DateUtils.isSameDay(at(2015, 3, 1, 7, 0), at(2015, 3, 1, 9, 0)));
		// 23:00 and 01:00 local are 15:00 and 17:00 UTC on March 1, yet they are different local
		// days.
		assertFalse(DateUtils.isSameDay(at(2015, 3, 1, 23, 0), at(2015, 3, 2, 1, 0)));
		assertTrue(TimeUtils.isSameDay(at(2015, 3, 1, 7, 0), at(2015, 3, 1, 9, 0)));
		assertFalse(DateUtils.isSameYear(at(2026, 1, 5, 12, 0), at(2025, 12, 20, 12, 0)));
		assertFalse(TimeUtils.isSameYear(at(2026, 1, 5, 12, 0), at(2025, 12, 20, 12, 0)));
		assertTrue(TimeUtils.isSameYear(at(2026, 1, 5, 12, 0), at(2026, 12, 30, 12, 0)));
	}
}
