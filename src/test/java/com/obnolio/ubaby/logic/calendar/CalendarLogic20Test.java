package com.obnolio.ubaby.logic.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.DayInfo;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.logic.index.IndexLogic;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.event.PregnantUtil;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.home.bean.SerSparseArray;
import com.obnolio.ubaby.views.home.bean.WeekCalendarItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Periods and pregnancies recorded the way the screens record them, then the days the month
 * calendar and the home page show for them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarLogic20Test {
	private final long today = CalendarLogic20.getTodayDateline();

	@Before
	public void setUp() {
		EventRecordWriter.clearAllEvents();
		PrefsHelper.put("info_cycle", 28);
		PrefsHelper.put("info_period", 5);
		EventManager.refresh();
	}

	/** As the add-event screen saves a tick on a day, days from today. */
	private static void record(int days, PeriodType type, String data) {
		DateCalendar day = DateCalendar.now();
		day.add(Calendar.DATE, days);
		EventRecordWriter.saveEvents(Collections.singletonMap(type.getId(), data), day);
		EventManager.refresh();
	}

	private long day(int days) {
		return CalendarLogic20.addDays(today, days);
	}

	@Test
	public void periodTickedOnTheCalendarShowsItsCycleInTheFollowingWeeks() {
		record(-3, PeriodType.PERIOD_ST, "1");
		PeriodInfo.refreshLastPeriod();
		assertEquals(day(-3), PeriodInfo.getLastPeriodDate());

		CalendarLogic20.CalendarDayIndex month = CalendarLogic20.loadDayIndex(day(-3), true);
		DayInfo start = month.getDay("" + day(-3));
		assertTrue(start.isPeriodStart && start.startMarked && start.isRecorded);
		assertTrue(month.getDay("" + day(1)).isPeriod);
		assertTrue(month.getDay("" + day(2)).isSafe1);
		// the next period 28 days on; ovulation 14 days before it, fertile from 5 before to 4 after
		assertTrue(month.getDay("" + day(6)).isFertile && month.getDay("" + day(11)).isEgg);
		assertTrue(month.getDay("" + day(15)).isFertile && month.getDay("" + day(16)).isSafe2);
		DayInfo next = month.getDay("" + day(25));
		assertTrue(next.isPeriodStart && next.isPredicted && !next.startMarked);

		Pair<IndexLogic.PosType, Integer> pos = new IndexLogic().getTodayPos();
		assertEquals(IndexLogic.PosType.PERIOD1, pos.first);
		assertEquals(4, (int) pos.second);
	}

	@Test
	public void endTickShortensThePeriodAndAnUntickedStartRemovesIt() {
		record(-10, PeriodType.PERIOD_ST, "1");
		record(-8, PeriodType.PERIOD_END, "1");
		CalendarLogic20.CalendarCache days = CalendarLogic20.getCalendarCache(today);
		assertTrue(days.getDay(day(-8)).periodEnd && days.getDay(day(-8)).endMarked);
		assertFalse(days.getDay(day(-7)).isPeriod);

		record(-10, PeriodType.PERIOD_ST, "0");
		days = CalendarLogic20.getCalendarCache(today);
		assertFalse(days.getDay(day(-10)).isPeriod);
		assertFalse(days.getDay(day(18)).isPeriod);
	}

	@Test
	public void pregnancyRunsToTheDueDateAndEndsPredictions() {
		record(-60, PeriodType.PERIOD_ST, "1");
		// as the pregnancy form saves a due date 250 days ahead
		long due = day(250);
		EventRecordWriter.saveEventAt(PeriodType.PREGNANT_ST.getId(), "1", CalendarLogic20.addDays(due, -280), day(-60));
		EventManager.refresh();
		assertEquals(due, (long) CalendarLogic20.getNowPregnantRange().second);
		CalendarLogic20.CalendarCache days = CalendarLogic20.getCalendarCache(today);
		assertTrue(days.getDay(day(-4)).isPregnant);
		assertFalse(days.getDay(day(-4)).isPeriod);
		assertEquals(2, days.getDay(today).cycleType);
	}

	@Test
	public void sixWeeksAfterABirthArePostpartumWithoutPredictedPeriods() {
		record(-320, PeriodType.PERIOD_ST, "1");
		// as the postnatal form saves the pregnancy and the birthday
		PregnancyEvents.insertEvent(PeriodType.PREGNANT_ST.getId(), "1", day(-300));
		PregnancyEvents.insertEvent(PeriodType.PREGNANT_END.getId(), "1", day(-20));
		EventManager.refresh();
		assertNull(CalendarLogic20.getNowPregnantRange());
		assertEquals(day(-20), (long) CalendarLogic20.getPregnancyRange().second);
		CalendarLogic20.CalendarCache days = CalendarLogic20.getCalendarCache(today);
		assertTrue(days.getDay(day(-20)).pregnantEnd);
		assertTrue(days.getDay(day(22)).postpartum && !days.getDay(day(23)).postpartum);
		assertFalse(days.getDay(day(23)).isPeriod);
		assertTrue(CalendarLogic20.getPeriodRanges(day(-300), day(100)).isEmpty());
	}

	/** the newest record's day 10 days ago, its event 3 days ago: the days count from its day */
	@Test
	public void cycleDayCountRunsFromTheNewestRecordsDay() {
		ArrayList<Pair<Long, Long>> records = new ArrayList<Pair<Long, Long>>();
		records.add(new Pair<Long, Long>(day(-10), day(-3)));
		assertEquals(10, BabyDateUtils.getCycleDayCount(records));
	}

	/** love ticked 5 and 8 days ahead, a temperature on the 8th: the 5th is the day found */
	@Test
	public void recentDateIsADayAheadWithLoveAndNoTemperature() {
		record(5, PeriodType.PERIOD_SEX, "1");
		record(8, PeriodType.PERIOD_SEX, "1");
		record(8, PeriodType.PERIOD_BBT, "36.5");
		assertEquals(day(5), (long) PregnantUtil.getRecentDate(today));
	}

	/** a pregnancy begun 30 days ago, nothing ticked today: only its first day holds a mark, today no end */
	@Test
	public void pregnancyUnderWayHasNoMarkOrEndToday() {
		EventRecordWriter.saveEventAt(PeriodType.PREGNANT_ST.getId(), "1", day(-30), day(-30));
		EventManager.refresh();
		assertTrue(PregnantUtil.hasData(day(-30)));
		assertFalse(PregnantUtil.hasData(today));
		assertFalse(PregnantUtil.isPregnantEnd());
	}

	/** A home week item with two days' events, passed on as an Intent or a saved state passes it. */
	@Test
	public void weekItemKeepsItsEventsThroughSerialization() throws Exception {
		WeekCalendarItem item = new WeekCalendarItem();
		item.events = new SerSparseArray<>();
		item.events.put(1, "经期");
		item.events.put(3, "同房");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(item);
		WeekCalendarItem copy = (WeekCalendarItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(2, copy.events.size());
		assertEquals("同房", copy.events.get(3));
	}
}
