/*
 * Draws a pill-shaped progress bar, a full-width background with a fill whose width is
 * proportional to a 0 to 100 progress.
 */
package com.obnolio.dayima.v2.activity.topic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角进度条，进度为 0~100 的百分比；reverse 时从右向左填充
 */
public class RoundCornerProgressBar extends View {

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float progress;
	private boolean reverse;

	public RoundCornerProgressBar(Context context) {
		this(context, null);
	}

	public RoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setColor(0xFFF1F1F1);
		progressPaint.setColor(0xFFCFF4F6);
	}

	public void setProgressBackgroundColor(int color) {
		backgroundPaint.setColor(color);
		invalidate();
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
		invalidate();
	}

	public void setProgress(float progress) {
		// Values outside 0 to 100 are clamped, so 150 draws a full bar and -5 draws none.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// A radius of half the height gives both ends semicircles.
		float radius = h / 2;
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
		// Example: width 200 and progress 30 give a fill 60 wide, drawn over 0..60 normally or
		// over 140..200 in reverse.
		float fill = w * progress / 100f;
		// Zero progress draws only the background.
		if (fill > 0) {
			if (reverse) {
				rect.set(w - fill, 0, w, h);
			} else {
				rect.set(0, 0, fill, h);
			}
			canvas.drawRoundRect(rect, radius, radius, progressPaint);
		}
	}
}
