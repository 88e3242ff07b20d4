package com.obnolio.ubaby.activity.alarm;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.model.alarm.AlarmModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The reminders of the user centre: a reminder added on its screen is listed; a title over ten
 * characters is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	@Test
	public void reminderAddedIsListed() throws Exception {
		Activity alarms = open(AlarmActivity.class, new Intent());
		tap(alarms, "title11");
		Activity add = next(alarms);
		type(add, "alarm_title", "吃叶酸");
		tap(add, "right_text");
		back(add, alarms);
		shows(alarms, "吃叶酸");
	}

	@Test
	public void titleOverTenCharactersIsRefused() throws Exception {
		// as the list's add entry opens it
		Intent intent = new Intent();
		intent.putExtra("title", "");
		intent.putExtra("time", 420);
		intent.putExtra("week", new boolean[]{true, true, true, true, true, true, true});
		Activity add = open(SelfAlarmActivity.class, intent);
		type(add, "alarm_title", "每天早上八点吃叶酸片哦");
		tap(add, "right_text");
		assertFalse(add.isFinishing());
		for (AlarmModel alarm : AlarmWarningLogic.getInstance().getSelfWarnings()) {
			assertNotEquals("每天早上八点吃叶酸片哦", alarm.getTitle());
		}
	}
}
