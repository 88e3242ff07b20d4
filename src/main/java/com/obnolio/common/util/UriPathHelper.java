/*
 * Keeps only the absolute path of the File that FileChooser.toFile builds, and passes false
 * through as its third argument.
 */
package com.obnolio.common.util;

import android.content.Context;
import android.net.Uri;

import com.obnolio.ubaby.activity.web.FileChooser;

import java.io.File;

/**
 * 把图库、文档等返回的Uri解析为文件路径（解析见FileChooser.toFile），解析不到时为null
 */
public class UriPathHelper {

	public static String getPath(Context context, Uri uri) {
		File file = FileChooser.toFile(context, uri, false);
		return file == null ? null : file.getAbsolutePath();
	}
}
