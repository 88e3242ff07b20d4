/*
 * An ImageView that reports its measured width and height to a registered listener after each
 * measure pass.
 */
package com.obnolio.dayima.v2.view.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	public interface OnMeasureListener {
		public void onMeasured(int w, int h);
	}

	private OnMeasureListener measureListener;

	public void setOnMeasureListener(OnMeasureListener measureListener) {
		this.measureListener = measureListener;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super.onMeasure, so the measured sizes are this pass's result. The listener
		// is called on every pass, and with no listener nothing is reported.
		if (measureListener != null) {
			measureListener.onMeasured(this.getMeasuredWidth(),
					this.getMeasuredHeight());
		}
	}
}
