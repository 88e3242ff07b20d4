package com.obnolio.ubaby.activity.diary;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;

import static com.obnolio.ubaby.Screens.*;

/**
 * My diary, from the home screen's user centre: an entry written on the add screen is listed.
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
		DateCalendar last = DateCalendar.now();
		last.add(Calendar.DATE, -10);
		PrefsHelper.putValue("info_cycle", 28);
		PrefsHelper.putValue("info_period", 5);
		PrefsHelper.putValue("info_last_period", last.getDayStartTime());
		PrefsHelper.putValue("ubaby_info_mode", "beiyun");
		EventRecordWriter.saveEvents(Collections.singletonMap(PeriodType.PERIOD_ST.getId(), "1"), last);
		EventManager.refresh();
		HomePageActivity home = open(HomePageActivity.class, new Intent());
		((RadioGroup) view(home, "rg_tab")).getChildAt(4).performClick();
		tap(home, "user_dairly_txt");
		Activity list = next(home);
		tap(list, "group_topic_right_img");
		Activity add = next(list);
		type(add, "et_baseadd_content", "今天宝宝第一次翻身");
		tap(add, "tv_baseadd_save");
		back(add, list);
		shows(list, "今天宝宝第一次翻身");
	}
}
