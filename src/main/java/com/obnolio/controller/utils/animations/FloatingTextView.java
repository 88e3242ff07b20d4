/*
 * Takes its text, colour and size from a FloatingText.Builder, then in showAt places itself
 * centred over another view inside its parent and runs the builder's animation.
 */
package com.obnolio.controller.utils.animations;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 飘起的文字，由 FloatingText 加到窗口上，showAt 时移到目标view上方并播放动画
 */
public class FloatingTextView extends TextView {

	private FloatingText.Builder floatingTextBuilder;

	public FloatingTextView(Context context) {
		super(context);
	}

	public void setFloatingTextBuilder(FloatingText.Builder builder) {
		this.floatingTextBuilder = builder;
		setText(builder.getText());
		setTextColor(builder.getTextColor());
		// A size of 0 or less keeps the default; the size is taken as raw px.
		if (builder.getTextSize() > 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.getTextSize());
		}
	}

	public FloatingText.Builder getFloatingTextBuilder() {
		return floatingTextBuilder;
	}

	/**
	 * 以 hotView 的中心为起点（加上偏移量），开始动画
	 */
	public void showAt(View hotView) {
		View parent = (View) getParent();
		int[] target = new int[2];
		int[] origin = new int[2];
		hotView.getLocationInWindow(target);
		parent.getLocationInWindow(origin);
		// Measured with unspecified specs so its natural size is known before layout.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// Window positions are subtracted to get the offset in the parent. For example, hotView at
		// x 200, width 100, parent at x 0 and text width 40 give 230 plus offsetX.
		lp.leftMargin = target[0] - origin[0] + (hotView.getWidth() - getMeasuredWidth()) / 2 + floatingTextBuilder.getOffsetX();
		lp.topMargin = target[1] - origin[1] + (hotView.getHeight() - getMeasuredHeight()) / 2 + floatingTextBuilder.getOffsetY();
		setLayoutParams(lp);
		floatingTextBuilder.getAnimation().animate(this);
	}
}
