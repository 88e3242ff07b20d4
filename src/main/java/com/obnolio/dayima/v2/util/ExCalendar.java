/*
 * A GregorianCalendar that works in Unix seconds: a "dateline" is the seconds value of local
 * midnight on the calendar's day, and a "timeline" is the seconds value of the exact instant. The
 * goto and ex methods change this instance and return it for chaining, so code that must keep the
 * original clones it first with cloneInstance, as getDayList and getDateline do. The week helpers
 * number days from Monday = 1 to Sunday = 7.
 */
package com.obnolio.dayima.v2.util;

import android.text.format.Time;

import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.util.Misc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ExCalendar extends GregorianCalendar {
	private static final long serialVersionUID = 1L;

	/**
	 * Length of a 24-hour day in seconds.
	 */
	public static final int DAY_SECS = 86400;
	/**
	 * Takes seconds and multiplies by 1000 for Date, which counts milliseconds.
	 */
	public void fromDateline(long dateline) {
		
		setTime(new Date(dateline * 1000));
	}

	public ExCalendar(long dateline) {
		fromDateline(dateline);
	}

	/**
	 * GregorianCalendar's no-arg constructor starts at the current time in the default zone and
	 * locale.
	 */
	public ExCalendar() {
	}

	public static ExCalendar getNewInstance() {
		return new ExCalendar();
	}

	public ExCalendar cloneInstance() {
		return (ExCalendar) clone();
	}

	/**
	 * Returns every day from from to to inclusive, each at midnight, as separate clones because
	 * the loop calendar keeps moving; both inputs are left untouched, and from's day after to's
	 * day gives an empty list.
	 */
	public static ArrayList<ExCalendar> getDayList(ExCalendar from,
			ExCalendar to) {
		ExCalendar calendar = from.cloneInstance().gotoStofTheDay();
		ExCalendar calendar1 = to.cloneInstance().gotoStofTheDay();

		ArrayList<ExCalendar> result = new ArrayList<ExCalendar>();
		while (!calendar.after(calendar1)) {
			result.add(calendar.cloneInstance());
			calendar.exAdd(Calendar.DATE, 1);
		}
		return result;
	}

	public static ArrayList<Long> getDateLineList(ExCalendar from, ExCalendar to) {
		ExCalendar calendar = from.cloneInstance().gotoStofTheDay();
		ExCalendar calendar1 = to.cloneInstance().gotoStofTheDay();

		ArrayList<Long> result = new ArrayList<Long>();
		while (!calendar.after(calendar1)) {
			result.add(calendar.getTimeline());
			calendar.exAdd(Calendar.DATE, 1);
		}
		return result;
	}

	/**
	 * These calendars are not moved to midnight, so values keep fromDateline's time of day, and
	 * one starting at 10:00 with toDateline at 09:00 the next day yields just one value.
	 */
	public static ArrayList<Long> getDateLineList(long fromDateline,
			long toDateline) {
		
		ExCalendar from = new ExCalendar(fromDateline);
		ExCalendar to = new ExCalendar(toDateline);
		

		ArrayList<Long> result = new ArrayList<Long>();
		while (!from.after(to)) {
			result.add(from.getTimeline());
			from.exAdd(Calendar.DATE, 1);
		}
		return result;
	}


	/**
	 * Jumps to midnight on the 1st of next month and steps back one millisecond, landing on the
	 * last instant of the current month, such as Feb 28 23:59:59.999 in a non-leap year.
	 */
	public ExCalendar gotoEndDayOfMonth() {
		add(Calendar.MONTH, 1);
		set(Calendar.DAY_OF_MONTH, 1);
		set(Calendar.HOUR_OF_DAY, 0);
		set(Calendar.MINUTE, 0);
		set(Calendar.SECOND, 0);
		set(Calendar.MILLISECOND, 0);

		add(Calendar.MILLISECOND, -1);
		return this;
	}

	public ExCalendar gotoStofTheDay() {

		set(Calendar.HOUR_OF_DAY, 0);
		set(Calendar.MINUTE, 0);
		set(Calendar.SECOND, 0);
		set(Calendar.MILLISECOND, 0);

		return this;
	}

	/**
	 * Same technique as gotoEndDayOfMonth: midnight of the next day minus one millisecond.
	 */
	public ExCalendar gotoEndofTheDay() {
		add(Calendar.DAY_OF_MONTH, 1);

		set(Calendar.HOUR_OF_DAY, 0);
		set(Calendar.MINUTE, 0);
		set(Calendar.SECOND, 0);
		set(Calendar.MILLISECOND, 0);

		add(Calendar.MILLISECOND, -1);
		return this;
	}

	public ExCalendar gotoLastMonth() {
		add(Calendar.MONTH, -1);
		return this;
	}

	public ExCalendar gotoNextMonth() {
		add(Calendar.MONTH, 1);
		return this;
	}

	/**
	 * Leaves this calendar moved to the month's last instant; clone first if the original date is
	 * still needed.
	 */
	public int getDaysOfMonth() {
		gotoEndDayOfMonth();
		return get(Calendar.DAY_OF_MONTH);
	}

	public int getFirstWeekDayofMonth() {
		this.gotoFirstDayofMonth();

		return getChineseWeekDay();
	}

	/**
	 * Calendar numbers Sunday = 1 to Saturday = 7; minus one modulo 7 makes Monday 1 and Sunday 0,
	 * and Sunday is then turned into 7.
	 */
	public int getChineseWeekDay() {
		int weekDay = get(Calendar.DAY_OF_WEEK);

		weekDay = (weekDay - 1) % 7;
		if (0 == weekDay) {
			weekDay = 7;
		}

		return weekDay;
	}

	/**
	 * Zero-based index of the Monday-start week that holds this day: if the 1st is a Wednesday
	 * (3), day 6, a Monday, gives (6 + 3 - 2) / 7 = 1, the second week.
	 */
	public int getChineseWeekofMonth() {

		int first = this.cloneInstance().gotoFirstDayofMonth()
				.getChineseWeekDay();
		int offset = this.get(Calendar.DAY_OF_MONTH);

		return (offset + first - 1 - 1) / 7;
	}

	public ExCalendar gotoFirstDayofMonth() {
		set(Calendar.DAY_OF_MONTH, 1);
		return this;
	}

	/**
	 * roll changes only the given field without carrying into larger fields, unlike exAdd.
	 */
	public ExCalendar exRoll(int field, int value) {
		roll(field, value);
		return this;
	}

	public ExCalendar exSet(int field, int value) {
		set(field, value);
		return this;
	}

	public ExCalendar exAdd(int field, int value) {
		add(field, value);
		return this;
	}

	/**
	 * Moves this calendar to the month's last instant and returns Calendar's Sunday-first
	 * numbering, not getChineseWeekDay's.
	 */
	public int getEndWeekDayofMonth() {
		this.gotoEndDayOfMonth();
		return get(Calendar.DAY_OF_WEEK);
	}

	public boolean isToday() {
		Calendar today = Calendar.getInstance();
		return isSameDay(this, today);
	}

	/**
	 * Compares the fields in each calendar's own time zone.
	 */
	public static boolean isSameDay(Calendar c1, Calendar c2) {

		return c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	/**
	 * Two nulls count as the same month, and a single null does not.
	 */
	public static boolean isSameMonth(Calendar c1, Calendar c2) {
		if (c1 == null && c2 == null) {
			return true;
		}
		if (c1 == null || c2 == null) {
			return false;
		}

		return c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	/**
	 * 1000L makes the product long, so second values beyond about 2.1 million do not overflow int.
	 */
	public ExCalendar setTime(int dateline) {
		setTime(new Date(dateline * 1000L));
		return this;
	}

	public static int getDays(ExCalendar st, ExCalendar end) {
		// Counts days inclusively from midnights, so the same day gives 1. Rounding absorbs the
		// hour gained or lost across a daylight saving change.
		return (int) Math.round((double) (end.getDateline() - st.getDateline()) / DAY_SECS) + 1;
	}

	/**
	 * Integer division counts whole days only, then adds one: anything under a day gives 1 and
	 * exactly one day apart gives 2.
	 */
	public static int getDays(long st, long end) {
		return (int) ((end - st) / DAY_SECS) + 1;
	}

	/**
	 * Works on a clone so this calendar keeps its time of day.
	 */
	public long getDateline() {
		return this.cloneInstance().gotoStofTheDay().getTimeline();
	}

	public String getDatelineString() {
		return Misc.toString(getDateline());
	}

	public String getTimelineString() {
		return "" + this.getTimeline();
	}

	public long getTimeline() {
		return getTime().getTime() / 1000;
	}

	/**
	 * Seconds at midnight on the 1st, the same value for every day of a month.
	 */
	public long getMonthKey() {
		return this.cloneInstance().gotoFirstDayofMonth().gotoStofTheDay()
				.getTimeline();
	}

	/**
	 * Formats as yyyy, MM and dd, each followed by the year, month or day_1 string.
	 */
	@Override
	public String toString() {

		return format(Misc.concat(
				"yyyy",
				Misc.getStrValue(R.string.year),
				"MM",
				Misc.getStrValue(R.string.month),
				"dd",
				Misc.getStrValue(R.string.day_1)));
	}

	public String format(String str) {

		SimpleDateFormat format = new SimpleDateFormat(str,
				Locale.getDefault());

		return format.format(getTime()).toString();
	}

	/**
	 * A negative pattern never matches, so this always gives relative text.
	 */
	public String getFriendlyStr() {
		return getFriendlyStr(-1, "");
	}

	/**
	 * With a non-negative pattern, times at least pattern seconds old are formatted with format.
	 * Otherwise the age goes into buckets, with months taken as 30 days and years as 365, so 7200
	 * seconds gives 2 followed by the text_concat_26 string. A time in the future makes secs
	 * negative and falls in the first bucket.
	 */
	public String getFriendlyStr(int pattern, String format) {
		long currentStamp = ExCalendar.getNewInstance().getTimeline();
		long selfCal = this.getTimeline();

		StringBuilder result = new StringBuilder();
		long secs = currentStamp - selfCal;

		if (secs >= pattern && pattern >= 0) {
			result.append(this.format(format));
		} else {
			if (secs < 15) {
				result.append(Misc.getStrValue(R.string.other_327));
			} else if (secs < 60) {
				result.append(secs);
				result.append(Misc.getStrValue(R.string.text_concat_23));
			} else if (secs < 60 * 60) {
				result.append(secs / 60);
				result.append(Misc.getStrValue(R.string.text_concat_25));
			} else if (secs < 60 * 60 * 24) {
				result.append(secs / (60 * 60));
				result.append(Misc.getStrValue(R.string.text_concat_26));
			} else if (secs < 60 * 60 * 24 * 30) {
				result.append(secs / (60 * 60 * 24));
				result.append(Misc.getStrValue(R.string.text_concat_27));
			} else if (secs < 60 * 60 * 24 * 365) {
				result.append(secs / (60 * 60 * 24 * 30));
				result.append(Misc.getStrValue(R.string.text_concat_28));
			} else {
				result.append(secs / (60 * 60 * 24 * 365));
				result.append(Misc.getStrValue(R.string.text_concat_29));
			}
		}
		return result.toString();
	}

	/**
	 * Compares midnights, so a later hour today is not in the future; now comes from Android's
	 * Time in seconds.
	 */
	public boolean isFuture() {
		Time t = new Time();
		t.setToNow();
		ExCalendar now = new ExCalendar((int)(t.toMillis(false)/1000));
		return now.getDateline() < this.getDateline();
	}

	public boolean isFuture(ExCalendar cal) {
		return cal.getDateline() < this.getDateline();
	}

	public static long getTodayDateline() {
		return getNewInstance().getDateline();
	}

	/**
	 * Seconds elapsed since local midnight today.
	 */
	public static long getTodaySecs(){
		return	getNewInstance().getTimeline() - getTodayDateline();
	}
	
	public long getDaySecs(){
		return this.getTimeline() - this.getDateline();
	}
}
