/*
 * Screen where the user enters the code sent to the phone number passed in the "phonenum" extra.
 * Submitting a non-empty code calls the "user"/"verify" API and, on success, saves that number in
 * preferences and closes the screen. Tapping the timer view asks for confirmation and then calls
 * "user"/"sendverify" again. startCountdown runs a background thread that updates the timer view
 * once a second through runOnUiThread and makes it clickable again only after 60 ticks. Leaving by
 * the back key or the title-bar back button goes through a confirm dialog first.
 */
package com.obnolio.ubaby.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入验证码
 */
public class InputIdentify extends Main implements View.OnClickListener {
	
	private TextView submitView, timeView, phoneNumView;
	private EditText codeEdit;
	/**
	 * Launching intent, stored in initViews and read later by the submit success callback and the
	 * resend dialog to get the "phonenum" extra; it is null until initViews has run.
	 */
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, MiscUtils.getStringResource(R.string.activity_inputidentify_title));
		initViews();
	}

	private void initViews() {
		submitView = (TextView) findViewById(R.id.submit);
		timeView = (TextView) findViewById(R.id.time);
		phoneNumView = (TextView) findViewById(R.id.phone_num);
		codeEdit = (EditText) findViewById(R.id.identification_num);
		submitView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		
		//显示手机号
		intent = getIntent();
		// Shows the number passed by the previous screen, the same value later sent as "mobile"
		// when the code is resent.
		phoneNumView.setText(intent.getStringExtra("phonenum"));
		
		//倒计时
		startCountdown();
	
		//添加返回按钮的弹窗
		 this.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The title-bar back button and the hardware back key build the same dialog; only
            	// its positive button is given a listener here, and that listener finishes this
            	// screen.
            	ConfirmDialog dialog = new ConfirmDialog(InputIdentify.this, "验证短信可能略有延迟，确定返回？", "返回", "等待", "重新发送", true);
    			dialog.setPositiveListener(new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					finish();
    					dialog.cancel();
    				}
    			});
    			dialog.show();
            }
        });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key code, so no key event is passed on to the superclass; only
		// the back key opens the confirm dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ConfirmDialog dialog = new ConfirmDialog(InputIdentify.this, "验证短信可能略有延迟，确定返回？", "返回", "等待", "重新发送", true);
			dialog.setPositiveListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					dialog.cancel();
				}
			});
			dialog.show();
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit://确定
			//获取验证码
			String code = codeEdit.getText().toString().trim();
			// An empty or whitespace-only code is only logged, and no request is sent.
			if(TextUtils.isEmpty(code)){
				MiscUtils.logObjectDetail("验证码不能为空！");
				return;
			}else{
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("code", code));
				// Sends the trimmed code as the "code" parameter; on success the number from the
				// intent is saved under "other_account_mobile" and the screen closes.
				ApiClient.getInstance().requestAsync("user", "verify", params, new JsonCallback() {

					@Override
					public void onSuccess(JSONObject jsonObject) throws JSONException,SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
						//存储手机号码
						PrefsHelper.put("other_account_mobile", intent.getStringExtra("phonenum"));
						MiscUtils.logObjectDetail("绑定成功");
						finish();
					}
					 @Override
					public void onError(JSONObject jsonObject, ErrorInfo error) {
						// A message is logged only when no JSON body came back; an error that
						// carries a body is ignored here.
						if (jsonObject == null) {
							MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.other_438));
						}
					}
				});
				// This break sits in the else branch; the if branch returns, so the submit case
				// never falls through into the resend case.
				break;
			}
		case R.id.time://重新发送
			//显示dialog
			View mDialogView = MiscUtils.inflateView(R.layout.phone_dialog);
			((TextView) mDialogView.findViewById(R.id.content)).setText(R.string.setubaby_73);
			((TextView) mDialogView.findViewById(R.id.phoneNum)).setText(intent.getStringExtra("phonenum"));
			CustomViewDialog dialog = new CustomViewDialog(InputIdentify.this, mDialogView, "确定", "取消", "重新发送",true);
			dialog.setPositiveListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MiscUtils.logObjectDetail("验证码已经重新发送！");
					ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("mobile", intent.getStringExtra("phonenum")));
					ApiClient.getInstance().requestAsync("user", "sendverify", params, new JsonCallback() {
						
						@Override
						public void onSuccess(JSONObject jsonObject) throws JSONException,SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

						}
						
						@Override
						public void onError(JSONObject jsonObject, ErrorInfo error) {
							if (jsonObject == null) {
								MiscUtils.logObjectDetail("网络错误，发送失败");
							}
						}
					});
					// The countdown restarts as soon as the request is issued, without waiting for
					// its result, so the resend view stays disabled for 60 seconds even if sending
					// fails.
					startCountdown();
					dialog.cancel();
				}
			});
			dialog.show();
			break;
		}
	}
	
	/**
	 * 倒计时
	 */
	private void startCountdown() {
		// Disabling clicks keeps a second resend, and with it a second countdown thread, from
		// starting while this one runs; the code after the loop re-enables it.
		timeView.setClickable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Counts from 60 down to 1, showing each value for about one second, so the label
				// reads 60s first and 1s last, each followed by the phone_3 string; after the loop
				// the phone_5 text replaces it.
				int i = 60;
				try {
					while (i > 0) {
						// Copied into a final local because the Runnable posted to the UI thread
						// may run after i has already been decremented.
						final int m_int = i;
						 runOnUiThread(new Runnable() {
							public void run() {
								timeView.setText(m_int+"s"+MiscUtils.getStringResource(R.string.phone_3));
							}
						});
						// Sleeping on this background thread keeps the UI thread free; view
						// updates go through runOnUiThread because views may only be touched
						// there.
						Thread.sleep(1000);
						i--;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							timeView.setText(MiscUtils.getStringResource(R.string.phone_5));
							timeView.setClickable(true);
						}
					});
				} catch (Exception e) {
					// If the thread is interrupted while sleeping, the stack trace is printed and
					// the closing update that re-enables timeView does not run.
					e.printStackTrace();
				}
			}
		}).start();
	}

}
