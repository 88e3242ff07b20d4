/*
 * Registers an account either with a phone number plus an SMS code, or, when the checkbox is
 * ticked, with a name and a password. Clicks go through onClick, and submitRegister picks one of
 * three AccountLogic calls. Their RegisterCallback runs onRegisterSuccess, which stops FWService,
 * may open the home page or SelectedRole, and then finishes. Asking for an SMS code starts a Timer
 * whose task posts message 99 to timerHandler once a second, so updateCountdown changes the button
 * on the main thread until stopCountdown resets it. Every exit goes through the overridden finish,
 * which hands resultCode back to the caller.
 */
package com.obnolio.ubaby.activity.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.BabyInfoLogic;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.logic.event2.AccountLogic;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;
import com.obnolio.ubaby.service.FWService;
import com.obnolio.ubaby.utils.extend.ResizeLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Main implements OnClickListener {
	private View regInfoView;// 填写昵称密码页
	private View accountLoginView;

	private View backButton; // 返回键
	private View tryButton; // 随便看看按钮
	private View cancelButton;

	private TextView registerSwitch;
	private TextView loginSwitch;

	private EditText nickEdit;
	private EditText passwordEdit;
	private EditText codeEdit;

	//获取验证码按钮
	private Button smsCodeButton;
	private CheckBox proCheckBox;

	/**
	 * 注册按钮
	 */
	private Button registerButton;

	private View protocolView, privacyView, termsView;
	
	//来自用户密码登陆界面的注册。
	private boolean fromLoginSource = false;
	/**
	 * 返回码
	 */
	private int resultCode = -1;

	/**
	 * 请求码
	 */
	private int requestCode = 0;

	/**
	 * Created lazily by getRegisterLogic, together with its callback, and reused for every submit.
	 */
	private AccountLogic registerLogic;
	private AccountLogic.UiView registerCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	private static int TIMER_DELAY=1000; 
	private static int TIMER_PERIOD=1000;
	/**
	 * Static, so all instances of this screen share it. stopCountdown puts it back to 60 after
	 * each run.
	 */
	private static int countdownSeconds = 60;
	private Timer timer = null;  
	private TimerTask timerTask = null;
	
	private boolean fromLoginPage =false;

	/**
	 * @Fields: uiHandler 用于延迟显示UI
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null == msg) {
				return;
			}
			if (msg.what == 999) {
				regInfoView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Receives message 99 from the Timer's background thread, so that updateCountdown changes
	 * views only on the main thread.
	 */
	private Handler timerHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg){  
            switch (msg.what) {  
                case 99:
                	updateCountdown();
                    break;  
                default:  
                	 
            } 
        } 
	}; 

	/**
	 * 初始化数据
	 */
	private void initData() {
		initViews();

		Intent mIntent = getIntent();
		// The caller's request code is kept so that onRegisterSuccess can return it as the result
		// code.
		requestCode = mIntent.getIntExtra("register_request_code",
				0);
		String temp = mIntent.getStringExtra("login_page_source");
		// Any non-empty "login_page_source" counts as coming from login. Only the exact value
		// "login" also sets fromLoginPage below.
		if (temp == null || "".equals(temp)) {
			fromLoginSource = false;
		} else {
			fromLoginSource = true;
		}

		// 这里判断如果已选身份
		if (BabyInfoLogic.isInfoModeSet()) {
			tryButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else {
			tryButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		}
		// The code field stays disabled until startCountdown enables it after a code has been
		// requested.
		codeEdit.setEnabled(false);
		smsCodeButton.setText(Html.fromHtml(
				"<u>"+MiscUtils.getStringResource(R.string.user_register_sms_timer_normal)+"</u>"));
		
		if (TextUtils.isEmpty(temp) == false ) {
			if ("login".equals(temp)) {
				//来自于登陆界面。
				fromLoginPage = true;
			}
		}

	}

	/**
	 * With the keyboard open, a back press only hides the keyboard. A second press then finishes
	 * the screen and returns resultCode.
	 */
	private void handleBack() {
		if (keyboardShown) {
			hideKeyboard();
		} else {
			if (fromLoginPage){
				ActivityLayoutHelper.setSoftInputVisible(regInfoView, false);
			}
			finish();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		regInfoView = findViewById(R.id.userRegInfoView);
		backButton = findViewById(R.id.left_btn);

		nickEdit = (EditText) findViewById(R.id.regUserTxtNick);
		passwordEdit = (EditText) findViewById(R.id.regUserTxtNewPass);
		codeEdit = (EditText) findViewById(R.id.regUserPassCode);
		registerButton = (Button) findViewById(R.id.registerUserBtn);
		
		proCheckBox = (CheckBox) findViewById(R.id.checkPro);
		
		smsCodeButton = (Button) findViewById(R.id.btn_gain_smscode);
		
		protocolView = findViewById(R.id.userProtocol);
	
		privacyView = protocolView.findViewById(R.id.privacy);
		termsView   = protocolView.findViewById(R.id.terms);
		
		accountLoginView = findViewById(R.id.useAccountLoginView);

		tryButton = findViewById(R.id.right_btn_try);
		// 顶部注册登录切换
		registerSwitch = (TextView) findViewById(R.id.left_regesterSwitch);
		loginSwitch = (TextView) findViewById(R.id.left_loginSwitch);

		// 取消按钮
		cancelButton = findViewById(R.id.right_btn_cancle);

		cancelButton.setOnClickListener(this);
		tryButton.setOnClickListener(this);
		privacyView.setOnClickListener(this);
		termsView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		smsCodeButton.setOnClickListener(this);
		
		accountLoginView.setOnClickListener(this);

		loginSwitch.setOnClickListener(this);
		loginSwitch.setOnClickListener(this);
		
		//检测键盘显示情况
		ResizeLayout mainView = (ResizeLayout) findViewById(R.id.rl_root);
		// A drop in layout height is taken to mean the soft keyboard opened. Any other resize
		// counts as closed.
		mainView.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				if (h < oldh) {
					keyboardShown = true;
				} else {
					keyboardShown = false;
				}
			}
		});
		
		// By default the name field expects a phone number, which is what SMS registration needs.
		// The checkbox listener below switches it to plain text for name and password
		// registration.
		nickEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		
		proCheckBox.setChecked(false);
		proCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!proCheckBox.isChecked()) {
					nickEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				}else{
					nickEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		

		Message msg = new Message();
		msg.what = 999;
		uiHandler.sendMessageDelayed(msg, 50);
		
		uiHandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * The checkbox chooses the path. When it is ticked, a saved user id or access token means a
	 * guest account exists. That guest account is then upgraded with its stored password, and a
	 * new account is created only when neither value is saved. When it is unticked, the phone
	 * number, SMS code and password are sent.
	 */
	private void submitRegister() {
		String nickName = nickEdit.getText().toString();
		String pswd = passwordEdit.getText().toString();
		String smscode = codeEdit.getText().toString();
		boolean passCodeRegister = proCheckBox.isChecked();
		boolean hasUserId = false;

		if (passCodeRegister) {
				String userId = PrefsHelper.getString("user_id");
				String access_token = PrefsHelper.getString("user_access_token");
				if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(access_token)) {
					// 无游客账号
					hasUserId = false;
				} else {
					// 已有游客账号
					hasUserId = true;
				}
			
			if (hasUserId == false) {
				// The same password is passed twice, as the password and its confirmation.
				getRegisterLogic().registerAccount(nickName, pswd, pswd);
			} else {
				String password = PrefsHelper.getString("user_password");
				getRegisterLogic().registerFromGuest(nickName, password, pswd, pswd);
			}
		}else{
			getRegisterLogic().registerWithSmsCode(nickName,smscode,pswd);
		}
	}

	private AccountLogic getRegisterLogic() {
		if (registerLogic == null) {
			registerLogic = new AccountLogic(getRegisterCallback());
		}
		return registerLogic;
	}

	private AccountLogic.UiView getRegisterCallback() {
		if (registerCallback == null) {
			registerCallback = new RegisterCallback();
		}
		return registerCallback;
	}

	/**
	 * Resets FWService's fetal state and stops the service before leaving. When the screen was
	 * opened from login, requestCode is forced to 113. The user is then sent home if an info mode
	 * exists, and to role selection otherwise. For example, a caller that passed request code 0
	 * and no login source gets -1 back.
	 */
	private void onRegisterSuccess() {
		Intent intent1 = new Intent(RegisterActivity.this, FWService.class);
		
		FWService.resetFetalState();

		stopService(intent1);
		
		if (fromLoginSource) {
			requestCode = 113;
			if (BabyInfoLogic.hasInfoMode()){
				Intent intent = new Intent(this,
						HomePageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(32);
				startActivity(intent);
			}else{			
				Intent intent = new Intent(this, SelectedRole.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				intent.putExtra("page_from", "register");
				setResult(32);
				startActivityForResult(intent, 129);
			}
		}
		if (requestCode != 0) {
			resultCode = requestCode;
		}
		ChatSender.getInstance().resetImData();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 129 is role selection after registering; its result 32 is passed on to this
		// screen's caller. For any other request, result 20 runs the normal back handling.
		if (requestCode == 129) {
			if (resultCode == 32) {
				setResult(32);
				finish();
			}
		}else if(resultCode == 20){
			handleBack();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 请求验证码
	private void requestSmsCode(String mobileNumber) {
		final ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		getParams.add(new BasicNameValuePair("mobile", mobileNumber));
		ApiClient.getInstance().requestAsync("user", "sendregverify",
				getParams, new NetConfig.JsonCallback() {

					@Override
					public void onSuccess(JSONObject jsonObject)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {
						MiscUtils.logMessage("验证码已经发出,请注意查收哦~");
					}

					@Override
					public void onError(JSONObject errObject, ErrorInfo err) {
						stopCountdown();
						if (err != null && !TextUtils.isEmpty(err.message)) {
							MiscUtils.logMessage(err.message);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerUserBtn:
			if (keyboardShown) {
				hideKeyboard();
			}
			submitRegister();
			break;
		case R.id.btn_gain_smscode:
			//这里开始倒计时，和切换按钮样式
			String number = nickEdit.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				MiscUtils.logMessage("请输入手机号码");
			}else if(!NetworkUtils.isAnyNetworkConnected()){
				MiscUtils.logMessage("请连接网络");
			}else if(!PeriodInfo.isValidPhoneNumber(number)){
				MiscUtils.logMessage("手机号码格式不正确");
			}else{
				startCountdown();
				requestSmsCode(number);
				//发送号码倒计时
			}
			break;
		case R.id.terms:
			PageTracker.getInstance()
					.track(new String[] { getContext().getClass().getSimpleName(),
							PageTracker.TrackEvent.Login_Login_UserTerms.toKey() });
			Intent mTermIntent = new Intent(this, UserProtocol.class);
			mTermIntent.putExtra("source", "terms");
			startActivity(mTermIntent);
			break;
		case R.id.privacy:
			PageTracker.getInstance()
					.track(new String[] { getContext().getClass().getSimpleName(),
							PageTracker.TrackEvent.Login_Login_UserPrivacy.toKey() });
			Intent intent = new Intent(this, UserProtocol.class);
			intent.putExtra("source", "privacy");
			startActivity(intent);

			break;
		case R.id.useAccountLoginView:
			// Repeated taps are dropped. When this screen came from the login page, finishing is
			// enough to return to it. Otherwise a new LoginActivity is started first.
			if (RepeatClickGuard.isRepeatClick()) {
				return;
			}
			if (fromLoginPage){
				ActivityLayoutHelper.setSoftInputVisible(regInfoView, false);
			}else{
				ActivityLayoutHelper.setSoftInputVisible(regInfoView, false);
				Intent temp = new Intent(this, LoginActivity.class);
				temp.putExtra("login_page_source", "la");
				temp.putExtra("login_page_show_reg", "register");
				startActivity(temp);
			}
			finish();
			break;
		case R.id.left_loginSwitch:
			if (RepeatClickGuard.isRepeatClick()) {
				return;
			}
			if (fromLoginPage){
				ActivityLayoutHelper.setSoftInputVisible(regInfoView, false);
			}else{
				ActivityLayoutHelper.setSoftInputVisible(regInfoView, false);
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.putExtra("login_page_source", "la");
				loginIntent.putExtra("login_page_show_reg", "register");
				startActivity(loginIntent);
			}
			finish();
			break;
		// Opens role selection with a back button and request code 32, without registering.
		case R.id.right_btn_try:
			PageTracker.getInstance()
					.track(new String[] {
			getClass().getSimpleName(),
			PageTracker.TrackEvent.LOGIN_LOGIN_SKIP.toKey() });
			Intent skipIntent = new Intent(this, SelectedRole.class);
			skipIntent.putExtra("need_show_goback_btn", true);
			skipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(skipIntent,
					32);
			break;
		case R.id.right_btn_cancle:
			// Result 20 tells the caller the user cancelled.
			resultCode = 20;
			handleBack();
			break;
		default:
			break;
		}
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed here so that handleBack decides between hiding the
			// keyboard and finishing.
			handleBack();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void finish() {
		// Sends resultCode with no data, whatever path closed the screen.
		setResult(resultCode, null);
		super.finish();
	}

	/**
	 * Shows a progress dialog, with the other_437 text, on the current activity while AccountLogic
	 * works. Each call to handleResultDetail is tracked as a registration success and runs
	 * onRegisterSuccess before the default handling.
	 */
	public class RegisterCallback extends SyncDialogHelper {
		public RegisterCallback() {
			super(MiscUtils.getStringResource(R.string.other_437),
					Base.getCurrentActivity());
		}

		@Override
		public boolean handleResultDetail(Object obj, String type,
				String message) {
			PageTracker.getInstance().track(
					new String[] { RegisterActivity.this.getClass()
							.getSimpleName(),
							PageTracker.TrackEvent.LOGIN_REGISTER_REGISTERSUCCED.toKey() });

			onRegisterSuccess();

			return super.handleResultDetail(obj, type, message);
		}
	}

	private void hideKeyboard() {
		if (keyboardShown) {
			// toggleSoftInput flips the keyboard state, so the keyboardShown check keeps this from
			// opening the keyboard when it is closed.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void startCountdown() {
		// Stopping first cancels any earlier run and clears both references. A fresh Timer and
		// task are therefore built on every request, since a cancelled Timer cannot be scheduled
		// again. The phone field is locked so the number cannot change while a code is pending.
		stopCountdown();
		nickEdit.setEnabled(false);
		smsCodeButton.setEnabled(false);
		codeEdit.setEnabled(true);
		//重复发送则重置定时器
		if(timer==null){  
			timer = new Timer();  
        }  

        if(timerTask==null) {  
        	timerTask = new TimerTask() {  
        		@Override
				public void run() {  
    	            // Runs on the Timer thread: it posts a tick to the main thread, then counts
    	            // down one second.
    	            Message sendMsg = Message.obtain(timerHandler, 99);  
    	            timerHandler.sendMessage(sendMsg);  
    	            countdownSeconds--;
        		}     
        	};
        }  

        if(timer!=null &&timerTask!=null) {
        	// The first tick comes after 1000 ms, then one every 1000 ms.
        	timer.schedule(timerTask, TIMER_DELAY, TIMER_PERIOD);
        }
	}
	
	private void stopCountdown() {
		// The code field is left enabled, so a code already received can still be typed in.
		smsCodeButton.setEnabled(true);
		nickEdit.setEnabled(true);
		if(timer != null){  
			timer.cancel();  
	    	timer = null;  
	    }  
	   
	    if(timerTask != null){  
	    	timerTask.cancel();  
	    	timerTask = null;  
	    }
		countdownSeconds=60;
		smsCodeButton.setText(Html.fromHtml("<u>"+MiscUtils.getStringResource(R.string.user_register_sms_timer_normal)+"</u>"));
	}
	
	private void updateCountdown() {
		// At zero the countdown stops and the normal label comes back. Values below 10 are padded
		// as text, so 7 shows as "07". Larger values are formatted as the number itself, such as
		// 42.
		if(countdownSeconds==0) {
			stopCountdown();
		}else if(countdownSeconds<10){
			smsCodeButton.setText(String.format(MiscUtils.getStringResource(R.string.user_register_sms_timer), "0"+String.valueOf(countdownSeconds)));
		}else{
			smsCodeButton.setText(String.format(MiscUtils.getStringResource(R.string.user_register_sms_timer), countdownSeconds));
		}
	}





}
