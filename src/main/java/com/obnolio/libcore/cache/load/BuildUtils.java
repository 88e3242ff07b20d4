/*
 * Reports whether the running platform is at least a given API level. Each check compares SDK_INT
 * with the version constant, so it stays true on every later release.
 */
package com.obnolio.libcore.cache.load;

import android.os.Build;

/**
 * 系统版本判断
 */
public class BuildUtils {

	/**
	 * 3.0及以上
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 4.1及以上
	 */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * 4.2及以上（支持WebP）
	 */
	public static boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * 4.4及以上
	 */
	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * 5.0及以上
	 */
	public static boolean hasLOLLIPOP() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
