/*
 * Stand-in for the QQ open SDK's UserInfo, under the method name the app's code calls (the QQ SDK
 * is not on Maven Central). With no QQ session there is no user to ask about.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	private final String token;

	public UserInfo(Context context, String token) {
		this.token = token;
	}

	/** Asks for the signed-in user's profile. */
	public void a(IUiListener listener) {
		listener.onError(new UiError(-1, "未登录QQ", null));
	}
}
