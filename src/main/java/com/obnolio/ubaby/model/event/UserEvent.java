/*
 * Model for one baby event row of the babynewevents table, identified by a day value (dateline)
 * and an event type code. It loads itself from the database by dateline and type, from a Row, or
 * from JSON. It writes itself out as JSON or as a string map. dateline is kept decoded in memory
 * and is encoded through CalendarLogic20 for the query and for toJson, while toHashmap writes the
 * decoded value as is.
 */
package com.obnolio.ubaby.model.event;

import android.util.Pair;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.UserInfoDatabase;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEvent implements EventJsonable {
    public static final String TABLE_NAME = "babynewevents";
    public static final String TABLE_NAME_INFO = "babyinfo";

    private long dateline;

    private long mTime;
    private String data;
    /**
     * Boxed value; getEventTypeId unboxes it, so fromDB, fromDb or fromJson must have run first.
     */
    private Long eventTypeId;

    long updatetime;
    long babyId;

    /**
     * Stays null until one of the load methods sets it; hashCode calls getCode on it.
     */
    private EventType eventType = null;


    public long getBabyId() {
        return this.babyId;
    }

    public long getEventTypeId() {
        return this.eventTypeId;
    }

    public long getDateline() {
        return this.dateline;
    }

    /**
     * 获取内容。
     */
    public String getData() {
        return this.data;
    }

    /**
     * 设置事件的data内容
     *
     * @param data data
     */
    public void setData(String data) {
        this.data = data;
    }

    public long getUpdateTime() {
        return this.updatetime;
    }

    public long getmTime() {
        return this.mTime;
    }

    public void fromDB(long dateline, EventType type) {
        // The selection has two placeholders, filled in order: the encoded dateline, so it matches
        // the stored form, then the event type code.
        Pair<String, ArrayList<String>> pair = new Pair<String, ArrayList<String>>("dateline = ?  and event = ?", new ArrayList<String>());
        pair.second.add(CalendarLogic20.encodeDateline(dateline) + "");
        pair.second.add(type.getCode() + "");

        UserInfoDatabase db = null;
        Row er = null;
        // The query runs under the shared UserInfoDatabase.lock, and the database is closed in
        // finally even when the query throws. A failure is only printed and leaves er null.
        synchronized (UserInfoDatabase.lock) {
            try {
                db = new UserInfoDatabase(TABLE_NAME);
                er = new Row(db.query(pair));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        // Without a Row, the fields keep their earlier values; only the two type fields below are
        // set.
        if (er != null) {
            this.fromDb(er);
        }


        // Set after fromDb, so the type passed in wins over whatever the row's event column gave.
        this.eventType = type;
        this.eventTypeId = type.getCode();

    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jObject = new JSONObject();
        jObject.put("data", this.data);
        // Numbers are written as strings, except eventType and babyId.
        jObject.put("updatetime", this.updatetime + "");
        jObject.put("dateline", CalendarLogic20.encodeDateline(this.dateline) + "");
        jObject.put("mtime", this.mTime + "");
        // The key is "eventType" here, matching fromJson, while toHashmap uses "event".
        jObject.put("eventType", this.eventTypeId);
        jObject.put("babyId", this.babyId);
        return jObject;
    }

    public HashMap<String, String> toHashmap() {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("data", this.data);
        hashmap.put("dateline", MiscUtils.toStringSafe(this.dateline));
        hashmap.put("updatetime", MiscUtils.toStringSafe(this.updatetime));
        hashmap.put("event", MiscUtils.toStringSafe(this.eventTypeId));
        hashmap.put("mtime", MiscUtils.toStringSafe(this.mTime));
        hashmap.put("babyId", MiscUtils.toStringSafe(babyId));
        return hashmap;
    }

    public EventJsonable fromDb(Row er) {
        // dateline is decoded from the column text, which is the encoded form the query in fromDB
        // also uses.
        this.dateline = CalendarLogic20.decodeDatelineText(er.getText("dateline"));

        // Read with getInt and widened into the long fields.
        this.updatetime = er.getInt("updatetime");
        this.mTime = er.getInt("mtime");

        this.data = er.getString("data");

        // A missing event column falls back to EventType.EVENT_NULL's code; the EventType is then
        // looked up from that id.
        this.eventTypeId = er.getLong("event", EventType.EVENT_NULL.getCode());
        this.eventType = BabyEventDb.findEventType(this.eventTypeId);

        // babyId comes from the relationid column and defaults to 0.
        this.babyId = er.getLong("relationid", 0L);

        return null;
    }

    public void fromJson(JSONObject jsonObj) {
        this.data = MiscUtils.optString(jsonObj, "data");

        this.updatetime = MiscUtils.optInt(jsonObj, "updatetime", 0);

        // A missing eventType falls back to PeriodType.PERIOD_NULL's id, passed through an int
        // cast.
        this.eventTypeId = MiscUtils.optLong(jsonObj, "eventType", (long) (int) PeriodType.PERIOD_NULL.getId());

        this.mTime = MiscUtils.optInt(jsonObj, "mtime", 0);
        // Expects the encoded dateline that toJson writes; a missing value is decoded from 0.
        this.dateline = CalendarLogic20.decodeDateline(MiscUtils.optLong(jsonObj, "dateline", 0L));
        this.eventType = BabyEventDb.findEventType(this.eventTypeId);
        this.babyId = MiscUtils.optLong(jsonObj, "babyId", 0L);
    }

    @Override
    public int hashCode() {
        // Mixes the day and the type: dateline / 10 times 1000, plus the type code. Example:
        // dateline 1234 and code 5 give 123 * 1000 + 5 = 123005.
        return (int) ((int) (this.dateline / 10L) * 1000 + this.eventType.getCode());
    }

    @Override
    public String toString() {
        return this.toHashmap().toString();
    }
}
