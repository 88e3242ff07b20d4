package com.obnolio.libcore.util;

/**
 * 用户密码加密：以用户名（或手机号、验证码）为密钥，同一密码对不同用户得到不同密文
 */
public class DataCryptUtil {

	public static String uicEncrypt(String password, String key) {
		return AESUtil.encrypt(password, MiscUtils.hashHex(key).substring(0, 16));
	}
}
