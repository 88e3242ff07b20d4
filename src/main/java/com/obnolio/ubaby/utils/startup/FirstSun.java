package com.obnolio.ubaby.utils.startup;

import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.period.EventManager;

/**
 * The first start after the records of an account arrive: what was worked out from the old
 * records is dropped, then the reminders are set for the new ones.
 */
public class FirstSun {

	public static void init() {
		EventManager.init();
	}

	public static void apply() {
		AlarmWarningLogic.getInstance().rescheduleAll();
	}
}
