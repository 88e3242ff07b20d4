/*
 * LruCache of drawables whose removal hook clears the cached flag on RecyclingBitmapDrawable and
 * RecyclingAnimationDrawable values, the counterpart of BitmapCacheManager setting it before put.
 * Entry weight comes from BitmapUtils.sizeOf.
 */
package com.obnolio.libcore.cache;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.obnolio.libcore.cache.annotation.NoSecurityChecks;
import com.obnolio.libcore.cache.bitmap.BitmapUtils;

public class MemoryLruCache extends LruCache<String, Drawable> {

	public MemoryLruCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * Other drawable types are removed without notice.
	 */
	@NoSecurityChecks()
	@Override
	protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
		// The removed entry is a recycling drawable, so notify it
		// that it has been removed from the memory cache
		if (oldValue instanceof RecyclingBitmapDrawable) {
			RecyclingBitmapDrawable drawable = (RecyclingBitmapDrawable) oldValue;
			drawable.setIsCached(false);
		} else if (oldValue instanceof RecyclingAnimationDrawable) {
			RecyclingAnimationDrawable drawable = (RecyclingAnimationDrawable) oldValue;
			drawable.setIsCached(false);
		}
	}

	@NoSecurityChecks()
	@Override
	protected int sizeOf(String key, Drawable value) {
		final int bitmapSize = BitmapUtils.sizeOf(value);
		// A zero size is raised to 1, so each entry still counts toward maxSize.
		return bitmapSize == 0 ? 1 : bitmapSize;
	}

}
