/*
 * Shows the community rules page: sets the title from a string resource, then loads an agreement
 * URL into the layout's WebView, using the test host when isDebug is set and the live host
 * otherwise.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.os.Bundle;
import android.webkit.WebView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.util.MiscUtils;

/**
 * 社区社规
 */
public class CommnunityPro extends Base {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(MiscUtils.getStringResource(R.string.community_management_protocol));
		WebView webView = (WebView) findViewById(R.id.pro_webview);
		String strUrl="";
		if (isDebug) {
		    strUrl="http://test.service.example/appagreement";
		} else {
		    strUrl="http://service.example/appagreement";
		}
		webView.loadUrl(strUrl);
	}
	
}
