/*
 * Turns the period and pregnancy marks stored in the events table into per-day cycle information
 * for the calendar screens. queryMarks reads one mark type at a time, pairMarks joins starts with
 * end marks into ranges, and Model appends predicted periods after the newest recorded one.
 * compute then walks the cycles and afterwards the pregnancies to give each day a DayState.
 * buildDays turns those states into CalendarDay entries and fill turns them into DayInfo entries,
 * each optionally joined with the day's recorded events. The class holds no state: every call
 * reopens the database under DB.muti_thread_lock and recomputes, and most public methods are
 * aliases of a few core conversions.
 */
package com.obnolio.ubaby.logic.calendar;

import android.util.Pair;

import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.views.home.bean.SerializableSparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Calendar and period logic. A dateline is a day written as yyyyMMdd (20150301); the older form
 * is the Unix time in seconds of that day's local midnight. Every method here accepts either form
 * (and milliseconds) and answers in the form its name gives.
 *
 * Periods come from the events table: period start/end and pregnancy start/end marks. A period
 * without an end mark lasts the user's period length; after the last recorded period one is
 * predicted every cycle length. In each cycle the ovulation day is 14 days before the next
 * period, the fertile (danger) window runs from 5 days before it to 4 days after, the days
 * between the period and that window are safe period 1 (follicular) and the days after it safe
 * period 2 (luteal).
 */
public class CalendarLogic20 {
	/**
	 * Day offsets used by compute; the fertile window is FERTILE_BEFORE + FERTILE_AFTER + 1 = 10
	 * days, the ovulation day included.
	 */
	static final int LUTEAL_DAYS = 14;
	static final int FERTILE_BEFORE = 5;
	static final int FERTILE_AFTER = 4;
	/**
	 * An end mark 20 or more days after its start is not paired with it, and that period gets the
	 * default length instead.
	 */
	static final int MAX_PERIOD_DAYS = 20;
	/**
	 * A pregnancy without an end mark gets PREGNANCY_DAYS + 1 days; end marks PREGNANCY_DAYS + 60
	 * or more days after the start are ignored.
	 */
	static final int PREGNANCY_DAYS = 280;
	/** Days loaded on each side of the day asked for by getRange. */
	static final int RANGE_DAYS = 120;

	// ---------------------------------------------------------------- datelines

	/** True for a real yyyyMMdd day. */
	public static boolean isNewDateline(long v) {
		// Only the range, month and day are checked, so a seconds value that happens to fall
		// inside this range is read as yyyyMMdd.
		if (v < 10000101L || v > 99991231L) {
			return false;
		}
		// Example: 20150301 gives month 3 and day 1.
		int m = (int) (v / 100 % 100);
		int d = (int) (v % 100);
		return m >= 1 && m <= 12 && d >= 1 && d <= 31;
	}

