/*
 * Derives a per-user AES key from the key string and encrypts the password with AESUtil.
 */
package com.obnolio.libcore.util;

import java.security.MessageDigest;

/**
 * 用户密码加密：以用户名（或手机号、验证码）为密钥，同一密码对不同用户得到不同密文
 */
public class DataCryptUtil {

	/**
	 * AES密钥为key的MD5十六进制串的前16位
	 */
	public static String uicEncrypt(String password, String key) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes());
			StringBuilder hex = new StringBuilder();
			// Each of the first 8 hash bytes becomes two hex chars, 16 chars in all. The & 0xff
			// stops a negative byte printing as "ffffff…"; 0x0a gives "0a".
			for (int i = 0; i < 8; i++) {
				hex.append(String.format("%02x", hash[i] & 0xff));
			}
			return AESUtil.encrypt(password, hex.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
