/*
 * Load options for images that also serve as a BitmapEffect. The default methods forward each
 * BitmapEffect call to the option method with the same meaning, so an implementer supplies only
 * applyEffect, getDefaultBitmap, getState, getDrawable and resetState.
 */
package com.obnolio.libcore.cache.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obnolio.libcore.cache.effect.BitmapEffect;

/**
 * 图片加载参数：加载完成后的处理、加载中显示的默认图。
 * 也是一种BitmapEffect（同一组方法的另一种叫法），可交给两个ImageLoader使用。
 */
public interface ImageOptions extends BitmapEffect {

	/**
	 * 处理加载到的图片
	 */
	Bitmap applyEffect(Bitmap bitmap);

	/**
	 * 加载中显示的默认图
	 */
	Bitmap getDefaultBitmap();

	/**
	 * 为1时加载中显示getDrawable()，否则显示getDefaultBitmap()且加载后不经applyEffect处理
	 */
	int getState();

	Drawable getDrawable();

	void resetState();

	default Bitmap getBitmap() {
		return getDefaultBitmap();
	}

	@Override
	default Bitmap effect(Bitmap bitmap) {
		return applyEffect(bitmap);
	}

	@Override
	default int getFlag() {
		return getState();
	}

	@Override
	default void setFlag() {
		resetState();
	}

	@Override
	default Bitmap getDefault() {
		return getDefaultBitmap();
	}

	@Override
	default String getTag() {
		// Unless toString is overridden, the tag is Object's class-and-hash text, so each instance
		// gets its own tag.
		return toString();
	}
}
