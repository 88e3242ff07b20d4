/*
 * Static wrappers over the inherited Settings methods under alternate names. Reads go to get,
 * getLong or getInt. Writes go to set or setBoolean, and deletes go to del. Presence checks go to
 * isNull. Colour settings are looked up by the key from PrefColor.getColorKey().
 */
package com.obnolio.libcore.storage.prefs;

import com.obnolio.libcore.data.PrefColor;
import com.obnolio.libcore.database.child.Settings;

/**
 * 用户设置（与Settings为同一份存储，这里是另一组方法名）
 */
public class PrefsHelper extends Settings {

	/**
	 * 丢弃内存缓存，之后的读取从数据库重新加载
	 */
	public static void init() {
		clearCache();
	}

	/**
	 * 每次写入已直接存入数据库，没有待提交的内容
	 */
	public static void commit() {
	}

	public static String getString(String key) {
		return get(key);
	}

	public static String getString(String key, String defaultValue) {
		return get(key, defaultValue);
	}

	public static String getValue(String key) {
		return get(key);
	}

	public static long getNumber(String key) {
		return getLong(key);
	}

	public static int getIntOrDefault(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	/**
	 * put, putValue, setValue, putString and putLong all go to the same set(key, value); putLong
	 * passes its value boxed as a Long.
	 */
	public static void put(String key, Object value) {
		set(key, value);
	}

	public static void putValue(String key, Object value) {
		set(key, value);
	}

	public static void setValue(String key, Object value) {
		set(key, value);
	}

	public static void putString(String key, String value) {
		set(key, value);
	}

	public static void putLong(String key, long value) {
		set(key, value);
	}

	public static void putBoolean(String key, boolean value) {
		setBoolean(key, value);
	}

	/**
	 * Sets the key's boolean value to true; there is no matching clear, so use putBoolean(key,
	 * false) or remove.
	 */
	public static void setFlag(String key) {
		setBoolean(key, true);
	}

	public static void remove(String key) {
		del(key);
	}

	/**
	 * isEmpty and isUnset are the same check; hasKey is its negation.
	 */
	public static boolean isEmpty(String key) {
		return isNull(key);
	}

	public static boolean isUnset(String key) {
		return isNull(key);
	}

	public static boolean hasKey(String key) {
		return !isNull(key);
	}

	public static boolean isUnset(PrefColor color) {
		return isNull(color.getColorKey());
	}

	/**
	 * Returns defaultValue according to getInt's own rules when the colour key has no stored
	 * value.
	 */
	public static int getColor(PrefColor color, int defaultValue) {
		return getInt(color.getColorKey(), defaultValue);
	}
}
