/*
 * Stand-in for the Weibo SDK's BaseRequest (the Weibo SDK is not on Maven Central): a share
 * request, told apart by its transaction.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
