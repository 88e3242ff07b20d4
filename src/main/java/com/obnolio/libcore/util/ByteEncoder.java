/*
 * Encodes bytes as single-line Base64 with no line breaks.
 */
package com.obnolio.libcore.util;

import android.util.Base64;

/**
 * 字节数组编码为Base64字符串
 */
public class ByteEncoder {

	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
