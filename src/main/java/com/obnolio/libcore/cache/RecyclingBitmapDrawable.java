/*
 * BitmapDrawable that recycles its own bitmap once it is neither cached nor visible. Caching is
 * tracked by displayCount through markDisplayed, and being on screen by visibleCount through
 * markVisible.
 */
package com.obnolio.libcore.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 可以自己回收的BitmapDrawble
 * 
 */
public class RecyclingBitmapDrawable extends BitmapDrawable implements RecyclingInterface {

	/**
	 * Never reset, so a drawable that was cached but never shown is never recycled here.
	 */
	private boolean everDisplayed;
	private int displayCount = 0;
	private int visibleCount = 0;
	
	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * 该drawable绘制到界面上而可见
	 * @param visible
	 */
	public void markVisible(boolean visible){
		synchronized (this) {
			//绘制到界面上
			if (visible) {
				visibleCount++;
				everDisplayed = true;
			}
			//从界面移除
			else {
				visibleCount --;
			}
		}
		recycleIfIdle();
	}
	
	/**
	 * 标记该drawable之前出现在过界面上
	 * @param displayed
	 */
	public void markDisplayed(boolean displayed){
		synchronized (this) {
			if (displayed) {
				displayCount++;
			}
			else {
				displayCount --;
			}
		}
		recycleIfIdle();
	}
	
	/**
	 * 回收drawable
	 */
	public synchronized void recycleIfIdle(){
		// Example with counts (display, visible): cached (1, 0), shown (1, 1), taken off screen
		// (1, 0) keeps the bitmap; evicted (0, 0) recycles it. Counts below zero also count as
		// idle.
		if (displayCount <= 0 && visibleCount <= 0 
				&& everDisplayed && hasValidBitmap()) {
			getBitmap().recycle();
		}
	}
	
	private synchronized boolean hasValidBitmap(){
		Bitmap bitmap = getBitmap();
		// Stops a missing or already recycled bitmap from being recycled again.
		return bitmap != null && !bitmap.isRecycled();
	}

	@Override
	public int getCacheRefCount() {
		return displayCount;
	}

	@Override
	public int getDisplayRefCount() {
		return visibleCount;
	}

	@Override
	public boolean isBeenDisplayed() {
		return everDisplayed;
	}

	@Override
	public void setIsDisplayed(boolean isDisplayed) {
		markVisible(isDisplayed);
	}

	@Override
	public void setIsCached(boolean isCached) {
		markDisplayed(isCached);
	}
}
