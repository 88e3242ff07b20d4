/*
 * Runs the first-run screens under Robolectric as a guest: picking a role, filling the mother's
 * form by tapping its fields in a set order, and the launcher's permission prompt. The servers
 * start once for the class through Screens. The Turkish test only taps an answer on the form under
 * the tr qualifier, so it passes as long as the form builds and that tap does not throw.
 */
package com.obnolio.ubaby.activity.core;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first run as a mother: the role, the postnatal form (a baby born 20 days ago), then the home
 * screen of the baby's days.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedRoleTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void asAMotherTheHomeShowsTheBaby() throws Exception {
		guest();
		Activity roles = open(SelectedRole.class, new Intent());
		tap(roles, "item3");
		Activity form = next(roles);
		// Order matters: the answers are tapped first, nextInfoBtn moves on, and userBirthday
		// opens the picker that is set just below.
		for (String field : new String[]{"caesarean_iv_no", "milk_iv_yes", "sym_iv_no", "nextInfoBtn", "userBirthday"}) tap(form, field);
		Calendar born = Calendar.getInstance();
		born.add(Calendar.DATE, -20);
		((LocalDatePicker) view(form, "txtBirthdayPeriod")).setDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DATE), null);
		// Each menu_back_btn closes the picker opened by the tap before it; userBirthdayName opens
		// the dialog whose nick field is typed into next.
		for (String field : new String[]{"menu_back_btn", "userBabySex", "menu_back_btn", "userBirthdayName"}) tap(form, field);
		type(form, "nick", "豆豆");
		tap(form, "dialog_positivebutton");
		tap(form, "completeBtn");
		back(form, roles);
		shows(next(roles), "豆豆");
	}

	/** the system's prompt covers the first screen, which has the answer before it resumes */
	@Test
	public void permissionsGrantedInThePromptOpenTheNextScreenOnce() throws Exception {
		guest();
		PrefsHelper.put("user_privacy_key", (Object) "yes");
		String[] asked = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
		// With both permissions denied, the launcher shows the system prompt instead of moving on,
		// and that prompt is the first started activity.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
		ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class, new Intent()).setup();
		shadowOf(launcher.get()).getNextStartedActivity(); // the prompt
		launcher.pause();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// The answer arrives while the launcher is paused, before it resumes; new int[2] is two
		// zeros, which is PERMISSION_GRANTED for both permissions.
		launcher.get().onRequestPermissionsResult(3300, asked, new int[2]);
		launcher.resume();
		// Resuming after the grant must start the next screen.
		assertNotNull(next(launcher.get()));
		// Sleeps so that any delayed second start has time to happen, then checks that none did.
		Thread.sleep(3000);
		idle();
		assertNull(shadowOf(launcher.get()).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "tr")
	public void onATurkishDeviceTheMothersFormShowsItsQuestions() throws Exception {
		guest();
		Activity roles = open(SelectedRole.class, new Intent());
		tap(roles, "item3");
		tap(next(roles), "caesarean_iv_no");
	}
}
