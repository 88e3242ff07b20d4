/*
 * ScrollView that takes touch events from its children only for gestures that turn mostly vertical
 * soon after touching down. The gesture detector flags scroll and fling steps within 60 degrees of
 * vertical. onInterceptTouchEvent keeps a copy of the down event and drops it once such a step
 * comes 1 to 199 ms later; while the copy is held, interception is refused.
 */
package com.obnolio.ubaby.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MainScrollView extends ScrollView {

	/**
	 * An absolute atan2 angle under pi/3, or above 2pi/3, counts as too horizontal, so the
	 * listener returns false.
	 */
	double angleThreshold = Math.PI / 3;
	private GestureDetector gestureDetector = new GestureDetector(
			new AngleGestureListener());
	MotionEvent gestureEvent;
	MotionEvent downEvent;

	public MainScrollView(Context context) {
		this(context, null, 0);
	}

	public MainScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		if (gestureDetector.onTouchEvent(ev)) {
			gestureEvent = MotionEvent.obtain(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downEvent = MotionEvent.obtain(ev);
			break;
		case MotionEvent.ACTION_UP:
			downEvent = null;
			break;
		}
		// A steep step at 200 ms or later keeps downEvent until ACTION_UP, which blocks
		// interception for the rest of that gesture.
		if (downEvent != null && gestureEvent != null
				&& (gestureEvent.getEventTime() - downEvent.getEventTime()) < 200
				&& (gestureEvent.getEventTime() - downEvent.getEventTime()) > 0) {
			downEvent = null;
		} else {
			gestureEvent = null;
		}

		return result && downEvent == null;
	}

	class AngleGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			double angle = Math.abs(Math.atan2(distanceY, distanceX));

			return !(angle < angleThreshold || angle > Math.PI
					- angleThreshold);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			double angle = Math.abs(Math.atan2(velocityY, velocityX));

			return !(angle < angleThreshold || angle > Math.PI
					- angleThreshold);
		}
	}
}
