/*
 * Holds setting keys used across the app, all taken from SettingsConfig. It also offers two
 * checks: one reads a stored flag and the other asks BasicNetWork.
 */
package com.obnolio.libcore.config;

import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;

/**
 * 应用级设置项的键
 */
public class AppConfig {

	/**
	 * 列表快速滚动是否关闭
	 */
	public static final String FAST_SCROLL_DISABLED = SettingsConfig.KEY_FORUM_FAST_SCROLL_DISABLE;
	/**
	 * These seven names all hold the same key string, so any of them reads and writes the same
	 * setting.
	 */
	public static final String FAST_SCROLL_DISABLED_KEY = FAST_SCROLL_DISABLED;
	public static final String KEY_DISABLE_FAST_SCROLL = FAST_SCROLL_DISABLED;
	public static final String KEY_FAST_SCROLL_DISABLED = FAST_SCROLL_DISABLED;
	public static final String KEY_NO_FAST_SCROLL = FAST_SCROLL_DISABLED;
	public static final String FAST_SCROLL = FAST_SCROLL_DISABLED;
	public static final String fastScrollKey = FAST_SCROLL_DISABLED;

	/**
	 * 系统消息通知开关，默认打开
	 */
	public static final String SYS_NOTIFY_KEY = SettingsConfig.SYSTEM_MSG;
	/**
	 * 有值时通知不响铃/不振动
	 */
	public static final String KEY_SOUND = SettingsConfig.KEY_BACKGROUND_SOUND;
	public static final String KEY_VIBRATE = SettingsConfig.KEY_BACKGROUND_VIBRATE;

	/**
	 * 是否关闭了后台推送通知
	 */
	public static boolean isPushDisabled() {
		// Settings.getBoolean defaults to false here, so an unset key means push stays enabled; a
		// stored "1" or "true" disables it.
		return Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_NOTIFY_DISABLE);
	}

	/**
	 * 本地（测试）配置，configOnline为"0"时
	 */
	public static boolean isLocalMode() {
		return BasicNetWork.isDebug();
	}
}
