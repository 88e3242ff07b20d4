package com.obnolio.libcore.util.cache;

import android.os.Environment;
import android.util.Log;

import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.file.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The Class ConfigCacheUtil   配置缓存
 */
public class ConfigCacheUtil {

	/**
	 * The Enum ConfigCacheModel //根据URL的不同，采用不同的缓存模式；短，中等，长
	 */
	public enum ConfigCacheModel {
		/**
		 * The model sets the maximum age getUrlCache accepts while the network is connected.
		 */
		CONFIG_CACHE_MODEL_SHORT, CONFIG_CACHE_MODEL_MEDIUM,
		CONFIG_CACHE_MODEL_ML,CONFIG_CACHE_MODEL_LONG
	}

	/** The short cache timeout. */
	public static final int CONFIG_CACHE_SHORT_TIMEOUT = 5 * 60 * 1000;
	
	/** The medium cache timeout. */
	public static final int CONFIG_CACHE_MEDIUM_TIMEOUT = 2 * 60 * 60 * 1000;

	/** The ml cache timeout. */
	public static final int CONFIG_CACHE_ML_TIMEOUT = 24 * 60 * 60 * 1000;
	
	/** The max cache timeout. */
	public static final int CONFIG_CACHE_MAX_TIMEOUT = 7 * 24 * 60 * 60 * 1000;

	/** The Constant CACHE_ROOT. */
	public static final String CACHE_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator + "obnolio";

	/** The Constant CACHE_PATH. */
	public static final String CACHE_PATH = CACHE_ROOT + "/ubaby/data/cache";
	
	/** The Constant ANR_PATH. */
	public static final String ANR_PATH = CACHE_ROOT + "/ubaby/data/anr";
	
	/** The Constant TAG. */
	private static final String TAG = ConfigCacheUtil.class.getName();

	/**
	 * Gets the url cache.
	 * 
	 * @param url the url
	 * @param model the model
	 * @return the url cache
	 */
	public static String getUrlCache(String url, ConfigCacheModel model) {
		if (url == null) {
			return null;
		}
		String result = null;
		// The cache file name is the md5 of the url inside CACHE_PATH, so one url always maps
		// to the same file.
		String path = CACHE_PATH + File.separator + Misc.md5s(url);
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			long age = System.currentTimeMillis() - file.lastModified();
			// Age is checked only while online. Offline, an existing file is returned whatever its
			// age.
			if (NetStreamUtil.isNetworkConnected()) {
				// A modification time in the future counts as stale.
				if (age < 0) {
					return result;
				}
				if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT) {
					if (age > CONFIG_CACHE_SHORT_TIMEOUT) {
						return result;
					}
				} else if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_MEDIUM) {
					if (age > CONFIG_CACHE_MEDIUM_TIMEOUT) {
						return result;
					}
				} else if(model == ConfigCacheModel.CONFIG_CACHE_MODEL_ML) {
                    if (age > CONFIG_CACHE_ML_TIMEOUT) {
                        return result;
                    }
				}else if(model == ConfigCacheModel.CONFIG_CACHE_MODEL_LONG ){
                    if (age > CONFIG_CACHE_MAX_TIMEOUT) {
                        return result;
                    }
                } else {
					// Reached only for a null model, since every enum value is handled above. The
					// 7-day limit is 604,800,000 ms, which fits in an int.
					if (age > CONFIG_CACHE_MAX_TIMEOUT) {
						return result;
					}
				}
			}
			try {
				result = FileUtils.readTextFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when the url is null, or the file is missing, stale or unreadable.
		return result;
	}

	/**
	 * Sets the url cache.
	 * 
	 * @param data the data
	 * @param url the url
	 */
	public static void setUrlCache(String data, String url) {
		if (CACHE_PATH == null) {
			return;
		}
		File file = null;
		File cacheDir = new File(CACHE_PATH);
		// 文件目录是否存在
		if (!cacheDir.exists()) {
			// The directory is created only when external storage is mounted. Otherwise the write
			// below fails and is only logged.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cacheDir.mkdirs();
			}
		}
		file = new File(CACHE_PATH + File.separator + Misc.md5s(url));
		try {
			// Writing updates lastModified, which getUrlCache uses as the entry's age.
			FileUtils.writeTextFile(file, data);
		} catch (IOException e) {
			Log.d(TAG, "write " + file.getAbsolutePath() + " data failed!");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clear cache.
	 * 
	 * @param cacheFile the file or directory to delete; null clears CACHE_PATH
	 */
	public static void clearCache(File cacheFile){
		File[] files;
		// Null means clear the whole cache directory, and only while storage is mounted.
		if(cacheFile == null){
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try{
					cacheFile = new File(CACHE_PATH);
					if(!cacheFile.exists()){
						return;						
					}
					// Recurses with a non-null directory, so the branch below does the deleting.
					clearCache(cacheFile);					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			if(cacheFile.isFile()){
				cacheFile.delete();
			}else if(cacheFile.isDirectory()){
				// Only files are deleted; directories, including CACHE_PATH itself, remain.
				files = cacheFile.listFiles();
				for(int i = 0; i< files.length; i ++){
					clearCache(files[i]);
				}
			}
		}
	}
}
