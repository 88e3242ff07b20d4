/*
 * Builds a 30-day chance-of-pregnancy chart from a period start and a love record, under a cycle
 * length and period length set in prefs. Then it checks the rate and label of chosen days.
 */
package com.obnolio.ubaby.logic.period;

import static org.junit.Assert.assertEquals;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.logic.period.PregnancyRateCalculator.RateRecord;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The chance-of-pregnancy chart of 30 days around today, from a period recorded 10 days ago
 * (cycle 28: ovulation in 4 days) and a love record.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnancyRateCalculatorTest {

	private static void record(int days, PeriodType type) {
		DateCalendar day = DateCalendar.now();
		day.add(Calendar.DATE, days);
		// Saves the given period type with value "1" on the day that lies `days` days from now.
		EventRecordWriter.saveEvents(Collections.singletonMap(type.getId(), "1"), day);
	}

	@Test
	public void chancePeaksOnTheOvulationDayAndMarksTheLoveDays() {
		// Clears all stored events first, so records left by earlier tests cannot move the cycle.
		EventRecordWriter.clearAllEvents();
		PrefsHelper.put("info_cycle", 28);
		PrefsHelper.put("info_period", 5);
		// With a start 10 days ago and a 28-day cycle, the next period comes at -10 + 28 = +18
		// days. Counting 14 days back gives ovulation at +4.
		record(-10, PeriodType.PERIOD_ST);
		record(3, PeriodType.PERIOD_SEX);
		// Runs after the records are written and before any rates are asked for.
		EventManager.refresh();
		long today = CalendarLogic20.getTodayDateline();

		// as the chart screen asks: 16 days back, 30 days
		LinkedHashMap<String, RateRecord> rates = PregnancyRateCalculator.getInstance().calculateRates(today, -16, 30);
		assertEquals(30, rates.size());
		RateRecord egg = rates.get("" + CalendarLogic20.addDays(today, 4));
		assertEquals(9f, egg.rate, 0.01f);
		assertEquals("AB", egg.label);
		// Today+3 is the love day, so its label gains a C beyond the labels of the ovulation day.
		assertEquals("ABC", rates.get("" + CalendarLogic20.addDays(today, 3)).label);
		assertEquals(3.5f, rates.get("" + CalendarLogic20.addDays(today, -1)).rate, 0.01f);
		assertEquals("A", rates.get("" + CalendarLogic20.addDays(today, -1)).label);
		// Today-10 is the recorded period start.
		assertEquals(0.4f, rates.get("" + CalendarLogic20.addDays(today, -10)).rate, 0.01f);
	}
}
