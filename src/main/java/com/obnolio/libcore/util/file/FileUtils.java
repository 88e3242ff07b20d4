/*
 * Reads and writes whole text files, and deletes a file or a whole directory tree.
 */
package com.obnolio.libcore.util.file;

import com.obnolio.libcore.util.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文本文件读写
 */
public class FileUtils {

	public static String readTextFile(File file) throws IOException {
		// The stream is closed in finally, even if readStream throws.
		InputStream in = new FileInputStream(file);
		try {
			return readStream(in);
		} finally {
			in.close();
		}
	}

	public static void writeTextFile(File file, String text) throws IOException {
		// Always writes UTF-8 and replaces any existing file content.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}

	public static String readStream(InputStream in) {
		return MiscUtils.readStream(in);
	}

	/**
	 * 删除文件或整个目录
	 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are deleted first because File.delete fails on a non-empty
					// directory.
					deleteFile(child);
				}
			}
		}
		// Only the top-level delete result is returned; a child that could not be deleted leaves
		// this directory non-empty, so this returns false.
		return file.delete();
	}
}