	/** The local midnight of the day v names (yyyyMMdd, seconds or milliseconds). */
	static Calendar toCalendar(long v) {
		Calendar c = Calendar.getInstance();
		if (isNewDateline(v)) {
			// clear() drops the time of day that getInstance filled in, so the result is midnight.
			// Calendar months are 0-based, hence the -1.
			c.clear();
			c.set((int) (v / 10000), (int) (v / 100 % 100) - 1, (int) (v % 100));
		} else {
			// Values above 100000000000 are taken as milliseconds and smaller ones as seconds; the
			// time fields are then zeroed to reach local midnight.
			c.setTimeInMillis(v > 100000000000L ? v : v * 1000L);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return c;
	}

	static long fromCalendar(Calendar c) {
		// Example: 1 March 2015 has YEAR 2015, MONTH 2 (0-based) and DAY_OF_MONTH 1, giving 2015 *
		// 10000 + 3 * 100 + 1 = 20150301.
		return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L + c.get(Calendar.DAY_OF_MONTH);
	}

	/** yyyyMMdd of v; 0 stays 0. */
	public static long getNewDateline(long v) {
		// Zero and negative input return 0 at once, so an unset date stays unset instead of being
		// converted as the epoch.
		if (v <= 0) {
			return 0;
		}
		if (isNewDateline(v)) {
			return v;
		}
		return fromCalendar(toCalendar(v));
	}

	/** Seconds of the local midnight of v; 0 stays 0. */
	public static long getOldDateline(long v) {
		if (v <= 0) {
			return 0;
		}
		// Goes through toCalendar, so yyyyMMdd, seconds and milliseconds all come back as whole
		// seconds of local midnight.
		return toCalendar(v).getTimeInMillis() / 1000L;
	}

	public static long getTodayDateline() {
		return fromCalendar(Calendar.getInstance());
	}

	/**
	 * The aliases from here through toNewDateline, and decodeDateline below, only delegate to
	 * getNewDateline.
	 */
	public static long toDateline(long v) {
		return getNewDateline(v);
	}

	public static long getDateline(long v) {
		return getNewDateline(v);
	}

	public static long timeToDateline(long v) {
		return getNewDateline(v);
	}

	public static long timestampToDateline(long v) {
		return getNewDateline(v);
	}

	public static long secondsToDateline(long v) {
		return getNewDateline(v);
	}

	public static long normalizeDateline(long v) {
		return getNewDateline(v);
	}

	public static long toDayTime(long v) {
		return getNewDateline(v);
	}

	public static long formatDateline(long v) {
		return getNewDateline(v);
	}

	public static long convertDateline(long v) {
		return getNewDateline(v);
	}

	public static long toDate(long v) {
		return getNewDateline(v);
	}

	public static long toBirthday(long v) {
		return getNewDateline(v);
	}

	/** The dateline as stored in the events table. */
	public static long toStoredDate(long v) {
		return getNewDateline(v);
	}

	public static long encodeDateline(long v) {
		return getNewDateline(v);
	}

	public static long toNewDateline(long v) {
		return getNewDateline(v);
	}

	/** A stored dateline read back as seconds. */
	public static long fromStoredDate(long v) {
		return getOldDateline(v);
	}

	/** A baby event's stored dateline as the record keeps it (its callers key and compare it with yyyyMMdd days). */
	public static long decodeDateline(long v) {
		return getNewDateline(v);
	}

	public static long decodeDatelineText(String v) {
		try {
			// A null argument and text that is not a number both end in the catch and give 0.
			return getNewDateline(Long.parseLong(v.trim()));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The aliases from here through getCalendarDay only delegate to getOldDateline, so each
	 * returns seconds, not a Calendar.
	 */
	public static long toOldDateline(long v) {
		return getOldDateline(v);
	}

	public static long datelineToSeconds(long v) {
		return getOldDateline(v);
	}

	public static long datelineToTimestamp(long v) {
		return getOldDateline(v);
	}

	public static long datelineToTime(long v) {
		return getOldDateline(v);
	}

	public static long dateToTimestamp(long v) {
		return getOldDateline(v);
	}

	public static long toUnixTime(long v) {
		return getOldDateline(v);
	}

	public static long toUnixSeconds(long v) {
		return getOldDateline(v);
	}

	public static long toTimestamp(long v) {
		return getOldDateline(v);
	}

	public static long toSeconds(long v) {
		return getOldDateline(v);
	}

	public static long toEpochSeconds(long v) {
		return getOldDateline(v);
	}

	public static long toDayStart(long v) {
		return getOldDateline(v);
	}

	public static long getDayStartSeconds(long v) {
		return getOldDateline(v);
	}

	public static long getDatelineSeconds(long v) {
		return getOldDateline(v);
	}

	public static long parseDateline(long v) {
		return getOldDateline(v);
	}

	public static long fromDateline(long v) {
		return getOldDateline(v);
	}

	public static long getCalendarForDateline(long v) {
		return getOldDateline(v);
	}

	public static long getCalendarDay(long v) {
		return getOldDateline(v);
	}

	public static long getDayMillis(long v) {
		// Milliseconds of local midnight; non-positive input gives 0.
		return getOldDateline(v) * 1000L;
	}

	/** The day n days after v (n may be negative), as yyyyMMdd. */
	public static long addDays(long v, long n) {
		// Non-positive v gives 0 whatever n is, so an unset date is never shifted.
		if (v <= 0) {
			return 0;
		}
		Calendar c = toCalendar(v);
		// Calendar.add rolls across month and year ends: 20150228 plus 1 gives 20150301, and
		// 20150101 minus 1 gives 20141231.
		c.add(Calendar.DAY_OF_MONTH, (int) n);
		return fromCalendar(c);
	}

	/**
	 * date_add through plusDays are aliases of addDays.
	 */
	public static long date_add(long v, long n) {
		return addDays(v, n);
	}

	public static long offsetDateline(long v, long n) {
		return addDays(v, n);
	}

	public static long offsetDays(long v, long n) {
		return addDays(v, n);
	}

	public static long getDayKey(long v, long n) {
		return addDays(v, n);
	}

	public static long plusDays(long v, long n) {
		return addDays(v, n);
	}

	/** Days from a to b: 20150301 to 20150303 gives 2. */
	public static long daysBetween(long a, long b) {
		Calendar ca = toCalendar(a);
		Calendar cb = toCalendar(b);
		// Days are counted in UTC so a daylight saving change does not cut a day short.
		long ma = ca.getTimeInMillis() + ca.get(Calendar.ZONE_OFFSET) + ca.get(Calendar.DST_OFFSET);
		long mb = cb.getTimeInMillis() + cb.get(Calendar.ZONE_OFFSET) + cb.get(Calendar.DST_OFFSET);
		// Rounding absorbs any hour left over by the offsets. The result is negative when b comes
		// before a: 20150303 to 20150301 gives -2.
		return Math.round((mb - ma) / 86400000.0);
	}

	public static long date_diff(long a, long b) {
		return daysBetween(a, b);
	}

	public static long getDaysBetween(long a, long b) {
		return daysBetween(a, b);
	}

	public static long getDayOffset(long a, long b) {
		return daysBetween(a, b);
	}

	/** Whole weeks from the start of a pregnancy to the day given. */
	public static long calculateWeeks(long start, long day) {
		// Integer division truncates toward zero: 13 days give 1 week, 14 give 2, and -8 days give
		// -1.
		return daysBetween(start, day) / 7;
	}

	/** The day n days after v, as yyyyMMdd: the growth charts label their day columns with it. */
	public static long getDateAfterMonths(long v, long n) {
		// n is counted in days, not months: getDateAfterMonths(20150301, 31) gives 20150401.
		return addDays(v, n);
	}

	public static long offsetDate(long v, long n) {
		return getDateAfterMonths(v, n);
	}

	public static long getDateByOffset(long v, long n) {
		return getDateAfterMonths(v, n);
	}

	// ---------------------------------------------------------------- recorded events

	/** Days (yyyyMMdd) marked with the event, oldest first. */
	static TreeSet<Long> queryMarks(PeriodType type) {
		// The TreeSet keeps the days sorted and keeps a day marked twice only once.
		TreeSet<Long> days = new TreeSet<Long>();
		ArrayList<String> args = new ArrayList<String>();
		// Only rows whose data is exactly '1' count as a mark, so a mark stored with any other
		// value is ignored.
		args.add("" + type.getId());
		// Every database access in this class holds DB.muti_thread_lock around the open, the query
		// and the close.
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events");
				ArrayList<HashMap<String, String>> rows = db.findAll(new Pair<String, ArrayList<String>>("event = ? and data = '1'", args), "dateline asc", 0);
				for (HashMap<String, String> row : rows) {
					// The stored dateline may be in any accepted form. Unparseable or non-positive
					// values become 0 and are skipped.
					long d = getNewDateline(parseLong(row.get("dateline")));
					if (d > 0) {
						days.add(d);
					}
				}
			} catch (Exception e) {
				// On a failed query the days read so far are returned, possibly none, and the
				// finally block still closes the database.
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return days;
	}

	/**
	 * Both parsers turn null or unparseable text into 0, which callers read as a missing value.
	 */
	static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Ranges made of start marks closed by the next end mark (or a default length), oldest first. */
	static ArrayList<Pair<Long, Long>> pairMarks(TreeSet<Long> starts, TreeSet<Long> ends, int maxDays, int defaultDays, long openEnd) {
		// Example with maxDays 20 and defaultDays 5: starts 20150301 and 20150329 with one end
		// 20150305 give 20150301-20150305 and 20150329-20150402.
		ArrayList<Pair<Long, Long>> ranges = new ArrayList<Pair<Long, Long>>();
		// Starts are walked oldest first, and each start yields one range that never reaches the
		// next start.
		for (Long st : starts) {
			Long next = starts.higher(st);
			// The end is the first end mark on or after the start, so an end mark on the start day
			// gives a one-day range.
			Long end = ends.ceiling(st);
			// The end mark is dropped when it belongs to a later start (on or after the next
			// start) or lies maxDays or more days out.
			if (end != null && (next != null && end >= next || daysBetween(st, end) >= maxDays)) {
				end = null;
			}
			if (end == null) {
				// Only the newest start uses openEnd, and then never ends before its own start
				// day. Other starts run defaultDays, counting the start day.
				end = openEnd > 0 && next == null ? Math.max(openEnd, st) : addDays(st, defaultDays - 1);
				// Example with defaultDays 5: starts 20150301 and 20150303 without end marks make
				// the first range 20150301-20150302, because 20150305 would reach the next start.
				if (next != null && end >= next) {
					end = addDays(next, -1);
				}
			}
			ranges.add(new Pair<Long, Long>(st, end));
		}
		return ranges;
	}

	/** Recorded period ranges, oldest first. */
	static ArrayList<Pair<Long, Long>> recordedPeriods() {
		// Periods get no open end, so an unclosed period lasts the user's current period length
		// from PeriodInfo.
		return pairMarks(queryMarks(PeriodType.PERIOD_ST), queryMarks(PeriodType.PERIOD_END), MAX_PERIOD_DAYS, PeriodInfo.getPeriodLength(), 0);
	}

	/** Recorded pregnancy ranges, oldest first; the newest without an end mark runs to today. */
	public static ArrayList<Pair<Long, Long>> getPeriodRanges() {
		// Pairs the pregnancy marks, not the period marks. With openEnd set to today, an unclosed
		// newest pregnancy ends today, or on its own start day if that is later.
		return pairMarks(queryMarks(PeriodType.PREGNANT_ST), queryMarks(PeriodType.PREGNANT_END), PREGNANCY_DAYS + 60, PREGNANCY_DAYS + 1, getTodayDateline());
	}

	/**
	 * getPeriodList, getDatelinePairs and getDateRanges return the same pregnancy ranges as
	 * getPeriodRanges().
	 */
	public static ArrayList<Pair<Long, Long>> getPeriodList() {
		return getPeriodRanges();
	}

	public static ArrayList<Pair<Long, Long>> getDatelinePairs() {
		return getPeriodRanges();
	}

	public static ArrayList<Pair<Long, Long>> getDateRanges() {
		return getPeriodRanges();
	}

	/** Recorded period ranges that touch [from, to]. */
	public static ArrayList<Pair<Long, Long>> queryRange(long from, long to) {
		// Both bounds may be in any accepted form and are normalized before the overlap test.
		return clip(recordedPeriods(), getNewDateline(from), getNewDateline(to));
	}

	static ArrayList<Pair<Long, Long>> clip(ArrayList<Pair<Long, Long>> ranges, long from, long to) {
		ArrayList<Pair<Long, Long>> result = new ArrayList<Pair<Long, Long>>();
		for (Pair<Long, Long> r : ranges) {
			// A range counts if it overlaps [from, to] at all; a range ending on from or starting
			// on to is kept.
			if (r.second >= from && r.first <= to) {
				result.add(r);
			}
		}
		return result;
	}

	/** The newest of the ranges, or null. */
	public static Pair<Long, Long> getLatestRecord(ArrayList<Pair<Long, Long>> ranges) {
		// The lists here are oldest first, so the newest range is the last element.
		return ranges == null || ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
	}

	/** Pregnancy ranges, oldest first; one without an end runs to its due date, 280 days after its start. */
	public static ArrayList<Pair<Long, Long>> getPregnancyRanges() {
		// openEnd is 0 here, so unlike getPeriodRanges() an unclosed newest pregnancy runs to its
		// due day, not to today.
		return pairMarks(queryMarks(PeriodType.PREGNANT_ST), queryMarks(PeriodType.PREGNANT_END), PREGNANCY_DAYS + 60, PREGNANCY_DAYS + 1, 0);
	}

	/**
	 * The aliases from here through getBabyDateRanges all return getPregnancyRanges().
	 */
	public static ArrayList<Pair<Long, Long>> getAllPregnentRanges() {
		return getPregnancyRanges();
	}

	public static ArrayList<Pair<Long, Long>> getPregnancyPeriods() {
		return getPregnancyRanges();
	}

	public static ArrayList<Pair<Long, Long>> getPregnancyStartDates() {
		return getPregnancyRanges();
	}

	public static ArrayList<Pair<Long, Long>> getStartTimePairs() {
		return getPregnancyRanges();
	}

	public static ArrayList<Pair<Long, Long>> getBabyDateRanges() {
		return getPregnancyRanges();
	}

	/** The newest pregnancy, or null. */
	public static Pair<Long, Long> getPregnancyRange() {
		return getLatestRecord(getPregnancyRanges());
	}

	public static Pair<Long, Long> getLastPregnancy() {
		return getPregnancyRange();
	}

	public static Pair<Long, Long> getPregnancyDates() {
		return getPregnancyRange();
	}

	/** The pregnancy that today falls in (start and due day), or null. */
	public static Pair<Long, Long> getNowPregnantRange() {
		long today = getTodayDateline();
		for (Pair<Long, Long> r : getPregnancyRanges()) {
			// Both ends are inclusive, and the first matching range wins.
			if (r.first <= today && today <= r.second) {
				return r;
			}
		}
		return null;
	}

	public static Pair<Long, Long> getCycleInfo() {
		return getNowPregnantRange();
	}

	/**
	 * The day trying to conceive began: the dateline stored with the "beiyun" mode
	 * (key_ubaby_info_mode {"value","time"}), else the day after the last pregnancy ended, else
	 * the start of the newest period on or before today; 0 without any.
	 */
	public static long getPrepareStartDay() {
		long today = getTodayDateline();
		try {
			String value = com.obnolio.libcore.database.child.Settings.get("key_ubaby_info_mode");
			// The stored mode is parsed only if it contains a brace. Its time may be in any
			// accepted date form, and it is ignored when it is 0 or after today.
			if (value != null && value.contains("{")) {
				org.json.JSONObject obj = new org.json.JSONObject(value);
				if ("beiyun".equals(obj.optString("value"))) {
					long time = toDateline(com.obnolio.libcore.util.MiscUtils.parseLongOr(obj.optString("time"), 0));
					if (time > 0 && time <= today) {
						return time;
					}
				}
			}
		} catch (Exception e) {
			// an unreadable stored mode falls back to the records
		}
		ArrayList<Pair<Long, Long>> pregnancies = getPregnancyRanges();
		// Newest pregnancy first. One ending today or later is skipped, so only a finished
		// pregnancy counts: an end of 20150301 gives 20150302.
		for (int i = pregnancies.size() - 1; i >= 0; i--) {
			Pair<Long, Long> r = pregnancies.get(i);
			if (r.second < today) {
				return addDays(r.second, 1);
			}
		}
		// The last fallback is the newest recorded period that started on or before today, so a
		// start in the future is passed over.
		ArrayList<Pair<Long, Long>> ranges = recordedPeriods();
		for (int i = ranges.size() - 1; i >= 0; i--) {
			if (ranges.get(i).first <= today) {
				return ranges.get(i).first;
			}
		}
		return 0;
	}

	/** The mean of the recent recorded cycles (15 to 60 days), or the given cycle without any. */
	public static int getDinamicCycle(int cycle, int period) {
		// Only recorded periods are used, never predicted ones.
		ArrayList<Pair<Long, Long>> ranges = recordedPeriods();
		int sum = 0, count = 0;
		// Walks pairs of consecutive starts from the newest back. Gaps outside 15 to 60 days are
		// skipped without being counted, so more than six pairs may be read to find six usable
		// gaps.
		for (int i = ranges.size() - 1; i > 0 && count < 6; i--) {
			long days = daysBetween(ranges.get(i - 1).first, ranges.get(i).first);
			if (days >= 15 && days <= 60) {
				sum += days;
				count++;
			}
		}
		// Example: starts 20150101, 20150129 and 20150226 give gaps 28 and 28, mean 28. Gaps 28
		// and 29 give 28.5, which rounds to 29.
		int result = count > 0 ? Math.round((float) sum / count) : cycle;
		// A mean that is not longer than the period length is rejected, and the given cycle is
		// returned instead.
		return result > period ? result : cycle;
	}

	/** The mean length of the recent recorded periods, or the given length without any. */
	public static int adjustLength(int period, int cycle) {
		ArrayList<Pair<Long, Long>> ranges = recordedPeriods();
		int sum = 0, count = 0;
		// Lengths include both ends, so 20150301-20150305 counts 5 days. Unclosed periods add the
		// default length that recordedPeriods gave them.
		for (int i = ranges.size() - 1; i >= 0 && count < 6; i--) {
			sum += daysBetween(ranges.get(i).first, ranges.get(i).second) + 1;
			count++;
		}
		int result = count > 0 ? Math.round((float) sum / count) : period;
		// The mean is used only if it is shorter than the cycle; otherwise the given period length
		// is returned.
		return result < cycle ? result : period;
	}

	// ---------------------------------------------------------------- computed days

	/** Recorded and predicted periods and the pregnancies between from and to. */
	static class Model {
		/**
		 * periods and predicted are parallel lists: predicted.get(i) tells whether periods.get(i)
		 * was predicted. Recorded ranges come first, then the predictions in date order.
		 */
		final ArrayList<Pair<Long, Long>> recorded;
		final ArrayList<Pair<Long, Long>> periods = new ArrayList<Pair<Long, Long>>();
		final ArrayList<Boolean> predicted = new ArrayList<Boolean>();
		final ArrayList<Pair<Long, Long>> pregnancies;
		/**
		 * Kept so compute can tell whether a period's first or last day carries the user's own
		 * mark.
		 */
		final TreeSet<Long> startMarks, endMarks;
		final int cycle, periodLength;

		Model(long to) {
			cycle = PeriodInfo.getCycleLength();
			periodLength = PeriodInfo.getPeriodLength();
			startMarks = queryMarks(PeriodType.PERIOD_ST);
			endMarks = queryMarks(PeriodType.PERIOD_END);
			recorded = pairMarks(startMarks, endMarks, MAX_PERIOD_DAYS, periodLength, 0);
			pregnancies = getPregnancyRanges();
			for (Pair<Long, Long> r : recorded) {
				periods.add(r);
				predicted.add(false);
			}
			// Nothing is predicted when there is no recorded period or when the cycle is not
			// positive.
			if (!recorded.isEmpty() && cycle > 0) {
				long last = recorded.get(recorded.size() - 1).first;
				// Predictions run to one cycle past to, and stop early at the first pregnancy that
				// starts after the newest recorded period.
				long limit = addDays(to, cycle);
				for (Pair<Long, Long> p : pregnancies) {
					if (p.first > last) {
						limit = Math.min(limit, p.first);
					}
				}
				long st = addDays(last, cycle);
				// Example with cycle 28, last start 20150301 and to 20150401: the limit is
				// 20150429, so 20150329 and 20150426 are added, and 20150524 ends the loop.
				while (st < limit) {
					// Each predicted period takes the current period length from PeriodInfo,
					// counting its start day.
					periods.add(new Pair<Long, Long>(st, addDays(st, periodLength - 1)));
					predicted.add(true);
					st = addDays(st, cycle);
				}
			}
		}

		/**
		 * Returns the first pregnancy containing the day, ends inclusive, or null.
		 */
		Pair<Long, Long> pregnancyOf(long day) {
			for (Pair<Long, Long> p : pregnancies) {
				if (p.first <= day && day <= p.second) {
					return p;
				}
			}
			return null;
		}
	}

	/** What one day is in the cycle. */
	static class DayState {
		/**
		 * Within one cycle, compute sets only one of period, danger, follicular and luteal for a
		 * given day.
		 */
		boolean period, predicted, periodStart, periodEnd, startMarked, endMarked;
		boolean danger, egg, follicular, luteal;
		boolean pregnant, pregnantStart, pregnantEnd, postpartum;
		/**
		 * cycleStart and nextStart bound the day's cycle, or for a pregnant day the pregnancy's
		 * start and end. cycleIndex is the period's index in Model.periods, and -1 means the day
		 * is in no cycle or is in a pregnancy.
		 */
		long cycleStart, nextStart;
		int cycleIndex = -1;
	}

	static TreeMap<Long, DayState> compute(Model m, long from, long to) {
		TreeMap<Long, DayState> days = new TreeMap<Long, DayState>();
		// Makes one state per day from from to to, both inclusive; a non-positive from gives an
		// empty map.
		for (long d = from; d <= to && d > 0; d = addDays(d, 1)) {
			days.put(d, new DayState());
		}
		for (int i = 0; i < m.periods.size(); i++) {
			Pair<Long, Long> p = m.periods.get(i);
			boolean predicted = m.predicted.get(i);
			// The cycle ends at the next period's start; the last period falls back to one cycle
			// length.
			long next = i + 1 < m.periods.size() ? m.periods.get(i + 1).first : addDays(p.first, m.cycle);
			// Cycles that end on or before from, or start after to, are skipped.
			if (next <= from || p.first > to) {
				continue;
			}
			// Example: a period 20150301-20150305 with next start 20150329 gives ovulation
			// 20150315, danger 20150310-20150319, follicular 20150306-20150309 and luteal
			// 20150320-20150328.
			long ovulation = addDays(next, -LUTEAL_DAYS);
			long fertileSt = addDays(ovulation, -FERTILE_BEFORE);
			long fertileEd = addDays(ovulation, FERTILE_AFTER);
			for (long d = p.first; d < next; d = addDays(d, 1)) {
				DayState s = days.get(d);
				// A missing state means the day is outside [from, to]. Earlier days are skipped,
				// and once the day is past to the cycle is done.
				if (s == null) {
					if (d > to) {
						break;
					}
					continue;
				}
				s.cycleStart = p.first;
				s.nextStart = next;
				s.cycleIndex = i;
				// Period days are checked first, so in a short cycle a fertile window reaching a
				// period day leaves it a period day.
				if (d <= p.second) {
					s.period = true;
					s.predicted = predicted;
					s.periodStart = d == p.first;
					s.periodEnd = d == p.second;
					// A start or end is shown as marked only when the user's mark sits on that
					// exact day. Predicted periods and default ends stay unmarked.
					s.startMarked = s.periodStart && m.startMarks.contains(d);
					s.endMarked = s.periodEnd && m.endMarks.contains(d);
				} else if (d >= fertileSt && d <= fertileEd) {
					s.danger = true;
					s.egg = d == ovulation;
				} else if (d < fertileSt) {
					s.follicular = true;
				} else {
					s.luteal = true;
				}
			}
		}
		// Runs after the cycle pass, so a pregnancy replaces whatever state the day had.
		for (Pair<Long, Long> p : m.pregnancies) {
			// Starts no earlier than from, so the days walked are those in the map.
			for (long d = Math.max(p.first, from); d <= p.second && d <= to; d = addDays(d, 1)) {
				DayState s = days.get(d);
				if (s == null) {
					continue;
				}
				// In pregnancy there is no cycle.
				DayState n = new DayState();
				// A fresh state drops every period and cycle flag and leaves cycleIndex at -1.
				// Here nextStart holds the pregnancy's end.
				n.pregnant = true;
				n.pregnantStart = d == p.first;
				n.pregnantEnd = d == p.second;
				n.cycleStart = p.first;
				n.nextStart = p.second;
				days.put(d, n);
			}
			// Six weeks after a pregnancy count as postpartum.
			for (long d = addDays(p.second, 1); d <= addDays(p.second, 42) && d <= to; d = addDays(d, 1)) {
				DayState s = days.get(d);
				// Period days get no postpartum flag; other days keep their cycle flags and gain
				// postpartum.
				if (s != null && !s.period) {
					s.postpartum = true;
				}
			}
		}
		return days;
	}

	// ---------------------------------------------------------------- days as CalendarDay

	public static class Calinfo implements Serializable {
		/**
		 * Icon flags set by fillCalinfo from a day's recorded events; they stay false when records
		 * are not loaded.
		 */
		public boolean iconSex, iconSym, iconTemperature, iconWeight, iconSleep, iconDrug;
		public boolean isFetal, isFolate, isOvulationTest, isTaboo;
	}

	public static class CalendarDay implements Serializable {
		public long dateline;
		/**
		 * The is flags come from the computed state. iconPeriodStart and iconPeriodEnd are set
		 * only when the user's mark is on the day, while iconEgg and the pregnancy icons copy
		 * their state flags.
		 */
		public boolean isPeriod, isPredict, isPeriodSt, isPeriodEnd, iconPeriodStart, iconPeriodEnd;
		public boolean isDanger, isEgg, iconEgg, isFollicular, isLuteal;
		public boolean isPregant, isPregnantSt, isPregnantEnd, iconPregentStart, iconPregentEnd;
		public Calinfo calinfo = new Calinfo();
	}

	/** Days by yyyyMMdd key, oldest first (the alarms take the first start they meet). */
	public static class CalendarDays extends LinkedHashMap<String, CalendarDay> {
		/**
		 * The key is built from the raw value, so the argument must already be yyyyMMdd; a seconds
		 * value finds nothing.
		 */
		public CalendarDay get(long dateline) {
			return super.get("" + dateline);
		}
	}

	static CalendarDay toCalendarDay(long d, DayState s) {
		CalendarDay day = new CalendarDay();
		day.dateline = d;
		day.isPeriod = s.period;
		day.isPredict = s.predicted;
		day.isPeriodSt = s.periodStart;
		day.isPeriodEnd = s.periodEnd;
		day.iconPeriodStart = s.startMarked;
		day.iconPeriodEnd = s.endMarked;
		day.isDanger = s.danger;
		day.isEgg = s.egg;
		day.iconEgg = s.egg;
		day.isFollicular = s.follicular;
		day.isLuteal = s.luteal;
		day.isPregant = s.pregnant;
		day.isPregnantSt = s.pregnantStart;
		day.isPregnantEnd = s.pregnantEnd;
		day.iconPregentStart = s.pregnantStart;
		day.iconPregentEnd = s.pregnantEnd;
		return day;
	}

	/** Days from 120 days before the day to 120 days after it. */
	public static CalendarDays getRange(long dateline) {
		return getRange(dateline, false);
	}

	/** As getRange(dateline); with records, each day's calinfo also shows what was recorded. */
	public static CalendarDays getRange(long dateline, boolean records) {
		// The centre may be in any accepted form. The result spans 241 days: 20150301 gives
		// 20141031 through 20150629.
		long d = getNewDateline(dateline);
		return buildDays(addDays(d, -RANGE_DAYS), addDays(d, RANGE_DAYS), records);
	}

	static CalendarDays buildDays(long from, long to, boolean records) {
		CalendarDays result = new CalendarDays();
		// Model(to) predicts periods far enough to cover every day up to to.
		TreeMap<Long, DayState> days = compute(new Model(to), from, to);
		// One query loads every event in the range. Without records, each calinfo keeps its
		// all-false defaults.
		HashMap<Long, HashMap<Long, String>> events = records ? queryEvents(from, to) : null;
		// TreeMap keys are ascending and CalendarDays keeps insertion order, so the entries come
		// out oldest first.
		for (Long d : days.keySet()) {
			CalendarDay day = toCalendarDay(d, days.get(d));
			if (events != null && events.containsKey(d)) {
				fillCalinfo(day.calinfo, events.get(d));
			}
			result.put("" + d, day);
		}
		return result;
	}

	/** Days of [start, end] for the pregnancy screens. */
	public static CalendarDays getPregnantDataList(long today, long start, long end, long recordStart, long recordEnd, boolean records) {
		// Both bounds are normalized, so seconds and yyyyMMdd both work; pregnancy days come from
		// compute like any other day.
		return buildDays(getNewDateline(start), getNewDateline(end), records);
	}

	public static CalendarDays getPostpartumDataList(long today, long start, long end, long recordStart, long recordEnd, boolean records) {
		return buildDays(getNewDateline(start), getNewDateline(end), records);
	}

	/** Recorded period ranges and, from today on, predicted ones, that touch [from, to]. */
	public static ArrayList<Pair<Long, Long>> getPeriodRanges(long from, long to) {
		from = getNewDateline(from);
		to = getNewDateline(to);
		Model m = new Model(to);
		ArrayList<Pair<Long, Long>> result = new ArrayList<Pair<Long, Long>>();
		long today = getTodayDateline();
		for (int i = 0; i < m.periods.size(); i++) {
			Pair<Long, Long> p = m.periods.get(i);
			// Predicted periods that ended before today are dropped; recorded ones are kept
			// whatever their date.
			if (m.predicted.get(i) && p.second < today) {
				continue;
			}
			// A period is kept if it overlaps [from, to], ends included, and its start is not
			// inside a pregnancy.
			if (p.second >= from && p.first <= to && m.pregnancyOf(p.first) == null) {
				result.add(p);
			}
		}
		return result;
	}

	/** As getPeriodRanges(from, to), leaving out periods inside a pregnancy. */
	public static ArrayList<Pair<Long, Long>> getPeriodRangesWithoutPregnancy(long from, long to) {
		// Gives the same result as getPeriodRanges(from, to), which already applies the pregnancy
		// test.
		return getPeriodRanges(from, to);
	}

	// ---------------------------------------------------------------- records of a day

	/** Recorded events by day and event id, for days in [from, to]. */
	static HashMap<Long, HashMap<Long, String>> queryEvents(long from, long to) {
		HashMap<Long, HashMap<Long, String>> result = new HashMap<Long, HashMap<Long, String>>();
		ArrayList<String> args = new ArrayList<String>();
		// The bounds are bound as given, without normalizing; the callers in this class pass
		// yyyyMMdd.
		args.add("" + from);
		args.add("" + to);
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events");
				// Rows with empty data are left out, but data '0' still comes through and counts
				// as a record in toDayInfo.
				ArrayList<HashMap<String, String>> rows = db.findAll(new Pair<String, ArrayList<String>>("dateline >= ? and dateline <= ? and data != ''", args), "dateline asc", 0);
				for (HashMap<String, String> row : rows) {
					long d = getNewDateline(parseLong(row.get("dateline")));
					HashMap<Long, String> day = result.get(d);
					if (day == null) {
						day = new HashMap<Long, String>();
						result.put(d, day);
					}
					// Rows arrive oldest first, so for a repeated day and event the last row read
					// wins.
					day.put(parseLong(row.get("event")), row.get("data"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}

	/** The default baby's records (growth and feeding) of the days, by yyyyMMdd day. */
	static HashMap<Long, HashMap<Long, String>> queryBabyEvents(long from, long to) {
		HashMap<Long, HashMap<Long, String>> result = new HashMap<Long, HashMap<Long, String>>();
		// Both bounds of the query are exclusive.
		ArrayList<HashMap<String, String>> rows = FeedRecordLogic.getInstance().queryEventsRange(from - 1, to + 1);
		// A null result from the feed records gives an empty map. Each row's dateline is re-keyed
		// to yyyyMMdd like the events table.
		if (rows != null) {
			for (HashMap<String, String> row : rows) {
				long d = getNewDateline(parseLong(row.get("dateline")));
				HashMap<Long, String> day = result.get(d);
				if (day == null) {
					day = new HashMap<Long, String>();
					result.put(d, day);
				}
				day.put(parseLong(row.get("event")), row.get("data"));
			}
		}
		return result;
	}

	static void fillBabyRecords(DayInfo info, HashMap<Long, String> events) {
		// With no rows, babyRecorded stays false and both records keep their defaults.
		if (events == null || events.isEmpty()) {
			return;
		}
		GrowthRecord growth = info.growthRecord;
		growth.height = events.get(EventType.EVENT_HEIGHT.getCode());
		growth.weight = events.get(EventType.EVENT_WEIGHT.getCode());
		growth.headCircle = events.get(EventType.EVENT_HS.getCode());
		// Each has flag follows the event being present, so an empty string still counts.
		// babyRecorded is set for any row, even one for an event not read here.
		growth.hasHeight = growth.height != null;
		growth.hasWeight = growth.weight != null;
		growth.hasHeadCircle = growth.headCircle != null;
		BabyRecord baby = info.babyRecord;
		baby.nurseData = events.get(EventType.EVENT_SUCKLE.getCode());
		baby.stinkyData = events.get(EventType.EVENT_MUCID.getCode());
		baby.sleepData = events.get(EventType.EVENT_SLEEP.getCode());
		baby.hushData = events.get(EventType.EVENT_HUSH.getCode());
		baby.hasNurse = baby.nurseData != null;
		baby.hasStinky = baby.stinkyData != null;
		baby.hasSleep = baby.sleepData != null;
		baby.hasHush = baby.hushData != null;
		info.babyRecorded = true;
	}

	static boolean has(HashMap<Long, String> events, PeriodType type) {
		String data = events.get(type.getId());
		// Missing, empty and '0' data all count as not recorded.
		return data != null && data.length() > 0 && !"0".equals(data);
	}

	static void fillCalinfo(Calinfo info, HashMap<Long, String> events) {
		// Sex counts under either the current or the older event id.
		info.iconSex = has(events, PeriodType.PERIOD_SEX) || has(events, PeriodType.PERIOD_SEX_OLD);
		info.iconSym = has(events, PeriodType.PERIOD_SYM);
		info.iconTemperature = has(events, PeriodType.PERIOD_BBT);
		info.iconWeight = has(events, PeriodType.PERIOD_WEIGHT);
		info.iconSleep = has(events, PeriodType.PERIOD_SLEEP_TIME);
		info.isFetal = has(events, PeriodType.FETAL_MOVEMENT) || has(events, PeriodType.FETAL_FHR);
		info.isOvulationTest = has(events, PeriodType.OVULATION_TEST);
		String sym = events.get(PeriodType.PERIOD_SYM.getId());
		// These three flags are substring matches in the symptom text, so any symptom text
		// containing the word sets them.
		info.iconDrug = sym != null && sym.contains("药");
		info.isFolate = sym != null && sym.contains("叶酸");
		info.isTaboo = sym != null && sym.contains("禁忌");
	}

	// ---------------------------------------------------------------- days as DayInfo

	public static class CalendarDayInfo implements Serializable {
		/**
		 * Summary of a day's records built by toDayInfo. Several fields repeat one value under a
		 * second name. Fields that toDayInfo does not set keep Java defaults, apart from the
		 * strings initialized here.
		 */
		public boolean hasSymptom, hasSymptoms, hasLove, hasSex, hasMood, hasTemperature, hasWeight, hasNote;
		public boolean hasPhoto, hasBabyEvent, hasHabit, hasMedicine, hasSleepTime;
		public boolean hasEvent100, hasEvent101, hasEvent102, hasEvent103, hasEvent104, hasEvent105, hasEvent107;
		public String event100Data, event101Data, event102Data, event103Data, event104Data, event105Data, event107Data;
		public String symptoms = "", symptomContent = "", sexRecord, sexContent, sleepTime;
		public boolean isChanged, lifeScoreSubmitted;
		public String symptom, symptomText, mood, medicine, note, sex, intercourse, diet, habit, sport;
		public String sleepHours, fetalMovement, ovulationData, ovulationResult = "";
		public double bbt, temperature, weight;
		public boolean ovulationTest, hasOvulationTest, hasSpecial, moodChecked, isNew;
		public boolean hasBreastFeed, hasBottleFeed, hasSolidFeed, hasBabyHeight, hasBabyWeight, hasBabyHead;
	}

	/** The baby's feeding records of a day, with their data. */
	public static class BabyRecord implements Serializable {
		public boolean hasNurse, hasStinky, hasSleep, hasHush;
		public String nurseData, stinkyData, sleepData, hushData;
	}

	/**
	 * Filled by fillBabyRecords from the height, weight and head events; the strings keep the raw
	 * stored data.
	 */
	public static class GrowthRecord implements Serializable {
		public boolean hasHeight, hasWeight, hasHeadCircle;
		public String height, weight, headCircle;
	}

	public static class DayData implements Serializable {
		public String remark;
	}

	/** The health tags of a day (exercise, water, smoking, ...) and hours of sleep. */
	public static class Detail implements Serializable {
		public String tags = "";
		public String sleepHours;
	}

	public static class DayRecord implements Serializable {
		/**
		 * Filled by toDayInfo: pain from the PERIOD_DYS event, while symptoms and weight are
		 * copied from the day's record.
		 */
		public boolean hasPainRecord, hasSymptoms, hasWeight;
		public String symptoms;
		public double weight;
	}

	public static class DayInfo implements Serializable {
		/**
		 * Built by toDayInfo and then completed by fill. Groups of fields share one value under
		 * several names, such as isEgg, isEggDay, isOvulation, ovulationDay and isBestDay.
		 */
		public long dateline;
		/** Seconds of the day's midnight. */
		public long timestamp;
		public long dateMillis;
		public boolean isToday, isFuture, isLocked, marked, needsPrefix;
		public boolean isPeriod, isPeriodStart, isPredicted, predicted;
		public boolean periodStart, periodEnd, startMarked, endMarked, periodStartMarked, periodEndMarked;
		public boolean startPredicted, endPredicted, startNear, endNear, startOverlap, endOverlap, startHint;
		public boolean isDanger, isFertile, isEgg, isEggDay, isOvulation, ovulationDay, isBestDay;
		public boolean isSafe1, isSafeBefore, isSafe2, isSafeAfter;
		public boolean isPregnant, pregnant, pregnantStart, pregnantEnd, postpartum;
		public boolean isRecorded, recorded, hasRecord, hasEvent, hasNote, hasSymptom, hasSymptomLog, hasReminder, hasRemark;
		public long cycleStart;
		public int cycleIndex, cycleType;
		public CalendarDayInfo record;
		public CalendarDayInfo calendarDayInfo;
		public CalendarDayInfo dayInfo;
		public boolean isPeriodDay, isDangerDay, changed, babyRecorded, photoRecorded;
		public int babyId, stage;
		public long babyBirthday, birthDateline, stageStart, stageEnd;
		public String title, subtitle;
		public BabyRecord babyRecord = new BabyRecord();
		public GrowthRecord growthRecord = new GrowthRecord();
		public DayData dayData = new DayData();
		public Detail detail = new Detail();
		public DayRecord dayRecord = new DayRecord();
		/** What was recorded on the day: event id to its data. */
		SerializableSparseArray<String> records = new SerializableSparseArray<String>();

		public boolean isToday() {
			return isToday;
		}

		/**
		 * getRecords, getRecordData, getPeriodState and getEventIcons all return the same records
		 * array.
		 */
		public SerializableSparseArray<String> getRecords() {
			return records;
		}

		public SerializableSparseArray<String> getRecordData() {
			return records;
		}

		public SerializableSparseArray<String> getPeriodState() {
			return records;
		}

		public SerializableSparseArray<String> getEventIcons() {
			return records;
		}
	}

	public static class CalendarCache extends LinkedHashMap<String, DayInfo> {
		/**
		 * The argument is normalized, so yyyyMMdd, seconds and milliseconds all find the day.
		 */
		public DayInfo getDay(long dateline) {
			return get("" + getNewDateline(dateline));
		}

		public DayInfo getDayInfo(long dateline) {
			return getDay(dateline);
		}

		public DayInfo getDataList(long dateline) {
			return getDay(dateline);
		}
	}

	public static class CalendarDayIndex extends LinkedHashMap<String, DayInfo> {
		/**
		 * Looks up by the raw string key, which fill writes as yyyyMMdd.
		 */
		public DayInfo getDay(String key) {
			return get(key);
		}
	}

	static DayInfo toDayInfo(long d, DayState s, long today, HashMap<Long, String> events) {
		DayInfo info = new DayInfo();
		info.dateline = d;
		// timestamp is local midnight in seconds, and dateMillis is the same moment in
		// milliseconds.
		info.timestamp = getOldDateline(d);
		info.dateMillis = info.timestamp * 1000L;
		// today is compared as yyyyMMdd, so it must come in that form.
		info.isToday = d == today;
		info.isFuture = d > today;
		info.isPeriod = s.period;
		info.isPeriodStart = info.periodStart = s.periodStart;
		info.periodEnd = s.periodEnd;
		info.isPredicted = info.predicted = s.predicted;
		info.startMarked = info.periodStartMarked = s.startMarked;
		info.endMarked = info.periodEndMarked = s.endMarked;
		// startPredicted and endPredicted are true only on the first or last day of a predicted
		// period.
		info.startPredicted = s.periodStart && s.predicted;
		info.endPredicted = s.periodEnd && s.predicted;
		info.isDanger = info.isFertile = s.danger;
		info.isEgg = info.isEggDay = info.isOvulation = info.ovulationDay = info.isBestDay = s.egg;
		info.isSafe1 = info.isSafeBefore = s.follicular;
		info.isSafe2 = info.isSafeAfter = s.luteal;
		info.isPregnant = info.pregnant = s.pregnant;
		info.pregnantStart = s.pregnantStart;
		info.pregnantEnd = s.pregnantEnd;
		info.postpartum = s.postpartum;
		info.needsPrefix = s.predicted;
		info.cycleStart = s.cycleStart;
		info.cycleIndex = s.cycleIndex;
		// The checks run in order, so a postpartum day in a luteal phase still gets 3. A pregnant
		// day is 2, any other day in a cycle is 1, else 0.
		info.cycleType = s.pregnant ? 2 : s.postpartum ? 3 : s.cycleIndex >= 0 ? 1 : 0;
		CalendarDayInfo record = new CalendarDayInfo();
		// Without events the record keeps its defaults, but it is still attached below.
		if (events != null && !events.isEmpty()) {
			record.hasSymptom = record.hasSymptoms = has(events, PeriodType.PERIOD_SYM);
			// Symptoms are copied only when has() accepts them, so '0' leaves the empty-string
			// default.
			if (has(events, PeriodType.PERIOD_SYM)) record.symptoms = record.symptomContent = events.get(PeriodType.PERIOD_SYM.getId());
			record.hasLove = record.hasSex = has(events, PeriodType.PERIOD_SEX) || has(events, PeriodType.PERIOD_SEX_OLD);
			// Unlike symptoms, the sex text is copied raw, so it can be '0' or null.
			record.sexRecord = record.sexContent = events.get(PeriodType.PERIOD_SEX.getId());
			record.hasTemperature = has(events, PeriodType.PERIOD_BBT);
			record.hasWeight = has(events, PeriodType.PERIOD_WEIGHT);
			record.hasNote = has(events, PeriodType.PERIOD_INFO);
			record.hasSleepTime = has(events, PeriodType.PERIOD_SLEEP_TIME);
			record.sleepTime = events.get(PeriodType.PERIOD_SLEEP_TIME.getId());
			record.hasHabit = has(events, PeriodType.PERIOD_MOVEMENT) || has(events, PeriodType.PERIOD_DEF);
			record.symptom = record.symptomText = record.symptoms;
			record.sex = record.intercourse = record.sexRecord;
			record.note = events.get(PeriodType.PERIOD_INFO.getId());
			record.habit = record.sport = events.get(PeriodType.PERIOD_MOVEMENT.getId());
			record.sleepHours = record.sleepTime;
			record.fetalMovement = events.get(PeriodType.FETAL_MOVEMENT.getId());
			if (has(events, PeriodType.OVULATION_TEST)) record.ovulationData = record.ovulationResult = events.get(PeriodType.OVULATION_TEST.getId());
			record.ovulationTest = record.hasOvulationTest = has(events, PeriodType.OVULATION_TEST);
			// A missing or unparseable temperature or weight becomes 0.
			record.bbt = record.temperature = parseDouble(events.get(PeriodType.PERIOD_BBT.getId()));
			record.weight = parseDouble(events.get(PeriodType.PERIOD_WEIGHT.getId()));
			info.dayRecord.hasSymptoms = record.hasSymptom;
			info.dayRecord.symptoms = record.symptoms;
			info.dayRecord.hasPainRecord = has(events, PeriodType.PERIOD_DYS);
			info.dayRecord.hasWeight = record.hasWeight;
			info.dayRecord.weight = record.weight;
			info.dayData.remark = record.note;
			// Every event of the day, known or not, goes into records under its int id.
			for (Long id : events.keySet()) {
				info.records.put(id.intValue(), events.get(id));
			}
			// Any event row, even one that has() rejects, marks the day as recorded.
			info.isRecorded = info.recorded = info.hasRecord = info.hasEvent = true;
			info.hasNote = info.hasRemark = record.hasNote;
			info.hasSymptom = info.hasSymptomLog = record.hasSymptom;
		}
		info.isPeriodDay = info.isPeriod;
		info.isDangerDay = info.isDanger;
		info.record = info.calendarDayInfo = info.dayInfo = record;
		return info;
	}

	/**
	 * Days from start to end (yyyyMMdd keys, oldest first); today marks the future; with records
	 * each day also carries what was recorded on it.
	 */
	public static CalendarCache buildCalendarCache(long today, long start, long end, long recordStart, long recordEnd, boolean records) {
		CalendarCache cache = new CalendarCache();
		// start and end may be in any accepted form. The today flags are set in fill from the
		// current day.
		fill(cache, getNewDateline(start), getNewDateline(end), records);
		return cache;
	}

	static void fill(HashMap<String, DayInfo> map, long from, long to, boolean records) {
		TreeMap<Long, DayState> days = compute(new Model(to), from, to);
		// Without records both maps are empty, so each day gets null events and fillBabyRecords
		// returns at once.
		HashMap<Long, HashMap<Long, String>> events = records ? queryEvents(from, to) : new HashMap<Long, HashMap<Long, String>>();
		HashMap<Long, HashMap<Long, String>> babyEvents = records ? queryBabyEvents(from, to) : new HashMap<Long, HashMap<Long, String>>();
		// isToday and isFuture are measured against the current day from the clock.
		long today = getTodayDateline();
		DayInfo prev = null;
		for (Long d : days.keySet()) {
			DayInfo info = toDayInfo(d, days.get(d), today, events.get(d));
			fillBabyRecords(info, babyEvents.get(d));
			// The first day has no predecessor, so its near and overlap flags stay false; the last
			// day's end flags also stay false.
			if (prev != null) {
				// A period start right after a day of another period, and the reverse.
				info.startOverlap = info.isPeriodStart && prev.isPeriod;
				// endOverlap and endNear belong to the previous day, so they are set once the
				// current day is known.
				prev.endOverlap = prev.periodEnd && info.isPeriod;
				// startNear and endNear mark the first and last day of each run of period days:
				// 20150301 and 20150305 for a period 20150301-20150305.
				info.startNear = info.isPeriod && !prev.isPeriod;
				prev.endNear = prev.isPeriod && !info.isPeriod;
				info.startHint = info.isPeriodStart && !info.startMarked && !info.isPredicted;
			}
			// Keys are yyyyMMdd strings added in ascending order, so a LinkedHashMap target keeps
			// them oldest first.
			map.put("" + d, info);
			prev = info;
		}
	}

	/**
	 * loadCalendar and loadDayCache are aliases of buildCalendarCache.
	 */
	public static CalendarCache loadCalendar(long today, long start, long end, long recordStart, long recordEnd, boolean records) {
		return buildCalendarCache(today, start, end, recordStart, recordEnd, records);
	}

	public static CalendarCache loadDayCache(long today, long start, long end, long recordStart, long recordEnd, boolean records) {
		return buildCalendarCache(today, start, end, recordStart, recordEnd, records);
	}

	/** Days from 120 days before the day to 120 days after it. */
	public static CalendarCache getCalendarCache(long dateline) {
		long d = getNewDateline(dateline);
		// Records are not loaded here, so the record flags stay false; the span is 241 days, as in
		// getRange.
		return buildCalendarCache(d, addDays(d, -RANGE_DAYS), addDays(d, RANGE_DAYS), 0, 0, false);
	}

	public static CalendarCache loadCalendarCache(long dateline) {
		return getCalendarCache(dateline);
	}

	/** The 18 weeks from the day, for the month pages. */
	public static CalendarDayIndex loadDayIndex(long start, boolean records) {
		CalendarDayIndex index = new CalendarDayIndex();
		long d = getNewDateline(start);
		// 18 * 7 - 1 = 125 days after the start makes 126 days: a start of 20150301 runs to
		// 20150704.
		fill(index, d, addDays(d, 18 * 7 - 1), records);
		return index;
	}
}
