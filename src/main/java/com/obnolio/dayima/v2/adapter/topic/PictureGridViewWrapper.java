/*
 * Image cell that, when moreNum is positive, draws a dark translucent layer over the image and a
 * centred "+N" label. Setting the count redraws the cell.
 */
package com.obnolio.dayima.v2.adapter.topic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obnolio.libcore.util.MiscUtils;

/**
 * 九宫格中的图片；最后一格可盖上一层半透明遮罩，显示还有多少张没有展示（如 "+3"）
 */
public class PictureGridViewWrapper extends ImageView {

	private int moreNum;
	private final Paint maskPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PictureGridViewWrapper(Context context) {
		this(context, null);
	}

	public PictureGridViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0x88000000);
		textPaint.setColor(0xffffffff);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(MiscUtils.spToPx(20));
	}

	public void setMoreNum(int moreNum) {
		this.moreNum = moreNum;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Zero or a negative count leaves the plain image.
		if (moreNum > 0) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
			// ascent is negative, so subtracting half of descent+ascent moves the baseline down
			// until the text's middle sits at the view's centre.
			float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText("+" + moreNum, getWidth() / 2f, y, textPaint);
		}
	}
}
