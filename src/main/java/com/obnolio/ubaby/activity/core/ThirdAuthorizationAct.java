/*
 * Runs one third-party login (Weibo, QQ or WeChat), chosen by the "certification_type" intent
 * extra, and returns the outcome to the calling screen through setResult. onCreate maps the extra
 * to a result code kept in loginType, then startAuthorization starts the matching provider flow.
 * On success, each provider's callback puts the open id and access token into the result intent
 * under the CertificationConfig keys and finishes. Failure and cancel paths set result 85 instead.
 * Weibo and QQ report back through onActivityResult, while WeChat reports through a static
 * callback registered on WXEntryActivity.
 */
package com.obnolio.ubaby.activity.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.weibo.WeiboTokenStore;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.utils.CertificationConfig;
import com.obnolio.ubaby.wxapi.WXEntryActivity;

import org.json.JSONObject;

/**
 * 第三方验证
 * 
 */
public class ThirdAuthorizationAct extends Main {

	/** 第三方授权登录的类型 */
	private int loginType = -1;
	/** 新浪微博验证 */
	private Oauth2AccessToken accessToken;
	private AuthInfo authInfo;
	private SsoHandler ssoHandler;
	/** QQ验证 */
	private Tencent tencent;
	private QqAuthListener qqAuthListener;

