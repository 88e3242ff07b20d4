/*
 * Stand-in for glide-transformations' BlurTransformation (the Glide 3 line, 2.x, is not on Maven
 * Central): scales the image down by sampling, then box-blurs it with the given radius.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
	private final int radius;
	private final int sampling;

	public BlurTransformation(Context context, int radius, int sampling) {
		super(context);
		this.radius = radius;
		this.sampling = sampling;
	}

	/**
	 * The pool is not used and a new bitmap is returned; the library draws into a bitmap from the
	 * pool and blurs with RenderScript, or with a stack blur where that fails.
	 */
	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		int w = Math.max(1, source.getWidth() / sampling), h = Math.max(1, source.getHeight() / sampling);
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] px = new int[w * h];
		small.getPixels(px, 0, w, 0, 0, w, h);
		blur(px, w, h, true);
		blur(px, w, h, false);
		small.setPixels(px, 0, w, 0, 0, w, h);
		return small;
	}

	/** One box-blur pass along rows (horizontal) or columns. */
	private void blur(int[] px, int w, int h, boolean horizontal) {
		int lines = horizontal ? h : w, len = horizontal ? w : h;
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				line[i] = px[horizontal ? l * w + i : i * w + l];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
					int c = line[k];
					a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				}
				px[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	@Override
	public String getId() {
		return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
	}
}
