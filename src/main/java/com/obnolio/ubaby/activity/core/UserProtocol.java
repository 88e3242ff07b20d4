/*
 * Shows either the terms page or the privacy page in a WebView, choosing the title and URL from
 * the "source" extra. Debug builds load the http address and other builds load the https one.
 */
package com.obnolio.ubaby.activity.core;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

/**
 * 注册协议
 */

public class UserProtocol extends Main {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webview = (WebView) findViewById(R.id.pro_webview);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			String url = mIntent.getStringExtra("source");
			// Any other source value, or none at all, leaves the WebView empty and the title bar
			// unset.
			if ("terms".equals(url)) {
				// 用户协议
				setTitleBar(true, MiscUtils.getStringResource(R.string.activity_protocol_title));
				if (Base.debugEnabled) {
					webview.loadUrl("http://www.vendor.example/agreement.html");
				} else {
					webview.loadUrl("https://www.vendor.example/agreement.html");
				}
			} else if ("privacy".equals(url)) {
				// 隐私政策
				setTitleBar(true, MiscUtils.getStringResource(R.string.activity_protocol_title_2));
				if (Base.debugEnabled) {
					webview.loadUrl("http://192.168.125.74:8081/hymwww/privacyAgreement.html");
				} else {
					webview.loadUrl("https://www.vendor.example/privacyAgreement.html");
				}
			}
		}
	}
}
