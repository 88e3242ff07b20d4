/*
 * Holds global timer and counter state in static fields, with named CountDownTimer and
 * remaining-time maps. Static fields are not written when a DataServer is serialized.
 */
package com.obnolio.ubaby.logic.home;

import android.os.CountDownTimer;

import java.io.Serializable;
import java.util.HashMap;

public class DataServer implements Serializable {
	public static long remain_time = 0; // 剩余时间
	public static int state = 0;
	public static String dateline;
	public static long last_time; // 最后时间
	public static long start_time; // 计时开始的时间
	public static int click_number; // 点击次数
	public static int fetal_frequency; // 胎动次数
	/**
	 * Remaining time and timers are stored by string key, so several countdowns can be tracked at
	 * once.
	 */
	public static HashMap<String, Long> mRemainTimeMap = new HashMap<String, Long>();
	public static HashMap<String, CountDownTimer> mCountDownTimerMap = new HashMap<String, CountDownTimer>();

	public static CountDownTimer mCountDownTimer;

}
