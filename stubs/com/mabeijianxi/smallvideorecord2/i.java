/*
 * Stand-in for small-video-record2's string helper (small-video-record2 is not on Maven Central; names as the app calls them).
 */
package com.mabeijianxi.smallvideorecord2;

public class i {

	/** Whether the text is null or empty. */
	public static boolean a(String text) {
		return text == null || text.length() == 0;
	}
}
