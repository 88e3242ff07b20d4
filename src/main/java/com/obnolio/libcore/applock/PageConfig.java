/*
 * onPagePause stores the time and onPageResume reads and clears it, so each pause is judged by
 * exactly one later resume.
 */
package com.obnolio.libcore.applock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * 应用锁：页面离开超过getLockTimeout()毫秒后再回到前台时，打开锁屏页面
 */
public abstract class PageConfig {

	private long pauseTime = 0;

	protected abstract boolean isLockEnabled();

	protected abstract String getLockActivityName();

	protected abstract long getLockTimeout();

	public void onPageResume(Activity activity, Class<?> pageClass, Intent intent) {
		long paused = pauseTime;
		pauseTime = 0;
		// Zero means no pause was recorded, as on the first resume, and the lock page itself is
		// exempt. E.g. with a 60000 ms timeout, resuming 60001 ms after the pause opens the lock
		// page.
		if (paused == 0 || !isLockEnabled() || pageClass.getName().equals(getLockActivityName())) {
			return;
		}
		if (System.currentTimeMillis() - paused > getLockTimeout()) {
			Intent lock = new Intent();
			lock.setClassName(activity, getLockActivityName());
			try {
				activity.startActivity(lock);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void onPagePause(Activity activity) {
		pauseTime = System.currentTimeMillis();
	}
}
