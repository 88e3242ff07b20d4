/*
 * A TextView whose setTextSize takes pixels instead of the platform's default unit. When its
 * layout runs past the visible height, onDraw paints a horizontal gradient over the end of the
 * last fully visible line, running from noMoreColor with its alpha cleared to opaque noMoreColor.
 */
package com.obnolio.dayima.v2.view.txtview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 标题文字：字号以像素设置；文字显示不全时，末行尾部渐隐到 noMoreColor（通常是背景色）
 */
public class MixtureTextView extends TextView {

	private final Paint fadePaint = new Paint();
	private int noMoreColor = 0xffffffff;

	public MixtureTextView(Context context) {
		this(context, null);
	}

	public MixtureTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setTextSize(float px) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	public void setFakeBoldText(boolean bold) {
		getPaint().setFakeBoldText(bold);
		invalidate();
	}

	public void setNoMoreColor(int color) {
		this.noMoreColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Layout layout = getLayout();
		if (layout == null || layout.getLineCount() == 0) {
			return;
		}
		int visibleHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		int lastLine = layout.getLineForVertical(visibleHeight) ;
		boolean cut = layout.getLineBottom(Math.min(lastLine, layout.getLineCount() - 1)) > visibleHeight || lastLine < layout.getLineCount() - 1;
		if (!cut) {
			return;
		}
		int line = Math.max(0, Math.min(lastLine, layout.getLineCount() - 1) - (layout.getLineBottom(lastLine) > visibleHeight ? 1 : 0));
		float top = getCompoundPaddingTop() + layout.getLineTop(line);
		float bottom = getCompoundPaddingTop() + layout.getLineBottom(line);
		float right = getWidth() - getCompoundPaddingRight();
		// The fade spans three text sizes, e.g. 90 px at a 30 px text size, and ends at the right
		// padding edge.
		float left = right - getTextSize() * 3;
		fadePaint.setShader(new LinearGradient(left, 0, right, 0, noMoreColor & 0x00ffffff, noMoreColor, Shader.TileMode.CLAMP));
		canvas.drawRect(left, top, right, bottom, fadePaint);
	}
}
