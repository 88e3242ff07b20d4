/*
 * Drives the reminder screens in Robolectric through the static helpers from Screens: open an
 * activity with an intent, tap or type into views named by their ids, follow to the activity a tap
 * started, return, and look for shown text. The first test goes from the list to the add screen
 * and back. The other two open the add screen directly with the same extras the list's add entry
 * passes. They then check the reminder store kept by the AlarmWarningLogic singleton: whether a
 * long press on a listed reminder keeps it, and whether an over-long title is refused.
 */
package com.obnolio.ubaby.activity.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.model.alarm.AlarmModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reminders of the user centre: a reminder added on its screen is listed once; a title over ten
 * characters is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	@Test
	public void reminderAddedIsListed() throws Exception {
		Activity alarms = open(AlarmActivity.class, new Intent());
		// The "title11" view is the list's way into the add screen; next then returns the activity
		// that tap started.
		tap(alarms, "title11");
		Activity add = next(alarms);
		type(add, "alarm_title", "吃叶酸");
		tap(add, "right_text");
		// The title is checked on the list after coming back, so the list must pick up the new
		// reminder on return.
		back(add, alarms);
		shows(alarms, "吃叶酸");
	}

	@Test
	public void longPressOnAReminderKeepsIt() throws Exception {
		// as the list's add entry opens it
		Intent intent = new Intent();
		intent.putExtra("title", "");
		intent.putExtra("time", 420);
		// Seven true flags, one for each day of the week.
		intent.putExtra("week", new boolean[]{true, true, true, true, true, true, true});
		Activity add = open(SelfAlarmActivity.class, intent);
		type(add, "alarm_title", "补钙");
		tap(add, "right_text");
		finished(add);
		Activity alarms = open(AlarmActivity.class, new Intent());
		// no mode stored: the add entry and each saved reminder once
		assertEquals(AlarmWarningLogic.getInstance().getSelfWarnings().size() + 1, ((ListView) view(alarms, "listView")).getCount());
		View row = shows(alarms, "补钙");
		while (!row.isLongClickable()) row = (View) row.getParent();
		long down = SystemClock.uptimeMillis();
		// Down at (1, 1) with event time equal to down time; idling afterwards lets the work
		// queued by the down run before the up is sent.
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
		// The up reuses the down time, so both events form one gesture.
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		boolean kept = false;
		for (AlarmModel alarm : AlarmWarningLogic.getInstance().getSelfWarnings()) {
			// With |= any one matching title sets the flag; duplicates and order do not matter.
			kept |= "补钙".equals(alarm.getTitle());
		}
		assertTrue(kept);
	}

	@Test
	public void titleOverTenCharactersIsRefused() throws Exception {
		// as the list's add entry opens it
		Intent intent = new Intent();
		intent.putExtra("title", "");
		intent.putExtra("time", 420);
		intent.putExtra("week", new boolean[]{true, true, true, true, true, true, true});
		Activity add = open(SelfAlarmActivity.class, intent);
		// This title has eleven characters, one over the limit of ten.
		type(add, "alarm_title", "每天早上八点吃叶酸片哦");
		tap(add, "right_text");
		// A refused save leaves the add screen open.
		assertFalse(add.isFinishing());
		for (AlarmModel alarm : AlarmWarningLogic.getInstance().getSelfWarnings()) {
			// Every stored reminder is checked, so the title must not have been saved under any of
			// them.
			assertNotEquals("每天早上八点吃叶酸片哦", alarm.getTitle());
		}
	}
}
