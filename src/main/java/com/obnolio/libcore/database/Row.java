/*
 * A database row held as column-to-string pairs, with numeric getters that fall back to a default
 * when the value is missing or not a number.
 */
package com.obnolio.libcore.database;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库中的一行，列名到值
 */
public class Row extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public Row(Map<String, String> map) {
		if (map != null) {
			putAll(map);
		}
	}

	public Row(ContentValues values) {
		if (values != null) {
			for (String key : values.keySet()) {
				Object value = values.get(key);
				// Each non-null value becomes its toString text.
				put(key, value == null ? null : value.toString());
			}
		}
	}

	public int getInt(String key) {
		try {
			// A missing key throws NullPointerException inside the try, so missing, blank, decimal
			// or out-of-range text all give 0, while " 42 " gives 42.
			return Integer.parseInt(get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public long getLong(String key) {
		try {
			return Long.parseLong(get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String getString(String key) {
		return get(key);
	}

	public String getText(String key) {
		return get(key);
	}

	public long getStoredLong(String key) {
		return getLong(key);
	}

	public long getLong(String key, long defaultValue) {
		try {
			return Long.parseLong(get(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
