package com.obnolio.ubaby.utils.imageutil;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Setting pictures on views.
 */
public class ImageUtils {

	/** The drawable resource decoded as a bitmap at the screen's density. */
	public static BitmapDrawable loadBitmapDrawable(Context context, int resId) {
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
	}

	/** Sets (or with null, clears) the view's background. */
	public static void setViewBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static void setViewDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static void setImageDrawable(ImageView view, Drawable drawable) {
		view.setImageDrawable(drawable);
	}

	public static void loadImage(ImageView view, Drawable drawable) {
		view.setImageDrawable(drawable);
	}
}
