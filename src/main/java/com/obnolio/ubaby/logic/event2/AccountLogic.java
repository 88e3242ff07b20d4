/*
 * Runs account operations (nick registration, mobile registration with an SMS code, nick update,
 * combined nick and password update, and password change) and reports each outcome through a
 * UiView. Every public operation method hands its work to the ThreadManager pool. Mobile and nick
 * registration call the API synchronously on that pool thread, while the update calls use
 * requestAsync with JsonCallback handlers. Results reach the view either directly through
 * showMessage, showProgress and showMessageWithActions, or through a Message posted to the
 * handler, which maps its what code to a view call. Successful calls write nick, uid, token and
 * the password-init flag into PrefsHelper.
 */
package com.obnolio.ubaby.logic.event2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.user.CountInfoCache;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.util.DataCryptUtil;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.utils.CallCounter;

import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLogic {

	/**
	 * Receives all feedback from this class. showMessage carries progress text, handleResult and
	 * handleResultDetail are offered a result first, and showResult is called after both of them.
	 */
	public interface UiView {
		void showMessage(String msg);

		boolean handleResult(Object result);

		/**
		 * Receives a result together with two button texts. The callers in this class pass either
		 * null or empty strings for them.
		 */
		boolean handleResultDetail(Object result, String titleButton,
				String doSomethingText);

		void showResult(Object result);
	}

	/**
	 * Set by the constructor. It may be null, in which case getView creates a dialog helper on
	 * first use.
	 */
	private UiView view;
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this object. Work
	 * running on pool threads posts here so that the view is called on that thread instead.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The codes in use are 1 (registration success, posted by saveUserInfo), 3 and 7 (both
			// show other_438), and 0 (the default). With code 0, msg.obj is shown when it is
			// non-null, as with the errdesc text from the registration calls.
			if (msg.what == 1) {
				// The nick is read from prefs when the message is handled. This is why
				// saveUserInfo stores user_nick before it posts code 1.
				showMessageWithActions(
						MiscUtils.concatValues("用户", "：",
								PrefsHelper.getString("user_nick"), " ",
								"注册成功"), msg.obj.toString(), null);
			} else if (msg.what == 2) {
				showMessage(MiscUtils.getStringResource(R.string.other_441));
			} else if (msg.what == 3) {
				showMessage(MiscUtils.getStringResource(R.string.other_438));
			} else if (msg.what == 4) {
				showMessage(MiscUtils.getStringResource(R.string.other_440));
			} else if (msg.what == 5) {
				showProgress(MiscUtils
						.getStringResource(R.string.other_439));
			} else if (msg.what == 7) {
				showMessage(MiscUtils.getStringResource(R.string.other_438));
			} else {
				if (msg.obj != null) {
					showMessage(msg.obj);
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	/**
	 * Gates handleResult inside showMessage. Each register and update path replaces it with a new
	 * CallCounter before it reports anything.
	 */
	CallCounter helper = new CallCounter();

	public AccountLogic(UiView view) {
		this.view = view;
	}

	public void submitNickPassword(final String nick, final String oldPassword,
			final String newPassword, final String confirmPassword) {
		ThreadManager.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// This runs on a pool thread. Any exception that escapes is shown through
					// showMessage directly from that thread, not through the handler.
					updateNickPassword(nick, oldPassword, newPassword, confirmPassword);
				} catch (Exception e) {
					showMessage(MiscUtils
							.getStringResource(R.string.other_438));
				}
			}
		});
	}

	public void registerByNickAsync(final String nick, final String password,
			final String repassword) {
		ThreadManager.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					registerByNick(nick, password, repassword);
				} catch (Exception e) {
					showMessage(MiscUtils
							.getStringResource(R.string.other_438));
				}
			}
		});
	}

	/** Registers a new account by nick name and password. */
	public void registerAccount(String nick, String password, String repassword) {
		registerByNickAsync(nick, password, repassword);
	}

	/**
	 * Turns the stored guest account into a named one: sets the nick and replaces the guest's
	 * password (oldPassword) with the new one.
	 */
	public void registerFromGuest(String nick, String oldPassword, String password, String repassword) {
		submitNickPassword(nick, oldPassword, password, repassword);
	}

	/** Registers by mobile number with the SMS code and a password. */
	public void registerWithSmsCode(String mobile, String smsCode, String password) {
		registerByMobileAsync(mobile, smsCode, password);
	}

	public void updateNickAsync(final String nick) {
		ThreadManager.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					updateNick(nick);
				} catch (Exception e) {
					showMessage(MiscUtils
							.getStringResource(R.string.other_438));
				}
			}
		});
	}

	public void changePasswordAsync(final String oldPwd, final String newPwd) {
		ThreadManager.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					showProgress(MiscUtils
							.getStringResource(R.string.other_436));
					ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// Both passwords are encrypted with the current new uid as the key, so the
					// server sees neither in plain form.
					String uid = User.getNewUid();
					params.add(new BasicNameValuePair("old", DataCryptUtil
							.uicEncrypt(oldPwd, uid)));
					params.add(new BasicNameValuePair("new", DataCryptUtil
							.uicEncrypt(newPwd, uid)));
					ApiClient.getInstance().requestAsync("dymuicapi@user",
							"updatepassword", params, new JsonCallback() {
								@Override
								public void onSuccess(JSONObject data)
										throws JSONException,
										SecurityException,
										IllegalArgumentException,
										NoSuchMethodException,
										InstantiationException,
										IllegalAccessException,
										InvocationTargetException {
									// When the response carries a token, only the token is saved.
									// Otherwise the new password itself is stored under
									// user_password.
									if (data.has("access_token")) {
										ApiClient.getInstance()
												.saveAccessToken(
														data.getString("access_token"));
									} else {
										PrefsHelper.put("user_password", newPwd);
									}
									// The flag is set in both branches, after the credential has
									// been stored.
									PrefsHelper
											.setFlag("user_password_init");
									showMessageWithActions(
											MiscUtils
													.getStringResource(R.string.other_426),
											"", "");
									CountInfoCache.resetCountInfo();
								}

								@Override
								public void onError(JSONObject data,
										ErrorInfo errorInfo) {
									String msg = null;
									// Errors without a non-empty message are dropped silently, so
									// the view only sees the earlier progress text.
									if (errorInfo != null
											&& StringUtils.isNotEmpty(errorInfo.message)) {
										msg = errorInfo.message;
									}
									if (msg != null) {
										showMessage(msg);
									}
								}
							});
				} catch (Exception e) {
					showMessage(MiscUtils
							.getStringResource(R.string.other_438));
				}
			}
		});
	}

	public void registerByMobileAsync(final String mobile, final String code,
			final String password) {
		ThreadManager.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					registerByMobile(mobile, code, password);
				} catch (Exception e) {
					showMessage(MiscUtils
							.getStringResource(R.string.other_438));
				}
			}
		});
	}

	private void updateNick(final String nick) {
		// Any non-empty nick is accepted here, whereas updateNickPassword requires at least two
		// characters.
		if (nick.length() < 1) {
			showMessage(MiscUtils.getStringResource(R.string.other_430));
			return;
		} else {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("nick", nick));
			showProgress(MiscUtils
					.getStringResource(R.string.other_427));
			// The nick is written to prefs only in onSuccess, so a failed request leaves the
			// stored nick unchanged.
			ApiClient.getInstance().requestAsync("dymuicapi@user",
					"updatenick", params, new JsonCallback() {
						@Override
						public void onSuccess(JSONObject data)
								throws JSONException, SecurityException,
								IllegalArgumentException,
								NoSuchMethodException, InstantiationException,
								IllegalAccessException,
								InvocationTargetException {
							PrefsHelper.put("user_nick", nick);
							showMessageWithActions(
									MiscUtils
											.getStringResource(R.string.other_425),
									null, null);
						}

						@Override
						public void onError(JSONObject data, ErrorInfo errorInfo) {
							String msg = null;
							if (errorInfo != null
									&& StringUtils.isNotEmpty(errorInfo.message)) {
								msg = errorInfo.message;
							}
							if (msg != null) {
								showMessage(msg);
							}
						}
					});
		}
	}

	private void registerByMobile(String mobile, String smscode,
			String password) {
		helper = new CallCounter();
		// The checks run in a fixed order and stop at the first failure. For example, mobile
		// "13800000000" with code "123456" fails the length check, because the code has 6
		// characters and more than 5 is rejected.
		if(mobile == null || mobile.length() < 1){
			showMessage(MiscUtils.getStringResource(R.string.user_register_error_non_phone));
		} else if(smscode == null || smscode.length() < 1){
			showMessage(MiscUtils.getStringResource(R.string.user_register_error_non_smscode));
		} else if(smscode.length() > 5){
			showMessage(MiscUtils.getStringResource(R.string.user_register_error_bad_smscode));
		} else if(password == null || password.length() < 1){
			showMessage(MiscUtils.getStringResource(R.string.other_429));
		} else {
			try {
				// The password is encrypted with the mobile number as the key before it is used.
				// Both the passwd parameter and the sign below therefore use the encrypted value,
				// not the typed one.
				password = DataCryptUtil.uicEncrypt(password, mobile);
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("mobile", mobile));
				params.add(new BasicNameValuePair("code", smscode));
				params.add(new BasicNameValuePair("passwd", password));
				long t = 0;
				StringBuilder s2 = new StringBuilder();
				// The signed text is the device code, then "user/regbymobile", then the mobile
				// number, the code and the encrypted password, concatenated with no separators. It
				// is passed to Crypt.encrypt_data with t fixed at 0 and the builder's length.
				s2.append(ApiClient.getInstance().getDeviceCode())
						.append("user/regbymobile").append(mobile)
						.append(smscode).append(password);
				String sign = Crypt.encrypt_data(t, s2.toString(),
						s2.length());
				params.add(new BasicNameValuePair("sign", sign));
				JSONObject obj = ApiClient.getInstance().requestSync(
						"dymuicapi@user", "regbymobile", params);
				if (obj != null) {
					// Success needs an errno field equal to 0. A missing errno falls to the next
					// branch, where getString("errno") throws and the catch posts code 7.
					if(obj.has("errno") && obj.getInt("errno") == 0){
						String nick = obj.getString("nick");
						if (obj.has("access_token")) {
							ApiClient.getInstance().saveAccessToken(
									obj.getString("access_token"));
						}
						PrefsHelper.put("user_nick", nick);
						PrefsHelper.put("user_id", obj.getString("uid"));
						PrefsHelper.setFlag("user_password_init");
						showMessageWithActions(MiscUtils.concatValues("欢迎你", "：",
								nick, " ", ""), "", "");
						CountInfoCache.resetCountInfo();
					} else if("211405".equals(obj.getString("errno"))){
						// msg.what stays at its default of 0, so the handler shows msg.obj as
						// plain text.
						Message msg = handler.obtainMessage();
						msg.obj = "您填写的手机号已被注册";
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.obj = obj.getString("errdesc");
						handler.sendMessage(msg);
					}
				} else {
					// A null response is treated the same as an exception, and the handler shows
					// other_438.
					Message msg = handler.obtainMessage();
					msg.what = 7;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = 7;
				handler.sendMessage(msg);
			}
		}
	}

	private void updateNickPassword(final String nick,
			final String oldPassword, final String newPassword, final String confirmPassword) {
		// Reads the stored nick, password and init-password value. These are compared below to
		// decide whether a new password is required.
		final String oldNick = PrefsHelper.getString("user_nick");
		final String oldPassWord = PrefsHelper.getString("user_password");
		final String initPassword = PrefsHelper
				.getString("user_password_init");
		helper = new CallCounter();
		// A missing nick is reported with other_431, and a one-character nick with other_430. Only
		// nicks of two or more characters go on to the password checks.
		if (oldNick.length() == 0 && nick.length() == 0) {
			showMessage(MiscUtils.getStringResource(R.string.other_431));
			return;
		}
		if (nick.length() < 1) {
			showMessage(MiscUtils.getStringResource(R.string.other_431));
			return;
		} else {
			if (nick.length() < 2) {
				showMessage(MiscUtils.getStringResource(R.string.other_430));
				return;
			}
		}

		// When the stored password equals the stored init value, the account still has its initial
		// password and a new one must be given. Otherwise an empty new password means only the
		// nick changes.
		if (oldPassWord.equals(initPassword)
				&& newPassword.length() == 0) {
			showMessage(MiscUtils.getStringResource(R.string.other_429));
			return;
		}
		if (newPassword.length() > 0 && !newPassword.equals(confirmPassword)) {
			showMessage(MiscUtils.getStringResource(R.string.other_428));
			return;
		}
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("nick", nick));

		// The password parameter is sent only when a new password was typed. The same emptiness
		// test selects the success branch in onSuccess.
		if (!TextUtils.isEmpty(newPassword)) {
			params.add(new BasicNameValuePair("password", newPassword));
		}
		showProgress(MiscUtils
				.getStringResource(R.string.other_427));

		ApiClient.getInstance().requestAsync("dymuicapi@user", "updatenick",
				params, new JsonCallback() {
					@Override
					public void onSuccess(JSONObject data)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {
						// With a new password, the token is read from the "token" key, unlike the
						// "access_token" key used by the other calls. The registration message is
						// then shown and the count info is reset.
						if (newPassword.length() > 0) {
							PrefsHelper.put("user_nick", nick);
							if (data.has("token")) {
								ApiClient.getInstance().saveAccessToken(
										data.getString("token"));
							}
							PrefsHelper.setFlag("user_password_init");
							showMessageWithActions(
									MiscUtils.concatValues("用户",
											"：", nick, " ", "注册成功"), "", "");
							CountInfoCache.resetCountInfo();
						} else {
							PrefsHelper.put("user_nick", nick);
							showMessageWithActions(
									MiscUtils
											.getStringResource(R.string.other_425),
									null, null);
						}
					}

					@Override
					public void onError(JSONObject data,
							ErrorInfo errorInfo) {
						String msg = null;
						if (errorInfo != null
								&& StringUtils.isNotEmpty(errorInfo.message)) {
							msg = errorInfo.message;
						}
						if (msg != null) {
							showMessage(msg);
						}
					}
				});
	}

	private void registerByNick(String nick, String pwd, String repwd) {
		// Validation failures here are reported after the other_436 progress text has already been
		// shown.
		this.helper = new CallCounter();
		showProgress(MiscUtils.getStringResource(R.string.other_436));
		Message msg = handler.obtainMessage();
		if (TextUtils.isEmpty(nick))
			showMessage(MiscUtils.getStringResource(R.string.other_431));
		else if (nick.length() < 1)
			showMessage(MiscUtils.getStringResource(R.string.other_431));
		else if (TextUtils.isEmpty(pwd))
			showMessage(MiscUtils.getStringResource(R.string.other_429));
		else if (pwd.length() > 0 && !pwd.equals(repwd)) {
			showMessage(MiscUtils.getStringResource(R.string.other_428));
		} else {
			try {
				showProgress(MiscUtils
						.getStringResource(R.string.other_435));
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("nick", nick));
				params.add(new BasicNameValuePair("password", pwd));
				params.add(new BasicNameValuePair("noinit", "1"));
				long t = 0;
				StringBuilder s2 = new StringBuilder();
				// The sign uses the trimmed nick, while the nick parameter is sent as typed. A
				// nick such as " ann" is therefore signed as "ann".
				s2.append(ApiClient.getInstance().getDeviceCode())
						.append("user/reg").append(nick.trim()).append(pwd);
				String sign = Crypt.encrypt_data(t, s2.toString(),
						s2.length());
				params.add(new BasicNameValuePair("sign", sign));
				JSONObject obj = ApiClient.getInstance().requestSync(
						"dymuicapi@user", "reg", params);
				// A response without errno makes getInt throw, and the catch reports it as code 7.
				if (obj != null && obj.getInt("errno") == 0) {
					saveUserInfo(obj);
				} else if (obj != null && obj.get("errdesc") != null) {
					msg = handler.obtainMessage();
					msg.obj = obj.get("errdesc");
					handler.sendMessage(msg);
				} else {
					msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				msg = handler.obtainMessage();
				msg.what = 7;
				handler.sendMessage(msg);
			}
		}
	}

	// ===================================
	// 保存用户信息
	// ===================================
	private void saveUserInfo(JSONObject obj) {
		Message msg;
		try {

			// Each field is copied only if it is present. The access token is URL-encoded as UTF-8
			// before it is stored under user_access_token.
			if (obj.has("uid")) {
				PrefsHelper.put("user_id", obj.get("uid"));
			}
			if (obj.has("nick")) {
				PrefsHelper.put("user_nick", obj.get("nick"));
			}
			if (obj.has("access_token")) {
				PrefsHelper.put("user_access_token", URLEncoder.encode(obj.get("access_token") + "", "UTF-8"));
			}

			// msg.obj is set to an empty string because the handler calls toString on it for code
			// 1.
			msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = "";
			handler.sendMessage(msg);
		} catch (Exception e) {
			msg = handler.obtainMessage();
			msg.what = 7;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Progress text goes to UiView.showMessage and bypasses the helper gate and showResult.
	 */
	void showProgress(String msg) {
		getView().showMessage(msg);
	}

	void showMessage(Object msg) {
		// handleResult is offered the message only when tryPass returns true. showResult runs
		// either way.
		if (helper.tryPass()) {
			// the result is not used; showResult always follows
			getView().handleResult(msg);
		}
		getView().showResult(msg);
	}

	UiView getView() {
		if (view == null) {
			try {
				// If the dialog helper cannot be created, the exception is ignored and view stays
				// null.
				view = new SyncDialogHelper("保存昵称和密码", Base.getCurrentActivity());
			} catch (Exception e) {
				//ignore
			}
		}
		return view;
	}

	void showMessageWithActions(Object msg, String btn, String second) {
		if (!getView().handleResultDetail(msg, btn, second)) {
			// the result is not used; showResult always follows
		}
		// Exceptions thrown by showResult are swallowed here, whereas showMessage lets them
		// propagate.
		try {
			getView().showResult(msg);
		} catch (Exception e) {
			// ignore
		}
	}
}
