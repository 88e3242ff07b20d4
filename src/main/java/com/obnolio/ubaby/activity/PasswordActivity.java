/*
 * Resets an account password by phone in two stages. A tap on the SMS button checks the number,
 * starts a 60-second countdown on that button and asks the server to text a code. A tap on the
 * submit button sends the number and the typed code for verification. If the reply has a "code"
 * field, a second request sends the new password, encrypted with that returned code, and the
 * screen closes. A java.util.Timer task posts message 99 to uiHandler once a second so the button
 * text changes on the Handler's thread, while any request error calls stopCountdown to reset the
 * button and the shared counter.
 */
package com.obnolio.ubaby.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.DataCryptUtil;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.PeriodInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @Description: 找回密码
 *
 */
public class PasswordActivity extends Main implements View.OnClickListener{
	/**
	 * Both are set to null by stopCountdown and rebuilt by startCountdown, because a cancelled
	 * Timer or TimerTask cannot be scheduled again.
	 */
	private Timer countdownTimer = null;
	private TimerTask countdownTask = null;
	/**
	 * Delay and period are in milliseconds: the first tick comes after one second, then one tick
	 * each second.
	 */
	private static int timerDelay = 1000;
	private static int timerPeriod = 1000;
	/**
	 * Static, so it is shared by every instance of this activity in the process; stopCountdown
	 * puts it back to 60.
	 */
	private static int countdownSeconds = 60;
	private EditText nickInput = null, newPasswordInput = null, smsCodeInput = null;
	private Button smsButton = null, registerButton = null;
	private ClipboardManager clipboardManager = null;
	private ConfirmDialog pasteDialog = null;
	private LinearLayout contactRoot = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this window's contents out of screenshots and off non-secure displays
		// while the password is typed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		initTitleBar(true, MiscUtils.getStringResource(R.string.activity_find_password_title));
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		initViews();
	}
	
	private void initViews(){
		registerButton = (Button) findViewById(R.id.registerUserBtn);
		nickInput = (EditText) findViewById(R.id.regUserTxtNick);
		newPasswordInput = (EditText) findViewById(R.id.regUserTxtNewPass);
		smsCodeInput = (EditText) findViewById(R.id.regUserPassCode);
		smsButton  = (Button) findViewById(R.id.btn_gain_smscode);
		smsButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		contactRoot = (LinearLayout) findViewById(R.id.contactRoot);
		// Returning true consumes the long press, so no click is also delivered for that press.
		contactRoot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPasteDialog();
				return true;
			}
		});
	}
	
	/**
	 * 提示对话框
	 */
	private void showPasteDialog(){
		// The dialog is built once and reused, so the positive listener is attached only on the
		// first call.
		if (null == pasteDialog) {
			pasteDialog = new ConfirmDialog(
					MiscUtils.getStringResource(R.string.password_qq_past),
					MiscUtils.getStringResource(R.string.other_button_ok),
					MiscUtils.getStringResource(R.string.other_button_cancle),
					MiscUtils.getStringResource(R.string.pregnant_16),true, PasswordActivity.this);
			pasteDialog.setPositiveListener(new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Replaces the clipboard text with the R.string.qq resource, then shows a
					// confirmation message.
					clipboardManager.setText(MiscUtils.getStringResource(R.string.qq));
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.password_qq_past_success));
				}
			});
		}
		pasteDialog.show();
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {
		final String nick = nickInput.getText().toString();
		final String password = newPasswordInput.getText().toString();
		final String passwordCode = smsCodeInput.getText().toString();
		// Only the code and the new password are checked for emptiness; the first one found empty
		// shows its hint and nothing is sent.
		if (StringUtils.isEmpty((CharSequence) passwordCode)) {
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.phone_input_identification));
			return;
		} else if (StringUtils.isEmpty((CharSequence) password)) {
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.demo_5_hint));
			return;
		}
		ArrayList<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		requestParams.add(new BasicNameValuePair("mobile", nick));
		requestParams.add(new BasicNameValuePair("code", passwordCode));
		// The first request verifies mobile plus typed code. The second request uses the "code"
		// value from this reply, not the typed one, both as a parameter and as the second argument
		// to uicEncrypt. If the reply has no "code" field, nothing further happens.
		ApiClient.getInstance().requestAsync("dymuicapi@user", "verifycode", requestParams, new NetConfig.JsonCallback() {
			
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				if(result.has("code")){
					ArrayList<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
					String passwordCode = result.getString("code");
					requestParams.add(new BasicNameValuePair("code", passwordCode));
					requestParams.add(new BasicNameValuePair("passwd", DataCryptUtil.uicEncrypt(password, passwordCode)));
					ApiClient.getInstance().requestAsync("dymuicapi@user", "updatepasswordbymobilecode", requestParams, new NetConfig.JsonCallback() {
						
						@Override
						public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
								InvocationTargetException {
							// Shows a fixed message, then closes the screen.
							MiscUtils.logMessage("\u5bc6\u7801\u4fee\u6539\u6210\u529f,\u8bf7\u91cd\u65b0\u767b\u5f55~");
							PasswordActivity.this.finish();
						}
						
						@Override
						public void onError(JSONObject result, ErrorInfo error) {
							// Resetting the countdown re-enables the SMS button so a new code can
							// be requested after a failed update.
							stopCountdown();
							// 错误处理
							if(error!=null && StringUtils.isNotEmpty2((CharSequence) error.message)){
								MiscUtils.logObjectDetail(error.message);
							}
						}
					});
				}
			}
			
			@Override
			public void onError(JSONObject result, ErrorInfo error) {
				// A failed verification only resets the countdown; no message is shown here.
				stopCountdown();
			}
		});
	}

	/**
	 * 获取修改密码验证码
	 * @param phoneNum
	 */
	private void requestSmsCode(final String phoneNum) {
		ArrayList<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		requestParams.add(new BasicNameValuePair("mobile", phoneNum));
		ApiClient.getInstance().requestAsync("dymuicapi@user", "getchangepasswordcode", requestParams, new NetConfig.JsonCallback() {
			
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				// On success the countdown keeps running; the button stays disabled until it
				// reaches zero or an error occurs.
				MiscUtils.logMessage("\u9a8c\u8bc1\u7801\u5df2\u7ecf\u53d1\u51fa,\u8bf7\u6ce8\u610f\u67e5\u6536\u54e6~");
			}
			
			@Override
			public void onError(JSONObject result, ErrorInfo error) {
				stopCountdown();
				// 错误处理
				if(error!=null && StringUtils.isNotEmpty2((CharSequence) error.message)){
					MiscUtils.logObjectDetail(error.message);
				}
			}
		});
	}
	
	/**
	 * 返回键关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 启动定时器
	 */
	private void startCountdown() {
		// Stopping first cancels any running timer and resets the counter to 60 before a new run.
		// It also re-enables the inputs, which the next lines then disable again.
		stopCountdown();
		nickInput.setEnabled(false);
		smsButton.setEnabled(false);
		smsCodeInput.setEnabled(true);
		// 新建定时操作对象
		if (null == countdownTimer) {
			countdownTimer = new Timer();
		}
		// 新建倒计时任务
		if (null == countdownTask) {
			// run executes on the Timer's background thread, so it only posts message 99 and
			// decrements the counter. All view changes happen in uiHandler.
			countdownTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = Message.obtain(uiHandler, 99);
					uiHandler.sendMessage(msg);
					--countdownSeconds;
				}
			};
		}
		if (countdownTimer != null && countdownTask != null) {
			countdownTimer.schedule(countdownTask, timerDelay, timerPeriod);
		}
	}

	/**
	 * 停止定时器
	 */
	private void stopCountdown() {
		smsButton.setEnabled(true);
		nickInput.setEnabled(true);
		if (null != countdownTimer) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (null != countdownTask) {
			countdownTask.cancel();
			countdownTask = null;
		}
		// Resets the shared counter. Html.fromHtml renders the <u> tags as an underlined normal
		// label on the button.
		countdownSeconds = 60;
		smsButton.setText(Html.fromHtml("<u>" + MiscUtils.getStringResource(R.string.user_register_sms_timer_normal)+ "</u>"));
	}

	/**
	 * UI线程
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 99:
				updateCountdownText();
				break;
			}
		};
	};

	/**
	 * 更新显示UI
	 */
	private void updateCountdownText() {
		// At zero the countdown ends and resets itself. Below ten the number is zero-padded as a
		// String (7 gives "07"). From ten up it is passed as an Integer, so the format resource
		// gets a different argument type in each branch.
		if (countdownSeconds == 0) {
			stopCountdown();
		} else if (countdownSeconds < 10) {
			smsButton.setText(String.format(
					MiscUtils.getStringResource(R.string.user_register_sms_timer),
					"0" + String.valueOf(countdownSeconds)));
		} else {
			smsButton.setText(String.format(
					MiscUtils.getStringResource(R.string.user_register_sms_timer),
					countdownSeconds));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gain_smscode:
			// The number is trimmed and checked in order: empty, no network, then format per
			// PeriodInfo.isValidPhoneNumber. Each failure shows its message and stops. Otherwise
			// the countdown starts before the request, so the button is disabled at once.
			String tmpNick = nickInput.getText().toString().trim();
			if (TextUtils.isEmpty(tmpNick)) {// 确认是否为空
				MiscUtils.logMessage("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801");
				return;
			}
			if (!NetworkUtils.isAnyNetworkConnected()) {// 判断网络是否通畅
				MiscUtils.logMessage("\u8bf7\u8fde\u63a5\u7f51\u7edc");
				return;
			}
			if (!PeriodInfo.isValidPhoneNumber(tmpNick)) {// 确认手机号码格式
				MiscUtils.logMessage("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
				return;
			} else {
				startCountdown();
				requestSmsCode(tmpNick);
			}
			break;
		case R.id.registerUserBtn:
			resetPassword();
			break;
		}
	}
}
