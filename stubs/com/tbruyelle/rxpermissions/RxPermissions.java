/*
 * Stand-in for RxPermissions (its RxJava 1 line is not on Maven Central). The app only builds one
 * for an activity and keeps it.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;

public class RxPermissions {
	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}
}
