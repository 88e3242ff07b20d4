/*
 * Static state shared by the image-picker pages: a folder-to-images cache and the current
 * selection. loadAllImages queries MediaStore for every image, newest modified first, and groups
 * items by parent directory. The LinkedHashMap keeps folders in the order their first image
 * appeared. The cache is rebuilt in a local map and swapped in under the map's lock.
 * getFolderImages returns the live map itself, so code iterating it should hold the same lock.
 */
package com.obnolio.dayima.v2.util;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obnolio.libcore.context.ApplicationManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选图页面之间共享的数据：本机图片按文件夹分组的缓存，以及当前已选的图片
 */
public class ActivityHelper {

	/**
	 * 一张图片
	 */
	public static class ImageItem implements Serializable {
		public int id;
		/** 媒体库中的图片id，用于取缩略图 */
		public int imageId;
		public String path;
		public String thumbPath;
		public String originalPath;
		/** 网络图片地址 */
		public String url;
		/** 所在文件夹的路径 */
		public String folder;
		public boolean selected;
		public int position;
		public String type;
		/** 1 本地图片，2 已上传的图片 */
		public int sourceType;
		/**
		 * Defaults to true for every new item.
		 */
		public boolean needUpload = true;
	}

	private static final Map<String, List<ImageItem>> folderImages = new LinkedHashMap<String, List<ImageItem>>();
	private static final List<ImageItem> selectedImages = new ArrayList<ImageItem>();

	/**
	 * 扫描媒体库中的全部图片，按所在文件夹分组
	 */
	public static void loadAllImages() {
		// Built locally so the shared map is only cleared once the scan has finished.
		Map<String, List<ImageItem>> folders = new LinkedHashMap<String, List<ImageItem>>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = ApplicationManager.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// When the query returns null the swap below still runs, leaving the cache empty.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Column indices follow the columns array: 0 is _ID, 1 is DATA, the file path.
					String path = cursor.getString(1);
					if (path == null) {
						continue;
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getInt(0);
					item.id = item.imageId;
					item.path = path;
					item.originalPath = path;
					// path, originalPath and thumbPath all start as the same file path.
					item.thumbPath = path;
					item.sourceType = 1;
					String folder = new File(path).getParent();
					item.folder = folder;
					List<ImageItem> list = folders.get(folder);
					if (list == null) {
						list = new ArrayList<ImageItem>();
						folders.put(folder, list);
					}
					list.add(item);
				}
			} finally {
				cursor.close();
			}
		}
		synchronized (folderImages) {
			folderImages.clear();
			folderImages.putAll(folders);
		}
	}

	public static Map<String, List<ImageItem>> getFolderImages() {
		return folderImages;
	}

	public static List<ImageItem> getSelectedImages() {
		return selectedImages;
	}

	/**
	 * 清空已选图片
	 */
	public static void clearSelectedImages() {
		// Clears each item's flag first, so the same objects held in folder lists are no longer
		// marked as selected.
		for (ImageItem item : selectedImages) {
			item.selected = false;
		}
		selectedImages.clear();
	}

	/**
	 * 清空按文件夹缓存的本机图片
	 */
	public static void clearImageCache() {
		synchronized (folderImages) {
			folderImages.clear();
		}
	}

	/**
	 * 关闭当前页面
	 */
	public static void finishActivity() {
		// Finishes whichever activity ApplicationManager reports as current, and does nothing if
		// there is none.
		Activity activity = ApplicationManager.getCurrentActivity();
		if (activity != null) {
			activity.finish();
		}
	}
}
