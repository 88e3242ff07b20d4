/*
 * Static, synchronized guard against double taps shared by all callers.
 */
package com.obnolio.dayima.v2.util;

import android.os.SystemClock;

/**
 * 防止重复点击：两次点击间隔小于MIN_INTERVAL时视为重复点击
 */
public class RepeatClickGuard {

	private static final long MIN_INTERVAL = 500;

	/**
	 * Starts at -500 so the very first call is never treated as a repeat.
	 */
	private static long lastClickTime = -MIN_INTERVAL;

	public static synchronized boolean isRepeatClick() {
		long now = SystemClock.elapsedRealtime();
		long interval = now - lastClickTime;
		// Updated even on a repeat, so a steady run of fast taps keeps being rejected.
		lastClickTime = now;
		return interval < MIN_INTERVAL;
	}
}
