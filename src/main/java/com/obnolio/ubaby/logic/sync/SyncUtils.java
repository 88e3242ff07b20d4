/*
 * Schedules the service alarms that trigger the knowledge and calendar syncs, and checks whether a
 * service is running. Each invokeTimer method is gated by a next-run time in seconds kept in
 * Settings. Unless isRightNow is set, it does nothing while that time is still ahead, so an
 * existing alarm is left as it is. Otherwise, on TaskExecutor, it builds a PendingIntent for
 * UbabyLisaLocal, stores the new time in the same setting and sets an RTC_WAKEUP alarm. The sync
 * tasks reset that setting to 0 after a good sync, which reopens the gate.
 */
package com.obnolio.ubaby.logic.sync;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.ubaby.service.lisa.UbabyLisaLocal;
import com.obnolio.async.TaskExecutor;

import java.util.List;

public class SyncUtils {
	
    /**
     * Separate request codes keep the two PendingIntents apart, so setting one alarm does not
     * replace the other.
     */
    private static final int SYNC_KNOWLEDGE_ALARM_ID= 2015;
    private static final int SYNC_BABYEVENT_ALARM_ID = 20151120;

	/**
	 * syncId values are set explicitly and do not follow declaration order (108 is third), so use
	 * getSyncId rather than ordinal.
	 */
	public enum SYNCTYPE {

        SYNC_TIP_TYPE(100),
        SYNC_TIP_CATEGORY_TYPE(101),
        SYNC_TIP_ALL_TYPE(108),
        SYNC_TIP_FAVORITE_TYPE(102),
        SYNC_ADDRESS_TYPE(103),
        SYNC_BABY_EVENT(104),
        SYNC_BABY_LIST(105),
        SYNC_KNOWLEDGE_CATEGORY(106);
        

        public int syncId;

        private SYNCTYPE(int syncId) {
            this.syncId = syncId;
        }

        public int getSyncId() {
            return syncId;
        }
    }
	
	/**
	 * 启动定时器来执行service
	 * 
	 * @param targetTime
	 *            绝对运行时间 毫秒
	 */
	public static void invokeTimerKnowledgeService(final long targetTime, boolean isRightNow) {	
	
		long tipRunTime = Settings.getLong("sync_tips_run_time") * 1000;
		// Example: a stored value of 5000 s is read as 5,000,000 ms; while the clock is earlier
		// than that and isRightNow is false, no alarm is set.
		if (System.currentTimeMillis() >= tipRunTime || isRightNow) {
			TaskExecutor.start(new Runnable(){
				@Override
				public void run() {
					PendingIntent sendive = null;
					Intent startintent = new Intent(ApplicationManager.getContext(),
							UbabyLisaLocal.class);
					// The "msg" extra (32 here, 33 for the calendar alarm) is what tells the two
					// service starts apart, since both use the same action and component.
					startintent.putExtra("msg", 32);
					startintent.setAction("UBABYLISA_SERVICE");
					try {
						sendive = PendingIntent.getService(ApplicationManager.getContext(),
								SYNC_KNOWLEDGE_ALARM_ID, startintent,
								PendingIntent.FLAG_UPDATE_CURRENT);
					} catch (Exception e) {
						Log.w("SyncUtils", "knowledge pending intent not created", e);
						return;
					}
					AlarmManager am = (AlarmManager) ApplicationManager.getContext().getSystemService(
							Context.ALARM_SERVICE);

					long nextTime = 0;
					// A target of 0 falls back to one hour from now.
					if (targetTime == 0) {
						nextTime = System.currentTimeMillis() + 1000L * 60 * 60;
					}else{
						nextTime = targetTime;
					}
					
					// Stored in seconds; the gate above multiplies by 1000 when it reads the value
					// back.
					Settings.set("sync_tips_run_time", nextTime / 1000);
					
					// Reusing the same request code with FLAG_UPDATE_CURRENT yields a matching
					// PendingIntent, so this alarm replaces an earlier knowledge alarm.
					am.set(AlarmManager.RTC_WAKEUP, nextTime, sendive);
				}
			
			});
			
		}

	}
	
	/**
	 * 启动定时器来执行service
	 * 
	 * @param targetTime
	 *            绝对运行时间 毫秒
	 */
	public static void invokeTimerCalendarService(final long targetTime, boolean isRightNow) {	
		
		long tipRunTime = Settings.getLong("sync_test_runtime") * 1000;
		// Same gate as the knowledge timer, using "sync_test_runtime" instead.
		if (System.currentTimeMillis() >= tipRunTime || isRightNow) {
			
			TaskExecutor.start(new Runnable(){
				@Override
				public void run() {
					PendingIntent sendive = null;
					Intent startintent = new Intent(ApplicationManager.getContext(),
							UbabyLisaLocal.class);
					startintent.putExtra("msg", 33);
					startintent.setAction("UBABYLISA_SERVICE");
					try {
						sendive = PendingIntent.getService(ApplicationManager.getContext(),
								SYNC_BABYEVENT_ALARM_ID, startintent,
								PendingIntent.FLAG_UPDATE_CURRENT);
					} catch (Exception e) {
						Log.w("SyncUtils", "calendar pending intent not created", e);
						return;
					}
					AlarmManager am = (AlarmManager) ApplicationManager.getContext().getSystemService(
							Context.ALARM_SERVICE);

					long nextTime = 0;
					if (targetTime == 0) {
						nextTime = System.currentTimeMillis() + 1000L * 60 * 60;
					}else{
						nextTime = targetTime;
					}
					
					Settings.set("sync_test_runtime", nextTime / 1000);
					
					am.set(AlarmManager.RTC_WAKEUP, nextTime, sendive);
				}
			
			});
			
		}

	}
	/**
	 * 验证服务是否在运行
	 * @return boolean
	 */
	public static boolean isServiceRunning(Context context , String className) {
		// Looks at no more than 50 running services and reports a match when a service's class
		// name contains className as a substring, so a short name can match several classes.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList 
		= activityManager.getRunningServices(50);
		if (serviceList == null || serviceList.size() < 1) {
			return false;
			}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().contains(className) == true) {
				isRunning = true;
				break;
				}
			}
		return isRunning;
	}

}
