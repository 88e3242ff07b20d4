/*
 * Lets the user bind a phone number, or change the bound one, by confirming an SMS code. onCreate
 * reads the cached mobile and the init_password flag from PrefsHelper, and initViews uses them to
 * pick the bound or unbound layout. A click on the code button requests an SMS and starts a
 * 60-second countdown thread, which posts ticks to a main-thread Handler that relabels the button.
 * A click on the bind button validates the inputs and calls either verify or bindmobile, caching
 * the mobile on success. Every finish() of this screen starts an asynchronous account sync.
 */
package com.obnolio.ubaby.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.user.UserSession;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.DataCryptUtil;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.sync.SyncManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhone extends Main implements View.OnClickListener {
	private EditText phoneInput;
	private EditText passwordInput;
	private TextView bindButton;
	private TextView identifyButton;
	/**
	 * Shared between the countdown thread and the code request's error callback; setting it false
	 * makes the thread stop early.
	 */
	private boolean countingDown = true;
	private Handler handler;
	private Thread countdownThread;
	private EditText identifyInput;
	/**
	 * Overwritten with the trimmed input on each click, and the bind success callback caches
	 * whatever value this field holds when it runs.
	 */
	private String mobile;
	/**
	 * When this equals "1", the screen uses verify and sendbindingverify, and the password field
	 * stays hidden.
	 */
	private String initPassword;
	private TextView boundPhoneText;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setTitleBar(true, MiscUtils.getStringResource(R.string.activity_bindphone_title));
		mobile = PrefsHelper.getString("other_account_mobile");
		initPassword = PrefsHelper.getString("init_password");
		// Built in onCreate on the main thread, so messages sent from the countdown thread are
		// handled on the UI thread where the views can be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A what of 100 marks a countdown tick and arg1 holds the seconds left; 0
				// re-enables the button and restores its normal text and color, returning without
				// calling super.
				if (msg != null && msg.what == 100) {
					if (msg.arg1 == 0) {
						identifyButton.setClickable(true);
						identifyButton.setText(Html.fromHtml(MiscUtils
								.getStringResource(R.string.user_register_sms_timer_normal)));
						identifyButton
								.setTextColor(getResources().getColor(R.color.ubaby_54cdd3));
						return;
					} else {
						identifyButton.setText(msg.arg1 + "s后重新获取");
					}
				}
				super.handleMessage(msg);
			}

		};
		initViews();
	}

	private void initViews() {
		boundPhoneText = (TextView) findViewById(R.id.bind_phone);
		phoneInput = (EditText) findViewById(R.id.input_phone);
		passwordInput = (EditText) findViewById(R.id.input_pwd);
		identifyInput = (EditText) findViewById(R.id.input_identify);
		identifyButton = (TextView) findViewById(R.id.identify_click);
		bindButton = (TextView) findViewById(R.id.bind);
		bindButton.setOnClickListener(this);
		identifyButton.setOnClickListener(this);
		// Both the stored key and the loaded value must be non-empty for the bound layout;
		// onCreate must load mobile before this runs.
		if (!PrefsHelper.isEmpty("other_account_mobile") && !TextUtils.isEmpty(mobile)) {
			passwordInput.setVisibility(View.GONE);
			boundPhoneText.setVisibility(View.VISIBLE);
			boundPhoneText.setText("您当前绑定的手机号码为:" + mobile);
			bindButton.setText("修改绑定");
		} else {
			boundPhoneText.setVisibility(View.GONE);
			bindButton.setText("绑定");
			if ("1".equals(initPassword)) {
				passwordInput.setVisibility(View.GONE);
			} else {
				passwordInput.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind:
			/**
			 * 1、判断手机号是否为空 2、验证码是否为空 3、密码是否为空 4、网络请求 5、缓存手机号 6、重置AccessToken 并缓存
			 * */
			mobile = phoneInput.getText().toString().trim();
			String identifyCode = identifyInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			// Each failed check reports its message and leaves the switch through break; the phone
			// check is only for exactly 11 characters, with no digit check.
			if (TextUtils.isEmpty(mobile)) {
				MiscUtils.logObjectDetail("手机号码不能为空");
				break;
			}
			if (mobile.length() != 11) {
				MiscUtils.logObjectDetail("手机号格式不对");
				break;
			}
			if (TextUtils.isEmpty(identifyCode)) {
				MiscUtils.logObjectDetail("验证码不能为空");
				break;
			}
			// A password is required only when initPassword is not "1".
			if (!"1".equals(initPassword)) {
				if (TextUtils.isEmpty(password)) {
					MiscUtils.logObjectDetail("密码不能为空");
					break;
				}
			}
			String apiName = null;
			String confirmPwd = null;
			// With initPassword "1", the stored user_password goes out as "passwd" to verify;
			// otherwise the typed password is encrypted with the mobile through
			// DataCryptUtil.uicEncrypt and sent to bindmobile.
			if ("1".equals(initPassword)) {
				apiName = "verify";
				confirmPwd = PrefsHelper.getString("user_password");
			} else {
				apiName = "bindmobile";
				confirmPwd = DataCryptUtil.uicEncrypt(password, mobile);
			}
			ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			// The variable names don't match the keys: identifyCodeValuePair carries "mobile" and
			// passwordValuePair carries "code".
			BasicNameValuePair identifyCodeValuePair = new BasicNameValuePair("mobile", mobile);
			BasicNameValuePair passwordValuePair = new BasicNameValuePair("code", identifyCode);
			BasicNameValuePair confirmPwdValuePair = new BasicNameValuePair("passwd", confirmPwd);
			list.add(identifyCodeValuePair);
			list.add(passwordValuePair);
			list.add(confirmPwdValuePair);
			ApiClient.getInstance().requestAsync("dymuicapi@user", apiName, list,
					new NetConfig.JsonCallback() {
						@Override
						public void onSuccess(JSONObject newRoot) throws JSONException,
								SecurityException, IllegalArgumentException,
								NoSuchMethodException, InstantiationException,
								IllegalAccessException, InvocationTargetException {
							// Only the bindmobile path stores a returned access_token, and a
							// failure to store it is printed and ignored; finish() then starts the
							// account sync.
							PrefsHelper.put("other_account_mobile", mobile);
							if (!"1".equals(initPassword)) {
								if (newRoot.has("access_token")) {
									try {
										ApiClient.getInstance().saveAccessToken(
												newRoot.getString("access_token"));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							MiscUtils.logObjectDetail("绑定成功");
							BindPhone.this.finish();
						}

						@Override
						public void onError(JSONObject root, ErrorInfo errorInfo) {
							// With no ErrorInfo, the string resource other_438 is reported
							// instead.
							if (errorInfo == null) {
								MiscUtils.logObjectDetail(MiscUtils
										.getStringResource(R.string.other_438));
							} else {
								MiscUtils.logObjectDetail(errorInfo.message);
							}
						}

					});
			break;
		case R.id.identify_click:
			// apiName and list are reused from the bind case, because all cases of the switch
			// share one scope.
			apiName = null;
			mobile = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				MiscUtils.logObjectDetail("手机号码不能为空");
				break;
			}
			if (mobile.length() != 11) {
				MiscUtils.logObjectDetail("手机号格式不对");
				break;
			}
			// The sign input is the device code, then "user/" plus the API name, the user id and
			// the mobile, joined with no separators and passed with its length to
			// Crypt.encrypt_data.
			StringBuilder urlstr = new StringBuilder();
			urlstr.append(ApiClient.getInstance().getDeviceCode());

			// Reset before each new countdown, so that an earlier error that cleared it doesn't
			// stop this run at once.
			countingDown = true;
			String token = null;
			list = new ArrayList<BasicNameValuePair>();
			if ("1".equals(initPassword)) {
				apiName = "sendbindingverify";
				urlstr.append("user/sendbindingverify");
				urlstr.append(UserSession.getUserId());
				urlstr.append(mobile);
			} else {
				apiName = "sendverify";
				urlstr.append("user/sendverify");
				urlstr.append(UserSession.getUserId());
				urlstr.append(mobile);
			}
			token = Crypt.encrypt_data(0L, urlstr.toString(), urlstr.length());
			BasicNameValuePair sign = new BasicNameValuePair("sign", token);
			BasicNameValuePair mobileValuePair = new BasicNameValuePair("mobile", mobile);
			list.add(sign);
			list.add(mobileValuePair);
			ApiClient.getInstance().requestAsync("dymuicapi@user", apiName, list,
					new NetConfig.JsonCallback() {

						@Override
						public void onSuccess(JSONObject newRoot) throws JSONException,
								SecurityException, IllegalArgumentException,
								NoSuchMethodException, InstantiationException,
								IllegalAccessException, InvocationTargetException {
							MiscUtils.logObjectDetail("验证码已发出,请查收!");
						}

						@Override
						public void onError(JSONObject root, ErrorInfo errorInfo) {
							// When errorInfo is null and root is not, no message is shown; the
							// countdown is stopped in every case, and any exception from interrupt
							// is swallowed.
							if (errorInfo != null) {
								MiscUtils.logObjectDetail(errorInfo.message);
							} else if (root == null) {
								MiscUtils.logObjectDetail(MiscUtils
										.getStringResource(R.string.other_438));
							}
							try {
								countingDown = false;
								countdownThread.interrupt();
							} catch (Exception e) {
							}
						}

					});

			// The button stays disabled and gray until the handler receives a tick with arg1 of 0.
			identifyButton.setClickable(false);
			identifyButton.setTextColor(getResources().getColor(R.color.gray_3));
			countdownThread = null;
			// Sends ticks 60, 59 … 0, one per second, and breaks after 0 or once countingDown is
			// false; interrupt only wakes the sleep. Example: an error at 45 interrupts the sleep,
			// time drops to 44, tick 44 is sent, the loop breaks, and the final message with 0
			// restores the button.
			countdownThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int time = 60;
					while (true) {
						Message msg = handler.obtainMessage();
						msg.what = 100;
						msg.arg1 = time;
						handler.sendMessage(msg);
						if (time == 0 || !countingDown) {
							break;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						time--;
					}
					if (time != 0 && !countingDown) {
						Message msg = handler.obtainMessage();
						msg.what = 100;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					}
				}
			});
			countdownThread.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() on every call, so leaving this screen starts
		// syncAccount(false) through TaskExecutor.
		TaskExecutor.executeAsync(new Runnable() {
			@Override
			public void run() {
				SyncManager.getInstance().syncAccount(false);
			}
		});
	}
}
