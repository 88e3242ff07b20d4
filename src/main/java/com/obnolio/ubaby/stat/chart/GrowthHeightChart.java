/*
 * Draws a horizontally scrollable height chart on a canvas, centred on currentIndex, with day keys
 * one cell apart and each point drawn three cells right of its key's x, so the point for
 * currentIndex sits over a fixed triangle marker at zero scroll. setChartData supplies the point
 * and range series keyed by day and resets the scroll, while setHeightRange fixes the value span
 * that toRowIndex maps onto thirteen grid rows. onLayout must run before drawing, since it sets
 * rowHeight and builds the marker path. Each onDraw walks outward from currentIndex in both
 * directions, drawing bands, segments, dots and bottom labels, then paints the left strip and the
 * current-point highlight. Touch moves change scrollOffset, which the grid, data and labels
 * subtract from their x.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.stat.model.XYSeries;

/**
 * Draws a scrollable day-by-day height chart: a range band, a point line, day labels along
 * the bottom and height labels in a fixed left axis strip.
 */
public class GrowthHeightChart extends BaseBabyGrowthChart {
	private Paint axisPaint = new Paint();
	private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint backgroundPaint = new Paint();
	/**
	 * The constructor's size is replaced on every draw by setPorterDuffXfer, so this rect always
	 * matches the current viewHeight when painted.
	 */
	protected RectF backgroundRect;// 图表的背景区
	protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int lineColor = 0xffffffff;
	private int textColor = 0xff666666;
	private int highlightColor = 0xFFFA86B6;
	private int backgroundColor = 0xFFF6F6F6;
	private int seriesOffset = 0;
	/**
	 * Height points keyed by day index; each entry's mXValue is read as its day on the same scale
	 * as the keys, and mYValue as its height.
	 */
	private SparseArray<XYSeries> heightSeries = null;
	/**
	 * Range entries keyed by day index; yValue[0] and yValue[3] give the band's two edges, so each
	 * array needs at least four values.
	 */
	private SparseArray<XYSeries> rangeSeries = null;
	/**
	 * Marker size in dp; both are multiplied by density wherever they are used.
	 */
	private int markerWidth = 25;
	private int markerHeight = 12;
	/**
	 * Built on the first layout only, so the marker keeps the position computed then.
	 */
	private Path markerPath = null;
	/**
	 * Both band paths are reused for every quadrilateral and reset before each use so shapes do
	 * not pile up.
	 */
	private Path leftBandPath = new Path();
	private Path rightBandPath = new Path();
	/**
	 * With the defaults 40 to 160 and step 10, the 13 rows carry one label each: 40, 50, up to
	 * 160.
	 */
	private float maxValue = 160;
	private float minValue = 40;
	private float stepSize = 10f;
	/**
	 * toRowIndex's clamp to 13 and the division by 12 in setHeightRange and drawHeightLabels rely
	 * on this value being 13.
	 */
	private int gridRows = 13;// 13行网格
	private long birthTime;
	/**
	 * Grid height over gridRows, set in onLayout; zero until the first layout.
	 */
	protected float rowHeight;

