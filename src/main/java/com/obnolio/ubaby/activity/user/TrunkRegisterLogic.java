/*
 * Builds an intent for the LoginAndReg screen carrying three fixed extras: an empty
 * "login_page_show_reg", the back button flag set true, and source "la".
 */
package com.obnolio.ubaby.activity.user;

import android.content.Context;
import android.content.Intent;

import com.obnolio.libcore.util.Misc;

public class TrunkRegisterLogic {

	public static Intent getLoginAndRegIntent(Context cxt) {
		Intent intent = new Intent(cxt, LoginAndReg.class);
		intent.putExtra("login_page_show_reg", "");
		intent.putExtra("need_show_back_btn", true);
		intent.putExtra("login_page_source", "la");
		return intent;
	}
	
	/**
	 * Repeats the extras of getLoginAndRegIntent, so changes must be made in both, then passes the
	 * intent to Misc.startActivity instead of returning it.
	 */
	public static void openLoginAndRegPage(Context cxt) {
		Intent intent = new Intent(cxt, LoginAndReg.class);
		intent.putExtra("login_page_show_reg", "");
		intent.putExtra("need_show_back_btn", true);
		intent.putExtra("login_page_source", "la");
		Misc.startActivity(intent);
	}
}
