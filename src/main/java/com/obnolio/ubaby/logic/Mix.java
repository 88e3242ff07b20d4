package com.obnolio.ubaby.logic;

/**
 * The older names of PeriodInfo's settings, used by the month calendar and the home logic.
 */
public class Mix {
	/** The calendar colours of PeriodInfo.CalendarColor under their older name. */
	public enum CALENDAR_COLOR {
		DANGER, DANGEROFEGG, PERIOD, FUTURE_PERIOD, BORDER, SAFE, CURSOR, TEXTCOLOR, NORMAL, NORMAL2, BLACK, PREGNANT;

		public int getColor() {
			return PeriodInfo.CalendarColor.valueOf(name()).resolveColor();
		}
	}

	public static int getInfoCycle() {
		return PeriodInfo.getCycleLength();
	}

	public static int getInfoPeriod() {
		return PeriodInfo.getPeriodLength();
	}

	public static void update_KEY_INFO_LAST_PERIOD_CALENDAR() {
		PeriodInfo.refreshLastPeriod();
	}
}
