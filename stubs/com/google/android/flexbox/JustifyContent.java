/*
 * Stand-in for Flexbox's JustifyContent constants (Maven Central serves Flexbox only for AndroidX).
 */
package com.google.android.flexbox;

public class JustifyContent {
	public static final int FLEX_START = 0;
}
