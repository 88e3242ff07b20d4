/*
 * Sets up a first-run period 10 days ago, then asks the alarm logic to schedule reminders and
 * waits for them on the shadow alarm manager. Each alarm is identified by its saved intent's
 * action. Firing it and idling the main looper lets the receiver post a notification, whose title
 * is then read. Each test starts from cleared events and no saved own reminders.
 */
package com.obnolio.ubaby.logic.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.model.alarm.AlarmModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/**
 * Reminders set from a period recorded 10 days ago (cycle 28): they fire on the days before the
 * predicted period and ovulation, and the receiver posts them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmLogicTest {
	/**
	 * Both fields are per test instance. The shadow manager holds every alarm set during the test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** as the first-run period form saves the last period */
	@Before
	public void setUp() {
		EventRecordWriter.clearAllEvents();
		PrefsHelper.remove("self_warning_json");
		// The cycle is 28 days, so the next period is predicted 18 days from today.
		Screens.firstRun("beiyun", PeriodType.PERIOD_ST, 10);
	}

	/** waits for the pool thread that sets the alarm of the action */
	private ScheduledAlarm alarm(String action) throws InterruptedException {
		// Scheduling runs on a pool thread. This scans up to 200 times, 50 ms apart, for an alarm
		// whose saved intent carries the action.
		for (int i = 0; i < 200; i++) {
			for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
					return alarm;
				}
			}
			Thread.sleep(50);
		}
		// fail throws, so the null return is never reached.
		fail("no alarm for " + action);
		return null;
	}

	/**
	 * Gives today plus days at hour:minute, with seconds and milliseconds zeroed to match the
	 * scheduled trigger exactly.
	 */
	private static long at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static int daySpace(ScheduledAlarm alarm) {
		// Returns -1 when the intent has no daySpace extra.
		return shadowOf(alarm.operation).getSavedIntent().getIntExtra("daySpace", -1);
	}

	private String fire(ScheduledAlarm alarm, int id) {
		alarms.fireAlarm(alarm);
		// Idling the main looper lets the receiver run and post before the notification is looked
		// up by its id.
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void periodReminderOfTheAlarmScreenFiresTwoDaysBeforeThePredictedPeriod() throws Exception {
		AlarmWarningLogic.getInstance().schedulePeriodWarning();
		ScheduledAlarm alarm = alarm(AlarmLogic.PERIOD_WARNNG_ACTION);
		// The period is predicted 18 days ahead, and the reminder comes two days earlier: 16 days
		// ahead at 7:30.
		assertEquals(at(16, 7, 30), alarm.triggerAtTime);
		assertEquals(2, daySpace(alarm));
		assertEquals("后天可能来月经，提前做好准备哦", fire(alarm, 135168));
	}

	@Test
	public void changingIdentitySetsTheNearestPeriodAndOvulationReminders() throws Exception {
		AlarmLogic.getInstance().notifyAllAlarm();
		ScheduledAlarm period = alarm(AlarmLogic.PERIOD_WARNNG_ACTION);
		assertEquals(at(16, 7, 30), period.triggerAtTime);
		ScheduledAlarm egg = alarm(AlarmLogic.EGG_WARNING_ACTION);
		// Ovulation falls 14 days before the period at day 18, which is day 4. The reminder comes
		// two days earlier, at day 2.
		assertEquals(at(2, 7, 30), egg.triggerAtTime);
		assertEquals(2, daySpace(egg));
	}

	@Test
	public void ownReminderFiresOnTheNextChosenWeekdayWithItsTitle() throws Exception {
		boolean[] week = new boolean[7];
		// Calendar's Sunday (1) is week[0]
		week[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7] = true;
		// The time is given in minutes from midnight: 8 * 60 is 08:00.
		AlarmWarningLogic.getInstance().saveSelfWarning(new AlarmModel("吃叶酸", 8 * 60, true, week));
		AlarmWarningLogic.getInstance().scheduleSelfWarning();
		ScheduledAlarm alarm = alarm(AlarmLogic.SELF_WARNING_ACTION);
		assertEquals(at(1, 8, 0), alarm.triggerAtTime);
		assertEquals("吃叶酸", fire(alarm, 151552));
	}

	@Test
	public void liveReminderTurnedOffIsNoLongerSet() throws Exception {
		BroadcastInfo live = new BroadcastInfo();
		live.id = "12";
		// The begin time is in seconds, an hour from now.
		live.beginTimeMills = System.currentTimeMillis() / 1000 + 3600;
		AlarmWarningLogic.getInstance().scheduleLiveWarning(true, live);
		// This waits for the live alarm to exist before turning it off, so its absence below means
		// it was removed.
		alarm(AlarmLogic.LIVE_WARNING_ACTION);
		AlarmWarningLogic.getInstance().scheduleLiveWarning(false, live);
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			assertFalse(AlarmLogic.LIVE_WARNING_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction()));
		}
	}
}
