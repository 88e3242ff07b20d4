package com.obnolio.ubaby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.im.server.ImServer;
import com.obnolio.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of running the app under Robolectric. It opens the first screen (or the
 * activity named by -Dstart.activity, with -Dstart.extras=key=value,...), follows the activities each
 * one starts, printing their class names, and writes a PNG of the screen it settles on
 * (-Dstart.png, default target/start.png). Run through the README's start command. The stand-ins of
 * the app's servers (stubs/) run beside it, and the JVM's proxy settings point the app at them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static ImServer imServer;
	private static ApiServer apiServer;

	@BeforeClass
	public static void startServers() throws Exception {
		imServer = ImServer.start(0);
		apiServer = ApiServer.start(0, imServer);
		apiServer.setAsProxy();
	}

	@AfterClass
	public static void stopServers() {
		apiServer.stop();
		imServer.stop();
	}

	@Test
	public void start() throws Exception {
		String name = System.getProperty("start.activity", "com.obnolio.ubaby.activity.core.Launcher");
		Intent intent = new Intent();
		String extras = System.getProperty("start.extras", "");
		for (String pair : extras.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1ba2d4e0f3a987");
		Activity activity = open(Class.forName(name).asSubclass(Activity.class), intent);
		Deque<Activity> below = new ArrayDeque<>();
		for (int hops = 0; hops < 20; hops++) {
			Intent next = waitForNext(activity);
			if (next == null && activity.isFinishing() && !below.isEmpty()) {
				// back to the screen that asked for a result, with that result
				Activity parent = below.pop();
				shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				activity = parent;
				continue;
			}
			if (next == null || next.getComponent() == null) break;
			if (!activity.isFinishing()) below.push(activity);
			activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = System.getProperty("start.png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("settled on " + activity.getClass().getName() + ", picture in " + png);
	}

	/** The permissions the first screen asks for: the host grants them. */
	private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

	/** Where the start path waits for the user: the views tapped there (in its dialog too), by id name, in order. */
	private static final String[][] TAPS = {
			{"Launcher", "dialog_positivebutton"},
			{"GuidePageActivity", "immediatelyExperience"},
			{"LoginAndReg", "right_btn_try"},
			{"SelectedRole", "item1"},
			{"SetUserPreparedInfo", "txtPeriodDate", "menu_back_btn", "txtPeriod", "menu_back_btn", "txtCycle", "menu_back_btn", "right_text"},
	};

	/**
	 * The activity this one starts, given a few seconds (some start from a worker thread). Where it
	 * waits for the user, the host taps the views of TAPS first.
	 */
	private static Intent waitForNext(Activity activity) throws InterruptedException {
		for (int wait = 0; wait < 100; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) next = shadowOf(activity.getApplication()).getNextStartedActivity();
			if (next != null || activity.isFinishing()) return next;
			if (wait == 0) tap(activity);
			Thread.sleep(100);
		}
		return null;
	}

	private static void tap(Activity activity) {
		for (String[] taps : TAPS) {
			if (!taps[0].equals(activity.getClass().getSimpleName())) continue;
			for (int i = 1; i < taps.length; i++) {
				int id = activity.getResources().getIdentifier(taps[i], "id", activity.getPackageName());
				Dialog dialog = ShadowDialog.getLatestDialog();
				View view = dialog != null && dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), id) : null;
				if (view == null) view = shown(activity.getWindow().getDecorView(), id);
				ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
				if (view == null && pager != null && pager.getAdapter() != null) {
					// pages to the end, as a user does with a guide
					pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
					shadowOf(Looper.getMainLooper()).idle();
					view = shown(activity.getWindow().getDecorView(), id);
				}
				System.out.println("tap " + taps[i] + (view == null ? ": not there" : ""));
				if (view != null) view.performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** The view with this id that is on screen. */
	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static <T> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) return cls.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static Activity open(Class<? extends Activity> cls, Intent intent) {
		System.out.println("start " + cls.getName());
		intent.setClassName("com.obnolio.ubaby", cls.getName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}
}
