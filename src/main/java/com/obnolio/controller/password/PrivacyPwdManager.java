/*
 * Supplies the privacy settings for the shared password gate. Protection counts as on when the
 * protect_status setting is "on" and a password is stored. The input screen is chosen by the
 * key_entrance setting, and a ten-second validity window is set.
 */
package com.obnolio.controller.password;

import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.password.PwdManager;

public class PrivacyPwdManager extends PwdManager {

	static PrivacyPwdManager _instance = null;

	/**
	 * 10s
	 */
	@Override
	protected long getValidTime() {
		// In milliseconds: 10 * 1000 = 10000.
		return 10 * 1000;
	}

	@Override
	protected boolean isProtectOn() {
		// Both parts must hold, so an "on" status with an empty stored password is treated as off.
		return "on".equals(Settings.get("protect_status")) && Settings.get("protect_password").length() > 0;
	}

	@Override
	protected String getInputPwdActivity() {
		String pwdActivityClassName = "com.obnolio.dayima.activity.PasswordInputActivity";
		// Any key_entrance value other than "male" keeps the default activity class name.
		if (Settings.get("key_entrance").equals("male")) {
			pwdActivityClassName = "com.obnolio.dayima.male.MalePasswordInputActivity";
		}
		return pwdActivityClassName;
	}

	public static PwdManager getInstance() {
		// The instance is created on the first call and reused afterwards.
		if (_instance == null) {
			_instance = new PrivacyPwdManager();
		}
		return _instance;
	}
}
