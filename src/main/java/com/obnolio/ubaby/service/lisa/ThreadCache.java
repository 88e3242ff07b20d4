/*
 * Loops forever pruning the bitmap disk cache. Each pass removes invalid entries and, once more
 * than 30 days have passed since "disk_cache_update_time", wipes the whole cache and records the
 * current time. Any exception is printed and the loop repeats, without sleeping if the sleep was
 * not reached.
 */
package com.obnolio.ubaby.service.lisa;

import com.obnolio.libcore.cache.BitmapCacheManager;
import com.obnolio.libcore.database.child.Settings;

public class ThreadCache extends Thread {

	public static final long CHECK_UPDATE_INTERVAL = 60 * 60 * 24 * 1000L;
	/**
	 * Thirty days, which is 2,592,000,000 ms; the L suffix makes the final multiplication long.
	 */
	public static final long UPDATE_INTERVAL = 60 * 60 * 24 * 30 * 1000L;
	public static final long CHECK_INVALID_INTERVAL = 60 * 60 * 1000L;

	@Override
	public void run() {
		while (true) {
			try {
				long now = System.currentTimeMillis();
				// The default of 0 means a wipe happens on the first pass after installation.
				long lastUpdate = Settings.getLong("disk_cache_update_time", 0);
				if (now - lastUpdate > UPDATE_INTERVAL) {
					BitmapCacheManager.getInstance().clearDiskCache();
					Settings.set("disk_cache_update_time", Long.toString(now));
				}
				BitmapCacheManager.getInstance().clearInvalidDiskCache();
				sleep(CHECK_INVALID_INTERVAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
