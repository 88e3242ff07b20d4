/*
 * Robolectric tests open the live room for a broadcast record stored through api. The record's
 * returned id, as a string, goes in the "broadId" extra. Each test signs in first, then checks the
 * broadcast's text and messages, a sent message, tab selection, or the reminder view. Three tests
 * count the room handler's pending messages with polls. They expect one message for each of the
 * what codes 16 and 32 after the room idles, and the same after a pause and resume. One test
 * counts only code 16, while every request fails because the proxy port points where nothing
 * listens.
 */
package com.obnolio.ubaby.activity.live;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.obnolio.controller.apinew.OkHttpUtils;
import com.obnolio.ubaby.Screens;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A live room: the operator's broadcast shows with its specialist's message, and a message the
 * user sends joins the room's messages; the room polls each page's messages once, also while the
 * network is down.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void roomShowsItsBroadcastAndMessagesAndOneSent() throws Exception {
		signIn("小雨");
		// The id that api.add returns is both the room's "broadId" and the "broadcastId" of its
		// message, which ties the message to this room.
		String room = String.valueOf(api.add("broadcasts", new JSONObject().put("broadcastName", "孕期营养直播").put("sign", "s1").put("shareUrl", "")
				.put("pic", "").put("sharePic", "").put("beginTime", "1700000000000").put("stage", 1).put("endTime", "4100000000000")
				.put("clickUrl", "").put("onlineUserCount", "35")));
		api.add("broadcastmsgs", new JSONObject().put("broadcastId", room).put("messageType", 0).put("message", "大家好，今天讲孕期营养")
				.put("dateline", 1700000000).put("nick", "李医生").put("title", "主任医师").put("userIcon", "").put("userLevel", "0").put("userRole", 4));
		Intent intent = new Intent();
		intent.putExtra("broadId", room);
		intent.putExtra("live_title", "孕期营养直播");
		Activity live = open(LiveHomeActivity.class, intent);
		shows(live, "孕期营养直播");
		shows(live, "大家好，今天讲孕期营养");
		type(live, "imText", "请问孕妇能喝咖啡吗");
		tap(live, "btn_send");
		// This waits up to 200 rounds of idle plus 50 ms, about ten seconds. The input field
		// emptying is taken as the sign that the send finished, and the loop stops as soon as it
		// is empty.
		for (int wait = 0; wait < 200 && ((TextView) view(live, "imText")).length() > 0; wait++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals("", ((TextView) view(live, "imText")).getText().toString());
		shows(live, "请问孕妇能喝咖啡吗");
	}

	@Test
	public void messageWhoseReplyIsNullShows() throws Exception {
		signIn("小雨");
		String room = String.valueOf(api.add("broadcasts", new JSONObject().put("broadcastName", "新生儿护理直播").put("sign", "s3").put("shareUrl", "")
				.put("pic", "").put("sharePic", "").put("beginTime", "1700000000000").put("stage", 1).put("endTime", "4100000000000")
				.put("clickUrl", "").put("onlineUserCount", "12")));
		api.add("broadcastmsgs", new JSONObject().put("broadcastId", room).put("messageType", 0).put("message", "今天讲新生儿洗澡")
				.put("dateline", 1700000000).put("nick", "王医生").put("title", "主治医师").put("userIcon", "").put("userLevel", "0").put("userRole", 4)
				.put("repliedMessage", JSONObject.NULL));
		Activity live = open(LiveHomeActivity.class, new Intent().putExtra("broadId", room).putExtra("live_title", "新生儿护理直播"));
		shows(live, "今天讲新生儿洗澡");
	}

	@Test
	public void broadcastCollectingQuestionsWithNoBeginTimeKeepsItsReminder() throws Exception {
		signIn("小雨");
		String room = String.valueOf(api.add("broadcasts", new JSONObject().put("broadcastName", "产后恢复直播").put("sign", "s2").put("shareUrl", "")
				.put("pic", "").put("sharePic", "").put("beginTime", "0").put("stage", 1).put("endTime", "4100000000000")
				.put("clickUrl", "").put("onlineUserCount", "1234")));
		Activity live = open(LiveHomeActivity.class, new Intent().putExtra("broadId", room).putExtra("live_title", "产后恢复直播"));
		shows(live, "1234");
		assertNotNull(view(live, "warn_btn"));
	}

	@Test
	public void tappedTabIsSelected() throws Exception {
		signIn("小雨");
		String room = String.valueOf(api.add("broadcasts", new JSONObject().put("broadcastName", "孕期运动直播").put("sign", "s5").put("shareUrl", "")
				.put("pic", "").put("sharePic", "").put("beginTime", "1700000000000").put("stage", 1).put("endTime", "4100000000000")
				.put("clickUrl", "").put("onlineUserCount", "8")));
		Activity live = open(LiveHomeActivity.class, new Intent().putExtra("broadId", room).putExtra("live_title", "孕期运动直播"));
		tapText(live, "专家");
		// shows returns the view holding the text, and that same tapped tab must report itself
		// selected.
		assertTrue(shows(live, "专家").isSelected());
	}

	@Test
	public void openRoomPollsEachPageOnce() throws Exception {
		signIn("小雨");
		String room = String.valueOf(api.add("broadcasts", new JSONObject().put("broadcastName", "孕期睡眠直播").put("sign", "s6").put("shareUrl", "")
				.put("pic", "").put("sharePic", "").put("beginTime", "1700000000000").put("stage", 1).put("endTime", "4100000000000")
				.put("clickUrl", "").put("onlineUserCount", "64")));
		LiveHomeActivity live = open(LiveHomeActivity.class, new Intent().putExtra("broadId", room).putExtra("live_title", "孕期睡眠直播"));
		shows(live, "64");
		// Twelve rounds of idle and a 50 ms sleep let a repeating poll reschedule itself several
		// times before the queue is counted. A poll scheduled twice would leave two messages under
		// one code.
		for (int second = 0; second < 12; second++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(1, polls(live, 16));
		assertEquals(1, polls(live, 32));
	}

	@Test
	public void roomPausedByADialogPollsAgainOnResume() throws Exception {
		signIn("小雨");
		String room = String.valueOf(api.add("broadcasts", new JSONObject().put("broadcastName", "孕期护肤直播").put("sign", "s7").put("shareUrl", "")
				.put("pic", "").put("sharePic", "").put("beginTime", "1700000000000").put("stage", 1).put("endTime", "4100000000000")
				.put("clickUrl", "").put("onlineUserCount", "77")));
		LiveHomeActivity live = open(LiveHomeActivity.class, new Intent().putExtra("broadId", room).putExtra("live_title", "孕期护肤直播"));
		shows(live, "77");
		// the permission dialog of the picture button pauses the room, and granting resumes it
		new Instrumentation().callActivityOnPause(live);
		new Instrumentation().callActivityOnResume(live);
		idle();
		// Resuming must not queue a second poll beside the one already pending.
		assertEquals(1, polls(live, 16));
		assertEquals(1, polls(live, 32));
	}

	/**
	 * Counts the messages still waiting in the main looper's queue that target the room's handler
	 * with the given what. It reads MessageQueue's private head field "mMessages" and follows each
	 * Message's private "next" link through ReflectionHelpers. Messages already delivered are gone
	 * from the list, so the result counts only what is queued at the moment of the call.
	 */
	private static int polls(LiveHomeActivity live, int what) {
		int polls = 0;
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			if (m.getTarget() == live.handler && m.what == what) polls++;
		}
		return polls;
	}

	@Test
	public void failedMessageRefreshesKeepOnePoll() throws Exception {
		signIn("小雨");
		String room = String.valueOf(api.add("broadcasts", new JSONObject().put("broadcastName", "辅食添加直播").put("sign", "s4").put("shareUrl", "")
				.put("pic", "").put("sharePic", "").put("beginTime", "1700000000000").put("stage", 1).put("endTime", "4100000000000")
				.put("clickUrl", "").put("onlineUserCount", "2046")));
		LiveHomeActivity live = open(LiveHomeActivity.class, new Intent().putExtra("broadId", room).putExtra("live_title", "辅食添加直播"));
		shows(live, "2046");
		// the network goes down: nothing listens where the proxy was
		String port = System.getProperty("https.proxyPort");
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
		// Without this, connections already pooled to the working proxy would be reused and
		// requests would keep succeeding despite the new port.
		OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
		int polls = 0;
		try {
			// Forty rounds of about 50 ms, roughly two seconds, during which every refresh fails.
			// Each failure may leave at most one poll queued.
			for (int second = 0; second < 40; second++) {
				idle();
				Thread.sleep(50);
			}
			polls = polls(live, 16);
		} finally {
			// Restoring in finally keeps the broken port from reaching later tests of the class
			// even if the waiting throws.
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyPort", port);
		}
		// Asserted after the properties are restored, so a failing assertion still leaves them
		// reset.
		assertEquals(1, polls);
	}
}
