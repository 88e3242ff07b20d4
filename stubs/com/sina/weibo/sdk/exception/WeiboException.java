/*
 * Stand-in for the Weibo SDK's WeiboException (the Weibo SDK is not on Maven Central).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
