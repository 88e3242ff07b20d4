package com.obnolio.ubaby;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.OkHttpUtils;
import com.obnolio.im.IMEngine;
import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.im.server.ImServer;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.server.ApiServer;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the screen tests: the server stand-ins, screens opened the way the app opens
 * them, and what a user taps, types and reads there (on the screen or its dialog).
 */
public class Screens {
	public static ImServer im;
	public static ApiServer api;

	/** the JVM's HTTPS default (the IM server lookup's), kept from the trust store it first met */
	private static SSLSocketFactory https;

	public static void startServers() throws Exception {
		im = ImServer.start(0);
		api = ApiServer.start(0, im);
		api.setAsProxy();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(api.getTrustStore()), ApiServer.STORE_PASSWORD.toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		https = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	public static void stopServers() {
		HttpsURLConnection.setDefaultSSLSocketFactory(https);
		api.stop();
		im.stop();
		// kept-alive connections would lead the next class's calls to these servers
		OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
	}

	/** the IM client leaves its server, whose address its connect thread keeps while it runs */
	public static void imSignedOut() throws InterruptedException {
		IMEngine.getIMService(AuthService.class).loginOut();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("TCPClient$ConnectThread")) {
				thread.interrupt();
				thread.join(15000);
			}
		}
	}

	/** the clock of the last test: a device's clock does not go back (the app keeps times in statics) */
	private static long clock;

	/** the device has an id, its storage mounted, and the permissions the first screen asks for */
	public static void device() {
		if (SystemClock.uptimeMillis() < clock) ShadowLooper.idleMainLooper(clock - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1ba2d4e0f3a987");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** a guest with no account yet, as on a fresh install (the app's settings outlive a test class in this JVM) */
	public static void guest() {
		device();
		PrefsHelper.remove("user_nick");
		ApiClient.getInstance().saveAccessToken("");
	}

	/** a signed-in user: the guest account that the client registers on its first call, with a nick */
	public static void signIn(String nick) throws Exception {
		guest();
		ApiClient.getInstance().requestSync("dymuicapi@user", "getinfo", new ArrayList<BasicNameValuePair>());
		PrefsHelper.putValue("user_nick", nick);
	}

	/** the first-run form's answers in mode: a period (or pregnancy) that began days ago, cycle 28 */
	public static void firstRun(String mode, PeriodType start, int days) {
		DateCalendar last = DateCalendar.now();
		last.add(Calendar.DATE, -days);
		PrefsHelper.putValue("info_cycle", 28);
		PrefsHelper.putValue("info_period", 5);
		PrefsHelper.putValue("info_last_period", last.getDayStartTime());
		PrefsHelper.putValue("ubaby_info_mode", mode);
		EventRecordWriter.saveEvents(Collections.singletonMap(start.getId(), "1"), last);
		EventManager.refresh();
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		device();
		intent.setClassName("com.obnolio.ubaby", cls.getName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** lets the main thread run what is due, and a second of timers */
	public static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		clock = SystemClock.uptimeMillis();
	}

	/** the screen that this one started, opened */
	public static Activity next(Activity activity) throws Exception {
		for (int wait = 0; wait < 100; wait++) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) next = shadowOf(activity.getApplication()).getNextStartedActivity();
			if (next != null) return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			Thread.sleep(50);
		}
		fail(activity.getClass().getSimpleName() + " started nothing");
		return null;
	}

	/** the screen has finished (within 10 s) */
	public static void finished(Activity activity) throws InterruptedException {
		for (int wait = 0; wait < 200 && !activity.isFinishing(); wait++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(activity.getClass().getSimpleName() + " is open", activity.isFinishing());
	}

	/** the screen on top has finished: the one below gets its result and resumes */
	public static void back(Activity top, Activity below) throws InterruptedException {
		finished(top);
		shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		new Instrumentation().callActivityOnResume(below);
		idle();
	}

	/** the shown view with this id name, in the dialog or pop-up on top or on the screen */
	public static View view(Activity activity, String id) {
		int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), res, null) : null;
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		view = view == null && popup != null && popup.isShowing() ? find(popup.getContentView(), res, null) : view;
		return view != null ? view : find(activity.getWindow().getDecorView(), res, null);
	}

	/** taps the view with this id name, once it shows (within 10 s) */
	public static void tap(Activity activity, String id) {
		View view = view(activity, id);
		for (int wait = 0; wait < 200 && view == null; wait++) {
			LockSupport.parkNanos(50000000);
			shadowOf(Looper.getMainLooper()).idle();
			view = view(activity, id);
		}
		assertNotNull(id, view);
		view.performClick();
		idle();
	}

	/** taps the text shown: the view itself, or the row or button around it that takes taps */
	public static void tapText(Activity activity, String text) throws InterruptedException {
		View view = shows(activity, text);
		while (!view.performClick()) {
			View parent = (View) view.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				break;
			}
			view = parent;
		}
		idle();
	}

	public static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	/** waits up to 10 s for the screen (or its dialog or pop-up) to show text */
	public static TextView shows(Activity activity, String text) throws InterruptedException {
		for (int wait = 0; wait < 200; wait++) {
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), 0, text) : null;
			PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
			if (view == null && popup != null && popup.isShowing()) view = find(popup.getContentView(), 0, text);
			if (view == null) view = find(activity.getWindow().getDecorView(), 0, text);
			if (view != null) return (TextView) view;
			Thread.sleep(50);
		}
		fail(activity.getClass().getSimpleName() + " does not show " + text + ": " + texts(activity.getWindow().getDecorView()));
		return null;
	}

	private static String texts(View view) {
		String texts = view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	private static View find(View view, int id, String text) {
		if (!view.isShown()) return null;
		if (text == null ? view.getId() == id : view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id, text);
			if (found != null) return found;
		}
		return null;
	}
}
