/*
 * LRU cache that weighs each entry by the memory its drawable uses. Whenever an entry leaves, by
 * eviction, replacement or removal, it clears the displayed mark that DrawableCache.put set, so
 * the drawable can recycle once it is also off screen.
 */
package com.obnolio.libcore.cache;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.obnolio.libcore.cache.bitmap.BitmapUtils;

/**
 * 内存缓存LRU
 * 
 */
public class DrawableLruCache extends LruCache<String, Object> {

	@Override
	protected int sizeOf(String key, Object value) {
		// Values must be Drawables; anything else fails the cast.
		return measureDrawable(key, (Drawable)value);
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, Object oldValue,
			Object newValue) {
		// Only oldValue matters; the evicted flag and newValue do not change the handling.
		recycleOnEvict(evicted,key, (Drawable)oldValue, (Drawable)newValue);
	}
	
	
	
	public DrawableLruCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * 当某个drawable将要被回收时的处理
	 * @param evicted
	 * @param key
	 * @param oldValue
	 * @param newValue
	 */
	protected void recycleOnEvict(boolean evicted,String key,Drawable oldValue,Drawable newValue){
		
		//撤销缓存时加上的显示标记
		if (oldValue instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable)oldValue).markDisplayed(false);
		}else if (oldValue instanceof RecyclingAnimationDrawable) {
			((RecyclingAnimationDrawable)oldValue).markDisplayed(false);
		}
	}

	/**
	 * 测量drawable的内存使用大小
	 * @param key
	 * @param drawable
	 * @return
	 */
	protected int measureDrawable(String key,Drawable drawable) {
		int size = BitmapUtils.sizeOf(drawable);
		// Gives each entry at least one unit, so zero-sized drawables still count toward the
		// limit.
		if (size == 0) {
			size = 1;
		}
		return size;
	}

}
