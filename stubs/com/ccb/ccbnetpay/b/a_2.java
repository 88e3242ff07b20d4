/*
 * Stand-in for the CCB (China Construction Bank) pay SDK's result listener, under the name the
 * app's code calls it by (the SDK is not served by any registry).
 */
package com.ccb.ccbnetpay.b;

import java.util.Map;

public interface a_2 {

	/** The pay result fields, SUCCESS among them. */
	void a(Map<String, String> result);

	/** The pay failed with this message. */
	void a(String error);
}
