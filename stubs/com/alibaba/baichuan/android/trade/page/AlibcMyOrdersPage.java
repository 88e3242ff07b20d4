/*
 * Stand-in for Alibaba Baichuan's AlibcMyOrdersPage (the Baichuan SDK is not served by any
 * registry): the user's order list.
 */
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
	private final int status;
	private final boolean allOrders;

	public AlibcMyOrdersPage(int status, boolean allOrders) {
		this.status = status;
		this.allOrders = allOrders;
	}
}
