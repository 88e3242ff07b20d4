/*
 * Stand-in for the QQ open SDK's Tencent entry point, under the method names the app's code calls
 * (the QQ SDK is not on Maven Central). QQ sign-in is not available: signing in reports an error
 * to the listener, and no QQ session or token ever exists.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Signs in with the given scope. */
	public int a(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ登录不可用", null));
		return -1;
	}

	/** Hands an activity result to the SDK; none is ever its own. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The signed-in session's token: none. */
	public String b() {
		return null;
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}
}
