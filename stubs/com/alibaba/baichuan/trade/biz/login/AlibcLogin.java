/*
 * Stand-in for Alibaba Baichuan's AlibcLogin (the Baichuan SDK is not served by any registry).
 * No Taobao sign-in ever happens, so logging out has nothing to end.
 */
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {
	private static final AlibcLogin INSTANCE = new AlibcLogin();

	public static AlibcLogin getInstance() {
		return INSTANCE;
	}

	public void logout(Object callback) {
	}
}
