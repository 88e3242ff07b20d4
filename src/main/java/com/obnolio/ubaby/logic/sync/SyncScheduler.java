/*
 * Runs a sync through the given handler and works out when the next sync alarm should fire.
 * compute delegates to computeNextRun, which calls handle(null) and returns a time in
 * milliseconds; reschedule passes what runInBackground returns to SyncAlarm.scheduleTestAlarm,
 * while triggerNow discards it.
 */
package com.obnolio.ubaby.logic.sync;

import com.obnolio.controller.utils.CrashReportUtil;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.utils.extend.DateCalendar;

public class SyncScheduler extends AsyncSyncTask{
	private SyncHandler handler;
	
	public SyncScheduler(SyncHandler handler){
		this.handler = handler;
	}
	
	/**
	 * 重新调整同步定时.
	 * @param force - true时,强制调整
	 */
	public void reschedule(boolean force){
		try{
			// A null or non-Long result makes the cast or unboxing throw, and the catch schedules
			// a forced alarm one hour ahead.
			long nextRunTime = (Long)runInBackground();
			SyncAlarm.scheduleTestAlarm(nextRunTime,force);
		}catch(Exception e){
			CrashReportUtil.reportError("NORMAL", e);
			//防止此处可能出现异常，导致定时任务取消
			SyncAlarm.scheduleTestAlarm(System.currentTimeMillis() + 3600000, true);
		}
	}

	
	/**
	 * 执行一个同步动作
	 */
	public void triggerNow(){
		try{
			runInBackground();
		}catch(Exception e){
			CrashReportUtil.reportError("NORMAL", e);
		}
	}
	
	
	@Override
	protected Object compute() {
		return computeNextRun();
	}
	
	protected Long computeNextRun(){
		
		long next = 0;
		long lastRun = PrefsHelper.getInt("sync_test_runtime") * 1000L;
		// Without a handler, or when the sync fails, the next run is one hour from now, already in
		// milliseconds.
		if(handler != null){
			if(handler.handle(null)){
				//执行成功
				long nextRun = randomDelay() + DateCalendar.getTodayStartTime() + 21600L; 
				//如果预计的下次运行时间不晚于当前时间加6小时,则在次日执行
				long now = System.currentTimeMillis() / 1000;
				// Times here are seconds. Example: three hours past today's start with a 1800 s
				// delay, nextRun is 6.5 h past the start, not later than now plus 6 h (9 h), so it
				// moves a day ahead to 30.5 h past today's start.
				next = nextRun <= (now + 21600L) ? nextRun + 86400L : nextRun;
				next = next * 1000;
				// A successful run resets the stored "sync_test_runtime" to 0.
				PrefsHelper.set("sync_test_runtime",0);
			}else{
				//一小时后再执行
				next = System.currentTimeMillis() + 3600000;
			}
		}else{
			//一小时后再执行
			next = System.currentTimeMillis() + 3600000;
		}
		return next;
	}
}
