/*
 * Shows a short message to the user as a Toast using the application context. A call on the main
 * thread shows it at once. A call from any other thread posts it to the main looper, because a
 * Toast must be shown there.
 */
package com.obnolio.libcore.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obnolio.libcore.context.ApplicationManager;

/**
 * 给用户的提示（Toast），可在任意线程调用
 */
public class Logger {

	public static void print(String msg) {
		print(msg, 0);
	}

	/**
	 * level为1时提示显示较长时间
	 */
	public static void print(final String msg, final int level) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				// Only level 1 selects LENGTH_LONG; every other level, including 0, is short.
				Toast.makeText(ApplicationManager.getContext(), msg, level == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		};
		// Comparing loopers tells whether the current thread is the main thread; a thread without
		// a looper returns null here and posts.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void printDetail(String msg) {
		print(msg, 0);
	}
}
