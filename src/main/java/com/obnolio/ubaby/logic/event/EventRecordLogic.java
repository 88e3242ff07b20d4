/*
 * Reads, writes and clears calendar event records in the "events" table, where each row holds an
 * event type, a day value converted by CalendarLogic20.getNewDateline, and a string payload. Every
 * access to the table holds DB.muti_thread_lock, opens its own DB and closes it in a finally
 * block, so no connection outlives a call. Read failures are printed and swallowed, which yields
 * an empty DayEvent or a null Rows. The save methods send one "RecordCalendar" event to
 * SensorsManager for each row they insert, and they always return 0. clearBabyDB works on UserDB's
 * "babynewevents" table under UserDB's own lock instead.
 */
package com.obnolio.ubaby.logic.event;

import android.text.TextUtils;

import com.obnolio.libcore.Analystics.SensorsManager;
import com.obnolio.libcore.database.Row;
import com.obnolio.im.ctrl.db.Rows;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.database.UserDB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.event.DayEvent;
import com.obnolio.ubaby.model.event.Event;
import com.obnolio.ubaby.utils.event.LocalUtil;
import com.obnolio.ubaby.utils.event.PregnantUtil;
import com.obnolio.ubaby.utils.extend.ExCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 记录事件的数据库操作方法.
 * 
 */
public class EventRecordLogic {

    /**
     * Table name shared with EventUploadLogic, which queries and purges the same table.
     */
    public static final String TABLE_NAME = "events";

    /**
     * Builds an inclusive day-range filter for one event type, with both bounds converted to the
     * stored dateline form. The argument order must follow the three placeholders: start, end,
     * then event.
     */
    static Where getWhere(ExCalendar ec, long event) {
        ArrayList<String> list = new ArrayList<String>();
        // The boundary moves are made on a clone, so the caller's ec keeps its time.
        list.add(CalendarLogic20.getNewDateline(ec.cloneInstance().gotoStofTheDay().getTimeline()) + "");
        list.add(CalendarLogic20.getNewDateline(ec.cloneInstance().gotoEndofTheDay().getTimeline()) + "");
        list.add(Misc.toString(event));
        Where where = new Where("dateline >= ? AND dateline <= ? AND event = ? ", list);
        return where;
    }

    /**
     * 取出一天的记录.
     */
    public static DayEvent getDayEvent(ExCalendar ec) {
        // The arguments list starts empty, and the next two adds fill the two placeholders in
        // order, start of day first.
        Where where = new Where("dateline>= ? AND dateline<= ? ", new ArrayList<String>());
        where.second.add(CalendarLogic20.getNewDateline(ec.cloneInstance().gotoStofTheDay().getTimeline()) + "");
        where.second.add(CalendarLogic20.getNewDateline(ec.cloneInstance().gotoEndofTheDay().getTimeline()) + "");
        // Stays null if the query throws, and then an empty DayEvent is returned.
        Rows rows = null;
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(TABLE_NAME);
                rows = new Rows(db.findAll(where));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        // The DayEvent is keyed by ec's raw dateline rather than the converted one, and each row
        // is handed to setEvent in query order.
        DayEvent de = new DayEvent(ec.getDateline());
        if (rows != null) {
            for (Row row : rows) {
                Event e = new Event();
                e.fromDb(row);
                de.setEvent(e);
            }
        }
        return de;
    }

    /**
     * 获得指定类型单天记录数据.
     */
    public static DayEvent getDayEvent(ExCalendar ec, Long eventType) {
        Rows rows = null;
        // The third argument is the type as text, so a null eventType becomes the literal "null"
        // and matches no numeric event.
        Where where = new Where("dateline>= ? AND dateline<= ? AND event= ? ", new ArrayList<String>());
        where.second.add(CalendarLogic20.getNewDateline(ec.cloneInstance().gotoStofTheDay().getTimeline()) + "");
        where.second.add(CalendarLogic20.getNewDateline(ec.cloneInstance().gotoEndofTheDay().getTimeline()) + "");
        where.second.add("" + eventType);
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(TABLE_NAME);
                rows = new Rows(db.findAll(where));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        ArrayList<Event> events = new ArrayList<Event>();
        if (rows != null) {
            for (Row row : rows) {
                Event e = new Event();
                e.fromDb(row);
                events.add(e);
            }
        }
        // Unlike the one-argument overload, this builds the DayEvent from the collected list
        // rather than from a dateline.
        return new DayEvent(events);
    }