	private LoadingDialog progressDialog;
	/**
	 * These three codes are both the values stored in loginType and the result codes returned on
	 * success, so the caller can tell from the result code which provider succeeded.
	 */
	private final int sinaResultCode = 81;
	private final int qqResultCode = 82;
	private final int wechatResultCode = 83;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or unknown extra leaves loginType at -1, so startAuthorization starts no flow
		// and onResume then finishes with result 85.
		String certificationType = getIntent().getStringExtra("certification_type");
		if ("sina".equals(certificationType)) {
			loginType = sinaResultCode;
		} else if ("qq".equals(certificationType)) {
			loginType = qqResultCode;
		} else if ("wechart".equals(certificationType)) {
			loginType = wechatResultCode;
		}
		startAuthorization();
	}

	/**
	 * Builds one dialog lazily and reuses it for both show and dismiss, resetting the message on
	 * every call. While it is showing, the back key is consumed and outside touches are ignored.
	 */
	public LoadingDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
						MiscUtils.logMessage("请求登录进行中...");
						return true;
					}
					return super.onKeyDown(keyCode, event);
				}
			};
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage("加载中....");
		return progressDialog;
	}

	// 开始认证
	private void startAuthorization() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		qqAuthListener = new QqAuthListener();
		// The WeChat callback is registered for every login type. The isFinishing checks stop a
		// late call from setting a result on an activity that is already closing.
		WXEntryActivity.setCallback(new WXEntryActivity.WXAuthCallback() {
			@Override
			public void onAuthSucceeded(String openId, String accessToken) {
				if (!ThirdAuthorizationAct.this.isFinishing()) {
					Intent intent = new Intent();
					intent.putExtra(CertificationConfig.openIdKey, openId);
					intent.putExtra(CertificationConfig.accessTokenKey, accessToken);
					setResult(wechatResultCode, intent);
					finish();
				}

			}

			@Override
			public void onAuthFailed() {
				if (!ThirdAuthorizationAct.this.isFinishing()) {
					setResult(85);
					finish();
				}
			}
		});
		// The Weibo flow is driven by ssoHandler, whose result comes back through onActivityResult
		// and then WeiboAuthCallback.
		if (loginType == sinaResultCode) {
			authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			ssoHandler = new SsoHandler(this, authInfo);
			ssoHandler.authorize(new WeiboAuthCallback());
		} else if (loginType == qqResultCode) {
			if (tencent != null) {
				// The QQ login call runs off the UI thread, with showing and dismissing the dialog
				// posted back to the UI thread around it. The nested try blocks swallow any
				// exception thrown by show or dismiss.
				TaskExecutor.executeAsync(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (!getProgressDialog().isShowing()) {
										try {
											getProgressDialog().show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
								}
							}
						});
						tencent.a(ThirdAuthorizationAct.this, "get_user_info, get_simple_userinfo, add_share", qqAuthListener);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (getProgressDialog().isShowing()) {
										try {
											getProgressDialog().dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
								}
							}
						});
					}
				});
			} else {
				setResult(85);
				finish();
			}
		} else if (loginType == wechatResultCode) {
			// If WeChat is not installed, the code shows an alert and fails with 85. The return is
			// needed so that no request is sent after finish.
			IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			if (!wxapi.isWXAppInstalled()) {
				MiscUtils.logResource(R.string.aplacation_alert91);
				setResult(85);
				finish();
				return;
			}
			wxapi.registerApp("YOUR_WECHAT_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "ubaby_wx_login";
			// The current time in milliseconds, as text, gives each request its own transaction
			// tag.
			req.transaction = System.currentTimeMillis() + "";
			wxapi.sendReq(req);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Recreates the instance if it is null, so that the forwarding call below always has an
		// instance to work on.
		if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		}
		// Only request code 10100 is passed to the QQ handlers, and handleResultData is called
		// only when the result code is also 10101.
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, qqAuthListener);
			}
			tencent.a(requestCode, resultCode, data);
		}
		// ssoHandler is set only for Weibo logins, so for the other types this forwarding is
		// skipped.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected View createContentView(View layoutResID) {
		return super.createContentView(MiscUtils.inflateView(R.layout.blankactivity));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs right after onCreate, so an unrecognised login type ends the screen at
		// once.
		if (-1 == loginType) {
			setResult(85);
			finish();
		}
	}

	private class QqAuthListener implements IUiListener {
		@Override
		public void onComplete(Object values) {
			// optString does not throw on missing keys, so a result intent is returned even if
			// either field is absent.
			JSONObject jsonObject = (JSONObject) values;
			String openId = jsonObject.optString("openid");
			String accessToken = jsonObject.optString("access_token");
			// In the test environment this fires an extra request whose only visible effect is
			// logging errors. The result below is set and the activity finishes without waiting
			// for it.
			if (ApiClient.isTestEnv()) {
				new UserInfo(getContext(), tencent.b()).a(new IUiListener() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onError(UiError error) {
						Log.e("tag_lv", "onError arg0 = " + error.toString());
					}

					@Override
					public void onComplete(Object response) {

					}
				});
			}
			Intent intent = new Intent();
			intent.putExtra(CertificationConfig.openIdKey, openId);
			intent.putExtra(CertificationConfig.accessTokenKey, accessToken);
			setResult(qqResultCode, intent);
			finish();
		}

		@Override
		public void onError(UiError error) {
			// Errors and cancellation are not told apart: both return 85 with no data.
			setResult(85);
			finish();
		}

		@Override
		public void onCancel() {
			setResult(85);
			finish();
		}

	}

	class WeiboAuthCallback implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle params) {
			accessToken = Oauth2AccessToken.parseAccessToken(params);
			// A valid session stores the token and returns uid and access_token read straight from
			// the params bundle. Otherwise the result is 85.
			if (accessToken.isSessionValid()) {
				WeiboTokenStore.saveToken(ThirdAuthorizationAct.this, accessToken);
				Intent intent = new Intent();
				String uid = params.getString("uid");
				String access = params.getString("access_token");
				intent.putExtra(CertificationConfig.openIdKey, uid);
				intent.putExtra(CertificationConfig.accessTokenKey, access);
				setResult(sinaResultCode, intent);
			} else {
				String code = params.getString("code");
				// The double negation means the apology is logged only when "code" is null or
				// empty.
				if (!StringUtils.isNotEmpty((CharSequence) code)) {
					MiscUtils.logMessage("I'm very sorry ,the application certification found some problems,Please contact customer service personnel in a timely manner ! ");
				}
				setResult(85);
			}
			finish();
		}

		@Override
		public void onWeiboException(WeiboException error) {
			// Exceptions and cancellation both log a short message and return 85.
			MiscUtils.logMessage("Auth exception ");
			setResult(85);
			finish();
		}

		@Override
		public void onCancel() {
			MiscUtils.logMessage("Auth cancle");
			setResult(85);
			finish();
		}

	}

}
