package com.obnolio.ubaby.activity.baby;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.logic.sync.CalendarSyncHandler;
import com.obnolio.ubaby.logic.sync.SyncAlarm;
import com.obnolio.ubaby.utils.album.PregnancyEvents;

import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.obnolio.ubaby.Screens.*;

/**
 * A baby's records, from the feeding and growth entries of the health record: a feed saved on
 * the nurse screen is listed on the day's feeding screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyRecordsTest {
	private final long today = CalendarLogic20.getTodayDateline();

	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	/** as the postnatal form saves a baby born 20 days ago (on the server, whose list the sync brings) */
	@Before
	public void setUp() throws Exception {
		guest();
		long birthday = CalendarLogic20.addDays(today, -20);
		String bid = ApiClient.getInstance().requestSync("calapi@babyInfo", "addBabyInfo", Arrays.asList(new BasicNameValuePair("babyBirthday",
				"" + birthday), new BasicNameValuePair("babySex", "1"), new BasicNameValuePair("babyName", "豆豆"))).getString("bid");
		new CalendarSyncHandler().handle(SyncAlarm.SyncType.SYNC_BABY_LIST);
		EventRecordWriter.clearAllEvents();
		PregnancyEvents.insertEvent(PeriodType.PREGNANT_ST.getId(), "1", CalendarLogic20.addDays(today, -300));
		PregnancyEvents.insertEvent(PeriodType.PREGNANT_END.getId(), "1", birthday);
		PrefsHelper.putValue("ubaby_info_mode", "chanhou");
		PrefsHelper.putValue("user_baby_birthday", birthday);
		PrefsHelper.putValue("user_babyid", bid);
		EventManager.refresh();
	}

	@Test
	public void feedSavedOnTheNurseScreenIsListedForTheDay() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("record_dateline", "" + today);
		Activity feeds = open(BabyFeedActivity.class, intent);
		tap(feeds, "record_nurse_ll");
		Activity nurse = next(feeds);
		tap(nurse, "timeDuration");
		tap(nurse, "dialog_positivebutton");
		shows(nurse, "16分钟");
		tap(nurse, "save");
		back(nurse, feeds);
		shows(feeds, "16分钟");
	}

	@Test
	public void heightSavedOnItsScreenShowsInTheGrowthChart() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("record_dateline", "" + today);
		Activity growth = open(BabyGrowthActivity.class, intent);
		tap(growth, "record_height_ll");
		Activity height = next(growth);
		String value = ((TextView) view(height, "weight_value")).getText().toString();
		tap(height, "save");
		back(height, growth);
		shows(growth, value);
		tap(growth, "spaceIV");
		shows(next(growth), value);
	}
}
