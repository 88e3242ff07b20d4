/*
 * Stand-in for Alibaba Baichuan's OpenType (the Baichuan SDK is not served by any registry).
 */
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
	Native
}
