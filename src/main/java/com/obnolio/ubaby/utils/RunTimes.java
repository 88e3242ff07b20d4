package com.obnolio.ubaby.utils;

/**
 * 保证一个代码块只被运行指定的次数
 * 
 */

public class RunTimes {
	/**
	 * Counts every call, including refused ones, so getRunTimes reports attempts rather than runs.
	 */
	int hasRunTimes = 0;

	/**
	 * 保证一个代码块只被运行一次 是runOnly(1)结果的简写
	 * 
	 * @return
	 * 是否能执行你的代码块
	 */
	public synchronized boolean runOnlyOnce() {
		return runOnly(1);
	}

	/**
	 * 次数复位为0
	 */
	public void reset() {
		hasRunTimes = 0;
	}

	/**
	 * 保证一个代码块只被运行指定的次数
	 * 
	 * @param times
	 * 指定的次数
	 * @return
	 * 是否能执行你的代码块
	 */
	public synchronized boolean runOnly(int times) {
		boolean result = false;
		// True only for the first times calls since the last reset. A times of 0 or less never
		// allows a run.
		if (times > hasRunTimes) {
			result = true;
		}
		hasRunTimes++;
		return result;
	}

	/**
	 * 已有代码块运行的次数
	 * @return
	 */
	public int getRunTimes() {
		return hasRunTimes;
	}
}
