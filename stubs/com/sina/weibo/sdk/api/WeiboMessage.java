/*
 * Stand-in for the Weibo SDK's WeiboMessage (the Weibo SDK is not on Maven Central): a share with
 * one media object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
