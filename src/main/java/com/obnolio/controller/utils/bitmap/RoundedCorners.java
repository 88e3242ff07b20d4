/*
 * Glide transformation that redraws an image at its own size with rounded corners and leaves the
 * corners transparent. The constructor turns the given pixel count into a radius by scaling it
 * with the system display density. transform ignores the requested output size. getId adds the
 * rounded radius so results with different rounding are cached apart.
 */
package com.obnolio.controller.utils.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 功能描述：Glide将图片显示为圆角
 * 
 */

public class RoundedCorners extends BitmapTransformation {

	private float radius = 0f;

	public RoundedCorners(Context context, int pixels) {
		super(context);
		// Uses the system density rather than the passed context; for example, 8 at density 2.0
		// gives a radius of 16 px.
		this.radius = pixels * Resources.getSystem().getDisplayMetrics().density;
	}

	@Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, Bitmap toTransform, int outWidth,
                               int outHeight) {
		return roundCorners(bitmapPool, toTransform);
	}

	private Bitmap roundCorners(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {

		if (source == null)
			return null;

		// Reuses a pooled bitmap of the source's size when one is free, otherwise allocates one.
		Bitmap result = pool.get(source.getWidth(), source.getHeight(), Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(source, TileMode.CLAMP, TileMode.CLAMP));
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
		// The shader and the rectangle both start at the origin and match the source size, so
		// pixels map one to one and only the rounded corners are left unpainted.
		canvas.drawRoundRect(rectF, radius, radius, paint);

		return result;
	}

    @Override
    public String getId() {
        // For a radius of 16.0 the id ends in "16"; radii that round to the same integer share an
        // id.
        return getClass().getName() + Math.round(radius);
    }
}
