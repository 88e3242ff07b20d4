/*
 * Stand-in for small-video-record2's file helper (small-video-record2 is not on Maven Central; names as the app calls them).
 */
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class d_2 {

	/** Whether the file or folder exists. */
	public static boolean a(File file) {
		return file != null && file.exists();
	}

	/** Deletes a folder and everything in it. */
	public static boolean a(String path) {
		return path != null && b(new File(path));
	}

	/** Deletes a file, or a folder and everything in it. */
	public static boolean b(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				b(child);
			}
		}
		return file.delete();
	}
}
