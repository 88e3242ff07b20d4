package com.obnolio.ubaby.logic.sync;

/**
 * SyncScheduler schedules a next-day run on true and retries in an hour on false.
 */
public interface SyncHandler {
	/**
	 * 
	 * @param type 为null时同步全部,否则同步指定任务 SyncType
	 * @return 成功或失败
	 */
	boolean handle(SyncAlarm.SyncType type);
}
