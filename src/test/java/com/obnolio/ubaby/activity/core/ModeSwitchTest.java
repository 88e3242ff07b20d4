package com.obnolio.ubaby.activity.core;

import android.app.Activity;
import android.content.Intent;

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
 * The mode switch of the user centre: from preparing to pregnant, through the pregnancy form; the
 * home screen then counts the days to the due date picked (280 days on, the picker's first date).
 */
@RunWith(RobolectricTestRunner.class)
public class ModeSwitchTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void switchedToPregnantTheHomeCountsThePregnancy() throws Exception {
		// as the first-run period form saves a period 10 days ago, cycle 28
		DateCalendar last = DateCalendar.now();
		last.add(Calendar.DATE, -10);
		PrefsHelper.putValue("info_cycle", 28);
		PrefsHelper.putValue("info_period", 5);
		PrefsHelper.putValue("info_last_period", last.getDayStartTime());
		PrefsHelper.putValue("ubaby_info_mode", "beiyun");
		EventRecordWriter.saveEvents(Collections.singletonMap(PeriodType.PERIOD_ST.getId(), "1"), last);
		EventManager.refresh();

		Activity modes = open(ChooseModelActivity.class, new Intent());
		tap(modes, "item2");
		Activity form = next(modes);
		for (String field : new String[]{"babyNumBtn", "dateSelectedBtn", "nextInfoBtn", "BecomePregnantWay", "userHeight", "userWeight"}) {
			tap(form, field);
			if (!field.equals("nextInfoBtn")) tap(form, "menu_back_btn");
		}
		tap(form, "completeBtn");
		back(form, modes);
		finished(modes);
		shows(open(HomePageActivity.class, new Intent()), "距离宝宝出生还有280天");
	}
}
