/*
 * Shared constants: a request code and two key names for certification.
 */
package com.obnolio.ubaby.utils;

public class CertificationConfig {

	public static int certificationRequestCode = 0x44;

	public static String openIdKey = "certification_openid";

	public static String accessTokenKey = "certification_access_token";

}
