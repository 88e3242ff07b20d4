/*
 * Catches uncaught exceptions and reports them through CrashReporter. Each path, direct or via
 * doException, reaches handleException, which passes the application context to handleCrash and
 * then asks ThreadManager for its thread pool. sendCrashLog uploads stored crashes separately.
 */
package com.obnolio.ubaby.utils;

import com.obnolio.controller.utils.CrashReporter;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.logic.background.ThreadManager;

import java.io.UnsupportedEncodingException;

public class CrashHandler extends CrashReporter {

	public CrashHandler(String scheme,String josnFmt) {
		super(scheme,josnFmt);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 错误收集
		handleException(thread, ex, 0, null);
	}

	public void handleException(Thread thread, Throwable ex, int stop,
			final String msg) {

		handleCrash(thread, ex, stop, msg,Base.getAppContext());
		ThreadManager.getInstance().getThreadPool();
	}

	/** The same handling under the name some callers use: records the error without exiting. */
	public void doException(Thread thread, Throwable ex, int stop, String msg) {
		handleException(thread, ex, stop, msg);
	}

	/**
	 * Encoding errors during upload are printed and swallowed, so callers get no failure signal.
	 */
	public void sendCrashLog() {
		try {
			this.uploadCrashes(Base.getAppContext());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

}
