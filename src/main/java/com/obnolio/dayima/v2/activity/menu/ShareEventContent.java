/*
 * Static fields, shared across the process, holding a share's ids and title.
 */
package com.obnolio.dayima.v2.activity.menu;

/**
 *  保存分享时的几个id
 */
public class ShareEventContent {
	public static int shareSrc = 0;
	public static int shareDest = 0;
	public static String shareTitle ; // 可能为空
	public static long shareHid = 0;
}
