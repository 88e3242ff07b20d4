/*
 * AnimationDrawable with two reference counts: displayCount, set through markDisplayed by the
 * cache, and visibleCount, set through markVisible for being on screen. Every mark is mirrored
 * onto frames that are RecyclingBitmapDrawables. After each change, recycleIfIdle frees the
 * frames' bitmaps once both counts are at or below zero, the drawable has been visible at least
 * once, and it has frames.
 */
package com.obnolio.libcore.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RecyclingAnimationDrawable extends AnimationDrawable implements RecyclingInterface {

	/**
	 * Set by the first markVisible(true) and never reset.
	 */
	private boolean everDisplayed;
	private int displayCount = 0;
	private int visibleCount = 0;

	public void markVisible(boolean visible) {
		synchronized (this) {
			int frameCount = getNumberOfFrames();
			
			// Each recycling frame keeps its own counts in step, so it can decide on recycling by
			// itself.
			for(int i=0; i<frameCount; i++){
				Drawable frame = getFrame(i);
				if (frame instanceof RecyclingBitmapDrawable){
					((RecyclingBitmapDrawable)frame).markVisible(visible);
				}
			}
			
			if (visible) {
				visibleCount++;
				everDisplayed = true;
			} else {
				visibleCount--;
			}

		}
		// Runs after the lock is released and takes it again, since recycleIfIdle is synchronized.
		recycleIfIdle();
	}

	public void markDisplayed(boolean displayed) {
		synchronized (this) {
			int frameCount = getNumberOfFrames();
			
			for(int i=0; i<frameCount; i++){
				Drawable frame = getFrame(i);
				if (frame instanceof RecyclingBitmapDrawable){
					((RecyclingBitmapDrawable)frame).markDisplayed(displayed);
				}
			}
			
			if (displayed) {
				displayCount++;
			} else {
				displayCount--;
			}

		}
		recycleIfIdle();
	}

	private synchronized void recycleIfIdle() {
		int frameCount = getNumberOfFrames();
		
		if (displayCount <=0 
				&& visibleCount <= 0 
				&& everDisplayed
				&& frameCount > 0) {
			for(int i=0; i<frameCount; i++){
				Drawable frame = getFrame(i);
				// Recycling frames decide by their own counts; plain BitmapDrawable frames have
				// their bitmap recycled directly unless it already is.
				if (frame instanceof RecyclingBitmapDrawable){
					((RecyclingBitmapDrawable)frame).recycleIfIdle();
				}else if (frame instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable)frame).getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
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

	/**
	 * The interface's cached and displayed setters map to markDisplayed and markVisible
	 * respectively.
	 */
	@Override
	public void setIsCached(boolean isCached) {
		markDisplayed(isCached);
	}
}
