package com.obnolio.libcore.cache.effect;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 图片处理效果接口
 * 
 * 
 */
public interface BitmapEffect {

	/**
	 * 默认Flag
	 */
	int flag = 0;

	/**
	 * 对图片进行特效处理
	 * 
	 * @param bitmap
	 *            原图片
	 * @return bitmap 返回处理过的图片
	 */
	public Bitmap effect(Bitmap bitmap);

	/**
	 * 返回本次图片处理的Flag
	 * 
	 * @return int
	 * 
	 */
	public int getFlag();

	/**
	 * 设置本次图片处理的Flag
	 * 
	 * 
	 */
	public void setFlag();

	/**
	 * 获取默认的返回图片
	 * 
	 * @return bitmap
	 */
	public Bitmap getDefault();

	/**
	 * 返回图片对象
	 * 
	 * @return {@link Drawable}
	 */
	public Drawable getDrawable();

	/**
	 * 返回Tag值
	 * 
	 * @return {@link String}
	 */
	public String getTag();

}
