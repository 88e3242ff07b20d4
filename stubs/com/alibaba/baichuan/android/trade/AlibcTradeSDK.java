/*
 * Stand-in for Alibaba Baichuan's AlibcTradeSDK (the Baichuan SDK is not served by any registry).
 * The Taobao trade service is not available, so initialising it fails.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

	public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
		callback.onFailure(-1, "淘宝交易服务不可用");
	}

	public static void destory() {
	}
}
