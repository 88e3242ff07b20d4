/*
 * Drives the preparing-mode test from the test category list through every question to its result
 * screen, then reads back what the server stored for the posted answers. The servers start once
 * for the class and stop after it.
 */
package com.obnolio.ubaby.activity.test;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Screens;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;

/**
 * A bundled test of the preparing mode, taken to its result: the score and its analysis show, and
 * the answers are posted to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void testTakenToItsResultIsPosted() throws Exception {
		signIn("小雨");
		// The stored mode decides which test category list opens, so it must be set before the
		// screen does.
		PrefsHelper.putValue("ubaby_info_mode", "beiyun");
		Activity tests = open(TestCategory.class, new Intent());
		tapText(tests, "备孕准备度测试");
		Activity test = next(tests);
		String[] best = {"已经坚持补充三个月以上", "都做过了", "每天规律作息"};
		// There are fifteen questions, answered with the three texts in turn (i % 3). The counter
		// must read i + 1 of 15 before each tap.
		for (int i = 0; i < 15; i++) {
			shows(test, i + 1 + "/15");
			tapText(test, best[i % 3]);
		}
		Activity result = next(test);
		shows(result, "45");
		shows(result, "备孕准备非常充分");
		// The post runs asynchronously. This polls at most 200 times, 50 ms apart (about ten
		// seconds), for a stored result.
		for (int wait = 0; wait < 200 && api.stored("testresults").length() == 0; wait++) Thread.sleep(50);
		JSONArray answer = new JSONArray(api.stored("testresults").getJSONObject(0).getString("data")).getJSONArray(0);
		assertEquals(1, answer.getInt(1));
		assertEquals(45, answer.getInt(2));
	}
}
