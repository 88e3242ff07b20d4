/*
 * One page of a full-size image viewer. Each constructor builds a TouchImageView that fills the
 * layout, and setBitmap hands the bitmap to it, which refits the image.
 */
package com.obnolio.libcore.libui.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 大图浏览的一页，内含一个可缩放的TouchImageView
 */
public class FileTouchImageView extends RelativeLayout {

	private TouchImageView imageView;

	public FileTouchImageView(Context context) {
		super(context);
		init(context);
	}

	public FileTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		imageView = new TouchImageView(context);
		// Match-parent in both directions, so the child takes the page's size and its fit
		// calculation uses the whole page.
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public TouchImageView getImageView() {
		return imageView;
	}

	public void setBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
