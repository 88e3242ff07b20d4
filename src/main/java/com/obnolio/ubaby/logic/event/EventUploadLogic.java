/*
 * Supports syncing of event records. It finds the largest updatetime in the events table or in
 * UserDB's "babynewevents" table, and it purges rows that are flagged for removal from the events
 * table. Each method holds the lock of the database class it uses and closes its connection in a
 * finally block.
 */
package com.obnolio.ubaby.logic.event;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.database.UserDB;

/**
 * 同步数据.
 * 
 */
public class EventUploadLogic {

    /**
     * 获取最后一次时间
     * 
     * @return long
     */
    public static long getLastSyncTime() {
        // Stays 0 when the query throws or no row is read.
        long time = 0;
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            Row row = null;
            try {
                db = new DB(EventRecordLogic.TABLE_NAME);
                // With a null filter and "updatetime desc" ordering, the row found is the one with
                // the largest updatetime.
                row = new Row(db.findOne(null, " updatetime desc "));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            if (row != null) {
                time = row.getLong("updatetime");
            }
        }
        return time;
    }
    /**
     * Same lookup as the no-argument version, but against UserDB's "babynewevents" table under
     * UserDB's lock.
     */
    public static long getLastSyncTime(int baby) {
        long time = 0;
        synchronized (UserDB.muti_thread_lock) {
        	UserDB db = null;
            Row row = null;
            try {
                db = new UserDB("babynewevents");
                row = new Row(db.findOne(null, " updatetime desc "));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            if (row != null) {
                time = row.getLong("updatetime");
            }
        }
        return time;
    }

    /**
     * 真实删除数据库里标记为要删除的那些数据.
     */
    public static void cleanEventsNeedDel() {
        // Targets rows of six period event types whose data is 0 and whose updatetime is nonzero.
        // For example, a PERIOD_SEX row with data "0" and updatetime 5 matches.
        StringBuilder sb = new StringBuilder();
        sb.append("updatetime != 0 and data = 0 and event in (");
        sb.append(EventLogic.TYPE.PERIOD_ST.getId() + ",");
        sb.append(EventLogic.TYPE.PERIOD_END.getId() + ",");
        sb.append(EventLogic.TYPE.PERIOD_SEX.getId() + ",");
        sb.append(EventLogic.TYPE.PERIOD_BBT.getId() + ",");
        sb.append(EventLogic.TYPE.PERIOD_WEIGHT.getId() + ",");
        sb.append(EventLogic.TYPE.PERIOD_SLEEP_TIME.getId());
        sb.append(")");
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(EventRecordLogic.TABLE_NAME, DB.WRITABLE);
                db.beginTransaction();
                // All three deletes share one transaction. The first drops rows with null data and
                // a nonzero updatetime, and the third drops every PERIOD_NULL row whatever its
                // updatetime.
                Where w = new Where("data is null and updatetime != 0", null);
                db.delete(w);
                w = new Where(sb.toString(), null);
                db.delete(w);
                w = new Where("event = " + EventLogic.TYPE.PERIOD_NULL.getId(), null);
                db.delete(w);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }
}
