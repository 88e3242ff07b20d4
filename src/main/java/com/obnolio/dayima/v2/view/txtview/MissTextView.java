/*
 * Adds strike-through and anti-aliasing to the TextView's paint flags once in the constructor,
 * OR-ing them so existing flags stay set.
 */
package com.obnolio.dayima.v2.view.txtview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带删除线的文字，用于显示划掉的原价
 */
public class MissTextView extends TextView {

	public MissTextView(Context context) {
		this(context, null);
	}

	public MissTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}
}
