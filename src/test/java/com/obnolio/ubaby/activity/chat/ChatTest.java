package com.obnolio.ubaby.activity.chat;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.message.MessageCenterActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obnolio.ubaby.Screens.*;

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
		intent.putExtra("chat_conversationid", Math.min(me, 9) + ":" + Math.max(me, 9));
		intent.putExtra(UserInfoKeys.userNickKey, "育儿顾问");
		Activity chat = open(ChatActivity.class, intent);
		type(chat, "et_sendmessage", "宝宝几个月会翻身");
		tap(chat, "btn_send");
		shows(chat, "宝宝几个月会翻身");
		shows(open(MessageCenterActivity.class, new Intent()), "宝宝几个月会翻身");
	}
}
