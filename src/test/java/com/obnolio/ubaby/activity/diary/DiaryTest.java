/*
 * Drives the diary screens of a signed-in user against the local servers: the list, the add
 * screen, the detail and its edit. Each test signs in first. The first reaches the list from the
 * home tab, the second opens the add screen directly, and the third seeds its entry with a
 * blocking addDiary request through ApiClient so the list opens already holding it. Screens moves
 * between activities with next for the started screen and back to return.
 */
package com.obnolio.ubaby.activity.diary;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;

import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertFalse;

/**
 * My diary, from the home screen's user centre: an entry written on the add screen is listed; its
 * detail shows its text, and an edit or a delete there changes the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void diaryWrittenIsListed() throws Exception {
		signIn("小鱼妈妈");
		// as the first-run period form saves a period 10 days ago, cycle 28
		Screens.firstRun("beiyun", PeriodType.PERIOD_ST, 10);
		HomePageActivity home = open(HomePageActivity.class, new Intent());
		((RadioGroup) view(home, "rg_tab")).getChildAt(4).performClick();
		tap(home, "user_dairly_txt");
		Activity list = next(home);
		tap(list, "group_topic_right_img");
		Activity add = next(list);
		type(add, "et_baseadd_content", "今天宝宝第一次翻身");
		tap(add, "tv_baseadd_save");
		// Returning to the list must refresh it so the saved text appears there.
		back(add, list);
		shows(list, "今天宝宝第一次翻身");
	}

	@Test
	public void backOnAnUnsavedDiaryAsksFirst() throws Exception {
		signIn("小鱼妈妈");
		Activity add = open(AddDiaryActivity.class, new Intent().putExtra("isFromList", true));
		type(add, "et_baseadd_content", "今天宝宝长了第一颗牙");
		// Both the down and the up event are sent, as a real back press would be, because a screen
		// may act on either one.
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shows(add, "日记还没有保存");
		// The unsaved entry must keep the screen open while the question is shown.
		assertFalse(add.isFinishing());
	}

	@Test
	public void diaryDetailShowsItsTextAndItsEditAndDeleteChangeTheList() throws Exception {
		signIn("小鱼妈妈");
		// requestSync waits for the server's answer, so the entry exists before the list is
		// opened.
		ApiClient.getInstance().requestSync("user@diary", "addDiary", Arrays.asList(new BasicNameValuePair("content", "今天宝宝会笑了"),
				new BasicNameValuePair("diaryType", "user"), new BasicNameValuePair("isOpen", "1"),
				new BasicNameValuePair("diaryDate", "" + CalendarLogic20.getTodayDateline())));
		Activity list = open(DiaryShowList.class, new Intent().putExtra("diaryShowType", 1));
		tapText(list, "今天宝宝会笑了");
		Activity detail = next(list);
		shows(detail, "今天宝宝会笑了");
		tap(detail, "tv_edit");
		Activity edit = next(detail);
		shows(edit, "今天宝宝会笑了");
		type(edit, "et_baseadd_content", "今天宝宝笑出了声");
		tap(edit, "tv_baseadd_save");
		back(edit, detail);
		back(detail, list);
		// The list row now carries the edited text, so it is found by that text.
		tapText(list, "今天宝宝笑出了声");
		detail = next(list);
		tap(detail, "tv_del");
		// Confirms the delete dialog; once back on the list, the empty-list message must show.
		tap(detail, "dialog_positivebutton");
		back(detail, list);
		shows(list, "还没有日记");
	}
}
