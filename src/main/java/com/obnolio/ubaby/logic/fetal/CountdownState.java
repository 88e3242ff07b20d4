/*
 * Holds countdown-timer state as static fields shared across the process: one timer with its start
 * and end marks, plus maps of keyed timers and their times. Callers read and write the fields
 * directly.
 */
package com.obnolio.ubaby.logic.fetal;

import android.os.CountDownTimer;

import java.io.Serializable;
import java.util.HashMap;

public class CountdownState  implements Serializable{
	public static int index;
	// 状态
	public static int state = 0;
	
	//开始标签
	public static long startMillis;
	//结束标签
	public static long endMillis;
	public static long lastTime = 0L;
	// 倒数计时器
	public static CountDownTimer timer;
	// 存储多个计时任务的map
	public static HashMap<String, Long> timeMap = new HashMap<String, Long>();
	public static HashMap<String, CountDownTimer> timerMap = new HashMap<String, CountDownTimer>();
	public static String key;
	public static int repeatCount;
}
