/*
 * Sends the user to a password-entry activity when protection is on and too much time has passed
 * since the last recorded leave time. Subclasses supply the activity name, the time limit and the
 * on switch. The timestamp and unlock flag are static, so all instances share them.
 */
package com.obnolio.libcore.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 密码模板.
 *    
 */
public abstract class PwdManager {
	public static long awayTime = 0;
	static boolean hasPassedPwd =false;//防止从解锁界面半路分散时重复验证
	public void saveAwayTime(Activity mActivity) {
		if (!getInputPwdActivity().equals(mActivity.getClass().getName())) {
			// With protection on, the time is only updated after an unlock, so leaving the entry
			// screen early still forces a check.
			if(!isProtectOn()||hasPassedPwd){
				awayTime = System.currentTimeMillis();
			}
		} else {
			mActivity.finish();
		}
	}

	public void passedPwd() {
		awayTime = System.currentTimeMillis();
		hasPassedPwd = true;
	}

	public void checkProtect(Context mContext, Class<?> cons_class,
			Intent sIntent) {

		if (isProtectOn()) {
			if (!getInputPwdActivity()
					.equals(cons_class.getName())) {

				if (System.currentTimeMillis() - awayTime > getValidTime()) {
					hasPassedPwd = false;
					Intent intent = new Intent();
					intent.setClassName(mContext, getInputPwdActivity());
					intent.putExtra("intent", sIntent);
					mContext.startActivity(intent);
				}
			}
		}
	};

	protected abstract long getValidTime();
	
	protected abstract boolean isProtectOn();

	protected abstract String getInputPwdActivity();
}
