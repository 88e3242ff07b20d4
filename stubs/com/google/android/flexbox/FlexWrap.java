/*
 * Stand-in for Flexbox's FlexWrap constants (Maven Central serves Flexbox only for AndroidX).
 */
package com.google.android.flexbox;

public class FlexWrap {
	public static final int NOWRAP = 0;
	public static final int WRAP = 1;
}
