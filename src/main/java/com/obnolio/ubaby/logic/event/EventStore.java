/*
 * Reads and prunes the event tables. Two methods read the updatetime of a query ordered by
 * updatetime descending, one on "events" under DatabaseHelper.dbLock and one on "babynewevents"
 * under UserInfoDatabase.lock; either returns 0 if opening or querying throws. deletePeriodEvents
 * removes several groups of rows in one transaction.
 */
package com.obnolio.ubaby.logic.event;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.database.UserInfoDatabase;

/**
 * 储存事件操作
 *
 */
public class EventStore {


    /**
     * 获取最后一次事件更新时间
     */
    public static long getLatestUpdateTime() {
        synchronized (DatabaseHelper.dbLock) {

            Row eventRecord = null;
            DatabaseHelper database = null;
            try {
                database = new DatabaseHelper("events");
                // The descending order is what makes the value read from this Row the newest
                // updatetime.
                eventRecord = new Row(database.query(null, " updatetime desc "));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != database) {
                    database.close();
                }
            }

            // eventRecord stays null only when the helper constructor or the query threw; then 0
            // is returned.
            return eventRecord != null ? eventRecord.getLong("updatetime") : 0;
        }
    }


    /**
     * 获取宝宝最后一次事件更新时间
     */
    public static long getLatestNewEventUpdateTime(int baby) {
        synchronized (UserInfoDatabase.lock) {

            Row eventRecord = null;
            UserInfoDatabase database = null;
            try {
                database = new UserInfoDatabase("babynewevents");
                // Same pattern as getLatestUpdateTime, but against a different table, database
                // class and lock.
                eventRecord = new Row(database.query(null, " updatetime desc "));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != database) {
                    database.close();
                }
            }

            return eventRecord != null ? eventRecord.getLong("updatetime") : 0;
        }
    }

    //清除经期信息
    public static void deletePeriodEvents() {
        // The period type ids are concatenated into the SQL text; only rows with updatetime != 0
        // and data equal to 0 for these six types match.
        String sql = "updatetime != 0 and data = 0 and event in (" +
                PeriodData.PeriodType.PERIOD_ST.getId() + "," +
                PeriodData.PeriodType.PERIOD_END.getId() + "," +
                PeriodData.PeriodType.PERIOD_SEX.getId() + "," +
                PeriodData.PeriodType.PERIOD_BBT.getId() + "," +
                PeriodData.PeriodType.PERIOD_WEIGHT.getId() + "," +
                PeriodData.PeriodType.PERIOD_SLEEP_TIME.getId() + ")";

        synchronized (DatabaseHelper.dbLock) {
            DatabaseHelper database = null;
            try {
                database = new DatabaseHelper("events", DatabaseHelper.WRITABLE);
                database.beginTransaction();
                // First delete: any row with null data and a non-zero updatetime, whatever its
                // event type.
                database.delete(new Where("data is null and updatetime != 0", null));
                database.delete(new Where(sql, null));
                // PERIOD_NULL rows are removed regardless of updatetime or data.
                database.delete(new Where("event = " + PeriodData.PeriodType.PERIOD_NULL.getId(), null));
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != database) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }
}
