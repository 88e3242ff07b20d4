/*
 * Changes the account password from a window marked FLAG_SECURE. On save, all three trimmed fields
 * must be non-empty and the new password must equal the confirmation; then changePasswordAsync
 * runs on an AccountLogic whose UiView is a ChangePasswordCallback.
 */
package com.obnolio.ubaby.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.event2.AccountLogic;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;

public class ChangePassword extends Main {
	EditText newPasswordInput;
	EditText confirmPasswordInput;
	EditText oldPasswordInput;
	private AccountLogic profileUpdater;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setTitleBar(true, MiscUtils.getStringResource(R.string.activity_changepassword_title));
		newPasswordInput=(EditText)findViewById(R.id.pwd);
		confirmPasswordInput=(EditText)findViewById(R.id.confirm_pwd);
		oldPasswordInput=(EditText)findViewById(R.id.old_pwd);
		setRightAction("保存", -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPwd = newPasswordInput.getText().toString().trim();
				String confirmPwd = confirmPasswordInput.getText().toString().trim();
				String oldPwd = oldPasswordInput.getText().toString().trim();
				if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)
						|| TextUtils.isEmpty(oldPwd)) {
					MiscUtils.logObjectDetail("密码不能为空哦！");
				} else if (!(newPwd.equals(confirmPwd))) {
					MiscUtils.logObjectDetail("两次输入的密码不一样！");
				} else {
					getProfileUpdater().changePasswordAsync(oldPwd, newPwd);
				}
			}
		});
	}
	/**
	 * Created on the first save and reused, so repeated saves share one AccountLogic and one
	 * callback.
	 */
	private AccountLogic getProfileUpdater(){
		if (profileUpdater == null) {
			profileUpdater = new AccountLogic(getUpdateCallback());
		}
		return profileUpdater;
	}
	private AccountLogic.UiView updateCallback;

	private AccountLogic.UiView getUpdateCallback(){
		if (updateCallback == null) {
			updateCallback = new ChangePasswordCallback();
		}
		return updateCallback;
	}
	public class ChangePasswordCallback extends SyncDialogHelper {

		public ChangePasswordCallback() {
			// Base.getCurrentActivity() is read once, when the callback is first built during the
			// first save.
			super(MiscUtils.getStringResource(R.string.setubaby_7), Base
					.getCurrentActivity());
		}

		@Override
		public boolean handleResultDetail(Object o, String str, String errCode) {
			// Finishes this screen first, then still runs and returns the SyncDialogHelper
			// handling.
			ChangePassword.this.finish();
			return super.handleResultDetail(o, str, errCode);
		}
	}
}
