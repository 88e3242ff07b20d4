/*
 * Stand-in for the Weibo SDK's RequestListener (the Weibo SDK is not on Maven Central).
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
