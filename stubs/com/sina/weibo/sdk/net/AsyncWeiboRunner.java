/*
 * Stand-in for the Weibo SDK's AsyncWeiboRunner (the Weibo SDK is not on Maven Central). The
 * Weibo API can't be reached from here: each request answers its listener, on the main thread,
 * with a WeiboException.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(final String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("微博服务不可用: " + url));
			}
		});
	}
}
