/*
 * Computes the next tip-sync time in milliseconds and passes it to SyncAlarm.scheduleAlarm. The
 * result is one hour ahead when the handler is missing or reports failure. Otherwise it is a
 * random time on a later day.
 */
package com.obnolio.ubaby.logic.sync;

import android.text.format.DateUtils;
import android.util.Log;

import com.obnolio.controller.utils.CrashReportUtil;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.utils.extend.DateCalendar;

/**
 * 同步定时器任务. 计算下次同步时间, 并向系统注册新的时间同步事件.
 */
public class SyncTimeTask extends AsyncSyncTask {

	private SyncHandler checker ;

	@Override
	protected Object compute() {
		 return computeNextRun();
	}

	public SyncTimeTask(SyncHandler checker) {
		this.checker = checker;
	}

	/**
	 * 重新计算同步时间。
	 */
	public void scheduleSync(boolean _immediate_) {
		
		try {
			// Runs compute directly on this thread, not as an async task; a failure is reported
			// and forces an alarm one hour out.
			long next = (Long)runInBackground();
			SyncAlarm.scheduleAlarm(next, _immediate_);
		} catch (Exception e) {
			CrashReportUtil.reportError("NORMAL", e);
			SyncAlarm.scheduleAlarm(System.currentTimeMillis()+DateUtils.HOUR_IN_MILLIS, true);
		}
	}

	/**
	 * 计算下次同步时间（毫秒）。
	 */
	protected Long computeNextRun() {
		long next = 0, nextRunPeriod = 0;
		
		long myRunTime = PrefsHelper.getLong("sync_tips_run_time")*1000;
		
		if (checker != null) {
			if (!checker.handle(null)) {
				next = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS;
				Log.e("sync_tag", "");
			} else {
				// In seconds: tomorrow's start plus 0-24 h of jitter. E.g. at 20:00 with a 6 h
				// delay this gives tomorrow 06:00, which is within 24 h of now, so a day is added
				// to land on 06:00 the day after.
				long nextRuntime = randomDelay() + DateCalendar.getTodayStartTime() + 24 * 3600;
				nextRunPeriod = System.currentTimeMillis() / 1000 + 24 * 3600;
				Log.e("sync_tag", " nextRuntime = " + nextRuntime);
				if (nextRuntime <= nextRunPeriod) {
					//明天运行
					nextRuntime = nextRuntime + 24 * 3600;
				}
				next += nextRuntime * 1000;
				// Clears the stored time so scheduleAlarm's guard lets this alarm through.
				PrefsHelper.put("sync_tips_run_time", 0);
				Log.e("sync_tag", " nextRuntime =  nextRunPeriod = " + nextRunPeriod);
			}
		} else {
			next = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS;
		}
		Log.e("sync_tag", " targetTime = " + next);
		return next;
	}

}
