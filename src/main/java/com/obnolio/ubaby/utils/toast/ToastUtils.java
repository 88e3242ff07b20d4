/*
 * Shows short, centred toasts through one shared Toast. Each call stores the given context in a
 * static field, builds the Toast once with double-checked locking, and then reuses it by replacing
 * its text.
 */
package com.obnolio.ubaby.utils.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	private static final Object lock = new Object();
	private static Toast toast;
	public static Context context;
	public static Context getContext() {
		return context;
	}
	private static  void setContext(Context context) {
		ToastUtils.context = context;
	}

	public static void showToast(String content,Context context) {
		setContext(context);
		if (getContext() == null || content == null) {

			return;

		}
		ensureToast();
		toast.setDuration(Toast.LENGTH_SHORT);

		toast.setText(content);

		toast.setGravity(Gravity.CENTER, 0, 0);
	
		toast.show();

	}

	private static void ensureToast() {

		if (toast == null) {

			synchronized (lock) {

				if (toast == null) {

					// The Toast is built with the context from the first call that gets this far.
					// Later calls only replace the static field.
					toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

				}

			}

		}

	}
}
