/*
 * Reads the user's cycle settings from preferences and falls back to defaults when a value is
 * missing. It also supplies calendar colours that the user can override through preferences. It
 * keeps the stored last-period start date in step with the events database: refreshLastPeriod
 * writes the preference key that getLastPeriodDate reads, so that date reflects the database only
 * after a refresh. A phone-number pattern check is kept here as well.
 */
package com.obnolio.ubaby.logic;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.data.PrefColor;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeriodInfo {

    /**
     * Each constant pairs a default colour value with a label. The label is resolved from string
     * resources when the enum class is initialised. getColorKey supplies the preference key under
     * which a user override is stored.
     */
    public enum CalendarColor implements PrefColor {
        DANGER(0x7f54cdd3,MiscUtils.getStringResource(R.string.knows_30)),
        DANGEROFEGG(0xff54cdd3, MiscUtils.getStringResource(R.string.knows_30)),
        PERIOD(0xffe77ca8,MiscUtils.getStringResource(R.string.knows_31)),//经期
        FUTURE_PERIOD(0x7fe77ca8, MiscUtils.getStringResource(R.string.text_concat_7)),//预测经期
        BORDER(0xffDDDDDD,MiscUtils.getStringResource(R.string.other_407)),//灰色边框
        SAFE(0xffffffff,MiscUtils.getStringResource(R.string.knows_29)),
        CURSOR(0xfffff1ba,MiscUtils.getStringResource(R.string.other_408)),
        TEXTCOLOR(0xfff64f8b,MiscUtils.getStringResource(R.string.other_409)),
        NORMAL(0xffffffff,MiscUtils.getStringResource(R.string.other_410)),
        NORMAL2(0x4c333333,MiscUtils.getStringResource(R.string.other_410)),
        BLACK(0xff000000,MiscUtils.getStringResource(R.string.other_410)),
        PREGNANT(0x7ffdb800,MiscUtils.getStringResource(R.string.other_535));//怀孕期
        int colorValue;
        String label;
        public int getColorValue() {
            return colorValue;
        }

        /**
         * This stays null until resolveColor first runs. After that the value is kept for the life
         * of the process, so an override saved later is not picked up by this constant.
         */
        Integer cachedColor;
        public int resolveColor() {
            if (cachedColor == null) {
                // When no override is stored, the default colour is used. Otherwise the stored
                // colour is read, with the default passed as its fallback.
                if (PrefsHelper.isUnset(this)) {
                    cachedColor = getColorValue();
                } else {
                    cachedColor = PrefsHelper.getColor(this, getColorValue());
                }
            }
            return cachedColor;
        }

        @Override
        public String getColorKey() {
            // The key is built from a fixed prefix and the constant name, so each constant has its
            // own preference key.
            return MiscUtils.concatValues("CALENDAR_COLOR_", name());
        }

        private CalendarColor(int i,String label) {
            colorValue= i;
            this.label = label;
        }
    }

	/**
	 * 获取经期长度
	 */
	public static int getPeriodLength() {
		// A stored value below 1, such as 0 or a negative number, falls back to 5 days.
		int practicalPeroidLength = PrefsHelper.getInt("info_period");
		if (practicalPeroidLength < 1) {
			practicalPeroidLength = 5;
		}
		return practicalPeroidLength;
	}

	/**
	 * 获得生理期
	 */
	public static int getCycleLength() {
		// This follows the same rule as the period length: a stored value below 1 gives a 28-day
		// default.
		int practicalPeroidCycle =  PrefsHelper.getInt("info_cycle");
		if (practicalPeroidCycle < 1) {
			practicalPeroidCycle = 28;
		}
		return practicalPeroidCycle;
	}

	/**
	 * 获得上次月经开始日期
	 */
	public static long getLastPeriodDate() {
		long daTime = PrefsHelper.getLong("info_last_period_calendar");
		// A date later than today is treated like a missing one and returned as 0. Callers
		// therefore get either 0 or a start date no later than today's dateline.
		long todaytime = CalendarLogic20.getTodayDateline();
		if(daTime < 1 || daTime>todaytime)
			daTime=0;
		return daTime;
	}
	/**
	 * 获得建议预产期
	 */
	public static String getDueDate() {
		return PrefsHelper.getString("info_yuchan");
	}

	/**
	 * 获得当前年龄阶段
	 */
	public static int getAge() {
		return PrefsHelper.getInt("info_age");
	}

	/**
	 * 刷新本地缓存中要保存的上次月经开始日期
	 */
	public static void refreshLastPeriod() {
		// The shared database lock is held across both the query and the preference write, so
		// refreshes that synchronize on dbLock cannot interleave their writes.
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper helper = null;
			Row periodLastTime = null;
			try {
				helper = new DatabaseHelper("events");
				long today = CalendarLogic20.getTodayDateline();
				// Selects period-start events whose data is '1' and whose dateline is today or
				// earlier, ordered newest first.
				Where requestParam = new Where(" event = '" + PeriodData.PeriodType.PERIOD_ST.getKey() + "'  and data  ='1' and dateline <= " + today, null);
				Row rec = new Row(helper.query(requestParam, " dateline desc "));
				periodLastTime = rec;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (helper != null) {
					helper.close();
				}
			}
			// If the query threw, periodLastTime stays null and 0 is stored, which
			// getLastPeriodDate also treats as no known date.
			PrefsHelper.put("info_last_period_calendar", periodLastTime != null ? periodLastTime.getLong("dateline") : 0L);
		}
	}
	/**
	 * 验证手机号
	 */
	public static boolean isValidPhoneNumber(String number) {
		// The whole string must match: one of the listed prefix groups followed by exactly eight
		// digits. A null number throws from matcher.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(170)|(17[0-9])|(18[0-9])|(19[0-9])|(14[5,7]))\\d{8}$");
		Matcher m = p.matcher(number);
		return m.matches();
	}

}
