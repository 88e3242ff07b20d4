/*
 * Draws a horizontally scrollable stacked bar chart with one column per index on a y scale from 0
 * to maxValue split into gridCount rows. Each column has a date label underneath, and a fixed
 * marker triangle sits under the selected column. Each stored XYSeries gives two stacked amounts,
 * yValue[1] at the bottom and yValue[2] above it. setChartData sets the data and selection, and
 * onLayout fixes pixelsPerUnit and the marker before drawing. Drags, flings and snapping move
 * currentIndex one step at a time through applyScrollOffset, snapToNearest and computeScroll, and
 * each update is reported to the ValueChangeListener.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.stat.model.XYSeries;

public class GrowthNurseMountChart extends View{

	private Paint axisPaint = new Paint();
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected Paint overlayPaint = new Paint();
	private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int viewWidth, viewHeight;
	protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	private int gridColor = 0xFFFFFFFF;
	private int textColor = 0xFF666666;

	private int backgroundColor = 0xFFF6F6F6;

	private long startDate;
	/**
	 * Top of the y axis in the same units as the bar values; both bar heights and axis labels are
	 * scaled by it.
	 */
	private int maxValue = 300;
	/**
	 * Bar data keyed by column index; indices with no entry draw no bar.
	 */
	private SparseArray<XYSeries> series = null;

	private int markerWidth = 25;
	private int markerHeight = 12;
	private Path markerPath = null;
	private int maxIndex = 0;
	private int stepWidth = 40;
	/**
	 * Sub-step drag remainder in pixels, positive when content moves left; whole steps become
	 * index changes in applyScrollOffset.
	 */
	private int scrollOffset;
	private int lastX;

	private int leftMargin = 50;
	private int bottomMargin = 45;
	private int topMargin = 10;

	private int gridCount = 10;	//表格纵轴分为10格

	private int currentIndex = 0;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	protected float pixelsPerUnit, density;
	protected RectF plotRect;

	private int minFlingVelocity;



	public GrowthNurseMountChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In this class plotRect is only used after setPorterDuffXfer resets it, so these starting
		// bounds are never drawn.
		plotRect = new RectF(0, 0, leftMargin * density, this.viewHeight);
		scroller = new Scroller(getContext());
		density = getContext().getResources().getDisplayMetrics().density;
		minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// For example viewHeight 600 at density 2 gives (600 - 90) / 10 = 51 px per row.
		pixelsPerUnit = (this.viewHeight - bottomMargin * density) / (gridCount * 1.0f);
		// Built only on the first layout; the triangle's base is centred three steps right of the
		// view centre on the bottom edge.
		if(markerPath == null){
			float startX = viewWidth / 2 + stepWidth * 3 * density - markerWidth * density / 2f;
			float startY = viewHeight;

			float leftX = viewWidth / 2 + stepWidth * 3 * density;
			float leftY = viewHeight - markerHeight * density;

			float rightX = viewWidth / 2 + stepWidth * 3 * density + markerWidth * density / 2f;
			float righY = viewHeight;

			markerPath = new Path();
			markerPath.moveTo(startX, startY);
			markerPath.lineTo(leftX, leftY);
			markerPath.lineTo(rightX, righY);
			markerPath.lineTo(startX, startY);
			markerPath.close();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The axis labels come last so their background strip covers bars scrolled into the left
		// margin.
		drawGrid(canvas);
		drawLabels(canvas);
		drawAxisLabels(canvas);
	}

	public void setPaintColor(int gridColor, int labelColor, int seriesColor) {
		this.gridColor = gridColor;
		this.maxValue = seriesColor;
	}


	/**
	 * Keeps the map by reference, sets the selection and clears any partial scroll.
	 */
	public void setChartData(int maxIndex, int baseIndex, long startDate, int currIndex, SparseArray<XYSeries> series) {
		this.series = series;
		this.startDate = startDate;
		this.maxIndex = maxIndex;
		this.currentIndex = currIndex;
		invalidate();
		lastX = scrollOffset = 0;
	}

	/**
	 * Walks outward from the centre, with pass i handling the columns i steps right and i steps
	 * left; it returns early when there is no data.
	 */
	private void drawLabels(Canvas canvas) {
		if(series == null){
			return;
		}
		canvas.save();

		axisPaint.setStrokeWidth(MiscUtils.dpToPx(1));
		axisPaint.setColor(gridColor);
		textPaint.setTextSize(16 * density);
		textPaint.setColor(textColor);
		int viewWidth = this.viewWidth;
		int offsetY = (int)(topMargin * density + 5 * density);
		Layout.getDesiredWidth("2", textPaint);
		float labelHei = Layout.getDesiredWidth("2", textPaint);

		for (int i = 0, x = 0; x < 6 * viewWidth; x+= stepWidth * 2 * density, ++i) {
			float rightDrawX = viewWidth / 2 - scrollOffset + i * stepWidth * density;
			// Allows three indices past maxIndex because a bar is drawn three steps right of its
			// column, under the label naming its date.
			if(rightDrawX + getPaddingRight() < this.viewWidth && currentIndex + i<= maxIndex + 3){
				float labelY = (this.viewHeight - bottomMargin * density) + offsetY + (bottomMargin * density - offsetY - markerHeight * density + labelHei )/ 2;
				float labelWidth = Layout.getDesiredWidth(String.valueOf(i + currentIndex), textPaint);
				drawBar(canvas, rightDrawX, i + currentIndex);
				float centerX = viewWidth / 2 - scrollOffset + stepWidth * 3 * density;
				// Only i == 3 matches, which is the column under the marker showing currentIndex's
				// date.
				if(centerX == rightDrawX){
					textPaint.setColor(0xFF54CDD3);
				}else{
					textPaint.setColor(textColor);
				}
				canvas.drawText(formatLabel(i + currentIndex), rightDrawX - labelWidth / 2, labelY, textPaint);
			}
			float leftDrawX = viewWidth / 2 - scrollOffset - i * stepWidth * density;
			// Left columns stop two steps past the left edge, as their bars are drawn three steps
			// right. i == 0 is skipped so the centre column is drawn once.
			if(leftDrawX != rightDrawX && leftDrawX > - stepWidth * 2 * density && (currentIndex - i) >= 0) {
				float labelY = (this.viewHeight - bottomMargin * density ) + offsetY + (bottomMargin * density - offsetY - markerHeight * density + labelHei )/ 2;
				float labelWidth = Layout.getDesiredWidth(String.valueOf(currentIndex - i), textPaint);
				drawBar(canvas, leftDrawX, currentIndex - i);
				textPaint.setColor(textColor);
				canvas.drawText(formatLabel(currentIndex - i), leftDrawX - labelWidth / 2, labelY, textPaint);
			}
		}
		canvas.restore();
	}

	/**
	 * Last two decimal digits of CalendarLogic20.plusDays(startDate, index - 3), zero-padded, so 5
	 * gives "05"; a negative result gives an empty label.
	 */
	private String formatLabel(int index){
		String labelText = "";
		long label = (CalendarLogic20.plusDays(startDate, index - 3)) % 100;
		if (label < 0) {
			labelText = "";
		} else if (label < 10) {
			labelText = "0" + label;
		} else {
			labelText = "" + label;
		}
		return labelText;
	}

	private void drawGrid(Canvas canvas) {
		canvas.save();
		int top = (int)(topMargin * density);
		// Equal to the offsetY baseline used in drawBar, so a zero amount sits on this line.
		int bottom = (int)(viewHeight - bottomMargin * density + top);
		int right = viewWidth;
		axisPaint.setStrokeWidth(MiscUtils.dpToPx(1));
		axisPaint.setColor(gridColor);
		canvas.drawLine(leftMargin * density, top, right, top, axisPaint);
		canvas.drawLine(leftMargin * density, bottom, right, bottom, axisPaint);
		canvas.drawLine(leftMargin * density, top, leftMargin * density, bottom, axisPaint);

		// Inner rows only; rows 0 and gridCount are the frame lines.
		for (int i = 1; i < gridCount; ++i) {
			float y = (bottom - (i) * pixelsPerUnit);
			canvas.drawLine(leftMargin * density, y, right, y, axisPaint);
		}
		markerPaint.setStyle(Paint.Style.FILL);
		markerPaint.setAntiAlias(true);
		markerPaint.setColor(0xFF2ED3DB);
		canvas.drawPath(markerPath, markerPaint);
		canvas.restore();
	}

	/**
	 * Fills the left margin with the background colour first, then writes the scale values
	 * right-aligned to the axis.
	 */
	private void drawAxisLabels(Canvas canvas) {
		canvas.save();
		setPorterDuffXfer(canvas);
		int startX = (int) (topMargin * density);
		float blockHeight = viewHeight - bottomMargin * density;
		int offsetY = (int)(startX + blockHeight);
		textPaint.setColor(textColor);
		textPaint.setTextSize(16 * density);
		float labelHei = Layout.getDesiredWidth("9", textPaint);
		float lableY = 0.0f;
		for (int i = 0; i < gridCount + 1; i++) {
			// Integer arithmetic: maxValue 300 gives labels 0, 30 ... 300, and 250 gives steps of
			// 25.
			float labelWidth = Layout.getDesiredWidth("" + maxValue / gridCount * i, textPaint);
			lableY = (offsetY - pixelsPerUnit * i + labelHei / 2);
			canvas.drawText("" + maxValue / gridCount * i, leftMargin * density - labelWidth - MiscUtils.dpToPx(6), lableY, textPaint);
		}
		lableY = (offsetY - pixelsPerUnit * gridCount + labelHei / 2);
		textPaint.setColor(0xFF999999);
		// The unit text sits at the axis, level with the top gridline.
		canvas.drawText("(ml)", leftMargin * density, lableY, textPaint);
		canvas.restore();
	}

	/**
	 * Draws the bar for index baseValue, from the baseline up, three steps right of the column x
	 * given; indices absent from series draw nothing.
	 */
	private void drawBar(Canvas canvas, float xOffset, int baseValue){
		if (null != series) {
			XYSeries xySeries = series.get(baseValue);

			if(null != xySeries){
				int startX = (int) (topMargin * density);
				float blockHeight = viewHeight - bottomMargin * density;
				int offsetY = (int)(startX + blockHeight);

				//两种图形的高度
				float yValue = xySeries.yValue[1];
				float yValue2 = xySeries.yValue[2];
				//起点Y值
				float y1 = (float) (offsetY - (yValue) * gridCount / maxValue * pixelsPerUnit);
				float y2 = (float) (offsetY - ( yValue + yValue2) * gridCount / maxValue * pixelsPerUnit);

				barPaint.setStyle(Paint.Style.FILL);
				barPaint.setColor(0x7FFF3000);
				float x1, x2;
				// The bar is (stepWidth - 15) dp wide, 25 dp by default, and centred on the bar
				// position.
				x1 = xOffset + stepWidth * 3 * density - (stepWidth - 15) * density / 2;
				x2 = xOffset + stepWidth * 3 * density + (stepWidth - 15) * density / 2;
				canvas.drawRect(x1, y1, x2, offsetY, barPaint);
				// The upper segment runs from y2 down to the top of the lower one and is drawn
				// only for a positive second amount.
				if(yValue2 > 0){
					barPaint.setColor(0x7FFF8700);
					canvas.drawRect(x1, y2, x2, y1, barPaint);
				}
			}
		}
	}

	/**
	 * Fills the full-height left margin strip with backgroundColor using SRC_OVER blending.
	 */
	private void setPorterDuffXfer(Canvas canvas) {
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(backgroundColor);
		overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		plotRect.set(0, 0, leftMargin * density, viewHeight);
		canvas.drawRect(plotRect, overlayPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		// Obtained on the first event, then reused and fed every event.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = x;
			scrollOffset = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			// Dragging left raises scrollOffset, moving toward higher indices.
			scrollOffset += lastX - x;
			applyScrollOffset();
			lastX = x;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// snapToNearest resets lastX to 0 before the fling starts at x 0, so computeScroll
			// measures deltas from the same origin.
			snapToNearest();
			startFling(event);
			return false;
		}

		lastX = x;
		return true;
	}

	/**
	 * Velocity in px per second; no fling starts below the system minimum, and the unbounded range
	 * leaves stopping to the clamp in applyScrollOffset.
	 */
	private void startFling(MotionEvent event) {
		velocityTracker.computeCurrentVelocity(1000);
		float vX = velocityTracker.getXVelocity();
		if (Math.abs(vX) > minFlingVelocity) {
			scroller.fling(0, 0, (int) vX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}
	}

	/**
	 * At 80 px steps an offset of 170 raises the index by 2 and leaves 10 px. Reaching 0 or
	 * passing maxIndex clamps the index, clears the offset and stops the fling, and the listener
	 * is told on every call.
	 */
	private void applyScrollOffset() {
		int deltaValues = (int) (scrollOffset / (stepWidth * density));
		if (Math.abs(deltaValues) > 0) {
			currentIndex += deltaValues;
			scrollOffset -= deltaValues * stepWidth * density;
			if (currentIndex <=  0 || currentIndex > maxIndex) {
				currentIndex = currentIndex <=  0 ? 0 : maxIndex;
				scrollOffset = 0;
				scroller.forceFinished(true);
			}
		}
		notifyListener();
		postInvalidate();
	}

	/**
	 * Rounds the remainder to the nearest step, so 50 of 80 px adds one index, then clamps to
	 * 0..maxIndex and clears both offsets.
	 */
	private void snapToNearest() {
		currentIndex += Math.round(scrollOffset / (stepWidth * density));
		currentIndex = currentIndex <=  0 ? 0 : currentIndex;
		currentIndex = currentIndex > maxIndex ? maxIndex : currentIndex;
		lastX = scrollOffset = 0;
		notifyListener();
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		if (scroller.computeScrollOffset()) {
			if (scroller.getCurrX() == scroller.getFinalX()) { // over
				snapToNearest();
			} else {
				int x = scroller.getCurrX();
				scrollOffset += (lastX - x);
				applyScrollOffset();
				lastX = x;
			}
		}
	}
	/**
	 * Interface for listeners interested in selected value changed events.
	 */
	public interface ValueChangeListener {

		/**
		 * Called when another value has been selected.
		 *
		 */
		void onValueChanged(float xValue);
	}

	private ValueChangeListener listener;

	/**
	 * currentIndex is passed as a float.
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.onValueChanged(currentIndex);
		}
	}

	public void setValueChangeListener(ValueChangeListener listener) {
		this.listener = listener;
	}
}
