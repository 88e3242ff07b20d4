/*
 * Stand-in for PageIndicatorView (com.rd, not on Maven Central). The app only imports it, so this
 * is the plain view it extends and nothing more.
 */
package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
