/*
 * Stand-in for Alibaba Baichuan's AlibcDetailPage (the Baichuan SDK is not served by any
 * registry): a product's detail page.
 */
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {
	private final String itemId;

	public AlibcDetailPage(String itemId) {
		this.itemId = itemId;
	}
}
