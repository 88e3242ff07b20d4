package com.obnolio.ubaby.skin;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The forum's LazyGridView under the name the skin and album screens use.
 */
public class LazyGridView extends com.obnolio.dayima.v2.view.selfview.LazyGridView {

	public LazyGridView(Context context) {
		super(context);
	}

	public LazyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
