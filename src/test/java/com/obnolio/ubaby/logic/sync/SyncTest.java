package com.obnolio.ubaby.logic.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.utils.database.SyncKnowledge;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

/**
 * A baby's record of a guest synced with the server stand-in: sent up after it is saved, and
 * replaced by the change another phone of the account sent when a round of the login sync runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	/** a round of the login sync: records, babies, knowledge; answers the requests done */
	private static int round() throws InterruptedException {
		Sync2.getInstance().start();
		Sync2.getInstance().requestSyncUserData(false);
		for (int i = 0; i < 300 && Sync2.getInstance().getCompletedRequest() < 3; i++) {
			Thread.sleep(50);
		}
		return Sync2.getInstance().getCompletedRequest();
	}

	@Test
	public void recordsGoUpAndChangesFromAnotherPhoneComeDown() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1ba2d4e0f3a987");
		PrefsHelper.put("user_babyid", "7");
		FeedRecordLogic records = FeedRecordLogic.defaultBabyFilter();
		long today = CalendarLogic20.getTodayDateline();
		records.saveEvent(EventType.EVENT_HEIGHT.getCode(), "52.5", today, "7");

		// as a saved record asks for it: sent, and stamped by the server when read back
		SyncManager.getInstance().sync(false, false);
		HashMap<String, String> row = records.getLatestEvent("7", EventType.EVENT_HEIGHT);
		for (int i = 0; i < 300 && "0".equals(row.get("updatetime")); i++) {
			Thread.sleep(50);
			row = records.getLatestEvent("7", EventType.EVENT_HEIGHT);
		}
		assertTrue(Long.parseLong(row.get("updatetime")) > 0);

		// the first round after the guest account was made sends every record again
		assertEquals(3, round());
		// another phone of the account changes the record, and the next round brings it
		JSONObject change = new JSONObject().put("eventType", 100).put("dateline", "" + today).put("babyId", 7).put("data", "53")
				.put("updatetime", "0").put("mtime", "" + System.currentTimeMillis() / 1000);
		JSONObject answer = PeriodAPI.getInstance().api("calapi@babyCalendar", "update",
				Collections.singletonList(new BasicNameValuePair("data", new JSONArray().put(change).toString())));
		assertEquals(0, answer.getInt("errno"));
		assertEquals(3, round());
		assertEquals("53", records.getLatestEvent("7", EventType.EVENT_HEIGHT).get("data"));
	}

	@Test
	public void everyGrowthTipTheServerSendsIsKept() throws Exception {
		Screens.device();
		String[] infos = { "会抬头", "会翻身", "会坐" };
		for (int i = 0; i < infos.length; i++) {
			Screens.api.add("growthinfo", new JSONObject().put("type", "93").put("days", (i + 1) + "a").put("growthInfo", infos[i]).put("week", "" + (i + 1)));
		}
		SyncKnowledge.doSyncPeriodTips();
		for (int i = 0; i < 100 && TipLogic.getInstance().getTipMap("93").size() < infos.length; i++) {
			Screens.idle();
			Thread.sleep(50);
		}
		assertEquals(infos.length, TipLogic.getInstance().getTipMap("93").size());
	}
}
