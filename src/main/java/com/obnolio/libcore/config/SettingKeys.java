package com.obnolio.libcore.config;

/**
 * 通知设置项的键
 */
public class SettingKeys {
	/**
	 * 社区消息通知开关
	 */
	public static final String KEY_COMMUNITY_NOTICE = "key_community_notice";
	/**
	 * 夜间免打扰开关（SettingsConfig.isInSleepTime读取）
	 */
	public static final String KEY_DO_NOT_DISTURB = SettingsConfig.KEY_TIME_SLEPP_AVAILABLE;
}
