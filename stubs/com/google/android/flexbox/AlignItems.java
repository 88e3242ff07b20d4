/*
 * Stand-in for Flexbox's AlignItems constants (Maven Central serves Flexbox only for AndroidX).
 */
package com.google.android.flexbox;

public class AlignItems {
	public static final int FLEX_START = 0;
	public static final int STRETCH = 4;
}
