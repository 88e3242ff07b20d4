package com.obnolio.ubaby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obnolio.im.server.ImServer;
import com.obnolio.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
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
		Activity activity = open(Class.forName(name).asSubclass(Activity.class), intent);
		for (int hops = 0; hops < 20; hops++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) next = shadowOf(activity.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) break;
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

	private static Activity open(Class<? extends Activity> cls, Intent intent) {
		System.out.println("start " + cls.getName());
		intent.setClassName("com.obnolio.ubaby", cls.getName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}
}
