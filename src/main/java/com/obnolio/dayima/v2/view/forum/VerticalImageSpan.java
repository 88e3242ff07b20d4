/*
 * An ImageSpan that aligns its drawable's bottom with the line bottom, raised by a dp offset, and
 * in baseline mode also by the font descent when the text has any letter or digit.
 */
package com.obnolio.dayima.v2.view.forum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.obnolio.libcore.util.MiscUtils;

public class VerticalImageSpan extends ImageSpan {

	/** 偏移量（dp） */
	private float dpOffset;

	public VerticalImageSpan(Context context, int resourceId, int verticalAlignment, float offset) {
		super(context, resourceId, verticalAlignment);
		this.dpOffset = offset;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		// For example, a bottom of 60, a bounds bottom of 40 and an offset of 6 px give a transY
		// of 14.
		int transY = bottom - drawable.getBounds().bottom
				- MiscUtils.dpToPx(dpOffset);
		if (mVerticalAlignment == ALIGN_BASELINE) {
			int length = text.length();
			for (int i = 0; i < length; i++) {
				if (Character.isLetterOrDigit(text.charAt(i))) {
					transY -= paint.getFontMetricsInt().descent;
					break;
				}
			}
		}
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
