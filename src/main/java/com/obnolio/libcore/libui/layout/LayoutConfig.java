/*
 * Holds the animation settings for a page entering or leaving. All three static factories return a
 * new instance with the field defaults (300 ms, slide on), so changing one returned config never
 * affects another.
 */
package com.obnolio.libcore.libui.layout;

/**
 * 页面进出动画的参数
 */
public class LayoutConfig {

	/**
	 * 动画时长，毫秒
	 */
	public long duration = 300;

	/**
	 * 进入时内容从底部滑入；为false时只淡入
	 */
	public boolean slide = true;

	public static LayoutConfig getDefault() {
		return new LayoutConfig();
	}

	public static LayoutConfig defaultConfig() {
		return getDefault();
	}

	public static LayoutConfig createDefault() {
		return getDefault();
	}
}
