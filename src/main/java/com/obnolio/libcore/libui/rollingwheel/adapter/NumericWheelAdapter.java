/*
 * Wheel adapter whose items are the consecutive integers from minValue to maxValue, both ends
 * included. With no format, or an empty one, items show as plain decimals; otherwise each value
 * goes through String.format. For example, 1..12 with "%02d" gives 12 items, "01" to "12".
 */
package com.obnolio.libcore.libui.rollingwheel.adapter;

import android.content.Context;
import android.text.TextUtils;

/**
 * 数字滚轮适配器，项为minValue到maxValue的整数，可按format格式化
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	public static final int DEFAULT_MAX_VALUE = 9;
	private static final int DEFAULT_MIN_VALUE = 0;

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// The index is an offset from minValue: with minValue 5, index 2 shows 7.
			int value = minValue + index;
			return TextUtils.isEmpty(format) ? Integer.toString(value) : String.format(format, value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends are counted: 0..9 gives 10. If maxValue is below minValue the count is zero or
		// negative, so getItemText accepts no index.
		return maxValue - minValue + 1;
	}
}
