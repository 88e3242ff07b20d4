/*
 * Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest (the Weibo SDK is not on Maven
 * Central).
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;
}
