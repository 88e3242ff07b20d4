/*
 * Connectivity queries through ConnectivityManager and TelephonyManager, plus two helpers that
 * copy a stream byte by byte into app-private storage. getNetworkTypeCode calls
 * getCurrentNetworkType, which reads the active network and, for mobile, the telephony network
 * type; mapNetworkType folds that into -1, -101, 0, 1, 2 or 3, and getNetworkTypeCode translates
 * the result into its public codes. Some methods use a passed Context, the rest
 * ApplicationManager.
 */
package com.obnolio.libcore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obnolio.libcore.context.ApplicationManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetworkUtils {
	/**
	 * 判断wifi是否连接
	 * 
	 * @param context 上下文
	 * @return wifi是否连接
	 */
	public static boolean isWifiConnected(Context context) {
		final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Reports only the Wi-Fi interface's state, whichever network is active.
		return mWifi.isConnected();
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @return
	 */
	public static boolean isAnyNetworkConnected() {
		boolean flag = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationManager.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true if any listed network is connected; a thrown exception leaves the
			// result false.
			NetworkInfo[] ninfos = connectivityManager.getAllNetworkInfo();
			if (ninfos != null && ninfos.length > 0) {
				for (int i = 0; i < ninfos.length; i++) {
					if (ninfos[i] != null && ninfos[i].isConnected()) {
						flag = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 是否是可用的网络
	 * 
	 * @return
	 */
	public static boolean isActiveNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationManager.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks isAvailable rather than isConnected, so an available network that is still
		// connecting counts.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			return activeNetworkInfo.isAvailable();
		}
		return false;
	}

	public static void copyDatabase(InputStream is, String dbname) {
		try {
			// Goes up from the files directory into the sibling databases directory; mkdirs
			// creates it when absent.
			String dbDir = ApplicationManager.getInstance().getFilesDir().getAbsolutePath() + "/../databases/";

			String outFileName = dbDir + dbname;

			File f = new File(dbDir);
			f.mkdirs();

			File outFile = new File(outFileName);
			// createNewFile does nothing if the file exists, and FileOutputStream then truncates
			// it, so an existing file is overwritten; the input stream is read one byte at a time
			// and left open for the caller to close.
			outFile.createNewFile();

			FileOutputStream fos = new FileOutputStream(outFile);
			BufferedOutputStream out = new BufferedOutputStream(fos);

			int c;
			while ((c = is.read()) >= 0) {
				out.write(c);
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 复制文件
	 * 
	 * @param is 文件流
	 * @param fileName 文件名称
	 * 
	 */
	public static void copyFileToFiles(InputStream is, String fileName) {
		String outFileName = "";
		if (TextUtils.isEmpty(fileName)) {
			// A null or empty name falls back to this fixed file name in the files directory.
			outFileName = "period.db";// 输出文件名，是个变量
		} else {
			outFileName = fileName;
		}
		try {
			String outPath = ApplicationManager.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + outFileName;

			File outFile = new File(outPath);
			outFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(outFile);
			BufferedOutputStream out = new BufferedOutputStream(fos);

			int c;
			while ((c = is.read()) >= 0) {
				out.write(c);
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @return 网络类型<br/>
	 *         -1:未联网<br/>
	 *         0:WIFI<br/>
	 *         1:其他<br/>
	 *         2:2G<br/>
	 *         3:3G<br/>
	 *         4:4G
	 */
	public static int getNetworkTypeCode() {
		// Starts at 1 so any type mapNetworkType reports as 0 ends in the default branch as 1;
		// e.g. -101 becomes 0 and 3 becomes 4.
		int code = 1;
		switch (getCurrentNetworkType()) {
		case -101:// -101:WIFI
			code = 0;
			break;
		case -1:// -1:未联网
			code = -1;
			break;
		case 1:// 1:2G
			code = 2;
			break;
		case 2:// 2:3G
			code = 3;
			break;
		case 3:// 3:4G
			code = 4;
			break;
		default:
			break;
		}
		return code;
	}

	private static int mapNetworkType(int neworkType) {
		int type = 0;
		switch (neworkType) {
		// -1 and -101 pass through unchanged; they cannot clash with TelephonyManager network
		// types, which are non-negative, and any unlisted telephony type maps to 0.
		case -1:// 未联网
			type = -1;
			break;
		case -101:// WIFI
			type = -101;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS: // 移动2G
		case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2G
		case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2G
		case TelephonyManager.NETWORK_TYPE_1xRTT: // 电信2G
		case TelephonyManager.NETWORK_TYPE_IDEN: // 不太可能
			type = 1;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
		case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3G - rev.0
		case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3G
		case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
		case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
		case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
		case TelephonyManager.NETWORK_TYPE_EVDO_B: // 电信3G
		case TelephonyManager.NETWORK_TYPE_EHRPD: // 不太可能
		case TelephonyManager.NETWORK_TYPE_HSPAP: // 不太可能
			type = 2;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE: // 4G
			type = 3;
			break;
		default:
			type = 0;
			break;
		}
		return type;
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return -1：未联网 -101：WIFI网络 0：其他 1：2G 2：3G 3：4G
	 */
	private static int getCurrentNetworkType() {
		// Stays 0 for a connected network that is neither mobile nor Wi-Fi, and also when an
		// exception is caught, so both cases report "other" rather than -1.
		int netType = 0;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// 未联网时getActiveNetworkInfo可能返回null
			if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
				return -1;
			}
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telephonyManager = (TelephonyManager) ApplicationManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				netType = telephonyManager.getNetworkType();
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = -101;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapNetworkType(netType);
	}

	/**
	 * 得到网络状态
	 * 
	 * @return -1未连接网络 0 WIFI网络 1 移动网络
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		int netWorkState = -1;
		// A connected network that is neither Wi-Fi nor mobile also reports -1.
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netWorkState = 0;
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				netWorkState = 1;
			}
		}
		return netWorkState;
	}

	public static boolean isNetworkAvailable() {
		return isActiveNetworkAvailable();
	}

	public static int getNetworkType(Context context) {
		return getNetworkState(context);
	}

	public static void copyToDatabaseDir(BufferedInputStream is, String dbname) {
		copyDatabase(is, dbname);
	}

	public static void copyToFilesDir(BufferedInputStream is, String fileName) {
		copyFileToFiles(is, fileName);
	}
}
