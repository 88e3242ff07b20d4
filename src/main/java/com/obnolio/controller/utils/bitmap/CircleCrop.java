/*
 * Glide transformation that turns an image into a circle with transparent corners. transform
 * ignores the requested output size and crops the centred square whose side is the shorter edge.
 * It then paints that square through a shader as a circle onto a pooled or new ARGB bitmap. getId
 * returns the class name, which Glide uses as the cache key for this transformation.
 */
package com.obnolio.controller.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 功能描述：Glide将图片显示为圆形
 */


public class CircleCrop extends BitmapTransformation {

	public CircleCrop(Context context) {
		super(context);
	}

	@Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, Bitmap toTransform, int outWidth,
                               int outHeight) {

		return cropCircle(bitmapPool, toTransform);
	}

	private static Bitmap cropCircle(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {

		if (source == null)
			return null;
		// 最小边
		int size = Math.min(source.getWidth(), source.getHeight());

        //提取最小正方形
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2,
				size, size);
		// Takes a size-by-size bitmap from Glide's pool when one is free and only allocates a new
		// one otherwise.
		Bitmap result = pool.get(size, size, Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		}


        //产生一个同样大小的画布
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, TileMode.CLAMP, TileMode.CLAMP));
		paint.setAntiAlias(true);
		// For a 300x200 source, size is 200, the square starts at x=50, and the circle has radius
		// 100 centred at (100,100), so it touches all four edges.
		float r = size / 2f;
		// 画圆
		canvas.drawCircle(r, r, r, paint);

		return result;
	}

    @Override
    public String getId() {
        return this.getClass()
                .getName();
    }

}
