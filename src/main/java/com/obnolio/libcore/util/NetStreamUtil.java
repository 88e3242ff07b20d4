/*
 * Keeps older method names that forward unchanged to the NetworkUtils methods this class inherits.
 * Covers network state and copying streams into the database or files directory.
 */
package com.obnolio.libcore.util;

import java.io.BufferedInputStream;

/**
 * 网络状态与数据文件导入（与NetworkUtils为同一套，这里是旧的方法名）
 */
public class NetStreamUtil extends NetworkUtils {

	public static boolean isNetworkConnected() {
		return isAnyNetworkConnected();
	}

	public static int getNetWorkState(android.content.Context context) {
		return getNetworkState(context);
	}

	/**
	 * @return -1未联网 0WIFI 1其他 2:2G 3:3G 4:4G
	 */
	public static int getCurrentNetworkType() {
		// Returns the code from getNetworkTypeCode unchanged; the meanings in the doc comment
		// depend on that method.
		return getNetworkTypeCode();
	}

	/**
	 * 导入到数据库目录
	 */
	public static void importData(BufferedInputStream is, String dbname) {
		// dbname is the target file name in the database directory; the copy is done by
		// copyDatabase.
		copyDatabase(is, dbname);
	}

	/**
	 * 导入到files目录
	 */
	public static void importTempleData(BufferedInputStream is, String fileName) {
		copyFileToFiles(is, fileName);
	}
}
