/*
 * Draws a horizontally scrollable head circumference chart from 30 to 54 cm. setChartData supplies
 * two SparseArrays keyed by column index: measurement points, and a reference band read from each
 * entry's yValue[0] and yValue[3]. onLayout must run before drawing because it sets rowHeight and
 * builds the triangle marker once. onDraw paints the grid and triangle first, then every column's
 * band, point, connecting lines and bottom label, then the Y-axis strip and labels, then the
 * current-index marker. Touch moves change scrollOffset, which every x coordinate subtracts; the
 * fling and drag handling is inherited.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.stat.model.XYSeries;

/**
 * <p>
 * 宝宝成长图
 * </p>
 * 
 */
public class GrowthHeadCircumChart extends BaseBabyGrowthChart {


	private Paint axisPaint = new Paint();

	/**
	 * Shared by data points, series lines and the current marker, each of which sets its own
	 * colour, style and stroke width before drawing.
	 */
	private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected Paint backgroundPaint = new Paint();

	private Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	private int axisColor = 0xFFFFFFFF;

	private int textColor = 0xFF666666;

	private int markerColor = 0xFFFA86B6;

	private int backgroundColor = 0xFFF6F6F6;

	/**
	 * Passed to CalendarLogic20.getDateByOffset to produce each bottom label.
	 */
	private long baseTimestamp;

	private int baseOffset = 0;

	/** 头围测量数据 */
	private SparseArray<XYSeries> headSeries = null;

	/** 参考范围数据 */
	private SparseArray<XYSeries> bandSeries = null;

	/** 宽度单位 */
	private int headWidthUnits = 25;

	/** 三角形标识高度单位 */
	private int triangleHeightUnits = 12;

	/** 头围标识头部 */
	private Path headPath = null;

	/**
	 * Reused for every band segment and reset before each use, so onDraw allocates no paths.
	 */
	private Path bandPathLeft = new Path();

	private Path bandPathRight = new Path();

	/** Y轴上的最大值 */
	private float maxValue = 54f;

	/** Y轴上的最小值 */
	private float minValue = 30f;

	/** 每单位的差值 */
	private float valueStep = 2f;

	/**
	 * The grid has 13 rows of rowHeight; horizontal lines sit at row centres, 0.5 to 12.5 rows
	 * above the grid bottom, matching toGridUnit.
	 */
	private int rowCount = 13;

	protected float rowHeight;

	/**
	 * Field initialisers run after the super constructor, so these are whatever values the base
	 * class holds then; setPorterDuffXfer recomputes the rectangle on every draw.
	 */
	protected RectF clipRect = new RectF(0, 0, this.leftMargin * density, viewHeight);

	public GrowthHeadCircumChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This chart reads the bottom label strip as topMargin and the top padding as bottomMargin.
		topMargin = bottomAxisHeight;
		bottomMargin = topPadding;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// rowHeight spreads the height above the bottom label strip over 13 rows, e.g. a 700 px
		// view with a 60 px strip gives 640 / 13 ≈ 49.2 px.
		viewWidth = this.getWidth();
		this.viewHeight = this.getHeight();

		this.rowHeight = (float) (this.viewHeight - this.topMargin * this.density) / (this.rowCount * 1.0f);

