package com.obnolio.ubaby.logic.sync;

/**
 * SyncAlarm under the name some screens use (AlarmScheduler.SyncType is SyncAlarm.SyncType).
 */
public class AlarmScheduler extends SyncAlarm {
}
