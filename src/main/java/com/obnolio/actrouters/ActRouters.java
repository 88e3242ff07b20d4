/*
 * Opens an in-app page for a link by firing a VIEW intent that only this app's own package may
 * answer, and returns whether any activity accepted it.
 */
package com.obnolio.actrouters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 按链接（如 ubaby://epoxy?tid=100）打开本应用内声明了对应地址的页面
 */
public class ActRouters {

	public static boolean open(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(context.getPackageName());
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
