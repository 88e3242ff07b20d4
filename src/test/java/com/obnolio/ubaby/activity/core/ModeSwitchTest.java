package com.obnolio.ubaby.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obnolio.ubaby.R;

import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.views.tabs.TabOtherView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;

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
		Screens.firstRun("beiyun", PeriodType.PERIOD_ST, 10);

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

	/** the "我" tab with its mode switch, built for a guest: it offers login */
	@Test
	public void meTabOfAGuestOffersLogin() throws Exception {
		guest();
		TabOtherView tab = new TabOtherView(open(ChooseModelActivity.class, new Intent()));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_logout_layout).getVisibility());
	}
}
