/*
 * Registers one-shot RTC_WAKEUP alarms that start the UbabyLisaLocal service with a message code,
 * and checks whether a named service is running. Each scheduler stores its alarm time in seconds
 * in prefs and skips rescheduling while that time is still ahead of now, unless the flag forces
 * it. The alarm itself is set on TaskExecutor's async path. SyncType maps sync kinds to integer
 * codes.
 */
package com.obnolio.ubaby.logic.sync;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.obnolio.async.TaskExecutor;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.service.lisa.UbabyLisaLocal;

import java.util.List;

public class SyncAlarm {

	public static void scheduleAlarm(final long nextTargetTime, final boolean flag) {
		// The pref holds seconds, so it is scaled to compare with the millisecond clock; a stored
		// time still in the future blocks rescheduling unless flag is true.
		long myRunTime = PrefsHelper.getLong("sync_tips_run_time")*1000;
		if (System.currentTimeMillis() >= myRunTime || flag) {
			TaskExecutor.executeAsync(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ApplicationManager.getContext(), UbabyLisaLocal.class);
					intent.putExtra("msg", 32);
					intent.setAction("UBABYLISA_SERVICE");
					PendingIntent mRunSync = null;
					try {
						// Request code 2015 with FLAG_UPDATE_CURRENT makes repeat calls replace
						// the same pending alarm rather than add another; if creation throws,
						// mRunSync stays null.
						mRunSync = PendingIntent.getService(ApplicationManager.getContext(), 2015, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					} catch (Exception e) {
					}
					AlarmManager alarmManager = (AlarmManager) ApplicationManager.getContext().getSystemService(Context.ALARM_SERVICE);
					long nextTime = nextTargetTime;
					// Zero means no target and falls back to one hour from now, e.g. now 10:00
					// gives 11:00.
					if (nextTime == 0) {
						nextTime = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS;
					}
					// Recorded before the alarm is set, so the guard above sees it on the next
					// call.
					PrefsHelper.put("sync_tips_run_time", (nextTime / 1000));
					alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, mRunSync);
				}
			});
		}
	}

	/**
	 * Same flow as scheduleAlarm but with message 33, request code 20151120 and its own pref key,
	 * so the two alarms don't replace each other.
	 */
	public static void scheduleTestAlarm(final long nextTargetTime, final boolean flag) {
		long myRunTime = PrefsHelper.getLong("sync_test_runtime")*1000;
		if (System.currentTimeMillis() >= myRunTime || flag) {
			TaskExecutor.executeAsync(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ApplicationManager.getContext(), UbabyLisaLocal.class);
					intent.putExtra("msg", 33);
					intent.setAction("UBABYLISA_SERVICE");
					PendingIntent mRunSync = null;
					try {
						mRunSync = PendingIntent.getService(ApplicationManager.getContext(), 20151120, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					} catch (Exception e) {
					}
					AlarmManager alarmManager = (AlarmManager) ApplicationManager.getContext().getSystemService(Context.ALARM_SERVICE);
					long nextTime = nextTargetTime;
					if (nextTime == 0) {
						nextTime = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS;
					}
					PrefsHelper.put("sync_test_runtime", (nextTime / 1000));
					alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, mRunSync);
				}
			});
		}
	}

	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 50 running services are examined, and matching is a substring test on the
		// class name, so a short name can match several services.
		List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(50);
		if (runningService == null || runningService.size() < 1) {
			return false;
		}
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().contains(serviceName)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Each constant carries a numeric code; SYNC_TIP_ALL_TYPE is declared third but has code 108.
	 */
	public enum SyncType {
		SYNC_TIP_TYPE(100),
		SYNC_TIP_CATEGORY_TYPE(101),
		SYNC_TIP_ALL_TYPE(108),
		SYNC_TIP_FAVORITE_TYPE(102),
		SYNC_ADDRESS_TYPE(103),
		SYNC_BABY_EVENT(104),
		SYNC_BABY_LIST(105),
		SYNC_KNOWLEDGE_CATEGORY(106);
		public int code;

		SyncType(int code) {
			this.code = code;
		}

	}
}
