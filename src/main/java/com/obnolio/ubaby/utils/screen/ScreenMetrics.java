/*
 * Process-wide display metrics, left at zero until other code assigns them.
 */
package com.obnolio.ubaby.utils.screen;

public class ScreenMetrics {

	public static float density = 0.0f;
	public static int widthPixels = 0;
	public static int heightPixels = 0;
	public static int densityDpi = 0;
}
