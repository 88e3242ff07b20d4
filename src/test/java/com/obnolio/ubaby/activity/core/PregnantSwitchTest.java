package com.obnolio.ubaby.activity.core;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.obnolio.ubaby.Screens.*;

/**
 * From preparing to pregnant with the recorded period as the last one: the pregnancy form takes it
 * (a period is no pregnancy to clear), and the home screen counts the weeks from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnantSwitchTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void theRecordedPeriodStartsThePregnancy() throws Exception {
		Screens.firstRun("beiyun", PeriodType.PERIOD_ST, 10);

		Activity modes = open(ChooseModelActivity.class, new Intent());
		tap(modes, "item2");
		Activity form = next(modes);
		tap(form, "iv_no");
		tap(form, "periodDateSelectedBtn");
		Calendar last = Calendar.getInstance();
		last.add(Calendar.DATE, -10);
		((LocalDatePicker) view(form, "txtLastPeriod")).setDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DATE), null);
		for (String field : new String[]{"menu_back_btn", "babyNumBtn", "menu_back_btn", "nextInfoBtn", "BecomePregnantWay", "menu_back_btn", "userHeight", "menu_back_btn", "userWeight", "menu_back_btn", "completeBtn"}) tap(form, field);
		back(form, modes);
		finished(modes);
		shows(open(HomePageActivity.class, new Intent()), "孕1周+3天");
	}
}
