/*
 * A GridView that measures as tall as all its rows, so that it can sit inside a scrolling parent.
 */
package com.obnolio.dayima.v2.view.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class LazyGridView extends GridView {
	
	public LazyGridView(Context context) {
		super(context);
	}

	public LazyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds, and AT_MOST lets the
		// rows take whatever height they need.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
		
}
