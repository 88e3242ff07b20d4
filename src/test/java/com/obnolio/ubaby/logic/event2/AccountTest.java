/*
 * Drives registration and login through the account logic and the bind-phone screen against
 * servers started once for the whole class. A Screen collects each result the logic reports, and
 * the tests poll it in order. The first test registers and logs in, then checks that a period
 * saved before login is gone afterwards. The second test binds a phone with a wrong texted code
 * and then the right one, and logs in with that phone.
 */
package com.obnolio.ubaby.logic.event2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.setting.BindPhone;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.Screens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registering and logging in with the account logic of the register and login screens, against
 * the server stand-in; a phone bound on its screen with the code texted to it logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	/** what a screen is told: the results, in order */
	static class Screen implements AccountLogic.UiView, LoginManager.LoginListener {
		/**
		 * Results may be added off the test thread, so this list is copy-on-write; next() takes
		 * them oldest first.
		 */
		final List<String> results = new CopyOnWriteArrayList<String>();

		public void showMessage(String msg) {
		}

		public boolean handleResult(Object result) {
			return true;
		}

		public boolean handleResultDetail(Object result, String button, String text) {
			return true;
		}

		public void showResult(Object result) {
			// Only this callback is recorded, and it keeps the text form of the result.
			results.add(String.valueOf(result));
		}

		/**
		 * Polls up to 600 times with 50 ms between tries, about 30 seconds, idling the main looper
		 * each time so posted callbacks can run. If nothing arrives, remove(0) throws and the test
		 * fails.
		 */
		String next() throws InterruptedException {
			for (int i = 0; i < 600 && results.isEmpty(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return results.remove(0);
		}
	}

	@Test
	public void registeredUserLogsInAndThePhonesRecordsMakeWayForTheAccounts() throws Exception {
		// Fixes the secure ANDROID_ID so every run sees the same device id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1ba2d4e0f3a987");
		Screen screen = new Screen();
		AccountLogic register = new AccountLogic(screen);
		// The two passwords differ, so the expected answer is the resource message rather than a
		// server reply.
		register.registerAccount("小雨妈妈", "123456", "654321");
		assertEquals(MiscUtils.getStringResource(R.string.other_428), screen.next());
		register.registerAccount("小雨妈妈", "123456", "123456");
		assertEquals("用户：小雨妈妈 注册成功", screen.next());
		// Kept so that logging in later can be checked to restore this same user id.
		String uid = PrefsHelper.getString("user_id");
		// Registering the same nickname a second time must be refused.
		register.registerAccount("小雨妈妈", "123456", "123456");
		assertEquals("昵称已被注册", screen.next());

		// a period recorded on the phone before logging in
		EventRecordWriter.saveEvents(Collections.singletonMap(PeriodType.PERIOD_ST.getId(), "1"), DateCalendar.now());
		LoginManager login = new LoginManager(screen);
		login.loginAsync("小雨妈妈", "000000", false);
		assertEquals("用户名或密码错误", screen.next());
		login.loginAsync("小雨妈妈", "123456", false);
		assertEquals("用户：小雨妈妈 登录成功", screen.next());
		assertEquals(uid, PrefsHelper.getString("user_id"));
		// Querying from 0 to today must find nothing, because the period saved on the phone before
		// login is gone once the account is logged in.
		assertTrue(CalendarLogic20.queryRange(0, CalendarLogic20.getTodayDateline()).isEmpty());
	}

	@Test
	public void phoneBoundWithTheCodeTextedToItLogsIn() throws Exception {
		Screens.signIn("小雨");
		Activity bind = Screens.open(BindPhone.class, new Intent());
		Screens.type(bind, "input_phone", "13800001111");
		Screens.tap(bind, "identify_click");
		// Waits up to 100 rounds of 50 ms for the code-sent toast before the code is read back
		// from the api.
		for (int wait = 0; wait < 100 && !"验证码已发出,请查收!".equals(ShadowToast.getTextOfLatestToast()); wait++, Thread.sleep(50)) Screens.idle();
		String code = Screens.api.verifyCode("13800001111");
		// Types a code that is never the real one ("1111" when the real code is "0000", otherwise
		// "0000"), so the bind is always refused.
		Screens.type(bind, "input_identify", code.equals("0000") ? "1111" : "0000");
		Screens.type(bind, "input_pwd", "abc123");
		// The toast count is taken before tapping, so any later toast shows that an answer came.
		int shown = ShadowToast.shownToastCount();
		Screens.tap(bind, "bind");
		// refused: the answer came, the screen stays and the phone is not bound
		for (int wait = 0; wait < 100 && ShadowToast.shownToastCount() == shown; wait++, Thread.sleep(50)) Screens.idle();
		assertTrue("no answer came", ShadowToast.shownToastCount() > shown);
		assertFalse(bind.isFinishing());
		assertEquals("", PrefsHelper.getString("other_account_mobile"));
		Screens.type(bind, "input_identify", code);
		Screens.tap(bind, "bind");
		Screens.finished(bind);
		Screen screen = new Screen();
		new LoginManager(screen).loginAsync("13800001111", "abc123", false);
		assertTrue(screen.next().endsWith("登录成功"));
	}
}