		/** 头部特殊处理 */
		if (this.headPath == null) {
			// The triangle is centred three steps right of the view centre, under the current
			// index, and ignores scrollOffset. Its base is headWidthUnits dp wide on the view's
			// bottom edge and its apex sits triangleHeightUnits dp higher. It is built only on the
			// first layout, so later size changes keep the first geometry.
			float startX = viewWidth / 2 + this.stepUnits * 3 * this.density - this.headWidthUnits * this.density / 2;
			float startY = this.viewHeight;
			float endX = viewWidth / 2 + this.stepUnits * 3 * this.density;
			float endY = this.viewHeight - this.triangleHeightUnits * this.density;
			float stopX = viewWidth / 2 + this.stepUnits * 3 * this.density + this.headWidthUnits * this.density / 2;
			float stopY = this.viewHeight;

			headPath = new Path();
			headPath.moveTo(startX, startY);
			headPath.lineTo(endX, endY);
			headPath.lineTo(stopX, stopY);
			headPath.lineTo(startX, startY);
			headPath.close();
		}

		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order matters: the Y-axis strip drawn in drawYAxisLabels covers column content that
		// scrolled into the left margin, and the marker is drawn last so it sits on top.
		super.onDraw(canvas);
		drawGrid(canvas);
		drawScaleLabels(canvas);
		drawYAxisLabels(canvas);
		drawCurrentMarker(canvas);
	}

	public void setPaintColor(int paintColor, int buttonColor, int markerColor) {
		// Only the axis and marker colours are stored; buttonColor is not read.
		this.axisColor = paintColor;
		this.markerColor = markerColor;
	}

	public void setChartData(int startIndex, int cnt, long baseTimestamp, int index, SparseArray<XYSeries> series, SparseArray<XYSeries> series2) {
		this.bandSeries = series2;
		this.headSeries = series;
		this.baseTimestamp = baseTimestamp;
		// maxIndex caps the rightmost column that gets a label and point: currentIndex + i may not
		// exceed startIndex + 3.
		this.maxIndex = startIndex;
		this.baseOffset = cnt;
		this.currentIndex = index;

		// invalidate only schedules a redraw, so the scroll reset below still applies to the next
		// frame.
		invalidate();

		this.lastTouchX = 0;
		this.scrollOffset = 0;
	}

	/** 画底部刻度坐标 */
	private void drawScaleLabels(Canvas canvas) {
		if (this.headSeries == null) {
			return;
		}

		canvas.save();
		// Labels start 5 dp plus the scaled bottomMargin below the grid bottom line.
		int tooltipHeight = (int) (5 * density + this.bottomMargin * density);
		int maxTipXUnits = 3;

		Paint paint = this.axisPaint;
		paint.setStrokeWidth(MiscUtils.dpToPx(1.0F));
		paint.setColor(this.axisColor);

		TextPaint textPaint = this.textPaint;
		textPaint.setTextSize(16 * density);
		textPaint.setColor(this.textColor);

		int viewWidth = this.viewWidth;
		int viewHeight = this.viewHeight;

		Layout.getDesiredWidth("12", textPaint);
		float oneTextWidth = Layout.getDesiredWidth("2", textPaint);

		float fixedValueX = 0;

		int currentStartIndex = maxIndex + maxTipXUnits;
		// Left-hand columns are drawn only while their x stays right of two steps before the
		// view's left edge.
		float startX = fixedValueX - this.stepUnits * 2 * this.density;
		// Equals tipX when i is 3, the column whose label is highlighted.
		float endX = viewWidth / 2 - this.scrollOffset + this.stepUnits * maxTipXUnits * density;

		int i = 0;
		// The loop runs once per 2 * stepUnits * density pixels of eight view widths, e.g. 1080 px
		// and a 40 px step give 216 iterations.
		int scrollPercent = 2 * viewWidth * 4;
		for (int value = 0; value < scrollPercent; value = (int) (value + 2 * this.stepUnits * this.density), i++) {
			// Column i to the right of centre; points and lines for this index are drawn three
			// steps further right, where the label for index - 3 also lands, so each x shows one
			// index.
			float tipX = viewWidth / 2 - this.scrollOffset + this.stepUnits * i * density;

			int arrIndex = (int) (this.currentIndex + i);

			// Band segments are drawn for every iteration, even where the label and point are
			// skipped.
			drawBandSegments(canvas, tipX, arrIndex);

			// 0坐标值区间
			if (tipX + this.getPaddingRight() < this.viewWidth && this.currentIndex + i <= currentStartIndex) {
				// Centres the text baseline between the label strip's top and the triangle's apex,
				// shifted down by half a digit width.
				float textY = viewHeight - this.topMargin * density + tooltipHeight + (this.topMargin * density - tooltipHeight - this.triangleHeightUnits * this.density + oneTextWidth) / 2;
				String text = "" + (this.currentIndex + i);
				float scaleX = Layout.getDesiredWidth(text, textPaint);
				drawDataPoint(canvas, tipX, this.currentIndex + i);

				if (endX == tipX) {
					textPaint.setColor(0xFF54CDD3);
				} else {
					textPaint.setColor(this.textColor);
				}
				scaleX = (float) (tipX - scaleX / 2.0f);
				canvas.drawText(formatTwoDigits(this.currentIndex + i), scaleX, textY, textPaint);
			}

			// Lines are drawn whether or not this column's label was drawn, so segments reaching
			// off-screen points still appear.
			drawSeriesLinesDup(canvas, tipX, this.currentIndex + i);

			// Mirror column i steps left of centre, holding index currentIndex - i; at i = 0 it
			// coincides with tipX and is skipped.
			float leftTipX = (float) (viewWidth / 2 - this.scrollOffset - this.stepUnits * i * this.density);

			if (leftTipX != tipX) {
				drawBandSegments(canvas, leftTipX, this.currentIndex - i);
			}

			// 区间数值
			if (leftTipX != tipX && leftTipX > startX && this.currentIndex - i >= 0) {
				float textY = viewHeight - this.topMargin * density + tooltipHeight + (this.topMargin * density - tooltipHeight - this.triangleHeightUnits * this.density + oneTextWidth) / 2;
				String text = "" + (this.currentIndex - i);
				float scaleX = Layout.getDesiredWidth(text, textPaint);
				drawDataPoint(canvas, leftTipX, this.currentIndex - i);

				textPaint.setColor(this.textColor);
				scaleX = (float) (leftTipX - scaleX / 2.0f);
				canvas.drawText(formatTwoDigits(this.currentIndex - i), scaleX, textY, textPaint);
			}
			drawSeriesLines(canvas, leftTipX, this.currentIndex - i);
		}

		canvas.restore();
	}

	private String formatTwoDigits(int value) {
		// The three-step shift matches the offset of points from their label positions. The result
		// keeps only the last two decimal digits of the returned value, zero-padded, e.g. 1207
		// gives "07". A negative value gives an empty label.
		int offset = value - 3;
		long time = CalendarLogic20.getDateByOffset(baseTimestamp, offset) % 100;
		if (time < 0) {
			return "";
		}
		if (time < 10) {
			return "0" + time;
		}
		return time + "";
	}

	/** 画背景网格 */
	private void drawGrid(Canvas canvas) {
		canvas.save();
		int bottomMargin = (int) (this.bottomMargin * this.density);
		// Despite the name, this is the y of the grid's bottom line, the baseline all values are
		// measured up from.
		int topMargin = (int) (this.viewHeight - this.topMargin * density + bottomMargin);
		int width = this.viewWidth;

		Paint paint = this.axisPaint;
		paint.setStrokeWidth(MiscUtils.dpToPx(1.0F));
		paint.setColor(this.axisColor);

		// 绘制边框线
		canvas.drawLine(this.leftMargin * density, bottomMargin, width, bottomMargin, paint);
		canvas.drawLine(this.leftMargin * density, topMargin, width, topMargin, paint);
		canvas.drawLine(this.leftMargin * density, bottomMargin, this.leftMargin * density, topMargin, paint);

		// 画直竖线
		for (int i = -3; i < 5; i++) {
			// Eight vertical lines, from three steps left to four steps right of centre, shift
			// with scrollOffset.
			float startX = width / 2 - this.scrollOffset + (i * this.stepUnits * this.density);
			canvas.drawLine(startX, bottomMargin, startX, topMargin, paint);
		}

		for (int i = 1; i < rowCount + 1; i++) {
			float startY = topMargin - this.rowHeight * (i - 0.5f);
			canvas.drawLine(this.leftMargin * density, startY, width, startY, paint);
		}

		// 头部标识
		headPaint.setStyle(Style.FILL);
		headPaint.setAntiAlias(true);
		headPaint.setColor(0xFF2ED3DB);
		// headPath is created in onLayout, so drawing relies on a layout pass having run first.
		canvas.drawPath(headPath, headPaint);

		canvas.restore();
	}

	/** 画刻度值 */
	private void drawYAxisLabels(Canvas canvas) {
		canvas.save();
		// Paints an opaque strip over the left margin before the labels are drawn into it.
		setPorterDuffXfer(canvas);

		int bottomMargin = (int) (this.bottomMargin * this.density);
		int topMargin = (int) (this.viewHeight - this.topMargin * density + bottomMargin);

		TextPaint textPaint = this.textPaint;
		textPaint.setColor(this.textColor);
		textPaint.setTextSize(16 * density);

		float widthTen = Layout.getDesiredWidth("9", textPaint);
		float maxRow = 12f;
		// (54 - 30) / 12 gives 2 cm per line, so the 13 labels read 30, 32, … 54.
		float diffUnits = (this.maxValue - this.minValue) / maxRow;
		int minValue = (int) this.minValue;
		for (int i = 1; i < rowCount + 1; i++) {
			int realValue = (int) ((i - 1) * diffUnits + this.minValue);
			String text = "" + realValue;
			float textWidth = Layout.getDesiredWidth(text, textPaint);
			float startY = topMargin - this.rowHeight * i + widthTen / 2 + this.rowHeight / 2;
			canvas.drawText(realValue + "", this.leftMargin * density - textWidth - MiscUtils.dpToPx(6.0F), startY, textPaint);
		}

		// 画单位标识
		float startY = topMargin - this.rowHeight * (rowCount - 0.5f) + widthTen / 2;

		textPaint.setColor(0xFF999999);
		canvas.drawText("(cm)", this.leftMargin * density, startY, textPaint);
		canvas.restore();
	}

	/** 画数据点 */
	private void drawDataPoint(Canvas canvas, float startX, int arrIndex) {
		if (this.headSeries == null) {
			return;
		}

		XYSeries series = this.headSeries.get(arrIndex);

		if (series == null) {
			return;
		}

		int bottomMargin = (int) (this.bottomMargin * this.density);
		int topMargin = (int) (this.viewHeight - this.topMargin * density + bottomMargin);

		float y1 = this.toGridUnit(series.mYValue);

		Paint paint = this.pointPaint;
		paint.setStyle(Style.FILL);
		float radius = 5f * density;

		paint.setColor(0xFF83E962);
		// The point sits three steps right of the given x, at toGridUnit rows above the grid
		// bottom.
		canvas.drawCircle(startX + this.stepUnits * 3 * density, topMargin - y1 * this.rowHeight, radius, paint);
	}

	/** 坐标轴即数值转换 */
	private float toGridUnit(float value) {
		// Values above 54 clamp to 13, below 30 to 0; otherwise e.g. 42 gives (42 - 30) / 2 + 0.5
		// = 6.5 rows, and 30 lands on the first grid line at 0.5.
		if (value > this.maxValue) {
			return 13;
		}
		if (value < this.minValue) {
			return 0;
		}

		return (value - this.minValue) / this.valueStep + 0.5f;
	}

	/** 画曲线 */
	private void drawSeriesLines(Canvas canvas, float startX, int arrIndex) {
		XYSeries series = this.headSeries.get(arrIndex);

		if (series == null) {
			return;
		}
		int size = this.headSeries.size();
		Paint paint = this.pointPaint;
		paint.setColor(0xFF83E962);
		float y1 = this.toGridUnit(series.mYValue);

		// The entry's position in key order. Position 0 draws nothing itself; its segment is drawn
		// from the entry at position 1.
		int seriesIndex = this.headSeries.indexOfKey(arrIndex);

		if (seriesIndex <= 0) {
			return;
		}

		startX = startX + this.stepUnits * 3 * density;
		int bottomMargin = (int) (this.bottomMargin * this.density);
		int topMargin = (int) (this.viewHeight - this.topMargin * density + bottomMargin);

		paint.setStrokeWidth(3 * density);
		int next = seriesIndex - 1;

		if (next > -1) {
			series = this.headSeries.valueAt(next);
			if (series != null) {
				// Uses the neighbour's mXValue as its column index, e.g. a neighbour at 4 seen
				// from key 7 lies three steps left.
				float stopX = startX - (-series.mXValue + arrIndex) * this.stepUnits * this.density;
				float stopY = topMargin - this.toGridUnit(series.mYValue) * this.rowHeight;

				canvas.drawLine(stopX, stopY, startX, topMargin - this.rowHeight * y1, paint);
			}
		}
		next = seriesIndex + 1;

		if (next < size) {
			series = this.headSeries.valueAt(next);
			if (series != null) {
				// Segments to the following entry are drawn too, so a segment between two middle
				// entries is drawn from both ends.
				float stopX = startX + (series.mXValue - arrIndex) * this.stepUnits * this.density;
				float stopY = topMargin - this.toGridUnit(series.mYValue) * this.rowHeight;

				canvas.drawLine(startX, topMargin - this.rowHeight * y1, stopX, stopY, paint);
			}
		}
	}

	/** 画曲线 */
	private void drawSeriesLinesDup(Canvas canvas, float startX, int arrIndex) {
		// Same as drawSeriesLines; called for the right-hand column of each iteration.
		XYSeries series = this.headSeries.get(arrIndex);

		if (series == null) {
			return;
		}
		int size = this.headSeries.size();
		Paint paint = this.pointPaint;
		paint.setColor(0xFF83E962);
		float y1 = this.toGridUnit(series.mYValue);

		int seriesIndex = this.headSeries.indexOfKey(arrIndex);
		if (seriesIndex <= 0) {
			return;
		}

		startX = startX + this.stepUnits * 3 * density;
		int bottomMargin = (int) (this.bottomMargin * this.density);
		int topMargin = (int) (this.viewHeight - this.topMargin * density + bottomMargin);

		paint.setStrokeWidth(3 * density);
		int next = seriesIndex - 1;

		if (next > -1) {
			series = this.headSeries.valueAt(next);
			if (series != null) {
				float stopX = startX - (-series.mXValue + arrIndex) * this.stepUnits * this.density;
				float stopY = topMargin - this.toGridUnit(series.mYValue) * this.rowHeight;

				canvas.drawLine(stopX, stopY, startX, topMargin - this.rowHeight * y1, paint);
			}
		}
		next = seriesIndex + 1;

		if (next < size) {
			series = this.headSeries.valueAt(next);
			if (series != null) {
				float stopX = startX + (series.mXValue - arrIndex) * this.stepUnits * this.density;
				float stopY = topMargin - this.toGridUnit(series.mYValue) * this.rowHeight;

				canvas.drawLine(startX, topMargin - this.rowHeight * y1, stopX, stopY, paint);
			}
		}
	}

	/** 画参考区间 */
	private void drawBandSegments(Canvas canvas, float startX, int arrIndex) {
		XYSeries series = this.bandSeries.get(arrIndex);

		if (series == null) {
			return;
		}

		int size = this.bandSeries.size();

		Paint paint = this.bandPaint;
		paint.setColor(0x6683E962);
		// Index 0 is the band's lower bound and index 3 its upper bound; each entry needs at least
		// four values.
		float[] yArray = series.yValue;
		int seriesIndex = this.bandSeries.indexOfKey(arrIndex);
		// As with the series lines, the entry at position 0 relies on its neighbour to draw the
		// shared segment.
		if (seriesIndex <= 0) {
			return;
		}

		XYSeries seriesNext = null;

		startX = startX + this.stepUnits * 3 * density;
		int bottomMargin = (int) (this.bottomMargin * this.density);
		int topMargin = (int) (this.viewHeight - this.topMargin * density + bottomMargin);
		int prev = seriesIndex - 1;
		paint.setStrokeWidth(3 * density);
		if (prev > -1) {
			seriesNext = this.bandSeries.valueAt(prev);
			if (seriesNext != null) {
				bandPathLeft.reset();
				// Builds a quadrilateral from this column's band edge to the previous entry's
				// edge, filled with a translucent green.
				float startY = topMargin - this.toGridUnit(yArray[0]) * this.rowHeight;
				float stopY = topMargin - this.toGridUnit(yArray[3]) * this.rowHeight;
				bandPathLeft.moveTo(startX, startY);
				bandPathLeft.lineTo(startX, stopY);

				float stopX = startX - (-seriesNext.mXValue + arrIndex) * this.stepUnits * this.density;
				float startY2 = topMargin - this.toGridUnit(seriesNext.yValue[0]) * this.rowHeight;
				float stopY2 = topMargin - this.toGridUnit(seriesNext.yValue[3]) * this.rowHeight;
				bandPathLeft.lineTo(stopX, stopY2);
				bandPathLeft.lineTo(stopX, startY2);
				bandPathLeft.close();

				paint.setColor(0x6683E962);
				canvas.drawPath(bandPathLeft, paint);
			}

		}
		prev = seriesIndex + 1;
		if (prev < size) {
			seriesNext = this.bandSeries.valueAt(prev);
			if (seriesNext != null) {
				bandPathRight.reset();
				float startY = topMargin - this.toGridUnit(yArray[0]) * this.rowHeight;
				float stopY = topMargin - this.toGridUnit(yArray[3]) * this.rowHeight;
				bandPathRight.moveTo(startX, startY);
				bandPathRight.lineTo(startX, stopY);

				float stopX = startX + (seriesNext.mXValue - arrIndex) * this.stepUnits * this.density;
				float startY2 = topMargin - this.toGridUnit(seriesNext.yValue[0]) * this.rowHeight;
				float stopY2 = topMargin - this.toGridUnit(seriesNext.yValue[3]) * this.rowHeight;
				bandPathRight.lineTo(stopX, stopY2);
				bandPathRight.lineTo(stopX, startY2);
				bandPathRight.close();

				paint.setColor(0x6683E962);
				canvas.drawPath(bandPathRight, paint);
			}
		}
	}

	/** 画标记 */
	private void drawCurrentMarker(Canvas canvas) {
		if (headSeries == null) {
			return;
		}

		canvas.save();
		int width = this.viewWidth;
		int bottomMargin = (int) (this.bottomMargin * this.density);
		int bottomY = (int) (this.viewHeight - this.topMargin * density + bottomMargin);
		float y1 = 0;
		// The current index sits three steps right of the scrolled centre, under the triangle.
		float startX = width / 2 - this.scrollOffset;

		startX = startX + this.stepUnits * 3 * density;

		Paint paint = this.pointPaint;
		paint.setColor(this.markerColor);
		paint.setStyle(Style.FILL);

		XYSeries pointDst = this.headSeries.get(this.currentIndex);

		if (pointDst != null) {
			// If currentIndex has a measurement, a vertical line runs from the grid bottom up to
			// its value.
			paint.setStrokeWidth(3 * density);
			y1 = this.toGridUnit(pointDst.mYValue);

			// 画线

			canvas.drawLine(startX, bottomY, startX, bottomY - this.rowHeight * y1, paint);
			float shadowWidth = 5 * density;

			// 画圆点
			paint.setStyle(Style.FILL);
			// Layered circles: a white disc of 5 dp, a 4 dp-wide green ring of radius 4 dp, then a
			// thin white outline at 5.2 dp; each covers the one before.
			paint.setColor(0xffffffff);
			canvas.drawCircle(startX, bottomY - this.rowHeight * y1, shadowWidth, paint);

			paint.setColor(0xFF83E962);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(density * 4.0f);
			canvas.drawCircle(startX, bottomY - this.rowHeight * y1, density * 4.0f, paint);

			paint.setColor(0xffffffff);
			paint.setStrokeWidth(density);
			canvas.drawCircle(startX, bottomY - this.rowHeight * y1, 5.2f * density, paint);
		}
		canvas.restore();
	}

	private void setPorterDuffXfer(Canvas canvas) {
		this.backgroundPaint.setStyle(Style.FILL);
		this.backgroundPaint.setColor(this.backgroundColor);
		// SRC_OVER is normal blending, so the opaque background colour fully covers what lies
		// beneath.
		this.backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		this.clipRect.set(0, 0, this.leftMargin * this.density, this.viewHeight);
		canvas.drawRect(this.clipRect, this.backgroundPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean ret = false;
		final int action = event.getAction();
		final int x = (int) event.getX();

		// The tracker is obtained once and fed every event so the inherited release handling can
		// read the fling velocity.
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running fling and starts scrollOffset again from zero.
			this.scroller.forceFinished(true);
			this.lastTouchX = x;
			this.scrollOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left makes lastTouchX - x positive, raising scrollOffset and
			// shifting all columns left.
			this.scrollOffset += this.lastTouchX - x;
			handleTouchMove();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release and cancel return false without updating lastTouchX.
			stopDrag();
			handleTouchEnd(event);
			return ret;
		default:
			break;
		}
		this.lastTouchX = x;
		// Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to this
		// view.
		return true;
	}
}
