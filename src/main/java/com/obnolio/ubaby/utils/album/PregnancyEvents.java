/*
 * Reads and edits pregnancy start and end records in the events table, and scans the dateline
 * pairs that CalendarLogic20 supplies. A record counts as active while its data column is '1'; the
 * delete methods keep the rows and set data to '0', and the marking variant also sets updatetime
 * to 0, the value EventQueries.hasUnsyncedRows looks for. Each database method builds its filter
 * by concatenating PeriodType ids and numeric days, holds DatabaseHelper.dbLock while a fresh
 * helper is opened and closed in finally, and prints rather than rethrows exceptions.
 */
package com.obnolio.ubaby.utils.album;

import android.util.Pair;

import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.database.Row;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;

import java.util.ArrayList;
import java.util.HashMap;

public class PregnancyEvents {
	//从后往前找第一个起始日不晚于今天的 pair
	public static long getLatestPeriodStartBeforeToday(ArrayList<Pair<Long, Long>> periodPairs) {
		// Example: starts 100, 200, 300 with today 250: index 2 (300) is skipped, index 1 gives
		// 200. Null, empty or all-future lists give 0.
		long today = CalendarLogic20.getTodayDateline();
		if(periodPairs != null) {
			int pairNumber = periodPairs.size();
			for(int i = 0; i < pairNumber; i++) {
				Pair<Long, Long> onePair = periodPairs.get(pairNumber-i-1);
				if(onePair.first <= today) {
					return onePair.first;
				}
			}
		}
		return 0;
	}


	public static void deletePregnancyEvents(long startDay, long endDay) {
		DatabaseHelper helper = null;

		// Matches either pregnancy type still flagged '1' with dateline in [startDay, endDay],
		// both ends inclusive.
		String whereClause = " (event = '" + PeriodType.PREGNANT_ST.getId() + "' or event = '" + PeriodType.PREGNANT_END.getId() + "') and data  ='1'" + " and dateline <= " + endDay + " and dateline >=" + startDay;
		Where searcher = new Where(whereClause, null);

		HashMap<String, String> values = new HashMap<String, String>();
		values.put("data", "0");

		Row record = new Row(values);

		synchronized (DatabaseHelper.dbLock) {
			try {
				helper = new DatabaseHelper("events", DatabaseHelper.WRITABLE);
				// The number of updated rows is not used, and a failure is only printed.
				helper.update(record, searcher);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (helper != null) {
					helper.close();
				}
			}
		}

	}


	//与 deletePregnancyEvents 相同，另外把 updatetime 置 0
	public static void deletePregnancyEventsAndMark(long startDay, long endDay) {
		DatabaseHelper helper = null;

		String whereClause = " (event = '" + PeriodType.PREGNANT_ST.getId() + "' or event = '" + PeriodType.PREGNANT_END.getId() + "') and data  ='1'" + " and dateline <= " + endDay + " and dateline >=" + startDay;
		Where searcher = new Where(whereClause, null);

		HashMap<String, String> values = new HashMap<String, String>();
		values.put("data", "0");
		// Resetting updatetime makes the changed rows count as unsynced again.
		values.put("updatetime", "0");

		Row record = new Row(values);

		synchronized (DatabaseHelper.dbLock) {
			try {
				helper = new DatabaseHelper("events", DatabaseHelper.WRITABLE);
				helper.update(record, searcher);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (helper != null) {
					helper.close();
				}
			}
		}

	}

	/**
	 * 增加一个事件
	 */
	public static int insertEvent(long event, String data, long dateline) {

		Row insertRecord = new Row(new HashMap<String, String>());
		// New rows start with updatetime 0, so they count as unsynced; mtime is the wall-clock
		// time in milliseconds.
		insertRecord.put("updatetime", "0");
		insertRecord.put("mtime", System.currentTimeMillis() + "");
		insertRecord.put("dateline", dateline + "");
		insertRecord.put("event", event + "");
		insertRecord.put("data", data);

		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper helper = null;
			try {
				helper = new DatabaseHelper("events", DatabaseHelper.WRITABLE);
				helper.insert(insertRecord, true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (helper != null) {
					helper.close();
				}

			}

			// 0 is returned whether or not the insert succeeded.
			return 0;
		}

	}


	//当天有孕期事件
	public static boolean hasPregnancyEventOn(long dateline) {

		HashMap<String, String> event = null;
		// Exact dateline match; any one active start or end row on that day makes the result true.
		Where sortBy = new Where(
				" (event = '" + PeriodType.PREGNANT_ST.getId() + "' or event = '" + PeriodType.PREGNANT_END.getId() + "')" + " and data  ='1'" + " and dateline = " + dateline,
				null);
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper helper = null;
			try {
				helper = new DatabaseHelper(
						"events"
				);
				event = helper.query(sortBy, " dateline desc ");

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (helper != null) {
					helper.close();
				}
			}
			return event != null;
		}
	}


	/**
	 * True when the start or the end of any recorded pregnancy falls inside [startDay, endDay], with
	 * both bounds inclusive. False when no pairs are available.
	 */
	public static boolean overlapsPeriod(long startDay, long endDay) {

		ArrayList<Pair<Long, Long>> periodPairs = CalendarLogic20.getDatelinePairs();
		if (periodPairs != null) {
			int pairNumber = periodPairs.size();
			for (int i = 0; i < pairNumber; i++) {
				Pair<Long, Long> onePair = periodPairs.get(pairNumber - i - 1);
				// Example: pair (10, 20) with range [15, 30] matches through its end 20; a pair
				// (5, 40) around the same range has neither end inside and does not match.
				if ((onePair.first <= endDay && onePair.first >= startDay) || (onePair.second <= endDay && onePair.second >= startDay)) {
					return true;
				}
			}
		}
		return false;



	}


	/**
	 * Only an active end record dated exactly today counts; a start record on today is ignored.
	 */
	public static boolean isPregnancyEndToday() {
		HashMap<String, String> event = null;
		long today = CalendarLogic20.getTodayDateline();
		Where sortBy = new Where(
				" event = '" + PeriodType
						.PREGNANT_END.getId() + "'" + " and data  ='1'" + " and dateline = " + today,
				null);
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper helper = null;
			try {
				helper = new DatabaseHelper(
						"events"
				);
				event = helper.query(sortBy, " dateline desc ");

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (helper != null) {
					helper.close();
				}
			}
			return event != null;
		}

	}
}
