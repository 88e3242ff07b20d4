package com.obnolio.ubaby.logic.event2;

/**
 * BabyEventDb's event types under the name some screens use (EventDefine.EventType is
 * BabyEventDb.EventType).
 */
public abstract class EventDefine extends BabyEventDb {
}
