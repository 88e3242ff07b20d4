/*
 * Stand-in for Alibaba Baichuan's AlibcTrade (the Baichuan SDK is not served by any registry).
 * No Taobao page opens and nothing is bought: every call answers the callback with failure -1.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

	public static int openByUrl(Activity activity, String identity, String url, WebView webView, WebViewClient webViewClient,
			WebChromeClient webChromeClient, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
			Map<String, String> trackParams, AlibcTradeCallback callback) {
		callback.onFailure(-1, "淘宝交易服务不可用");
		return -1;
	}

	public static int openByBizCode(Activity activity, AlibcBasePage page, WebView webView, WebViewClient webViewClient,
			WebChromeClient webChromeClient, String bizCode, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
			Map<String, String> trackParams, AlibcTradeCallback callback) {
		callback.onFailure(-1, "淘宝交易服务不可用");
		return -1;
	}
}
