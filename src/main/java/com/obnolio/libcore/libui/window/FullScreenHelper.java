/*
 * Turns full-screen mode on or off for an activity through window flags.
 */
package com.obnolio.libcore.libui.window;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 页面全屏（隐藏状态栏）
 */
public class FullScreenHelper {

	public static void enter(Activity activity) {
		// Only adds FLAG_FULLSCREEN; it does not clear FLAG_FORCE_NOT_FULLSCREEN if a prior
		// exit(activity, true) set it.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * @param showStatusBar 是否强制显示状态栏
	 */
	public static void exit(Activity activity, boolean showStatusBar) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (showStatusBar) {
			// The forcing flag stays on the window after this call; no method here clears it.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
}
