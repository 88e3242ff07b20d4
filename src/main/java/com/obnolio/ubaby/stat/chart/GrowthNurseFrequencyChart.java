/*
 * Draws a horizontally scrollable chart of per-day counts on a fixed 0 to 12 scale. It shows one
 * column per index, an orange dot and connecting lines for each stored value, a date label under
 * each column, and a highlighted point above a fixed marker triangle. setChartData supplies the
 * values, keyed by index, and the selected index; onLayout must run before drawing because it sets
 * pixelsPerUnit and builds the marker. Drags add up in scrollOffset, applyScrollOffset turns each
 * whole step of offset into a change of currentIndex, computeScroll replays flings from the
 * Scroller, and snapToNearest settles the index at the end. Each update is reported to the
 * ValueChangeListener and followed by a redraw.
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

public class GrowthNurseFrequencyChart extends View{

	private Paint axisPaint = new Paint();
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected Paint overlayPaint = new Paint();
	private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Cached from getWidth and getHeight in onLayout; they stay zero until the first layout.
	 */
	private int viewWidth, viewHeight;
	protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	private int gridColor = 0xFFFFFFFF;
	private int textColor = 0xFF666666;

	private int seriesColor = 0x7F2ED3DB;
	private int backgroundColor = 0xFFF6F6F6;

	private int baseIndex = 0;
	private long startDate;
	/**
	 * Values keyed by column index, so days with no entry get no dot; the key order is what
	 * drawSeriesLinesLeft and drawSeriesLinesRight use to find neighbours through indexOfKey and
	 * valueAt.
	 */
	private SparseArray<XYSeries> series = null;

	private int markerWidth = 25;
	private int markerHeight = 12;
	/**
	 * Triangle under the selected column, built in absolute view coordinates, so it stays put
	 * while the content scrolls.
	 */
	private Path markerPath = null;
	/**
	 * Highest selectable index; applyScrollOffset and snapToNearest clamp currentIndex to
	 * 0..maxIndex.
	 */
	private int maxIndex = 0;
	/**
	 * Column spacing in dp; every x position multiplies it by density, so at density 2 one step is
	 * 80 px.
	 */
	private int stepWidth = 40;
	/**
	 * Pixels dragged since the last whole step, positive when the content moves left;
	 * applyScrollOffset removes whole steps, so only a sub-step remainder shifts the drawing.
	 */
	private int scrollOffset;
	/**
	 * Previous x of the finger, or of the Scroller during a fling; each drag delta is measured
	 * from it.
	 */
	private int lastX;

	private int leftMargin = 50;	//包含刻度跟单位的宽度
	private int bottomMargin = 45;	//只是表格 不包含曲线顶部的间隔 包含时间刻度的高度
	private int topMargin = 10;	//看起来像是偏移

	private int gridCount = 12;	//表格纵轴最大值为0-12

	/**
	 * Selected index; its dot is drawn three steps right of the view centre, over the marker.
	 */
	private int currentIndex = 0;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	protected float pixelsPerUnit, density;
	protected RectF plotRect;

	private int minFlingVelocity;

	/**
	 * Y-axis texts for rows 0 to gridCount; drawAxisLabels reads indices up to gridCount, so the
	 * array needs gridCount + 1 entries.
	 */
	private String[] dayLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

	public GrowthNurseFrequencyChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In this class plotRect is only used after setPorterDuffXfer resets it to the left margin
		// strip, so these starting bounds are never drawn.
		plotRect = new RectF(0, 0, leftMargin * density, this.viewHeight);
		scroller = new Scroller(getContext());
		density = getContext().getResources().getDisplayMetrics().density;
		minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// The plot height above the bottom margin is split into gridCount rows; for example
		// viewHeight 600 at density 2 gives (600 - 90) / 12 = 42.5 px per count.
		pixelsPerUnit = (this.viewHeight - bottomMargin * density) / (gridCount * 1.0f);
		// Built only on the first layout, so the triangle keeps the geometry of that layout.
		if(markerPath == null){
			// The base spans markerWidth dp on the bottom edge, centred on viewWidth / 2 (integer
			// division) plus three steps, and the apex sits markerHeight dp above it.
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
		// Order matters: grid first, then dots, lines and dates, then drawAxisLabels paints over
		// anything scrolled into the left margin, and last the selected point on top.
		drawGrid(canvas);
		drawLabels(canvas);

		drawAxisLabels(canvas);

		drawCurrentMarker(canvas);
	}

	public void setPaintColor(int gridColor, int labelColor, int seriesColor) {
		this.gridColor = gridColor;
		this.seriesColor = seriesColor;
	}


	/**
	 * Replaces the data and selection and drops any partial scroll; the map is kept by reference,
	 * so later edits to it show on the next draw.
	 */
	public void setChartData(int maxIndex, int baseIndex, long startDate, int currIndex, SparseArray<XYSeries> series) {
		this.series = series;
		this.startDate = startDate;
		this.maxIndex = maxIndex;
		this.baseIndex = baseIndex;
		this.currentIndex = currIndex;
		invalidate();
		lastX = scrollOffset = 0;
	}

	/**
	 * Walks outward from the centre: pass i handles the column i steps right (index currentIndex +
	 * i) and the one i steps left (currentIndex - i). It returns early without data, and the line
	 * helpers depend on that because they do not check series for null.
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

		// x advances two steps per pass while i advances one, so there are about 3 * viewWidth /
		// stepPx passes; for example viewWidth 720 at density 2 gives 4320 / 160 = 27 passes.
		for (int i = 0, x = 0; x < 6 * viewWidth; x+= stepWidth * 2 * density, ++i) {
			float rightDrawX = viewWidth / 2 - scrollOffset + i * stepWidth * density;
			// Right columns stop at the right edge and three indices past maxIndex, because the
			// dot for index k is drawn at column k + 3, whose label names k's date.
			if(rightDrawX + getPaddingRight() < this.viewWidth && currentIndex + i<= maxIndex + 3){
				// The label is centred in the band between offsetY below the plot and the marker,
				// with the width of "2" used as the text height.
				float labelY = (this.viewHeight - bottomMargin * density) + offsetY + (bottomMargin * density - offsetY - markerHeight * density + labelHei )/ 2;
				float labelWidth = Layout.getDesiredWidth(String.valueOf(i + currentIndex), textPaint);
				drawDot(canvas, rightDrawX, i + currentIndex);
				float centerX = viewWidth / 2 - scrollOffset + stepWidth * 3 * density;
				// Both sides share scrollOffset, so only i == 3 matches: the column under the
				// marker, whose label is the date of currentIndex.
				if(centerX == rightDrawX){
					textPaint.setColor(0xFF54CDD3);
				}else{
					textPaint.setColor(textColor);
				}
				canvas.drawText(formatLabel(i + currentIndex), rightDrawX - labelWidth / 2, labelY, textPaint);
			}
			// Called for every i, even off screen or past maxIndex; it draws only for indices
			// present in series.
			drawSeriesLinesRight(canvas, rightDrawX, i + currentIndex);
			float leftDrawX = viewWidth / 2 - scrollOffset - i * stepWidth * density;
			if(leftDrawX != rightDrawX && leftDrawX > - stepWidth * 2 * density && (currentIndex - i) >= 0) {
				float labelY = (this.viewHeight - bottomMargin * density ) + offsetY + (bottomMargin * density - offsetY - markerHeight * density + labelHei )/ 2;
				float labelWidth = Layout.getDesiredWidth(String.valueOf(currentIndex - i), textPaint);
				drawDot(canvas, leftDrawX, currentIndex - i);
				textPaint.setColor(textColor);
				canvas.drawText(formatLabel(currentIndex - i), leftDrawX - labelWidth / 2, labelY, textPaint);
			}
			drawSeriesLinesLeft(canvas, leftDrawX, currentIndex - i);
		}
		canvas.restore();
	}

	/**
	 * Takes CalendarLogic20.plusDays(startDate, index - 3), keeps its last two decimal digits and
	 * pads them to two characters, so 7 gives "07" and 23 gives "23". A negative result gives an
	 * empty label. The -3 matches the three-step shift of the data.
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
		// Adding top makes this equal to the offsetY baseline used for the data, so a value of 0
		// lies on this line.
		int bottom = (int)(viewHeight - bottomMargin * density + top);
		int right = viewWidth;
		axisPaint.setStrokeWidth(MiscUtils.dpToPx(1));
		axisPaint.setColor(gridColor);
		canvas.drawLine(leftMargin * density, top, right, top, axisPaint);
		canvas.drawLine(leftMargin * density, bottom, right, bottom, axisPaint);
		canvas.drawLine(leftMargin * density, top, leftMargin * density, bottom, axisPaint);

		// Eight vertical lines from three steps left to four steps right of the centre, moved only
		// by the sub-step scrollOffset.
		for(int i = -3; i < 5; ++i){
			float labelX = viewWidth / 2 - scrollOffset + i * stepWidth * density;
			canvas.drawLine(labelX, top, labelX, bottom, axisPaint);
		}

		// Inner rows only: row 0 is the bottom frame line and row gridCount is the top frame line.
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
	 * Fills the left margin with the background colour first, hiding dots and lines scrolled
	 * beneath it, then right-aligns each row label against the axis with a MiscUtils.dpToPx(6)
	 * gap.
	 */
	private void drawAxisLabels(Canvas canvas) {
		canvas.save();
		setPorterDuffXfer(canvas);
		int startX = (int) (topMargin * density);
		float blockHeight = viewHeight - bottomMargin * density;
		int offsetY = (int)(startX + blockHeight);
		textPaint.setColor(textColor);
		textPaint.setTextSize(16 * density);
		// The width of "9" is used as the text height to centre each label on its gridline.
		float labelHei = Layout.getDesiredWidth("9", textPaint);
		float lableY = 0.0f;
		for (int i = 0; i < gridCount + 1; i++) {
			float labelWidth = Layout.getDesiredWidth(dayLabels[i], textPaint);
			lableY = (offsetY - pixelsPerUnit * i + labelHei / 2);
			canvas.drawText(dayLabels[i],  leftMargin * density - labelWidth - MiscUtils.dpToPx(6), lableY, textPaint);
		}
		// The unit text starts at the axis, level with the top gridline.
		lableY = (offsetY - pixelsPerUnit * gridCount + labelHei / 2);
		textPaint.setColor(0xFF999999);
		canvas.drawText("(次)", leftMargin * density, lableY, textPaint);
		canvas.restore();
	}

	/**
	 * The dot is placed three steps right of the column x it is given, at offsetY - value *
	 * pixelsPerUnit; for example a value of 4 at 42.5 px per count sits 170 px above the baseline.
	 */
	private void drawDot(Canvas canvas, float xOffset, int baseValue){
		if(null != series){
			XYSeries xySeries = series.get(baseValue);
			if(null != xySeries){
				int startX = (int) (topMargin * density);
				float blockHeight = viewHeight - bottomMargin * density;
				int offsetY = (int)(startX + blockHeight);
				float yValue = xySeries.mYValue;
				dotPaint.setStyle(Paint.Style.FILL);
				float dotHalfWidth = 5 * density;
				dotPaint.setColor(0xFFFFAF48);
				canvas.drawCircle(xOffset + stepWidth * 3 * density, offsetY - yValue * pixelsPerUnit, dotHalfWidth, dotPaint);
			}
		}
	}

	/**
	 * Joins the point at baseValue to the previous and next stored entries in key order. Each
	 * neighbour is placed by how many steps its mXValue lies from baseValue; for example baseValue
	 * 5 and a previous mXValue of 3 put the start two steps, 160 px at density 2, to the left.
	 */
	private void drawSeriesLinesLeft(Canvas canvas, float xOffset, int baseValue){
		XYSeries xySeries = series.get(baseValue);
		if (xySeries != null) {
			int seriesSize = series.size();
			dotPaint.setColor(0xFFFFAF48);
			float yValue = xySeries.mYValue;
			int valueIndex = series.indexOfKey(baseValue);
			// The first stored entry draws nothing here; the segment to it comes from the second
			// entry's backward line.
			if(valueIndex > 0){
				float leftDrawX = xOffset + stepWidth * 3 * density;

				int startX = (int) (topMargin * density);
				float blockHeight = viewHeight - bottomMargin * density;
				int offsetY = (int)(startX + blockHeight);
				dotPaint.setStrokeWidth(3 * density);
				int delta = valueIndex - 1;
				if(delta > -1){
					XYSeries rightX = series.valueAt(delta);
					if(null != rightX){
						float rightY = rightX.mYValue;
						float rightolineY = offsetY - rightY * pixelsPerUnit;
						canvas.drawLine(leftDrawX - (-rightX.mXValue + baseValue) * stepWidth * density, rightolineY, leftDrawX, offsetY - yValue * pixelsPerUnit, dotPaint);
					}
				}
				delta = valueIndex + 1;
				if(delta < seriesSize){
					XYSeries rightX = series.valueAt(delta);
					if(null != rightX){
						float rightY = rightX.mYValue;
						canvas.drawLine(leftDrawX, offsetY - yValue * pixelsPerUnit, leftDrawX + (rightX.mXValue - baseValue) * stepWidth * density, offsetY - rightY * pixelsPerUnit, dotPaint);
					}
				}
			}
		}
	}

	/**
	 * Draws exactly as drawSeriesLinesLeft does, for the columns on the right of the centre.
	 */
	private void drawSeriesLinesRight(Canvas canvas, float xOffset, int baseValue){
		XYSeries xySeries = series.get(baseValue);
		if (xySeries != null) {
			int seriesSize = series.size();
			dotPaint.setColor(0xFFFFAF48);
			float yValue = xySeries.mYValue;
			int valueIndex = series.indexOfKey(baseValue);
			if(valueIndex > 0){
				float leftDrawX = xOffset + stepWidth * 3 * density;

				int startX = (int) (topMargin * density);
				float blockHeight = viewHeight - bottomMargin * density;
				int offsetY = (int)(startX + blockHeight);
				dotPaint.setStrokeWidth(3 * density);
				int delta = valueIndex - 1;
				if(delta > -1){
					XYSeries rightX = series.valueAt(delta);
					if(null != rightX){
						float rightY = rightX.mYValue;
						float rightolineY = offsetY - rightY * pixelsPerUnit;
						canvas.drawLine(leftDrawX - (-rightX.mXValue + baseValue) * stepWidth * density, rightolineY, leftDrawX, offsetY - yValue * pixelsPerUnit, dotPaint);
					}
				}
				delta = valueIndex + 1;
				if(delta < seriesSize){
					XYSeries rightX = series.valueAt(delta);
					if(null != rightX){
						float rightY = rightX.mYValue;
						canvas.drawLine(leftDrawX, offsetY - yValue * pixelsPerUnit, leftDrawX + (rightX.mXValue - baseValue) * stepWidth * density, offsetY - rightY * pixelsPerUnit, dotPaint);
					}
				}
			}
		}
	}
	/**
	 * Draws a stem in seriesColor from the baseline up to the selected value, then a white disc,
	 * an orange ring and a thin white ring stacked at the value. Nothing is drawn when
	 * currentIndex has no entry.
	 */
	private void drawCurrentMarker(Canvas canvas) {
		if (series == null) {
			return;
		}
		canvas.save();
		int startX = (int) (topMargin * density);
		float blockHeight = viewHeight - bottomMargin * density;
		int offsetY = (int)(startX + blockHeight);
		// Same x as the dot of currentIndex, so the highlight follows a partial drag.
		float selLeft = viewWidth / 2 - scrollOffset  + stepWidth * 3 * density;
		dotPaint.setColor(seriesColor);
		dotPaint.setStyle(Paint.Style.FILL);
		XYSeries xySeries = series.get(currentIndex);
		if(null != xySeries){
			dotPaint.setStrokeWidth(3 * density);
			dotPaint.setColor(seriesColor);
			float yValue = xySeries.mYValue;
			canvas.drawLine(selLeft, offsetY, selLeft, offsetY - yValue * pixelsPerUnit, dotPaint);
			float dotHalfWidth = 6 * density;
			dotPaint.setStyle(Paint.Style.FILL);
			dotPaint.setColor(0xFFFFFFFF);
			canvas.drawCircle(selLeft, offsetY - yValue * pixelsPerUnit, dotHalfWidth, dotPaint);
			dotPaint.setColor(0xFFFFAF48);
			dotPaint.setStyle(Paint.Style.STROKE);
			dotPaint.setStrokeWidth(3.5f * density);
			canvas.drawCircle(selLeft, (float) (offsetY - yValue * pixelsPerUnit), 4 * density, dotPaint);
			dotPaint.setColor(0XFFFFFFFF);
			dotPaint.setStrokeWidth(1.0f * density);
			canvas.drawCircle(selLeft, (float) (offsetY - yValue * pixelsPerUnit), 5.2f * density, dotPaint);
		}
		canvas.restore();
	}

	/**
	 * Fills the full-height left margin strip with backgroundColor using ordinary SRC_OVER
	 * blending.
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
			// Dragging left (x falling) raises scrollOffset and moves toward higher indices.
			scrollOffset += lastX - x;
			applyScrollOffset();
			lastX = x;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// snapToNearest runs first and resets lastX to 0, which matches the fling's start x of
			// 0, so computeScroll measures fling deltas from the same origin.
			snapToNearest();
			startFling(event);
			return false;
		}

		lastX = x;
		return true;
	}

	/**
	 * Velocity is in px per second, and below the system minimum no fling starts. The range is
	 * unbounded, so only the clamping in applyScrollOffset stops a fling at either end.
	 */
	private void startFling(MotionEvent event) {
		velocityTracker.computeCurrentVelocity(1000);
		float vX = velocityTracker.getXVelocity();
		if (Math.abs(vX) > minFlingVelocity) {
			scroller.fling(0, 0, (int) vX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}
	}

	/**
	 * At density 2 (80 px steps), an offset of 170 raises the index by 2 and leaves 10 px, and -50
	 * changes nothing. Reaching 0 or passing maxIndex clamps the index, clears the offset and ends
	 * the fling. The listener is notified on every call, even when nothing changed.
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
	 * Rounds the leftover to the nearest step, so at 80 px steps 50 px gives 0.625, one more
	 * index, and 30 px gives none. It then clamps to 0..maxIndex and clears both offsets.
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
