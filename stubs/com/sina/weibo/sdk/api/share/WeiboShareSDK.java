/*
 * Stand-in for the Weibo SDK's WeiboShareSDK (the Weibo SDK is not on Maven Central). Sharing
 * goes through the Weibo app: whether it is installed is asked of the package manager, a request
 * can't be handed to it here (sendRequest answers false), and a Weibo answer that reaches the app
 * in an intent (extras _weibo_resp_errcode, _weibo_resp_errstr, _weibo_transaction) is handed to
 * the response callback the app registers.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return weiboApp() != null;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled();
			}

			@Override
			public int getWeiboAppSupportAPI() {
				PackageInfo info = weiboApp();
				return info == null ? -1 : info.versionCode;
			}

			@Override
			public boolean registerApp() {
				return isWeiboAppInstalled();
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				return false;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse answer = new BaseResponse();
				answer.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
				answer.errMsg = intent.getStringExtra("_weibo_resp_errstr");
				answer.transaction = intent.getStringExtra("_weibo_transaction");
				response.onResponse(answer);
				return true;
			}

			private PackageInfo weiboApp() {
				try {
					return context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}
		};
	}
}
