/*
 * Stand-in for Flexbox's FlexDirection constants (Maven Central serves Flexbox only for AndroidX,
 * which does not fit this support-library-28 build).
 */
package com.google.android.flexbox;

public class FlexDirection {
	public static final int ROW = 0;
}
