/*
 * Drives the chat, message-centre and big-picture screens under Robolectric, against the local
 * servers that Screens starts once for the class and stops after its last test. The chat tests
 * sign a user in, register the other party on the IM server with im.putUser, and name the
 * conversation by the smaller user id, a colon, then the larger, so both sides share one id. Work
 * done off the main thread is awaited by polling up to 200 times at 50 ms (about ten seconds),
 * idling the main looper between sleeps. The second test swaps the io scheduler, so its finally
 * block must restore Rx and close the screen to keep later tests unaffected.
 */
package com.obnolio.ubaby.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.im.IMEngine;
import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.im.ctrl.conversation.ConversationService;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.message.MessageCenterActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A one-to-one chat, as the mall's service button opens it: a message sent there goes through the
 * IM server and the message centre lists its conversation with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void messageSentInAChatIsListedInTheMessageCentre() throws Exception {
		signIn("小雨");
		im.putUser(9, "育儿顾问", "", "");
		long me = PrefsHelper.getLong("user_id");
		Intent intent = new Intent();
		intent.putExtra("chat_userid", "9");
		// Smaller id first: signed in as user 12 this gives 9:12, and as user 3 it gives 3:9.
		intent.putExtra("chat_conversationid", Math.min(me, 9) + ":" + Math.max(me, 9));
		intent.putExtra(UserInfoKeys.userNickKey, "育儿顾问");
		Activity chat = open(ChatActivity.class, intent);
		type(chat, "et_sendmessage", "宝宝几个月会翻身");
		tap(chat, "btn_send");
		shows(chat, "宝宝几个月会翻身");
		shows(open(MessageCenterActivity.class, new Intent()), "宝宝几个月会翻身");
	}

	@Test
	public void messageCentreRowOfTwoMessagesHasTheSendersNick() throws Exception {
		signIn("小雨");
		im.putUser(7, "育儿顾问", "", "");
		long me = PrefsHelper.getLong("user_id");
		ActivityController<MessageCenterActivity> center = Robolectric.buildActivity(MessageCenterActivity.class, new Intent()).setup();
		// Waits for the IM login that the message centre starts, because the messages below are
		// sent to this user. If login never comes, the loop stops after about ten seconds and the
		// checks that follow fail.
		for (int wait = 0; wait < 200 && !IMEngine.getIMService(AuthService.class).isLogin(); wait++) {
			idle();
			Thread.sleep(50);
		}
		// the user's info is asked for on the io scheduler, which runs only once the list has reloaded
		TestScheduler io = new TestScheduler();
		// Every io scheduler request now gets this TestScheduler, whose work runs only when
		// triggerActions is called, so the nick lookup stays pending.
		RxJavaHooks.setOnIOScheduler(scheduler -> io);
		try {
			im.sendMessage(7, me, 1, "你好", "");
			shows(center.get(), "你好");
			// the reload reads the IM database, which holds the picture once its change is told
			CountDownLatch changed = new CountDownLatch(1);
			// Registered before the picture is sent, so the count-down cannot miss the change it
			// waits for.
			IMEngine.getIMService(ConversationService.class).addConversationChangeListener(list -> changed.countDown());
			im.sendMessage(7, me, 2, "https://api.apphost.example/files/0.png", "");
			for (int wait = 0; wait < 200 && changed.getCount() > 0; wait++) {
				idle();
				Thread.sleep(50);
			}
			// A new intent makes the centre reload its list, which is when the picture row is
			// read.
			center.newIntent(new Intent());
			shows(center.get(), "[图片]");
			// Runs the held nick lookup; only after this may the sender's nick appear in the row.
			io.triggerActions();
			shows(center.get(), "育儿顾问");
		} finally {
			// Restores Rx's default schedulers even if a check above failed; otherwise later tests
			// would keep the paused io scheduler.
			RxJavaHooks.reset();
			// Tears the built activity down through its lifecycle, because this test built it by
			// hand rather than through open.
			center.pause().stop().destroy();
			imSignedOut(); // the next test's user signs in to IM anew
		}
	}

	@Test
	public void pictureIsSavedUnderItsMemoAndCanBeSavedAgain() throws Exception {
		// a live reply's picture, as its view opens it
		PictureItem picture = new PictureItem();
		// The address comes from api.addFile for the three bytes, with .jpg appended so the
		// download is named as a picture.
		picture.originalPic = api.addFile(new byte[] {1, 2, 3}) + ".jpg";
		picture.memo = "宝宝";
		ArrayList<PictureItem> pictures = new ArrayList<>();
		pictures.add(picture);
		Intent intent = new Intent();
		intent.putExtra("image_url_array", pictures);
		intent.putExtra("showDownload", true);
		Activity show = open(ShowBigImageAct.class, intent);
		tap(show, "downloadIcon");
		String saved = "已经保存到hym/download/pics目录下";
		// The save finishes off the main thread, so the test polls for its toast text.
		for (int wait = 0; wait < 200 && !saved.equals(ShadowToast.getTextOfLatestToast()); wait++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
		// The icon must be clickable again after a save, which is what lets the same picture be
		// saved a second time.
		assertTrue(view(show, "downloadIcon").isClickable());
		File pics = new File(Environment.getExternalStorageDirectory(), "hym/download/pics");
		// The saved file's name begins with the picture's memo, here 宝宝.
		assertTrue(pics.list()[0].startsWith("宝宝"));
	}
}
