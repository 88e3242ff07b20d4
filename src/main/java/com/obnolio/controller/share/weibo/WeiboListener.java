/*
 * Base callback with empty init(boolean) and onResult(), so subclasses override only what they
 * need.
 */
package com.obnolio.controller.share.weibo;

/**
 * 微博认证授权回调
 */
public class WeiboListener {
	public void init(boolean isValid) {
	}
	public void onResult(){
	}
}