	public GrowthHeightChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.backgroundRect = new RectF(0, 0, leftAxisWidth * density, viewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Since base sits topPadding below the grid-height mark, 13 rows up from base lands
		// exactly on topPadding, the grid's top line.
		rowHeight = (viewHeight - bottomAxisHeight * density) / (gridRows * 1.0f);
		if (markerPath == null) {
			// The triangle is centred three cells right of the view centre, where currentIndex's
			// point lands at zero scroll; its base is on the view's bottom edge and its tip
			// markerHeight dp above.
			float leftx = viewWidth / 2 + (float) cellWidth * 3 * density - markerWidth * density / 2f;
			float lefty = (float) viewHeight;
			float topx = viewWidth / 2 + (float) cellWidth * 3 * density;
			float topy = (float) viewHeight - markerHeight * density;
			float rightx = viewWidth / 2 + (float) cellWidth * 3 * density + markerWidth * density / 2f;
			float righty = (float) viewHeight;
			markerPath = new Path();
			markerPath.moveTo(leftx, lefty);
			markerPath.lineTo(topx, topy);
			markerPath.lineTo(rightx, righty);
			markerPath.lineTo(leftx, lefty);
			markerPath.close();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order sets the layering: the grid, then the data and day labels, then the left
		// strip (which covers data scrolled under it), then the current point on top.
		super.onDraw(canvas);
		drawGrid(canvas);
		this.drawScaleLabels(canvas);
		this.drawHeightLabels(canvas);
		this.drawCurrentPoint(canvas);
	}

	/**
	 * gridlineColor goes to the grid and axis lines; getxyColor goes to the current-point stem.
	 */
	public void setPaintColor(int gridlineColor, int bezierlineColor, int getxyColor) {
		lineColor = gridlineColor;
		highlightColor = getxyColor;
	}

	public void setHeightRange(float maxValue, float minValue) {
		this.maxValue = maxValue;
		this.minValue = minValue;
		// Dividing by 12 gives one step per gap between the 13 gridlines, so minValue falls on the
		// lowest line and maxValue on the highest; 50 to 110 gives step 5.
		this.stepSize = (this.maxValue - this.minValue) / 12 * 1.0f;
	}

	public void setChartData(int monthWidth, int seriesOffset, long firstDate, int currMonth,
			SparseArray<XYSeries> heights, SparseArray<XYSeries> rangeList) {
		this.rangeSeries = rangeList;
		this.heightSeries = heights;
		this.birthTime = firstDate;
		// maxIndex limits right-hand labels; currentIndex is the key the draw loop centres on.
		maxIndex = monthWidth;
		this.seriesOffset = seriesOffset;

		currentIndex = currMonth;
		invalidate();
		// invalidate only schedules a redraw, so the scroll reset below still takes effect before
		// the next onDraw, which puts currentIndex's point over the marker.
		lastTouchX = 0;
		scrollOffset = 0;
	}

	/**
	 * 画 刻度 (年月)
	 * 
	 * @param canvas
	 */
	private void drawScaleLabels(Canvas canvas) {
		// Bands, segments, dots and bottom labels all come from this loop, so without a height
		// series none of them appear.
		if (heightSeries == null) {
			return;
		}
		canvas.save();
		Paint p = axisPaint;
		p.setStrokeWidth(MiscUtils.dpToPx(1.0F));
		p.setColor(lineColor);
		TextPaint t = textPaint;
		t.setTextSize(16.0F * density);
		t.setColor(textColor);
		int width = viewWidth;
		int height = viewHeight;
		// Measured from the grid-height mark, this starts the label strip 5 dp below the grid's
		// bottom line, which is drawn topPadding lower.
		int monthOffset = (int) (5.0F * density + topPadding * density);

		int position = 0;
		// A digit's width stands in for text height when centring labels vertically.
		float currentOfMonthNum = Layout.getDesiredWidth("2", t);
		// Keys up to maxIndex plus 3 get labels because each label is formatted from the key three
		// below it, so the last label comes from maxIndex.
		int lastMonth = maxIndex + 3;
		float leftEdge = 0.0F - cellWidth * 2 * density;
		// This is the marker's x; the day drawn there gets the highlight text color.
		float markerX = cellWidth * 3 * density + (width / 2 - scrollOffset);
		int index = 0;
		// 从当前月向左右两侧逐月绘制
		while (position < width * 6) {
			// Each pass draws key currentIndex+index at monthX and its mirror currentIndex-index
			// at mirrorX; position grows two cells a pass until six view widths, so width 1080
			// with 60 px cells runs 54 passes.
			float monthX = width / 2 - scrollOffset + cellWidth * index * density;
			drawRangeBand(canvas, monthX, currentIndex + index);

			// Right-hand labels stop at the view edge and three days past maxIndex.
			if (getPaddingRight() + monthX < viewWidth && currentIndex + index <= lastMonth) {
				// Puts the digits' baseline midway between the strip's top and the marker's tip,
				// plus half the digit size.
				float totalOfMonthTextY = height - bottomAxisHeight * density + monthOffset
						+ (bottomAxisHeight * density - monthOffset - markerHeight * density + currentOfMonthNum) / 2.0F;
				float totalOfMonthTextX = Layout.getDesiredWidth(String.valueOf(currentIndex + index), t);
				drawPoint(canvas, monthX, currentIndex + index);
				// The two expressions match when index is 3, so the tinted label is the one at key
				// currentIndex+3, formatted from currentIndex.
				if (markerX == monthX) {
					t.setColor(0xFF54CDD3);
				} else {
					t.setColor(textColor);
				}
				canvas.drawText(formatAgeLabel(currentIndex + index), monthX - totalOfMonthTextX / 2.0F,
						totalOfMonthTextY, t);
			}

			// Right-hand keys get their segments from drawSeriesSegment and mirror keys from
			// drawSeriesLine; both use the same geometry.
			drawSeriesSegment(canvas, monthX, currentIndex + index);
			float mirrorX = width / 2 - scrollOffset - cellWidth * index * density;
			// When index is 0 the mirror is the same x, so the centre day is drawn only once.
			if (mirrorX != monthX) {
				drawRangeBand(canvas, mirrorX, currentIndex - index);
			}

			// Left-hand labels run until two cells past the left edge and never go below day 0.
			if (mirrorX != monthX && mirrorX > leftEdge && currentIndex - index >= 0) {
				float totalOfMonthTextY = height - bottomAxisHeight * density + monthOffset
						+ (bottomAxisHeight * density - monthOffset - markerHeight * density + currentOfMonthNum) / 2.0F;
				float totalOfMonthTextX = Layout.getDesiredWidth(String.valueOf(currentIndex - index), t);
				drawPoint(canvas, mirrorX, currentIndex - index);
				// The marker lies right of centre, so a mirror label is never at its x and always
				// keeps the normal colour.
				t.setColor(textColor);
				canvas.drawText(formatAgeLabel(currentIndex - index), mirrorX - totalOfMonthTextX / 2.0F,
						totalOfMonthTextY, t);
			}

			drawSeriesLine(canvas, mirrorX, currentIndex - index);

			position = (int) (position + cellWidth * 2 * density);
			index++;
		}
		canvas.restore();
	}

	private String formatAgeLabel(int v) {
		String label = "";

		// Points are drawn three cells right of their day's x, so a label shifted back by 3
		// names the day of the month of the point above it.
		long vr = CalendarLogic20.getDateAfterMonths(birthTime, (v - 3));
		// Keeps the last two decimal digits of the returned value, padded below to two characters,
		// so 7 becomes "07"; a negative remainder gives an empty label.
		vr = vr % 100;

		if (vr < 0) {
			label = "";
		} else if (vr < 10) {
			label += "0" + vr;
		} else {
			label += vr;
		}

		return label;
	}

	private void drawGrid(Canvas canvas) {
		canvas.save();
		int starty = (int) (topPadding * density);
		// endy equals the base that points, bands and labels measure from, so row index 0 lies on
		// this bottom line.
		int endy = (int) (viewHeight - bottomAxisHeight * density + starty);// 高-下边距
		int vx = viewWidth;
		// 底分隔线
		Paint p = axisPaint;
		p.setStrokeWidth(MiscUtils.dpToPx(1.0F));
		p.setColor(lineColor);
		canvas.drawLine(leftAxisWidth * density, starty, vx, starty, p);

		canvas.drawLine(leftAxisWidth * density, endy, vx, endy, p);
		// 右侧隔开
		canvas.drawLine(leftAxisWidth * density, starty, leftAxisWidth * density, endy, p);

		// Eight vertical lines at cell offsets -3 to 4 from centre, moved by scrollOffset like the
		// data.
		for (int x = -3; x < 5; x++) {// 竖线->月分隔
			float cellX = viewWidth / 2 - scrollOffset + (float) x * cellWidth * density;
			canvas.drawLine(cellX, starty, cellX, endy, p);
		}

		for (int y = 1; y < gridRows + 1; y++) {// 横线
			// Line y sits at row index y - 0.5, where toRowIndex places minValue, minValue plus
			// one step, and so on up to maxValue at 12.5.
			float cellY = (float) endy - rowHeight * (y - 0.5f);
			canvas.drawLine(leftAxisWidth * density, cellY, vx, cellY, p);
		}

		// 倒三角
		this.markerPaint.setStyle(Paint.Style.FILL);
		this.markerPaint.setAntiAlias(true);
		this.markerPaint.setColor(0xFF2ED3DB);
		// markerPath is only created in onLayout, so drawing depends on a layout having happened.
		canvas.drawPath(this.markerPath, this.markerPaint);

		canvas.restore();
	}

	private void drawHeightLabels(Canvas canvas) {
		canvas.save();
		// The opaque strip goes down first, hiding bands, dots and lines scrolled beneath it; the
		// labels are then drawn over it.
		setPorterDuffXfer(canvas);
		int baseline = (int) ((int) (topPadding * density) + (viewHeight - bottomAxisHeight * density));
		TextPaint textPaint = this.textPaint;
		textPaint.setColor(textColor);
		textPaint.setTextSize(16.0F * density);
		float textHeight = Layout.getDesiredWidth("9", textPaint);

		float h = (maxValue - minValue) / 12;
		for (int i = 1; i < gridRows + 1; i++) {
			// Label i is minValue plus i-1 steps, truncated to int, so a step of 7.5 from 40 reads
			// 40, 47, 55, 62.
			int y = (int) ((i - 1) * h + minValue);
			String text = "" + y;
			float textWidth = Layout.getDesiredWidth(text, textPaint);
			// Works out to baseline - rowHeight*(i - 0.5) plus half the digit size, centring label
			// i on horizontal line i.
			float textY = baseline - rowHeight * i + textHeight / 2 + rowHeight / 2;

			canvas.drawText(text, leftAxisWidth * density - textWidth - MiscUtils.dpToPx(6.0F), textY, textPaint);
		}
		// Same height as the top label, but starting at the strip's right edge so the unit sits to
		// the right of the axis line.
		float textY = baseline - rowHeight * (gridRows - 0.5f) + textHeight / 2;
		textPaint.setColor(0xff999999);
		canvas.drawText("(cm)", leftAxisWidth * density, textY, textPaint);
		canvas.restore();
	}

	/**
	 * 纵向高度值转rowIndex
	 * 
	 * @param src
	 *            身高高度值
	 * @return 距底测高度下标（竖轴）
	 */
	private float toRowIndex(float src) {
		// Clamped values land on the grid's borders: 13 is the top line and 0 the bottom line,
		// each half a row beyond the maxValue and minValue lines.
		if (src > maxValue) {
			return 13;
		} else if (src < minValue) {
			return 0;
		}
		// With 40 to 160, a height of 100 gives (100-40)/10 + 0.5 = 6.5, the seventh horizontal
		// line.
		return ((src - minValue) / stepSize) + 0.5f;
	}

	/**
	 * 按X和数据画点
	 * 
	 * @param canvas
	 * @param x
	 * @param index
	 */
	private void drawPoint(Canvas canvas, float x, int index) {
		if (heightSeries == null) {
			return;
		}
		// Only keys present in the series get a dot, placed three cells right of the key's x at
		// the same row mapping as the lines.
		XYSeries ser = heightSeries.get(index);
		if (ser == null) {
			return;
		}
		final int base = (int) ((int) (topPadding * density) + (viewHeight - bottomAxisHeight * density));
		float yValWeight = this.toRowIndex(ser.mYValue);
		Paint p = pointPaint;
		p.setStyle(Paint.Style.FILL);
		float radius = 5f * density;
		p.setColor(0xFF83E962);
		canvas.drawCircle(cellWidth * 3 * density + x, base - yValWeight * rowHeight, radius, p);
	}

	private void drawSeriesLine(Canvas canvas, float x, int index) {
		// heightSeries is read without a null check; the caller, drawScaleLabels, returns first
		// when it is null.
		final int size = heightSeries.size();
		XYSeries ser = heightSeries.get(index);
		if (ser == null) {
			return;
		}

		Paint p = pointPaint;
		p.setColor(0xFF83E962);
		final float yValWeight = this.toRowIndex(ser.mYValue);

		int edge = heightSeries.indexOfKey(index);
		// The first key in sorted order draws nothing, since its segment to the second key comes
		// from the second key's backward link; later keys join both sorted neighbours, so every
		// segment but the first is drawn from both ends.
		if (edge > 0) {
			// 往前一个（左侧向右）
			float space = x + cellWidth * 3 * density;
			int base = (int) ((int) (topPadding * density) + (viewHeight - bottomAxisHeight * density));
			p.setStrokeWidth(3 * density);
			int pIndex = edge - 1;
			if (pIndex > -1) {
				final XYSeries pre = heightSeries.valueAt(pIndex);
				if (pre != null) {
					final float preY = this.toRowIndex(pre.mYValue);
					// The x gap is the neighbour's mXValue minus this key, so mXValue must be on
					// the same day scale as the keys. A neighbour at 3 seen from key 5 starts
					// two cells left.
					canvas.drawLine(space - (-pre.mXValue + index) * cellWidth * density, base - (preY * rowHeight),
							space, base - (rowHeight * yValWeight), p);
				}
			}
			// 往后一个（右侧向左）
			pIndex = edge + 1;
			// The last key in sorted order has no forward neighbour and draws only its backward
			// segment.
			if (pIndex < size) {
				XYSeries pre = heightSeries.valueAt(pIndex);
				if (pre != null) {
					float xVal = space + (pre.mXValue - index) * cellWidth * density;
					float yVal = base - this.toRowIndex(pre.mYValue) * rowHeight;
					canvas.drawLine(space, base - (rowHeight * yValWeight), xVal, yVal, p);
				}
			}
		}

	}

	/**
	 * Same neighbour rules and x gap as drawSeriesLine, applied to the right-hand keys of the draw
	 * loop.
	 */
	private void drawSeriesSegment(Canvas canvas, float x, int index) {
		XYSeries ser = heightSeries.get(index);
		if (ser == null) {
			return;
		}
		final int size = heightSeries.size();
		Paint p = pointPaint;
		p.setColor(0xFF83E962);
		final float yValWeight = this.toRowIndex(ser.mYValue);

		int edge = heightSeries.indexOfKey(index);
		if (edge > 0) {
			// 往前一个（左侧向右）
			float space = x + cellWidth * 3 * density;
			int base = (int) ((int) (topPadding * density) + (viewHeight - bottomAxisHeight * density));
			p.setStrokeWidth(3 * density);
			int pIndex = edge - 1;
			if (pIndex > -1) {
				final XYSeries pre = heightSeries.valueAt(pIndex);
				if (pre != null) {
					final float preY = this.toRowIndex(pre.mYValue);
					canvas.drawLine(space - (-pre.mXValue + index) * cellWidth * density, base - (preY * rowHeight),
							space, base - (rowHeight * yValWeight), p);
				}
			}
			// 往后一个（右侧向左）
			pIndex = edge + 1;
			if (pIndex < size) {
				XYSeries pre = heightSeries.valueAt(pIndex);
				if (pre != null) {
					float xVal = space + (pre.mXValue - index) * cellWidth * density;
					float yVal = base - this.toRowIndex(pre.mYValue) * rowHeight;
					canvas.drawLine(space, base - (rowHeight * yValWeight), xVal, yVal, p);
				}
			}
		}
	}

	/**
	 * Fills a translucent quadrilateral from this key's span between yValue[0] and yValue[3] to
	 * each sorted neighbour's span, skipping the first key like the line methods.
	 */
	private void drawRangeBand(Canvas canvas, float x, int index) {
		XYSeries ser = rangeSeries.get(index);
		if (ser == null) {
			return;
		}
		final int size = rangeSeries.size();
		Paint p = areaPaint;
		p.setColor(0x6682E962);
		final float[] range = ser.yValue;

		int edge = rangeSeries.indexOfKey(index);
		if (edge > 0) {
			// 往前一个（左侧向右）
			float space = x + cellWidth * 3 * density;
			int base = (int) ((int) (topPadding * density) + (viewHeight - bottomAxisHeight * density));
			p.setStrokeWidth(3 * density);
			int pIndex = edge - 1;
			if (pIndex > -1) {
				final XYSeries pre = rangeSeries.valueAt(pIndex);
				if (pre != null) {
					leftBandPath.reset();
					float vtop = base - (this.toRowIndex(range[0]) * rowHeight);
					float vbot = base - (this.toRowIndex(range[3]) * rowHeight);
					leftBandPath.moveTo(space, vtop);
					leftBandPath.lineTo(space, vbot);

					// From key 10 with a neighbour whose mXValue is 8, preX is two cells left of
					// this key's column.
					float preX = space - (-pre.mXValue + index) * cellWidth * density;
					vtop = base - (this.toRowIndex(pre.yValue[0]) * rowHeight);
					vbot = base - (this.toRowIndex(pre.yValue[3]) * rowHeight);
					// Going down this column and then to the neighbour's lower edge first keeps
					// the outline from crossing itself.
					leftBandPath.lineTo(preX, vbot);
					leftBandPath.lineTo(preX, vtop);
					leftBandPath.close();
					p.setColor(0x6682E962);
					canvas.drawPath(leftBandPath, p);
				}
			}
			// 往后一个（右侧向左）
			pIndex = edge + 1;
			if (pIndex < size) {
				XYSeries pre = rangeSeries.valueAt(pIndex);
				if (pre != null) {
					rightBandPath.reset();
					float vtop = base - (this.toRowIndex(range[0]) * rowHeight);
					float vbot = base - (this.toRowIndex(range[3]) * rowHeight);
					rightBandPath.moveTo(space, vtop);
					rightBandPath.lineTo(space, vbot);

					float preX = (pre.mXValue - index) * cellWidth * density + space;
					vtop = base - (this.toRowIndex(pre.yValue[0]) * rowHeight);
					vbot = base - (this.toRowIndex(pre.yValue[3]) * rowHeight);
					rightBandPath.lineTo(preX, vbot);
					rightBandPath.lineTo(preX, vtop);
					rightBandPath.close();
					p.setColor(0x6682E962);
					canvas.drawPath(rightBandPath, p);
				}
			}
		}
	}

	/**
	 * 当前点,标示
	 * 
	 * @param canvas
	 */
	private void drawCurrentPoint(Canvas canvas) {
		if (heightSeries == null) {
			return;
		}
		canvas.save();
		int vx = viewWidth;
		final int base = (int) ((int) (topPadding * density) + (viewHeight - bottomAxisHeight * density));
		// The marker's x minus scrollOffset, the same x drawPoint uses for currentIndex, so the
		// highlight travels with the data while dragging.
		float cx = cellWidth * 3 * density + (vx / 2 - scrollOffset);
		float cy = (float) base;
		Paint p = pointPaint;
		p.setColor(highlightColor);
		p.setStyle(Paint.Style.FILL);

		XYSeries ser = heightSeries.get(currentIndex);
		if (ser != null) {
			p.setStrokeWidth(3 * density);
			float yVal = this.toRowIndex(ser.mYValue);
			// A stem in the highlight colour from the grid's bottom line up to the current point.
			canvas.drawLine(cx, cy, cx, cy - rowHeight * yVal, p);
			float radius = 6f * density;
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.WHITE);
			// Layers build the dot: a 6 dp white disc, a green ring stroked 4 dp wide at radius 4
			// dp covering 2 to 6 dp, then a thin white ring at 5.2 dp.
			canvas.drawCircle(cx, cy - rowHeight * yVal, radius, p);
			p.setColor(0xFF83E962);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(density * 4);
			canvas.drawCircle(cx, cy - rowHeight * yVal, density * 4, p);
			// 高亮
			p.setColor(Color.WHITE);
			p.setStrokeWidth(density);
			canvas.drawCircle(cx, cy - rowHeight * yVal, 5.2f * density, p);
		}

		canvas.restore();
	}

	private void setPorterDuffXfer(Canvas canvas) {
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(backgroundColor);
		// SRC_OVER with a fully opaque colour covers everything already drawn under the strip.
		backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		backgroundRect.set(0, 0, leftAxisWidth * density, viewHeight);
		canvas.drawRect(backgroundRect, backgroundPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int xPos = (int) event.getX();
		if (velocityTracker == null) {
			// Obtained once and kept; every event, whatever its action, is added to it.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Halts any scroll animation still running so the new drag starts from rest.
			scroller.forceFinished(true);
			lastTouchX = xPos;
			// Every drag starts from offset 0 around currentIndex.
			scrollOffset = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			// A finger moving left raises scrollOffset, and since x positions subtract it the
			// content follows: moving from 300 to 280 adds 20 and shifts everything 20 px left.
			scrollOffset += lastTouchX - xPos;
			updateScroll();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			endDrag();
			settleScroll(event);
			// Returns before lastTouchX is updated; false reports the up or cancel as not
			// consumed.
			return false;
		}
		// Actions not listed above also reach here, updating lastTouchX and reporting the event as
		// handled.
		lastTouchX = xPos;
		return true;
	}

}
