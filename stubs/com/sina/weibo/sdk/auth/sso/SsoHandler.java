/*
 * Stand-in for the Weibo SDK's SsoHandler (the Weibo SDK is not on Maven Central). Weibo sign-in
 * is not available: authorizing reports a WeiboException to the listener, and no sign-in result
 * ever comes back.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	private final Activity activity;
	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("微博登录不可用"));
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
