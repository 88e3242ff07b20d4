/*
 * Builds the Intent that opens LoginAndReg with three extras: an empty registration-page value, a
 * visible back button, and the source code "la".
 */
package com.obnolio.ubaby.activity.user;

import android.content.Context;
import android.content.Intent;

public class LoginIntentFactory {

	public static Intent createIntent(Context context) {
	    Intent intent = new Intent(context, LoginAndReg.class);
	    intent.putExtra("login_page_show_reg", "");
	    intent.putExtra("need_show_back_btn", true);
	    intent.putExtra("login_page_source", "la");
		return intent;
	}
	
}
