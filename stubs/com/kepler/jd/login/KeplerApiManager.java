/*
 * Stand-in for JD Kepler's KeplerApiManager (the Kepler SDK is not served by any registry). JD's
 * pages and sign-in are not available: opening a JD page does nothing and no JD session exists.
 */
package com.kepler.jd.login;

import android.content.Context;

import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

public class KeplerApiManager {
	private static final KeplerApiManager INSTANCE = new KeplerApiManager();

	public static KeplerApiManager getWebViewService() {
		return INSTANCE;
	}

	public static String getKeplerVersion() {
		return "0";
	}

	public static String getMode() {
		return "none";
	}

	public void openOrderListWebViewPage(String source) throws KeplerBufferOverflowException {
	}

	public void openJDUrlWebViewPage(String url, String source) throws KeplerBufferOverflowException {
	}

	public void cancelAuth(Context context) {
	}
}
