package com.obnolio.ubaby.logic.event2;

/**
 * BabyEventDb's event types under the name some screens use (EventConstants.EventType is
 * BabyEventDb.EventType).
 */
public abstract class EventConstants extends BabyEventDb {
}
