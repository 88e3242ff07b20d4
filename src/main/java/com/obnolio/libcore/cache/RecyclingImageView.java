/*
 * Tells the drawables it shows when they start and stop being displayed, so drawables that can be
 * recycled know whether they are in use. Each setImageDrawable call reports the new drawable as
 * shown and the replaced one as hidden. Layer drawables are unwrapped layer by layer. Detaching
 * from the window clears the image, so the last drawable is also reported hidden.
 */
package com.obnolio.libcore.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 能通知drawable显示状态的ImageView，drawable不再显示时可被回收
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Passing null through the override reports the current drawable hidden before the view
		// leaves the window.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		final Drawable previousDrawable = getDrawable();
		super.setImageDrawable(drawable);
		notifyDrawable(drawable, true);
		notifyDrawable(previousDrawable, false);
	}

	private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
		// A null drawable matches none of the branches and is ignored, as is any drawable of
		// another type.
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
		} else if (drawable instanceof RecyclingAnimationDrawable) {
			((RecyclingAnimationDrawable) drawable).setIsDisplayed(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			// Recurses into each layer, so nested LayerDrawables are walked to any depth.
			for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}
}
