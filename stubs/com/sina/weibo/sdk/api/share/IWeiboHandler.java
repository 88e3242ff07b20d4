/*
 * Stand-in for the Weibo SDK's IWeiboHandler (the Weibo SDK is not on Maven Central).
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
