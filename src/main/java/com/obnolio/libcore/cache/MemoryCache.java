/*
 * Process-wide memory-first bitmap loader: an LruCache of BitmapDrawables limited to an eighth of
 * the heap, plus a path that hands cache misses to DownloadManager as a BitmapFileTask. The task's
 * target file comes from hashing the key with hashKeyForDisk and spreading the hash into two
 * levels of one-character folders with makeStorageAddress. Callers receive results through
 * NotifyCallback, and addBitmapToCache is the way bitmaps enter memory.
 */
package com.obnolio.libcore.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.obnolio.libcore.download.DownloadManager;
import com.obnolio.libcore.download.callback.NotifyCallback;
import com.obnolio.libcore.download.fileimpl.BitmapFileTask;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * [内存缓存类，包括低效的Bitmap也要]<br/>
 */
public class MemoryCache {
    /**
     * Relative directory under the external storage root that makeStorageAddress builds paths in.
     */
    public static final String STORAGE_DIRECTORY = "obnolio/dayima/imgCache";


    private static final MemoryCache INSTANCE = new MemoryCache();


    // 用来缓存图片的LruCache
    private LruCache<String, BitmapDrawable> mMemoryCache;

    private MemoryCache() {
        // Capacity is maxMemory/8 and sizeOf counts bitmap bytes, so a 128 MB heap limit allows
        // about 16 MB of pixel data.
        mMemoryCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {

            // LruCache calls this on eviction, remove or replacement; clearing the callback means
            // the dropped drawable no longer refers to the view it drew into.
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                if (oldValue != null) {
                    // 释放删除下来的对象
                    oldValue.setCallback(null);
                    Bitmap oldBitmap = oldValue.getBitmap();
                    if (oldBitmap != null && oldBitmap.isRecycled()) {
                        oldBitmap.recycle();
                    }
                }
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                int bitmapSize = getBitmapSize(value);
                // Entries with no bitmap still count as 1, so every entry takes some capacity.
                return bitmapSize == 0 ? 1 : bitmapSize;
            }

            /**
             * 计算需要占用的内存
             */
            public int getBitmapSize(BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                if (bitmap == null) {
                    return 0;
                }
                // Bytes per row times rows: a 100x100 ARGB_8888 bitmap has 400 row bytes, giving
                // 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static final MemoryCache getInstance() {
        return INSTANCE;
    }

    /**
     * 将新的bitmap加入缓存队列
     */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        // An empty key, null bitmap or missing cache drops the call; a put under an existing key
        // replaces the old drawable and runs entryRemoved on it.
        if (!TextUtils.isEmpty(key) && bitmap != null && mMemoryCache != null) {
            mMemoryCache.put(key, new BitmapDrawable(bitmap));
        }
    }

    /**
     * Returns the cached BitmapDrawable, or null on a miss.
     */
    public Object getIconCache(String key) {
        if (mMemoryCache != null) {
            return mMemoryCache.get(key);
        }
        return null;
    }

    public void removeCache(String key) {
        if (mMemoryCache != null) {
            mMemoryCache.remove(key);
        }
    }


    /**
     * 以内存优先方式获取Bitmap
     */
    public void getBitmapFromMemCache(String key, NotifyCallback notifier) {
        // key must be non-null, since trim is called on it before any other check.
        if (TextUtils.isEmpty(key.trim())) {
            if (notifier != null) {
                notifier.notifyStart();
                notifier.notifySuccess(null);
            }
        }

        BitmapDrawable bitmapDrawable = null;
        if (mMemoryCache != null) {
            bitmapDrawable = mMemoryCache.get(key);
        }

        // On a miss with a non-blank key, the task gets the key, a target path built from its hash
        // and the notifier, which is not called here.
        if (bitmapDrawable == null) {
            if (!TextUtils.isEmpty(key.trim())) {
                DownloadManager.getInstance().submitTask(new BitmapFileTask(key,makeStorageAddress(hashKeyForDisk(key)), notifier));
            } else if (notifier != null) {
                notifier.notifyStart();
                notifier.notifySuccess(null);
            }

        } else {
            // 有缓存就用缓存
            if (notifier != null) {
                notifier.notifyStart();
                notifier.notifySuccess(bitmapDrawable.getBitmap());
            }
        }

    }

    public void clearCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    /**
     * Needs a mark of at least two characters: "ab12" becomes
     * <storage>/obnolio/dayima/imgCache/a/b/ab12, spreading files across subfolders.
     */
    public static final String makeStorageAddress(String mark) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(Environment.getExternalStorageDirectory().getPath());
        strBuilder.append(File.separator).append(STORAGE_DIRECTORY);
        strBuilder.append(File.separator).append(mark.charAt(0));
        strBuilder.append(File.separator).append(mark.charAt(1));
        strBuilder.append(File.separator).append(mark);

        return strBuilder.toString();
    }
    /**
     * 根据url生成文件的key
     *
     * @return String
     */
    public String hashKeyForDisk(String key) {
        // MD5 gives 16 bytes, that is 32 hex characters; if MD5 is unavailable, the decimal
        // String.hashCode, possibly negative, is used instead.
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes positive: -1 becomes ff, and 10 becomes a,
            // padded to 0a.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
