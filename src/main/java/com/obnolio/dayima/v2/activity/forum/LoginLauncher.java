/*
 * Opens the login-and-register screen through an implicit action in a new task, asking for a back
 * button and tagging the source as "la".
 */
package com.obnolio.dayima.v2.activity.forum;

import android.content.Intent;

import com.obnolio.libcore.util.MiscUtils;

/**
 * 打开登录页面
 */
public class LoginLauncher {
	//执行登陆操作
	public static void openLogin(){
		Intent intent = new Intent();
		intent.setAction("com.obnolio.ubaby.activity.user.LoginAndReg");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("login_page_show_reg", "");
		intent.putExtra("need_show_back_btn", true);
		intent.putExtra("login_page_source", "la");
		MiscUtils.startNewTask(intent);
	}
	

}
