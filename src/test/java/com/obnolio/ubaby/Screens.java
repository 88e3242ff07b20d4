package com.obnolio.ubaby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.im.server.ImServer;
import com.obnolio.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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

	public static void startServers() throws Exception {
		im = ImServer.start(0);
		api = ApiServer.start(0, im);
		api.setAsProxy();
	}

	public static void stopServers() {
		api.stop();
		im.stop();
	}

	/** the clock of the last test: a device's clock does not go back (the app keeps times in statics) */
	private static long clock;

	/** the device has an id, and the permissions the first screen asks for */
	public static void device() {
		if (SystemClock.uptimeMillis() < clock) ShadowLooper.idleMainLooper(clock - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1ba2d4e0f3a987");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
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

	/** the screen on top has finished: the one below gets its result */
	public static void back(Activity top, Activity below) {
		assertTrue(top.isFinishing());
		shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		idle();
	}

	/** the shown view with this id name, in the dialog on top or on the screen */
	public static View view(Activity activity, String id) {
		int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), res, null) : null;
		return view != null ? view : find(activity.getWindow().getDecorView(), res, null);
	}

	public static void tap(Activity activity, String id) {
		View view = view(activity, id);
		assertNotNull(id, view);
		view.performClick();
		idle();
	}

	public static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	/** waits up to 10 s for the screen (or its dialog) to show text */
	public static TextView shows(Activity activity, String text) throws InterruptedException {
		for (int wait = 0; wait < 200; wait++) {
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), 0, text) : null;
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
