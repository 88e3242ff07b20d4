/*
 * Stand-in for small-video-record2's device helper (small-video-record2 is not on Maven Central; names as the app calls them).
 */
package com.mabeijianxi.smallvideorecord2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class b_2 {

	/** Whether the device has a camera flash. */
	public static boolean a(PackageManager packageManager) {
		return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/** The screen width in pixels. */
	public static int a(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Whether this is a ZTE device, whose external storage may sit at /sdcard-ext. */
	public static boolean c() {
		return String.valueOf(Build.MANUFACTURER).toUpperCase().contains("ZTE");
	}
}
