/*
 * Stand-in for Alibaba Baichuan's AlibcShowParams (the Baichuan SDK is not served by any
 * registry): how a trade page is shown.
 */
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
	private final OpenType openType;
	private String backUrl;

	public AlibcShowParams(OpenType openType) {
		this.openType = openType;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}
}
