/*
 * Represents one recorded calendar event: a PeriodData type, a data string, its day, and update
 * and modification times. It moves between the events table, JSON and hash maps, converting the
 * day to and from the stored date form through CalendarLogic20. The type is held both as an id and
 * as a PeriodType, and the getters fill in whichever one is missing. isTrue decides by type
 * whether the data counts as a real entry, and isNeedDel is its inverse.
 */
package com.obnolio.ubaby.model.event;

import android.util.Pair;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements EventJsonable {
	public static final String TABLE_NAME = "events";

	private long dateline;
	private String data;
	/**
	 * Package-visible so that DayEvent can compare update times directly.
	 */
	long updatetime;
	private Long eventTypeId;
	private long mTime;
	
	String jsonTag = null;

	private PeriodData.PeriodType eventType = null;

	public void setmTime(long mtime) {
		mTime = mtime;
	}

	public void setEventTypeId(long typeId) {
		eventTypeId = typeId;
	}

	public void setType(PeriodData.PeriodType type) {
		this.eventTypeId = type.getId();
		this.eventType = type;
	}

	/**
	 * Resolves the id lazily and caches it: an explicitly set id wins, then the id of eventType,
	 * then the PERIOD_NULL id.
	 */
	public long getEventTypeId() {
		if (eventTypeId == null) {
			if (eventType == null) {
				eventTypeId = PeriodData.PeriodType.PERIOD_NULL.getId();
			} else {
				eventTypeId = eventType.getId();
			}
		}
		return eventTypeId;
	}

	/**
	 * Looks up and caches the PeriodType for the current id when only the id was set.
	 */
	public PeriodData.PeriodType getEventType() {
		if (eventType == null) {
			eventType = PeriodData.getPeriodType(getEventTypeId());
		}
		return eventType;
	}

	public long getmTime() {
		return mTime;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	/**
	 * Returns the start of the day that holds the raw dateline, so two events on the same day at
	 * different times give the same value. Use getDatelineRaw for the exact stored value.
	 */
	public long getDateline() {
		return new DateCalendar(dateline).getDayStartTime();
	}
	
	public long getDatelineRaw(){
		return dateline;
	}
	
	DateCalendar getUpdateCalendar() {
		return new DateCalendar(updatetime);
	}

	/**
	 * Deletes rows matching this event's type id and stored date while holding the shared database
	 * lock. The helper is closed in finally, and any exception is only printed, so the caller
	 * cannot tell whether the delete happened.
	 */
	public void deleteFromDB() {
		ArrayList<String> args = new ArrayList<String>();
		args.add(MiscUtils.toStringSafe(eventTypeId));
		args.add(CalendarLogic20.toStoredDate(dateline)+"");
		Where params = new Where("event = ? and dateline = ? ", args);

		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper(TABLE_NAME, DatabaseHelper.WRITABLE);

				dbHelper.delete(params);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}

		}
	}

	// 如果事件是空(PERIOD_NULL)或者内容是空,则应该是要检查的处理
	public boolean isNeedDel() {
		return !isTrue();
	}

	/**
	 * Copies another event's fields. The dateline it takes is already reduced to the day start,
	 * and the type and id come through the lazy getters, so both end up filled.
	 */
	public void copy(Event e) {
		this.data = e.getData();
		this.dateline = e.getDateline();
		this.eventType = e.getEventType();
		this.eventTypeId = e.getEventTypeId();
		this.mTime = e.getmTime();
		this.updatetime = e.getUpdateTime();
	}

	public Boolean isNull() {
		return eventType == PeriodData.PeriodType.PERIOD_NULL;
	}

	/**
	 * 是否为真
	 */
	public boolean isTrue() {
		// Decides by type. Start and end events count when data is not "0". PERIOD_BBT and
		// PERIOD_WEIGHT events count when data parses to a number above zero; unparseable text
		// counts as 0, so "36.5" is true and "abc" is false. Any other type counts when it is not
		// PERIOD_NULL and data is non-empty. This reads the eventType field directly, so a type
		// set only through setEventTypeId is not seen here.
		boolean iRet = false;
		if (eventType == PeriodData.PeriodType.PERIOD_ST
				|| eventType == PeriodData.PeriodType.PERIOD_END) {
			if (!data.equals("0")) {
				iRet = true;
			}
		} else if (eventType == PeriodData.PeriodType.PERIOD_BBT
				|| eventType == PeriodData.PeriodType.PERIOD_WEIGHT) {
			if (!isNull() && MiscUtils.parseDoubleOr(data, 0) > 0.0) {
				iRet = true;
			}
		} else {
			if (!isNull() && data != null && 0 < data.length()) {
				iRet = true;
			}
		}
		return iRet;
	}

	public boolean isTypeTrue(PeriodData.PeriodType type) {
		return is(type) && isTrue();
	}

	private boolean is(PeriodData.PeriodType type) {
		return eventType == type;
	}

	/**
	 * Loads the row for the given day and type from the events table under the database lock. It
	 * then forces the type to the requested one, so the type is set even if the row lookup failed.
	 */
	public void fromDB(long date, PeriodData.PeriodType id) {
		Row r = null;
		Pair<String, ArrayList<String>> args = new Pair<String, ArrayList<String>>(
				"dateline = ?  and event = ?", new ArrayList<String>());
		args.second.add(CalendarLogic20.toStoredDate(date) + "");
		args.second.add(id.getId() + "");
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper(Event.TABLE_NAME);
				r = new Row(dbHelper.query(args));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}

		if (r != null) {
			this.fromDb(r);
		}
		this.eventType = id;
		this.eventTypeId = id.getId();
	}

	@Override
	public int hashCode() {
		// Combines the raw dateline divided by 10 with the type id. For example, dateline 12345
		// with type id 3 gives 1234 * 1000 + 3 = 1234003. This dereferences eventType, so
		// eventType must be set.
		return (int) (((int) (dateline / 10)) * 1000 + eventType.getId());
	}

	/**
	 * Unlike toJson, this writes the raw dateline rather than the stored date form, and uses the
	 * key "event" for the type id.
	 */
	public HashMap<String, String> toHashmap() {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("data", data);
		result.put("dateline", MiscUtils.toStringSafe(dateline));
		result.put("updatetime", MiscUtils.toStringSafe(updatetime));
		result.put("event", MiscUtils.toStringSafe(eventTypeId));
		result.put("mtime", MiscUtils.toStringSafe(mTime));
		return result;
	}

	/**
	 * Resets this to an empty PERIOD_NULL event for today with an update time of 0. mTime is set
	 * in seconds, and eventTypeId is left unchanged.
	 */
	public void initEmpty() {
		data = "";
		dateline = DateCalendar.getTodayStartTime();
		updatetime = 0;
		eventType = PeriodData.PeriodType.PERIOD_NULL;
		mTime = DateCalendar.now().getTimeSeconds();
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("data", data);
		json.put("updatetime", updatetime);
		json.put("dateline", CalendarLogic20.toStoredDate(dateline));
		json.put("mtime", mTime);
		json.put("eventtype", eventTypeId);

		return json;
	}

	/**
	 * Reads fields back from the form toJson writes. Update and modification times are read as
	 * ints, a missing type falls back to the PERIOD_NULL id, and the PeriodType is then looked up
	 * from the id.
	 */
	public void fromJson(JSONObject json) {
		data = MiscUtils.optString(json, "data");
		updatetime = MiscUtils.optInt(json, "updatetime", 0);
		eventTypeId = MiscUtils.optLong(json, "eventtype",
				(long) (int) PeriodData.PeriodType.PERIOD_NULL.getId());
		mTime = MiscUtils.optInt(json, "mtime", 0);
		dateline = CalendarLogic20.fromStoredDate(MiscUtils.optLong(json, "dateline", 0L));

		eventType = PeriodData.getPeriodType(eventTypeId);
	}

	public long getUpdateTime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * Fills this event from a table row, converting the stored date back to a dateline and using
	 * PERIOD_NULL when the type is missing.
	 */
	public EventJsonable fromDb(Row r) {
		this.dateline = CalendarLogic20.fromStoredDate(r.getStoredLong("dateline"));
		this.updatetime = r.getLong("updatetime");
		this.mTime = r.getLong("mtime");
		this.data = r.getString("data");
		eventTypeId = r.getLong("event",PeriodData.PeriodType.PERIOD_NULL.getId());
		eventType = PeriodData.getPeriodType(eventTypeId);
		return null;
	}
	
	@Override
	public String toString() {
		return toHashmap().toString();
	}
	
}
