/*
 * Builds an implicit intent from an action string, the default category and three extras, then
 * launches it through Misc.startActivity.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.content.Intent;

import com.obnolio.libcore.util.Misc;

/**
 * 
 *  跳转类
 *
 *  
 */
public class TransitionLogic {

	/**
	 * 跳转登录和注册
	 */
	public static void openLoginAndRegPage(){
		Intent intent = new Intent();
		// No component is set, so the target activity is resolved only by this action and
		// category.
		intent.setAction("com.obnolio.ubaby.activity.user.LoginAndReg");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("login_page_show_reg", "");
		intent.putExtra("need_show_back_btn", true);
		intent.putExtra("login_page_source", "la");
		Misc.startActivity(intent);
	}
}
