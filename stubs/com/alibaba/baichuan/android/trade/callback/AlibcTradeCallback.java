/*
 * Stand-in for Alibaba Baichuan's AlibcTradeCallback (the Baichuan SDK is not served by any
 * registry).
 */
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {

	void onTradeSuccess(AlibcTradeResult result);

	void onFailure(int code, String msg);
}
