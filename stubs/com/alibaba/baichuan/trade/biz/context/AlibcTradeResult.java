/*
 * Stand-in for Alibaba Baichuan's AlibcTradeResult (the Baichuan SDK is not served by any
 * registry). No trade ever succeeds, so none is made.
 */
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
