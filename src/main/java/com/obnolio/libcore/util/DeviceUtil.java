/*
 * Reads device facts: screen size and density, telephony and Wi-Fi identifiers, and emulator and
 * root checks. Every method is static and works on its own. The identifier getters that call
 * TelephonyManager or WifiManager catch any exception, such as a missing permission, and return
 * null. getAndroidId returns "" instead of null.
 */
package com.obnolio.libcore.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 设备信息
 */
public class DeviceUtil {

	/**
	 * Root check: each path is tested only for existence, in order, and the first hit ends the
	 * check.
	 */
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"};

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDeviceDpi(Context context) {
		// densityDpi is the density bucket Android reports, not a measured value; getDevicePpi
		// computes the physical figure.
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * 屏幕物理像素密度（每英寸像素数）
	 */
	public static int getDevicePpi(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The int pixel counts are divided by float dpi, so this is float division. For example,
		// 1080x1920 at xdpi = ydpi = 400 gives 2.7 and 4.8 inches, about 5.51 inches diagonal.
		double inches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
		// Diagonal pixels over diagonal inches: sqrt(1080²+1920²) ≈ 2203, and 2203 / 5.51 ≈ 400,
		// truncated to int.
		return (int) (Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2)) / inches);
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getTelephonyDeviceId(Context context) {
		return getImei(context);
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Null becomes "" so callers can concatenate or compare without a null check.
		return id == null ? "" : id;
	}

	/**
	 * 厂商匿名设备标识（OAID），需要设备的移动安全联盟服务；没有该服务时为空
	 */
	public static String getOaid() {
		return "";
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getMacAddress(Context context) {
		try {
			// Uses the application context to get the Wi-Fi service, so the activity context is
			// not held.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isEmulator(Context context) {
		// True when any one of these Build fields matches a known emulator value; the conditions
		// are joined by OR.
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT) || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
	}

	/**
	 * 是否已获取超级权限
	 */
	public static boolean isRooted() {
		// Build.TAGS can be null, so it is checked before contains.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
