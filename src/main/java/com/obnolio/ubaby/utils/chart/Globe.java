/*
 * Process-wide static holders for screen density, screen size and page header height; each is zero
 * until some code assigns it.
 */
package com.obnolio.ubaby.utils.chart;

public class Globe {
	public static float density = 0.0f;
	public static int fullScreenWidth = 0;
	public static int fullScreenHeight = 0;
	public static int pageHeaderHeight = 0;
}
