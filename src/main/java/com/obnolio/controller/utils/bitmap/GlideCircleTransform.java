package com.obnolio.controller.utils.bitmap;

import android.content.Context;

/**
 * The round crop of CircleCrop, for Glide's transform().
 */
public class GlideCircleTransform extends CircleCrop {

	public GlideCircleTransform(Context context) {
		super(context);
	}
}
