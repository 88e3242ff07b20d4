package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * The day-by-day baby growth charts: one column per index, the selected index three columns
 * right of the centre, dragged and flung sideways one column at a time between 0 and maxIndex.
 * Sizes are in dp.
 */
public abstract class BaseBabyGrowthChart extends View {

	/** Told the selected index whenever it changes. */
	public static abstract class GrowthChartListener {
		public void onValueChanged(float value) {
			onValueChange(value);
		}

		public void onValueChange(float value) {
		}
	}

	/** Column width. */
	protected int cellWidth = 40, columnWidth = 40, stepUnits = 40;
	/** Width of the fixed label strip on the left. */
	protected int leftMargin = 50, leftAxisWidth = 50, leftEdge = 50;
	/** Height of the label strip at the bottom. */
	protected int bottomMargin = 45, bottomAxisHeight = 45;
	protected int topMargin = 10, topPadding = 10;

	protected float density;
	protected int viewWidth;
	protected int viewHeight;
	protected int currentIndex = 0;
	protected int maxIndex = 0;
	/** The drag not yet turned into whole columns, in pixels. */
	protected int scrollOffset;
	protected int lastTouchX;
	protected VelocityTracker velocityTracker;
	protected Scroller scroller;
	private int minFlingVelocity;
	private GrowthChartListener listener;

	public BaseBabyGrowthChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setValueChangeListener(GrowthChartListener listener) {
		this.listener = listener;
	}

	/** Turns whole columns of the drag into index steps, stopping at 0 and maxIndex. */
	protected void updateScroll() {
		int steps = (int) (scrollOffset / (cellWidth * density));
		if (steps != 0) {
			currentIndex += steps;
			scrollOffset -= steps * cellWidth * density;
			if (currentIndex <= 0 || currentIndex > maxIndex) {
				currentIndex = currentIndex <= 0 ? 0 : maxIndex;
				scrollOffset = 0;
				scroller.forceFinished(true);
			}
		}
		notifyListener();
		postInvalidate();
	}

	protected void handleTouchMove() {
		updateScroll();
	}

	/** Snaps the rest of the drag to the nearest column. */
	protected void endDrag() {
		currentIndex += Math.round(scrollOffset / (cellWidth * density));
		currentIndex = currentIndex <= 0 ? 0 : currentIndex;
		currentIndex = currentIndex > maxIndex ? maxIndex : currentIndex;
		// The fling that follows counts from x = 0.
		lastTouchX = 0;
		scrollOffset = 0;
		notifyListener();
		postInvalidate();
	}

	protected void stopDrag() {
		endDrag();
	}

	protected void computeVelocity() {
		endDrag();
	}

	/** Keeps a fast release moving; computeScroll steps it on. */
	protected void startFling(MotionEvent event) {
		velocityTracker.computeCurrentVelocity(1000);
		float xVelocity = velocityTracker.getXVelocity();
		if (Math.abs(xVelocity) > minFlingVelocity) {
			scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}
	}

	protected void settleScroll(MotionEvent event) {
		startFling(event);
	}

	protected void handleTouchEnd(MotionEvent event) {
		startFling(event);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			if (scroller.getCurrX() == scroller.getFinalX()) {
				endDrag();
			} else {
				int x = scroller.getCurrX();
				scrollOffset += lastTouchX - x;
				updateScroll();
				lastTouchX = x;
			}
		}
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onValueChanged(currentIndex);
		}
	}
}
