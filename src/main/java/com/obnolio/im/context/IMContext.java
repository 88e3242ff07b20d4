package com.obnolio.im.context;

import android.content.Context;

import com.obnolio.libcore.context.ApplicationManager;

/**
 * Application context and debug flag of the IM module, set by init and setDebug.
 */
public class IMContext {
	private static Context mContext;
	private static boolean mDebug = false;

	public static void init(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Before init, the application's context.
	 */
	public static Context getContext() {
		return mContext != null ? mContext : ApplicationManager.getContext();
	}

	/**
	 * Debug selects the test IM server.
	 */
	public static void setDebug(boolean debug) {
		mDebug = debug;
	}

	public static boolean isDebug() {
		return mDebug;
	}
}
