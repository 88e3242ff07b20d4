package com.obnolio.ubaby.logic.event2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.model.baby.FeedNurseModel;
import com.obnolio.ubaby.model.baby.FeedSleepModel;
import com.obnolio.ubaby.utils.BabyDateUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A baby's feeding and sleep records, saved the way the record screens save a day's records
 * (one event a day, its records keyed by the second of the day) and read back by the day
 * screens, the record lists and the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRecordLogicTest {
	private final FeedRecordLogic logic = FeedRecordLogic.defaultBabyFilter();
	private final long today = CalendarLogic20.getTodayDateline();

	@Before
	public void setUp() {
		PrefsHelper.put("user_babyid", "7");
	}

	/** as the nurse screen saves: the day's feeds are loaded and written back with the new one */
	private void nurse(long timeKey, int type, int volume, int seconds) throws Exception {
		LinkedHashMap<String, FeedNurseModel> feeds = new LinkedHashMap<String, FeedNurseModel>();
		logic.loadNurseFeeds(feeds, today, "7");
		FeedNurseModel feed = new FeedNurseModel();
		feed.timeKey = timeKey;
		feed.nurseType = type;
		feed.milkVolume = volume;
		feed.timeDuration = seconds;
		feeds.put("" + timeKey, feed);
		JSONObject json = new JSONObject();
		for (Map.Entry<String, FeedNurseModel> entry : feeds.entrySet()) {
			json.put(entry.getKey(), entry.getValue().toJson().toString());
		}
		logic.saveEvent(EventType.EVENT_SUCKLE.getCode(), json.toString(), today, "7");
	}

	@Test
	public void feedsOfADayShowOnTheDayInTheListAndOnTheCalendar() throws Exception {
		nurse(8 * 3600, 1, 0, 900);
		nurse(11 * 3600 + 30 * 60, 2, 120, 0);
		HashMap<String, FeedNurseModel> feeds = logic.loadNurseFeeds(new LinkedHashMap<String, FeedNurseModel>(), today, "7");
		assertEquals("15分钟", feeds.get("28800").feedResult);
		assertEquals("120ml", feeds.get("41400").feedResult);
		assertEquals("11:30", BabyDateUtils.formatClock(feeds.get("41400").timeKey));

		assertEquals(1, logic.queryUserEvents("7", EventType.EVENT_SUCKLE, 1, 10, CalendarLogic20.addDays(today, -7), 0).size());
		assertTrue(CalendarLogic20.loadDayIndex(today, true).getDay("" + today).babyRecord.hasNurse);

		// a feed moved to another time keeps its old key with no feeding way: it is dropped
		nurse(8 * 3600, 0, 0, 0);
		feeds = logic.loadNurseFeeds(new LinkedHashMap<String, FeedNurseModel>(), today, "7");
		assertFalse(feeds.containsKey("28800"));
		assertEquals(1, feeds.size());
	}

	@Test
	public void sleepsShowTheirLengthAndTheOneStillRunning() throws Exception {
		long start = CalendarLogic20.getOldDateline(today);
		JSONObject day = new JSONObject();
		day.put("3600", "{\"startTime\":" + (start + 3600) + ",\"endTime\":" + (start + 3600 + 5400) + "}");
		day.put("7200", "{\"startTime\":" + (start + 7200) + ",\"endTime\":" + (start + 7230) + "}");
		day.put("36000", "{\"startTime\":" + (start + 36000) + ",\"endTime\":-1}");
		logic.saveEvent(EventType.EVENT_SLEEP.getCode(), day.toString(), today, "7");
		TreeMap<Long, FeedSleepModel> sleeps = new TreeMap<Long, FeedSleepModel>();
		FeedSleepModel running = logic.loadSleepFeeds(sleeps, today, "7");
		assertEquals(36000, running.timeKey);
		assertEquals(1, running.sleepStatus);
		assertEquals("宝宝睡了1小时30分钟", sleeps.get(3600L).feedResult);
		assertEquals("宝宝睡了1分钟", sleeps.get(7200L).feedResult);
	}
}