    /**
     * Writes every map entry in one transaction and skips entries with a null key. An empty or
     * null value first deletes that type's row for the day and then still inserts a row carrying
     * that value. An exception stops the loop, and endTransaction then runs without
     * setTransactionSuccessful.
     */
    public static int saveHashMap(Map<Long, String> map, ExCalendar ec) {
        Row cv;
        Map.Entry<Long, String> item;
        Long eventType;
        String value;
        Iterator<Map.Entry<Long, String>> it = map.entrySet().iterator();
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(TABLE_NAME, DB.WRITABLE);
                db.beginTransaction();
                long dateline = 0;
                HashMap<String, Object> sensorsMap = new HashMap<String, Object>();
                while (it.hasNext()) {
                    item = it.next();
                    // event
                    eventType = item.getKey();
                    value = item.getValue();
                    if (eventType != null) {
                        // Every entry takes the same dateline from ec, since ec is not changed
                        // inside the loop.
                        dateline = ec.getDateline();
                        // 空数据删除掉
                        if (TextUtils.isEmpty(value)) {
                            ArrayList<String> p = new ArrayList<String>();
                            p.add(Misc.toString(eventType));
                            p.add(CalendarLogic20.getNewDateline(dateline) + "");
                            // Matches the exact converted dateline, not a day range as getWhere
                            // does.
                            Where w = new Where("event = ? and dateline = ? ", p);
                            db.delete(w);
                        }
                        long newdateline = CalendarLogic20.getNewDateline(dateline);
                        // The map is reused across entries, and clearing it keeps only this
                        // entry's two keys in the event.
                        sensorsMap.clear();
                        sensorsMap.put("dateline", newdateline);
                        sensorsMap.put("rec_type", eventType);
                        SensorsManager.getInstance().sendEvent(sensorsMap, "RecordCalendar");
                        cv = new Row(new HashMap<String, String>());
                        // An updatetime of 0 keeps the row out of the "updatetime != 0" filters
                        // used by cleanEventsNeedDel. mtime stamps the write with a new
                        // ExCalendar's timeline.
                        cv.put("updatetime", "0");
                        cv.put("mtime", ExCalendar.getNewInstance().getTimelineString());
                        cv.put("dateline", newdateline + "");
                        cv.put("event", eventType + "");
                        cv.put("data", value);
                        db.insert(cv, true);
                    }
                }
                // Reached only when every entry was handled without an exception.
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
        return 0;
    }

    @Deprecated
    public static int save(long event, String value, ExCalendar ec) {
        DB db = null;

        Row cv;
        synchronized (DB.muti_thread_lock) {
            cv = new Row(new HashMap<String, String>());
            long d = ec.getDateline();
            cv.put("updatetime", "0");
            cv.put("mtime", ExCalendar.getNewInstance().getTimelineString());
            long newdateline = CalendarLogic20.getNewDateline(d);
            cv.put("dateline", newdateline + "");
            cv.put("event", event + "");
            cv.put("data", value);
            HashMap<String, Object> sensorsMap = new HashMap<String, Object>();
            sensorsMap.put("dateline", newdateline);
            sensorsMap.put("rec_type", event);
            SensorsManager.getInstance().sendEvent(sensorsMap, "RecordCalendar");
            try {
                db = new DB(TABLE_NAME, DB.WRITABLE);
                db.beginTransaction();
                db.insert(cv, true);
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
        return 0;
    }

    /**
     * Stores dateline exactly as given, with no getNewDateline conversion, so the caller must pass
     * the stored form. PregnantUtil.clearPregData runs first and outside the lock, and the insert
     * runs without a transaction.
     */
    public static int save(long event, String value, long dateline, long effect) {
        // 先清理数据
        PregnantUtil.clearPregData(dateline, effect);
        DB db = null;
        Row cv = new Row(new HashMap<String, String>());
        cv.put("updatetime", "0");
        cv.put("mtime", ExCalendar.getNewInstance().getTimelineString());
        cv.put("dateline", dateline + "");
        cv.put("event", event + "");
        cv.put("data", value);
        HashMap<String, Object> sensorsMap = new HashMap<String, Object>();
        sensorsMap.put("dateline", dateline);
        sensorsMap.put("rec_type", event);
        SensorsManager.getInstance().sendEvent(sensorsMap, "RecordCalendar");
        synchronized (DB.muti_thread_lock) {
            try {
                db = new DB(TABLE_NAME, DB.WRITABLE);
                db.insert(cv, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return 0;
    }

    /**
     * Runs any caller-supplied filter against the events table and returns null if the query
     * throws, so callers must check for null.
     */
    public static Rows get(Where where) {
        Rows rows = null;
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(TABLE_NAME);
                rows = new Rows(db.findAll(where));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return rows;
    }

    /**
     * 清除DB数据.
     */
    public static void clearDB() {

        // " 1=1 " with no arguments matches every row, so the whole events table is emptied.
        Where where = new Where(" 1=1 ", null);
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(TABLE_NAME, DB.WRITABLE);
                db.delete(where);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

    }
    /**
     * 清除baby系列DB数据.
     */
    public static void clearBabyDB() {

        Where where = new Where(" 1=1 ", null);
        // The baby table is guarded by UserDB's lock, not DB's, so this does not block the
        // events-table methods.
        synchronized (UserDB.muti_thread_lock) {
        	UserDB db = null;
            try {
                db = new UserDB("babynewevents");
                db.beginTransaction();
                db.delete(where);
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

    /**
     * Instance method that only delegates the dirty check for the events table to LocalUtil.
     */
    public boolean isDirty() {
        return LocalUtil.isDirty(TABLE_NAME);
    }
}
