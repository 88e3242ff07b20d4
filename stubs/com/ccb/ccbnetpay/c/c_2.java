/*
 * Stand-in for the CCB pay SDK's pay styles, under the names the app's code calls them by (the
 * SDK is not served by any registry).
 */
package com.ccb.ccbnetpay.c;

public class c_2 {

	public enum a_2 {
		APP_OR_H5_PAY
	}
}
