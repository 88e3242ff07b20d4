/*
 * Wraps a Context to ask the activity manager whether this app's process named after the package
 * is currently in the foreground.
 */
package com.obnolio.libcore.context;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用运行状态
 */
public class AppStateHelper {

	private final Context context;

	private AppStateHelper(Context context) {
		this.context = context;
	}

	public static AppStateHelper forContext(Context context) {
		// Builds a new helper on every call; nothing is cached.
		return new AppStateHelper(context);
	}

	/**
	 * 本应用进程是否在前台
	 */
	public boolean isInForeground() {
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// The system may return null here, which is treated as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only a process named exactly like the package is checked, so processes with a
			// suffixed name are skipped, and the first match decides the answer.
			if (process.processName.equals(context.getPackageName())) {
				// Any importance other than exactly foreground, such as visible, counts as not in
				// the foreground.
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
