/*
 * Stand-in for the Alipay SDK's PayTask (not on Maven Central). No payment is made: every pay
 * call answers with status 4000, order not paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public String getVersion() {
		return "0";
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={4000};memo={未支付};result={}";
	}
}
