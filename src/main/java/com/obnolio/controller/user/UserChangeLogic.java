/*
 * Clears the saved last-count time and stores "-,-" as the last counted uid and day.
 */
package com.obnolio.controller.user;

import com.obnolio.libcore.database.child.Settings;

public class UserChangeLogic {
	/**
	 * 用户退出或切换了
	 */
	public static void onFemaleUserChangeOrLogout() {
		Settings.set("key_info_last_count_time", 0);
		Settings.set("key_info_last_count_success_uid", "-,-");
		
	}
}
