/*
 * Stand-in for the CCB pay SDK's pay platform, under the names the app's code calls it by (the
 * SDK is not served by any registry). No payment is made: paying answers the listener, on the
 * activity's main thread, with SUCCESS=N.
 */
package com.ccb.ccbnetpay.c;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
	private final Activity activity;
	private final com.ccb.ccbnetpay.b.a_2 listener;

	b_2(Activity activity, com.ccb.ccbnetpay.b.a_2 listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** Starts the payment. */
	public void a() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new HashMap<>();
				result.put("SUCCESS", "N");
				listener.a(result);
			}
		});
	}

	/** Builder of a payment. */
	public static class a_2 {
		private Activity activity;
		private com.ccb.ccbnetpay.b.a_2 listener;
		private String params;
		private c_2.a_2 style;

		public a_2 a(Activity activity) {
			this.activity = activity;
			return this;
		}

		public a_2 a(com.ccb.ccbnetpay.b.a_2 listener) {
			this.listener = listener;
			return this;
		}

		public a_2 a(String params) {
			this.params = params;
			return this;
		}

		public a_2 a(c_2.a_2 style) {
			this.style = style;
			return this;
		}

		public b_2 a() {
			return new b_2(activity, listener);
		}
	}
}
