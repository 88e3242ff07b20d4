package com.obnolio.libcore.util;

import android.util.Log;

import com.obnolio.libcore.net.NetConfig;

/**
 * 调试日志，只在NetConfig.isOnline()为真时输出
 */
public class Logger {
	private static final String TAG = "ubaby";

	public static void print(String msg) {
		print(msg, 0);
	}

	/**
	 * level为1时按错误级别输出
	 */
	public static void print(String msg, int level) {
		if (NetConfig.isOnline()) {
			if (level == 1) {
				Log.e(TAG, String.valueOf(msg));
			} else {
				Log.d(TAG, String.valueOf(msg));
			}
		}
	}

	/**
	 * 带调用位置输出
	 */
	public static void printDetail(String msg) {
		if (NetConfig.isOnline()) {
			StackTraceElement[] trace = new Throwable().getStackTrace();
			StackTraceElement caller = trace.length > 2 ? trace[2] : trace[trace.length - 1];
			Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getLineNumber() + "): " + msg);
		}
	}
}
