/*
 * Resets stored count info: writes 0 as the last count time and the string "-,-" as the last
 * successful uid.
 */
package com.obnolio.controller.user;

import com.obnolio.libcore.storage.prefs.PrefsHelper;

/**
 * 统计信息缓存
 *
 */
public class CountInfoCache {

	public static void resetCountInfo(){
		PrefsHelper.put("key_info_last_count_time", Integer.valueOf(0));
        PrefsHelper.put("key_info_last_count_success_uid", "-,-");
	}
}
