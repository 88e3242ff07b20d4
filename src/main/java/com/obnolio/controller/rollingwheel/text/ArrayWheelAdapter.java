package com.obnolio.controller.rollingwheel.text;

import android.content.Context;

import java.util.Arrays;

/**
 * Wheel adapter showing the items of an array as text.
 */
public class ArrayWheelAdapter<T> extends com.obnolio.controller.citypickerview.style.citypickerview.widget.wheel.adapters.ArrayWheelAdapter<T> {

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, Arrays.asList(items));
	}
}
