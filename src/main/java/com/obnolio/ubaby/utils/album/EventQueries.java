/*
 * Static helpers that each take DatabaseHelper.dbLock, open a fresh DatabaseHelper, run one read,
 * close the helper in finally and fall back to a default when anything throws. hasUnsyncedRows
 * counts rows whose updatetime is 0 in a named table, getDatelineBetween reads one events row
 * inside a dateline range, and getStartOfYearAgo builds a day-start time from DateCalendar without
 * touching the database.
 */
package com.obnolio.ubaby.utils.album;

import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.ArrayList;
import java.util.HashMap;

public class EventQueries {

    /**
     * True only when at least one row has updatetime 0; an exception while opening or counting
     * leaves the result false.
     */
    public static boolean hasUnsyncedRows(String table) {
        boolean hasUnsynced = false;

        Where unsyncedFilter = new Where(
                " updatetime = 0 ",
                null
        );

        synchronized (DatabaseHelper.dbLock) {
            DatabaseHelper helper = null;
            try {
                helper = new DatabaseHelper(
                        table
                );
                long rowCount = helper.count(unsyncedFilter);
                if (rowCount > 0) {
                    hasUnsynced = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }

            return hasUnsynced;
        }
    }

    //年份减去 yearsAgo，再把一年中的第几天设为 1
    public static long getStartOfYearAgo(int yearsAgo) {
        long dayInLastYear = DateCalendar.now()
                .addField(1, -yearsAgo)
                .setField(6, 1)
                .getDayStartTime();

        return dayInLastYear;
    }

    //查询 [min, max] 区间内事件的 dateline，没有则返回 0
    public static long getDatelineBetween(long min, long max) {
        HashMap<String, String> event = null;
        synchronized (DatabaseHelper.dbLock) {
            DatabaseHelper helper = null;
            try {
                helper = new DatabaseHelper("events");
                // Both bounds are inclusive; the ? placeholders take min then max, as strings, in
                // the order they are added below.
                Where searcher = new Where("dateline >= ? and dateline <= ? ", new ArrayList<String>());
                ((ArrayList) searcher.second).add(min + "");
                ((ArrayList) searcher.second).add(max + "");
                event = helper.query(searcher, "dateline");
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }

            // A missing row gives 0, and so does an unreadable dateline, since 0L is the fallback
            // passed to parseLongOr.
            if (event != null) {
                return MiscUtils.parseLongOr(event.get("dateline"), 0L);
            } else {
                return 0;
            }
        }

    }
}
