/*
 * Reads and writes string settings by key. Reads go to SettingsCacheManager and parse the text as
 * a boolean or a number, falling back to defaults. Writes and deletes open a SettingsDB under its
 * lock, change the row, close it and then update the cache. Values are always stored as text, so
 * setBoolean stores "true" or "false".
 */
package com.obnolio.libcore.database.child;

import android.text.TextUtils;

import com.obnolio.libcore.database.Where;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户设置，存于SettingsDB，读取经SettingsCacheManager内存缓存
 */
public class Settings {

	/**
	 * 未设置时返回空字符串
	 */
	public static String get(String key) {
		String value = SettingsCacheManager.get(key);
		return value == null ? "" : value;
	}

	public static String get(String key, String defaultValue) {
		String value = SettingsCacheManager.get(key);
		// An empty value falls back to the default just as a missing one does.
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

	public static void set(String key, Object value) {
		// A null value is stored as an empty string, which the readers then treat as unset.
		String text = value == null ? "" : value.toString();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("key", key);
		row.put("value", text);
		synchronized (SettingsDB.settings_lock) {
			SettingsDB db = null;
			try {
				db = new SettingsDB(SettingsDB.TABLE_NAME, SettingsDB.WRITABLE);
				// Written with replace set, so the key and value go in as an INSERT OR REPLACE.
				db.insert(row, true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		// The cache is updated even when the database write threw, since that exception is caught
		// above.
		SettingsCacheManager.put(key, text);
	}

	public static void del(String key) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(key);
		synchronized (SettingsDB.settings_lock) {
			SettingsDB db = null;
			try {
				db = new SettingsDB(SettingsDB.TABLE_NAME, SettingsDB.WRITABLE);
				db.delete(new Where("key = ?", args));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		SettingsCacheManager.remove(key);
	}

	public static boolean isNull(String key) {
		return TextUtils.isEmpty(SettingsCacheManager.get(key));
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	/**
	 * "1"与"true"为真
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = SettingsCacheManager.get(key);
		if (TextUtils.isEmpty(value)) {
			return defaultValue;
		}
		// Any other non-empty text, such as "0" or "yes", reads as false rather than as the
		// default.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	public static void setBoolean(String key, boolean value) {
		set(key, String.valueOf(value));
	}

	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defaultValue) {
		try {
			// A missing value throws inside the try, so unset, empty or non-numeric text returns
			// the default.
			return Integer.parseInt(SettingsCacheManager.get(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long getLong(String key) {
		return getLong(key, 0);
	}

	public static long getLong(String key, long defaultValue) {
		try {
			return Long.parseLong(SettingsCacheManager.get(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 清空内存缓存，下次读取时从数据库重新加载
	 */
	public static void clearCache() {
		SettingsCacheManager.removeAll();
	}
}
