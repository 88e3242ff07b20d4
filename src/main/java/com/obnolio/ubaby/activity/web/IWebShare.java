package com.obnolio.ubaby.activity.web;

/**
 * 网页统一分享的网页地址和保存分享平台的参数
 *
 */
public interface IWebShare {

	/**
	 * 获取网页的分享地址
	 * @return 网页地址
	 */
	String getShareUrl();

	/**
	 * 获取分享平台参数
	 * @return 分享平台
	 */
	String getSharePlatform();
}
