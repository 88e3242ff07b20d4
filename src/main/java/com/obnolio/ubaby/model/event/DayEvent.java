/*
 * Groups the events of a single day, keyed by event type id, and tracks the latest update time
 * among them. fromEventsRows reads event rows, takes each one's day start and sorts them into one
 * DayEvent per day. setEvent ignores events from any other day.
 */
package com.obnolio.ubaby.model.event;

import com.obnolio.libcore.database.Row;
import com.obnolio.im.ctrl.db.Rows;

import java.util.ArrayList;
import java.util.HashMap;

public class DayEvent {
	/**
	 * -1 means no day has been fixed yet; the first event passed to setEvent then fixes it.
	 */
	public long dayDateline = -1;
	
	public long updatetime;

	HashMap<Long, Event> events = new HashMap<Long, Event>();

	public DayEvent(long dateline){
		this.dayDateline = dateline;
		// Seeds updatetime with the day start itself, so only events updated later than that raise
		// it.
		this.updatetime = dateline;
	}

	public DayEvent(ArrayList<Event> events){
		for(Event e: events){
			setEvent(e);
		}
	}
	
	/**
	 * Maps each stored event's type id to its raw data string.
	 */
	public HashMap<Long, String> toHashMap() {
		HashMap<Long, String> resultMap = new HashMap<Long, String>();
		for (Event e : getEvents().values()) {
			resultMap.put(e.getEventTypeId(), e.getData());
		}
		return resultMap;
	}

	/**
	 * An event whose day start differs from this day is silently ignored, and a second event of
	 * the same type on the same day replaces the first. Example: the list constructor is given
	 * events for days D, D and E. The first event fixes day D, both D events are stored (the later
	 * one wins if they share a type), and the E event is dropped.
	 */
	public void setEvent(Event e) {
		if (dayDateline == -1) {
			dayDateline = e.getDateline();
		}
		if (dayDateline == e.getDateline()) {
			events.put(e.getEventTypeId(), e);
			if(this.updatetime<e.updatetime){
				this.updatetime = e.updatetime;
			}
		}
	}

	public HashMap<Long, Event> getEvents() {
		return events;
	}
	
	public ArrayList<Event> getEventArrayList() {
		ArrayList<Event> evetsArray = new ArrayList<Event>();
		evetsArray.addAll(getEvents().values());
		return evetsArray;
	}
	
	public static HashMap<Long, DayEvent> fromEventsRows(Rows rows) {
		HashMap<Long, DayEvent> resultMap = new HashMap<Long, DayEvent>();

		for (Row row : rows) {
			Event e = new Event();
			e.fromDb(row);

			long dayTime = e.getDateline();
			if (!resultMap.containsKey(dayTime)) {
				resultMap.put(dayTime, new DayEvent(dayTime));
			}
			resultMap.get(dayTime).setEvent(e);
		}
		return resultMap;
	}

}
