/*
 * Saves body temperatures two days ago and yesterday, then reads them back two ways. The week
 * chart gives one point for each of the last 7 days, ending today. The month chart gives only the
 * recorded days, newest first.
 */
package com.obnolio.ubaby.stat.chart2;

import static org.junit.Assert.assertEquals;

import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader.TemperaturePoint;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

/**
 * Temperatures recorded on the calendar, then the points of the temperature charts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartDataLoaderTest {

	private static void temperature(int days, String value) {
		DateCalendar day = DateCalendar.now();
		day.add(Calendar.DATE, days);
		// Stores the value as text under the basal body temperature type, on the day `days` days
		// from now.
		EventRecordWriter.saveEvents(Collections.singletonMap(PeriodType.PERIOD_BBT.getId(), value), day);
	}

	@Test
	public void recordedTemperaturesArePlacedOnTheChartAxis() {
		// Clears all stored events first, so only these two temperatures are on the calendar.
		EventRecordWriter.clearAllEvents();
		temperature(-2, "36.5");
		temperature(-1, "38.2");
		long today = CalendarLogic20.getTodayDateline();

		// the week chart of the course screen: one point a day up to today, 0 where nothing was recorded
		Map<String, TemperaturePoint> week = ChartDataLoader.getInstance().loadTemperature(7);
		// The map's key order is copied into a list, so the days can be checked by position.
		ArrayList<String> days = new ArrayList<String>(week.keySet());
		assertEquals(7, days.size());
		assertEquals("" + today, days.get(6));
		// 36.5 gives a chart position of 4, and 38.2 on the next line gives 0.5.
		assertEquals(4f, week.get("" + CalendarLogic20.addDays(today, -2)).tClass, 0.001f);
		assertEquals(38.2f, week.get("" + CalendarLogic20.addDays(today, -1)).tValue, 0.001f);
		assertEquals(0.5f, week.get("" + CalendarLogic20.addDays(today, -1)).tClass, 0.001f);
		// Today has no record, so its point sits at 0.
		assertEquals(0f, week.get("" + today).tClass, 0.001f);

		// the month chart: recorded days only, newest first
		Map<String, TemperaturePoint> month = ChartDataLoader.getInstance().loadTemperature(0, 0, 30, true);
		// The key is parsed into a Long, so the comparison is numeric rather than a string match
		// against the dateline.
		assertEquals(Long.valueOf(CalendarLogic20.addDays(today, -1)), Long.valueOf(month.keySet().iterator().next()));
		// Only the two recorded days are returned, not a point for each of the 30 days.
		assertEquals(2, month.size());
	}
}
