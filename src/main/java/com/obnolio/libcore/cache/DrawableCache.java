/*
 * Process-wide in-memory drawable cache backed by a DrawableLruCache whose budget is a quarter of
 * the maximum heap. Only the two recycling drawable types are stored. Each is marked displayed on
 * insert so its bitmaps are not recycled while cached, and the LRU clears that mark when the entry
 * leaves. clearCacheDir and clearOldCaches delete directories on external storage.
 */
package com.obnolio.libcore.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.obnolio.libcore.cache.bitmap.BitmapUtils;

import java.io.File;

/**
 * Drawable内存缓存
 * 
 */
public class DrawableCache {

	public static final String ROOT_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "obnolio";
	public static final String CACHE_DIR = ROOT_DIR + "/" + "ubaby" + "/"
			+ "cache";

	private static final DrawableCache INSTANCE = new DrawableCache();

	/**
	 * Declared before memoryCache so it is already set when the cache is built from it.
	 */
	private int maxSize = getMaxSize();

	/**
	 * 内存缓存
	 */
	private DrawableLruCache memoryCache = new DrawableLruCache(maxSize);

	private DrawableCache() {
	}

	/**
	 * 获取单例对象
	 * @return
	 */
	public static final DrawableCache getInstance() {
		return INSTANCE;
	}

	/**
	 * 计算图片缓存能够使用的最大内存
	 * @return
	 */
	public int getMaxSize() {
		// Example: a 256 MiB heap gives 67108864; Math.min keeps the value within int range.
		return (int) Math.min(Runtime.getRuntime().maxMemory() / 4, Integer.MAX_VALUE);
	}

	/**
	 * 将drawable存入缓存
	 * @param key
	 * @param drawable
	 */
	public void put(String key, Drawable drawable) {
		// An empty or null key is ignored silently, while a null drawable throws.
		if (TextUtils.isEmpty(key)) {
			return;
		}

		if (drawable == null) {
			throw new NullPointerException();
		}

		// Other drawable types are not cached and raise no error.
		if (drawable instanceof RecyclingBitmapDrawable) {
			RecyclingBitmapDrawable bitmapDrawable = (RecyclingBitmapDrawable) drawable;
			if (memoryCache != null) {
				//标记为已经显示到过界面上
				bitmapDrawable.markDisplayed(true);
				// Putting a value under an existing key makes the LRU unmark the old value.
				memoryCache.put(key, bitmapDrawable);
			}
		} else if (drawable instanceof RecyclingAnimationDrawable) {
			RecyclingAnimationDrawable animationDrawable = (RecyclingAnimationDrawable) drawable;
			if (memoryCache != null) {
				animationDrawable.markDisplayed(true);
				memoryCache.put(key, animationDrawable);
			}
		}

	}

	/**
	 * 获取指定key的drawable
	 * @param key
	 * @return
	 */
	public Drawable get(String key) {
		if (memoryCache != null) {
			return (Drawable) memoryCache.get(key);
		}
		return null;
	}
	
	/**
	 * 始终返回null
	 * @param key
	 */
	public Bitmap getBitmap(String key) {
		return null;
	}

	/**
	 * 清除缓存
	 */
	public void clear() {
		clearMemory();
	}

	/**
	 * 清空内存中的缓存
	 */
	public void clearMemory() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
	}

	/**
	 * 清空缓存文件，先改名再删除
	 */
	public void clearCacheDir() {
		if (!BitmapUtils.isExternalStorageMounted()) {
			return;
		}
		String dir = ROOT_DIR;
		File f = new File(dir);
		// Renaming first frees the ROOT_DIR path at once. The renamed directory is named obnolio_
		// plus the time in milliseconds, which clearOldCaches later matches.
		File f2 = new File(dir + "_" + System.currentTimeMillis());
		f.renameTo(f2);
		deleteRecursive(f2);
	}

	/**
	 * 删除所有历史缓存文件
	 */
	public void clearOldCaches() {
		if (!BitmapUtils.isExternalStorageMounted()) {
			return;
		}
		File file = Environment.getExternalStorageDirectory();
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().startsWith("obnolio_")) {
				deleteRecursive(f);
			}
		}
	}

	/**
	 * Children go first because File.delete does not remove a non-empty directory.
	 */
	private void deleteRecursive(File f) {
		if (f.isDirectory()) {
			for (File f2 : f.listFiles()) {
				deleteRecursive(f2);
			}
		}
		f.delete();
	}
}
