/*
 * Stand-in for small-video-record2's global settings (small-video-record2 is not on Maven Central; names as the app calls them): where recordings are kept.
 */
package com.mabeijianxi.smallvideorecord2;

public class f {
	private static String videoCachePath;
	private static boolean debug;

	/** The folder recordings are written to. */
	public static String a() {
		return videoCachePath;
	}

	/** Sets the folder recordings are written to. */
	public static void a(String path) {
		videoCachePath = path;
	}

	/** Initialises the recorder library: debug logging on or off, and the log folder. */
	public static void a(boolean isDebug, String logPath) {
		debug = isDebug;
	}
}
