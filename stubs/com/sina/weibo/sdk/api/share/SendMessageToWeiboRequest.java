/*
 * Stand-in for the Weibo SDK's SendMessageToWeiboRequest (the Weibo SDK is not on Maven Central).
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;
}
