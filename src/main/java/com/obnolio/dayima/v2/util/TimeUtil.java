/*
 * Unix time helper; integer division truncates to whole seconds.
 */
package com.obnolio.dayima.v2.util;

public class TimeUtil {

	/**
	 * 当前时间戳，单位秒
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}
}
