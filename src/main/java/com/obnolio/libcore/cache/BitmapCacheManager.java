/*
 * Process-wide drawable cache held by one eagerly created instance: a MemoryLruCache sized to a
 * quarter of the heap stores recycling drawables by key, flagging each as cached on insert so the
 * cache's removal hook can clear the flag later. It also clears the external-storage cache root by
 * renaming it to a timestamped sibling and deleting that tree recursively, with a separate sweep
 * for renamed folders left behind.
 */
package com.obnolio.libcore.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.obnolio.libcore.cache.bitmap.BitmapUtils;

import java.io.File;

/**
 * [网络图片缓存类]<br/>
 */
public class BitmapCacheManager {
	/**
	 * Resolved once at class load, so later changes to the external storage directory are not
	 * seen; CACHE_PATH nests under this root.
	 */
	public static final String CACHE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "obnolio";
	public static final String CACHE_PATH = CACHE_ROOT + "/ubaby/cache";
	
	private static final BitmapCacheManager mCacheManager = new BitmapCacheManager();
	
	// 用来缓存图片的LruCache
	private MemoryLruCache mMemoryCache;
	// 缓存容量大小
	private int mMemoryCacheSize;
	
	private BitmapCacheManager() {
		// The budget is fixed once, during class initialisation: a 256 MB heap limit gives 64 MB,
		// and the min against Integer.MAX_VALUE keeps the int cast from overflowing. Entries are
		// weighed by BitmapUtils.sizeOf against it.
		mMemoryCacheSize = getMemoryCacheSize();
		mMemoryCache = new MemoryLruCache(mMemoryCacheSize);
	}
	
	public static final BitmapCacheManager getInstance() {
		return mCacheManager;
	}
	
	/***
	 * 获取缓存容量大小
	 * 
	 * @return int
	 */
	public int getMemoryCacheSize() {
		// Get the Max available memory
		long VMSize = Runtime.getRuntime().maxMemory();

		// Use 1/4 of the available memory for this cache.
		return (int) Math.min(VMSize / 4, Integer.MAX_VALUE);
	}
	
	public void addBitmapToCache(String key, Drawable value) {
		if (!TextUtils.isEmpty(key)) {
			// An empty or null key returns before the null check; with a real key a null drawable
			// throws, and drawables of other types are not cached.
			if (value == null) {
				throw new NullPointerException();
			}
			if (value instanceof RecyclingBitmapDrawable) {
				RecyclingBitmapDrawable bitmapDrawable = (RecyclingBitmapDrawable) value;
				if (mMemoryCache != null) {
					// Marking before put lets MemoryLruCache.entryRemoved reset the flag when this
					// entry is evicted or replaced.
					bitmapDrawable.setIsCached(true);
					mMemoryCache.put(key, bitmapDrawable);
				}
			} else if (value instanceof RecyclingAnimationDrawable) {
				RecyclingAnimationDrawable animationDrawable = (RecyclingAnimationDrawable) value;
				if (mMemoryCache != null) {
					animationDrawable.setIsCached(true);
					mMemoryCache.put(key, animationDrawable);
				}
			}
		}
	}
	
	public Drawable getBitmapFromMemCache(String key) {
		// Returns null on a miss.
		return mMemoryCache != null ? mMemoryCache.get(key) : null;
	}
	
	public Bitmap getBitmapFromDiskCache(String key) {

		return null;
	}
	
	/**
	 * Only the memory cache is cleared; disk files stay until clearDiskCache runs.
	 */
	public void clearCache() {
		// 先清除内存缓存
		clearMemoryCache ();
	}
	
	public void clearMemoryCache () {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}
	
	/**
	 * 清除磁盘缓存文件
	 */
	public void clearDiskCache () {
		/*
		 * 1.重命名缓存文件夹。
		 * 2.递归遍历删除旧的缓存文件夹中的文件。
		 * 3.递归遍历删除旧的缓存文件夹。
		 */
		if (BitmapUtils.isExternalStorageMounted()) {
			// 该目录存在的话，证明SDCard存在
			String cache_path = CACHE_ROOT;
			File cacheFile = new File (cache_path);
			
			// Renaming first frees the original path at once; if renameTo fails, the timestamped
			// path does not exist and the delete below removes nothing.
			File newCacheFile = new File (cache_path + "_" + System.currentTimeMillis());
			
			cacheFile.renameTo(newCacheFile);
			
			// 递归删除指定目录下的文件
			DeleteFolder(newCacheFile);
		}
	}
	
	/**
	 * 清除无效的磁盘缓存文件
	 */
	public void clearInvalidDiskCache () {
		if(BitmapUtils.isExternalStorageMounted()){
			File file = Environment.getExternalStorageDirectory();
			// listFiles gives null when the directory cannot be listed, and then nothing is swept.
			File rootFiles[] = file.listFiles();
			if (rootFiles == null) return;
			
			for (File rootFile : rootFiles) {
				// Matches the "obnolio_<time>" folders that clearDiskCache leaves by renaming.
				if (rootFile.getName().startsWith("obnolio_")) {
					DeleteFolder(rootFile);
				}
			}
		}
	}
	
	private void DeleteFolder(File fileOrDirectory) {
		// Children go before their directory because File.delete only removes empty directories;
		// each delete result is ignored.
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteFolder(child);
			}
		}
		fileOrDirectory.delete();
	}
}
