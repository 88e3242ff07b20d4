package com.obnolio.ubaby.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.EventStripHelper;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The health record of the home page's tools: a period ticked there shows on the home tab, and a
 * card the operator serves shows there after the tab's own.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	/** as the first-run period form saves a period 10 days ago, cycle 28 */
	@Before
	public void setUp() {
		EventRecordWriter.clearAllEvents();
		Screens.firstRun("beiyun", PeriodType.PERIOD_ST, 10);
	}

	@Test
	public void periodTickedTodayShowsOnTheHomeTab() throws Exception {
		HomePageActivity home = open(HomePageActivity.class, new Intent());
		shows(home, "排卵期  第2天");
		GridView tools = (GridView) view(home, "gridView");
		tools.performItemClick(tools.getChildAt(0), 0, 0);
		Activity record = next(home);
		shows(record, "%");
		tap(record, "period");
		tap(record, "period_start");
		tap(record, "dialog_positivebutton");
		tap(record, "arrowBack");
		back(record, home);
		shows(home, "例假期  第1天");
	}

	/** a card the operator serves shows on the home tab, after its own cards */
	@Test
	public void operatorCardShowsOnTheHomeTab() throws Exception {
		api.add("selections", new JSONObject().put("cardType", 4).put("cardName", "专家视频")
				.put("cardContent", new JSONObject().put("title", "宝宝辅食怎么加").put("linkUrl", "").put("desc", "")));
		shows(open(HomePageActivity.class, new Intent()), "宝宝辅食怎么加");
	}

	/** the week calendar as the home's tools open it (a year either side of today), swiped past its last week */
	@Test
	public void weekCalendarSwipesPastItsLastWeek() throws Exception {
		long today = CalendarLogic20.getTodayDateline();
		Activity record = open(CalendarCardWeekActivity.class, new Intent().putExtra("dateline", today)
				.putExtra("start_time", today - 10000).putExtra("end_time", today + 10000));
		shows(record, "%");
		ViewPager weeks = (ViewPager) view(record, "viewPager");
		for (int week = 0; week < 60; week++) {
			weeks.setCurrentItem(weeks.getCurrentItem() + 1, false);
			idle();
		}
		tap(record, "backToday");
		shows(record, "%");
	}

	/** love recorded yesterday, then today's ovulation test saved: today holds no love */
	@Test
	public void ovulationSavedTodayTakesNoLoveFromYesterday() throws Exception {
		long today = CalendarLogic20.getTodayDateline();
		Activity record = open(CalendarCardWeekActivity.class, new Intent().putExtra("dateline", CalendarLogic20.addDays(today, -1))
				.putExtra("start_time", today - 10000).putExtra("end_time", today + 10000));
		shows(record, "%");
		tap(record, "sex");
		shows(record, "有爱爱");
		tap(record, "backToday");
		tap(record, "pailuan");
		tap(record, "dialog_positivebutton");
		assertFalse(PeriodData.getEventsByDateline("" + today).containsKey(PeriodType.PERIOD_SEX));
	}

	/** a test paper at 09:20 (33600) leaves 01:00 (3600) free to record, one at 01:00 does not */
	@Test
	public void testPaperTimeTakenOnlyByItsOwnKey() {
		assertFalse(EventStripHelper.containsText("3600||", "33600||"));
		assertTrue(EventStripHelper.containsText("3600||", "33600||3600||"));
	}
}
