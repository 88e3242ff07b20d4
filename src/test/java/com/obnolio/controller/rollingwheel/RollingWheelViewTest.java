package com.obnolio.controller.rollingwheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.controller.views.progressbar.MagicProgressCircle;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RollingWheelViewTest {

	private Activity activity;
	private LocalDatePicker picker;
	private RollingWheelView days;
	/** the height of one row of the day wheel */
	private int row;

	/** a date picker on screen at 10 February 2024 */
	private void openPicker() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		picker = new LocalDatePicker(activity);
		activity.setContentView(picker);
		picker.setDate(2024, 1, 10, null);
		shadowOf(Looper.getMainLooper()).idle();
		days = (RollingWheelView) picker.findViewById(R.id.day);
		row = days.getHeight() / days.getVisibleItems();
	}

	/** a slow drag over the wheel by dy px, a frame drawn after each step, then the finger lifted */
	private static void drag(RollingWheelView wheel, int dy) {
		int y = wheel.getHeight() / 2;
		long t = 0;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int moved = 0; moved != dy; ) {
			moved += Math.max(-4, Math.min(4, dy - moved));
			t += 100;
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 10, y + moved, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void turningTheDayWheelPicksTheDayItComesToRestOn() {
		openPicker();

		drag(days, -(2 * row + row / 3));
		assertEquals(12, picker.getDay());
		drag(days, row * 2 / 3);
		assertEquals(11, picker.getDay());
		// the wheel goes round: before the 1st of February 2024 comes the 29th
		picker.setDate(2024, 1, 1, null);
		drag(days, row);
		assertEquals(29, picker.getDay());
	}

	@Test
	public void aFlingTurnsTheDayWheelOnPastMoreThanOneRow() {
		openPicker();

		// a while later (the touches come after any earlier ones), a quick flick up over one row
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		int y = days.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int step = 1; step <= 4; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			days.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, y - step * row / 4, 0));
		}
		days.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y - row, 0));
		// the frames of the next seconds drawn: the wheel runs on by itself past more rows
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 200; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
		assertTrue(picker.getDay() > 12);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void progressRingInflatedFromALayoutIsDrawn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MagicProgressCircle ring = new MagicProgressCircle(activity, Robolectric.buildAttributeSet().build());
		ring.setPercent(0.5f);
		ring.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		ring.layout(0, 0, 100, 100);
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		ring.draw(new Canvas(bitmap));
		// the ring's left, at three quarters, not yet reached: the default colour
		assertEquals(0xffeeeeee, bitmap.getPixel(9, 50));
	}
}
