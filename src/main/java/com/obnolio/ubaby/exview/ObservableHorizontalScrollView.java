/*
 * Reports every scroll position change to at most one listener, after the base view has done its
 * own scroll handling. No listener is set by default, so nothing is reported until one is
 * registered.
 */
package com.obnolio.ubaby.exview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells a listener when it scrolls.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
	private ObservableScrollListener scrollListener;

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setScrollViewListener(ObservableScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The listener sees the new and old x and y only after super has handled the change.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
