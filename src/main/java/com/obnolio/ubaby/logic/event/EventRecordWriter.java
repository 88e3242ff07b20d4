/*
 * Writes calendar event rows into the "events" table. Each write holds DatabaseHelper.dbLock while
 * it opens its own writable helper, and closes that helper in a finally block. saveEvents and
 * saveEvent wrap their inserts in a transaction, while saveEventAt first calls
 * PregnancyEvents.deletePregnancyEvents and then inserts without one. Each saved record is also
 * reported to SensorsTracker under "RecordCalendar" with its dateline and event type. Exceptions
 * are printed and swallowed, and the int methods return 0 in every case; clearAllEvents deletes
 * every row.
 */
package com.obnolio.ubaby.logic.event;

import android.text.TextUtils;

import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 储存事件记录
 */
public class EventRecordWriter {

    /**
     * 保存事件
     *
     * @param events 事件
     * @param when   时间
     */
    public static int saveEvents(Map<Long, String> events, DateCalendar when) {
        // The whole batch, deletes and inserts alike, runs under the shared lock, so other writers
        // that take the same lock cannot interleave with it.
        synchronized (DatabaseHelper.dbLock) {

            Iterator<Map.Entry<Long, String>> iterator = events.entrySet().iterator();

            Row eventRecord;
            long recDate;
            long dateline;

            Long event;
            String data;

            DatabaseHelper databaseHelper = null;
            try {
                databaseHelper = new DatabaseHelper("events", DatabaseHelper.WRITABLE);
                // One transaction spans the whole map: an exception on any entry jumps past
                // setTransactionSuccessful, so the batch is never marked successful before
                // endTransaction runs in finally.
                databaseHelper.beginTransaction();


                // A single map is reused for every entry and cleared before each tracking call, so
                // each report carries only the current entry's values.
                HashMap<String, Object> sensorMap = new HashMap<String, Object>();
                while (iterator.hasNext()) {
                    Map.Entry<Long, String> entry = iterator.next();
                    //类型
                    event = entry.getKey();
                    //详情
                    data = entry.getValue();
                    // An entry with a null key is skipped entirely: nothing is deleted, tracked or
                    // inserted for it.
                    if (null != event) {
                        // Every entry takes the start of the same day from when, so all rows
                        // written by one call share one dateline.
                        recDate = when.getDayStartTime();
                        // 内容为空时先删除当天同类型的旧记录
                        if (TextUtils.isEmpty(data)) {
                            List<String> values = new ArrayList<String>();
                            values.add(MiscUtils.toStringSafe(event));
                            values.add(CalendarLogic20.toDateline(recDate) + "");
                            // Example: event 5 with empty data removes rows whose event is "5" and
                            // whose dateline matches this day. Non-empty data skips this delete,
                            // and the insert below runs in both cases.
                            databaseHelper.delete(new Where("event = ? and dateline = ? ", values));
                        }

                        dateline = CalendarLogic20.toDateline(recDate);

                        sensorMap.clear();
                        sensorMap.put("dateline", dateline);
                        sensorMap.put("rec_type", event);
                        SensorsTracker.getInstance().track2(sensorMap, "RecordCalendar");

                        eventRecord = new Row(new HashMap<String, String>());
                        // updatetime is written as "0"; EventStore.deletePeriodEvents deletes rows
                        // by data value only when updatetime != 0, so rows written here are not
                        // matched by those two deletes.
                        eventRecord.put("updatetime", "0");
                        String mtime = DateCalendar.now().toUnixString();
                        eventRecord.put("mtime", mtime);
                        eventRecord.put("dateline", dateline + "");
                        eventRecord.put("event", event + "");
                        eventRecord.put("data", data);
                        databaseHelper.insert(eventRecord, true);
                    }
                }
                databaseHelper.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != databaseHelper) {
                    databaseHelper.endTransaction();
                    databaseHelper.close();
                }
            }
            // 0 is returned whether the transaction committed or an exception was caught, so
            // callers cannot tell the outcome from the result.
            return 0;
        }
    }


    /**
     * 保存事件记录
     *
     * @param event 事件类型
     * @param data  内容
     * @param when  日期
     */
    @Deprecated
    public static int saveEvent(long event, String data, DateCalendar when) {
        synchronized (DatabaseHelper.dbLock) {
            Row eventRecord = new Row(new HashMap<String, String>());
            // Builds the same row shape as saveEvents for a single event, but never deletes older
            // rows, even when data is empty.
            long recDate = when.getDayStartTime();

            eventRecord.put("updatetime", "0");
            String mtime = DateCalendar.now().toUnixString();
            eventRecord.put("mtime", mtime);
            long dateline = CalendarLogic20.toDateline(recDate);
            eventRecord.put("dateline", dateline + "");
            eventRecord.put("event", event + "");
            eventRecord.put("data", data);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("dateline", dateline);
            map.put("rec_type", event);
            // Tracking happens before the database is opened, so the event is reported even if the
            // insert later fails.
            SensorsTracker.getInstance().track2(map, "RecordCalendar");


            DatabaseHelper databaseHelper = null;
            try {
                databaseHelper = new DatabaseHelper("events", DatabaseHelper.WRITABLE);
                databaseHelper.beginTransaction();
                databaseHelper.insert(eventRecord, true);
                databaseHelper.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != databaseHelper) {
                    databaseHelper.endTransaction();
                    databaseHelper.close();
                }
            }
            return 0;
        }
    }

    /**
     * 修改事件记录
     *
     * @param event   事件类型
     * @param data    内容
     * @param recDate 日期
     */
    public static int saveEventAt(long event, String data, long recDate, long sortTime) {

        // Runs before the lock is taken; recDate then goes into the row unchanged, with no
        // toDateline conversion as in saveEvents.
        PregnancyEvents.deletePregnancyEvents(recDate, sortTime);

        Row eventRecord = new Row(new HashMap<String, String>());
        eventRecord.put("updatetime", "0");
        String mtime = DateCalendar.now().toUnixString();
        eventRecord.put("mtime", mtime);
        eventRecord.put("dateline", recDate + "");
        eventRecord.put("event", event + "");
        eventRecord.put("data", data);

        HashMap<String, Object> sensorMap = new HashMap<String, Object>();
        sensorMap.put("dateline", recDate);
        sensorMap.put("rec_type", event);
        SensorsTracker.getInstance().track2(sensorMap, "RecordCalendar");

        synchronized (DatabaseHelper.dbLock) {
            DatabaseHelper databaseHelper = null;
            try {
                databaseHelper = new DatabaseHelper("events", DatabaseHelper.WRITABLE);
                // A single insert with no transaction around it.
                databaseHelper.insert(eventRecord, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != databaseHelper) {
                    databaseHelper.close();
                }
            }
            return 0;
        }
    }

    /**
     * 清空事件
     */
    public static void clearAllEvents() {
        DatabaseHelper databaseHelper = null;
        // " 1=1 " matches every row, so the delete empties the events table.
        Where requestParams = new Where(" 1=1 ",null);
        synchronized (DatabaseHelper.dbLock) {
            try {
                databaseHelper = new DatabaseHelper("events", DatabaseHelper.WRITABLE);
                databaseHelper.delete(requestParams);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != databaseHelper) {
                    databaseHelper.close();
                }
            }
        }
    }
}
