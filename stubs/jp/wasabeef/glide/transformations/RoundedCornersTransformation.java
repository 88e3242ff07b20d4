/*
 * Stand-in for glide-transformations' RoundedCornersTransformation (the Glide 3 line, 2.x, is not
 * on Maven Central): rounds all four corners with the given radius, inset by margin pixels.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the source bitmap's corners, inset by the margin. This stub ignores the pool and always
 * allocates a new bitmap, whereas the library first tries reusing one from the pool.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
	private final int radius;
	private final int margin;

	public RoundedCornersTransformation(Context context, int radius, int margin) {
		super(context);
		this.radius = radius;
		this.margin = margin;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		RectF rect = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
		new Canvas(result).drawRoundRect(rect, radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ")";
	}
}
