/*
 * Stand-in for Alibaba Baichuan's AlibcBasePage (the Baichuan SDK is not served by any registry):
 * a Taobao page to open.
 */
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
}
