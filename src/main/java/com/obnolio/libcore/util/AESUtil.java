/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. The key text's UTF-8
 * bytes are the raw key, so they must be 16, 24 or 32 bytes long. Any failure (bad key length,
 * null input, bad Base64, wrong key or padding) is printed and turned into a null return rather
 * than an exception.
 */
package com.obnolio.libcore.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（ECB/PKCS5Padding），密钥为16个字符，密文为Base64
 */
public class AESUtil {

	public static String encrypt(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			// NO_WRAP gives single-line Base64 with no line breaks.
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密失败时返回null
	 */
	public static String decrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			// Base64.DEFAULT on decode accepts both wrapped and single-line input, so output from
			// encrypt round-trips.
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
