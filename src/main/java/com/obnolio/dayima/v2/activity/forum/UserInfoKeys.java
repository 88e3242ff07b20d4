package com.obnolio.dayima.v2.activity.forum;

/**
 * 用户信息相关的键名
 */
public class UserInfoKeys {
	/**
	 * Changing any of these values changes the key every reader must use.
	 */
	public static String receiverUidKey = "im_receiver_uid";
	public static String userRankKey = "user_rank";
	public static String userLevelKey = "user_level";
	public static String userNickKey = "user_nick";
}
