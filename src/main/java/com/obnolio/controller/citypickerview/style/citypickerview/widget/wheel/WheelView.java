/*
 * Subclasses RollingWheelView with only the code and XML-inflation constructors, so the city
 * picker's wheels can be created either way.
 */
package com.obnolio.controller.citypickerview.style.citypickerview.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.obnolio.controller.rollingwheel.RollingWheelView;

/**
 * The city picker's wheel: a RollingWheelView.
 */
public class WheelView extends RollingWheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
