/*
 * Draws a horizontally scrollable chart of one value per day index on a 0 to 12 scale, as orange
 * dots joined by lines, with a fixed triangular indicator marking the selected day. setChartData
 * hands over a SparseArray keyed by day index plus its bounds. onDraw then paints the grid and
 * indicator, the points and date labels, the left label strip and finally the selected point's
 * highlight, so the strip hides scrolled content and the highlight sits on top. Drags and flings
 * add pixels to scrollOffset. updateScroll and snapToNearest turn whole columns of that offset
 * into steps of selectedIndex and report each step to the listener. Every x position comes from
 * selectedIndex, scrollOffset and the density-scaled column width.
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

/**
 * 宝宝生长曲线中夜间醒来次数
 * */
public class GrowthSleepFrequencyChart extends View {

	protected RectF clipRect;
	private Paint axisPaint = new Paint();
	private Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint backgroundPaint = new Paint();
	private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private int axisColor = 0xFFFFFFFF;
	private int textColor = 0xFF666666;
	private int highlightColor = 0x7F2ED3DB;
	private int backgroundColor = 0xFFF6F6F6;
	/**
	 * One y-axis label per horizontal grid line from 0 to yDivisions, so the array needs
	 * yDivisions + 1 entries; drawYLabels reads indices 0 through yDivisions.
	 */
	private String[] labels = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };

	/**
	 * Keyed by day index. drawTrendLines also walks it by storage position, so entries adjacent in
	 * key order are joined by a line even when keys between them are absent.
	 */
	private SparseArray<XYSeries> series = null;
	private long startTime;
	private int maxIndex = 0;

	private int columnWidth = 40;
	private int viewWidth;
	private int marginLeft = 50;
	private int marginBottom = 45;
	private int marginTop = 10;
	private int yDivisions = 12;
	protected float unitHeight;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Drag distance in pixels not yet turned into whole columns. A positive value means the
	 * content moved left, toward higher indices, and updateScroll keeps it within one column.
	 */
	private int scrollOffset;
	/**
	 * Previous x of the finger, or of the scroller during a fling; snapToNearest sets it to 0 to
	 * match the x a fling starts from.
	 */
	private int lastX;
	private int selectedIndex = 0;
	private int viewHeight;
	private int minFlingVelocity;
	private FrequencyValueListener valueListener;
	private float density;//用于区分分辨率

	public GrowthSleepFrequencyChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// clipRect is created before density is read, and its bounds are set again in
		// setPorterDuffXfer before every use.
		clipRect = new RectF(0, 0, marginLeft * density, viewHeight);
		scroller = new Scroller(getContext());
		density = getContext().getResources().getDisplayMetrics().density;
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Plot height split into yDivisions bands. Example: viewHeight 600 at density 2 leaves 600
		// - 90 = 510 px, so unitHeight is 42.5 px per unit.
		unitHeight = (viewHeight - (marginBottom * density)) / (yDivisions * 1.0f);

		// Built on the first layout only: a 25 x 12 dp triangle whose base lies on the bottom edge
		// and whose apex is three columns right of the horizontal centre, the column where the
		// selected day's point is drawn.
		if (indicatorPath == null) {
			float x1 = viewWidth / 2 + 3 * columnWidth * density - indicatorWidth * density / 2.0f;
			float y1 = viewHeight;
			float x2 = viewWidth / 2 + 3 * columnWidth * density;
			float y2 = viewHeight - indicatorHeight * density;
			float x3 = viewWidth / 2 + 3 * columnWidth * density + indicatorWidth * density / 2.0f;
			float y3 = viewHeight;
			indicatorPath = new Path();
			indicatorPath.moveTo(x1, y1);
			indicatorPath.lineTo(x2, y2);
			indicatorPath.lineTo(x3, y3);
			indicatorPath.lineTo(x1, y1);
			indicatorPath.close();
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Order matters: drawYLabels paints an opaque strip over the left margin that hides grid
		// lines and points scrolled there, and drawSelection comes last so the highlight stays on
		// top.
		drawGrid(canvas);
		drawSeries(canvas);
		drawYLabels(canvas);
		drawSelection(canvas);
	}

	/**
	 * The third argument becomes highlightColor; labelColor is not stored.
	 */
	public void setPaintColor(int axisColor, int labelColor, int textColor) {
		this.axisColor = axisColor;
		this.highlightColor = textColor;
	}

	public void setChartData(int maxDay, int lastDay, long startTime, int selectedIndex, SparseArray<XYSeries> data) {
		this.series = data;
		this.startTime = startTime;
		this.maxIndex = maxDay;
		// lastDay becomes seriesCount, the bound on storage positions that drawTrendLines may join
		// to.
		this.seriesCount = lastDay;
		this.selectedIndex = selectedIndex;
		invalidate();
		// Clearing the scroll state places selectedIndex exactly under the indicator, with no
		// partial column.
		lastX = 0;
		scrollOffset = 0;
	}

	private void drawSeries(Canvas canvas) {
		if (series == null) return;
		canvas.save();

		Paint paint = axisPaint;
		paint.setStrokeWidth(MiscUtils.dpToPx(1f));
		paint.setColor(axisColor);

		TextPaint textPaint = this.textPaint;
		textPaint.setTextSize(16f * density);
		textPaint.setColor(textColor);

		int viewWidth = this.viewWidth;
		int viewHeight = this.viewHeight;
		int space = (int) (5f * density + marginTop * density);

		// offset grows by two columns per pass, so 1080 px at density 3 gives 6480 / 240 = 27
		// passes. Pass i handles index selectedIndex + i on the right and selectedIndex - i on the
		// left.
		int limit = viewWidth * 6;
		int alphaWidth = columnWidth * 2;
		float desiredWidth;

		desiredWidth = Layout.getDesiredWidth("2", textPaint);
		float txtHeight = Layout.getDesiredWidth("2", textPaint);
		// Each label shows the date three indices earlier, so allowing indices up to maxIndex + 3
		// lets the rightmost label show the date for maxIndex.
		int viewMax = maxIndex + 3;
		float maxLimit = 0 - columnWidth * 2 * density;
		// x of the indicator column; tempX equals it exactly when i is 3, the column whose label
		// shows the date of selectedIndex.
		float selectNum = (viewWidth / 2) - scrollOffset + columnWidth * 3 * density;

		for (int offset = 0, i = 0; offset < limit; offset += alphaWidth * density, i++) {
			float tempX = (viewWidth / 2) - scrollOffset + columnWidth * i * density;
			if (tempX + getPaddingRight() < viewWidth && (selectedIndex + i) <= viewMax) {
				// Label baseline, centring text of height txtHeight between the 15 dp gap below
				// the plot and the indicator's top. At density 2 with txtHeight 18: viewHeight -
				// 90 + 30 + (90 - 30 - 24 + 18) / 2 = viewHeight - 33.
				float textY = viewHeight - marginBottom * density + space + (marginBottom * density - space - indicatorHeight * density + txtHeight) / 2f;
				desiredWidth = Layout.getDesiredWidth(String.valueOf(selectedIndex + i), textPaint);
				drawPoint(canvas, tempX, selectedIndex + i);
				if (selectNum == tempX) {
					textPaint.setColor(0xff54cdd3);
				} else {
					textPaint.setColor(textColor);
				}
				canvas.drawText(formatLabel(selectedIndex + i), tempX - desiredWidth / 2.0f, textY, textPaint);
			}
			// Trend lines are drawn whether or not the column passed the visibility test;
			// drawTrendLines returns early for absent or non-positive entries, including negative
			// indices.
			drawTrendLines(canvas, tempX, selectedIndex + i);
			float tempX2 = (viewWidth / 2) - scrollOffset - columnWidth * i * density;
			// At i = 0 both sides fall on the same x, so this check keeps the selected column from
			// being drawn twice.
			if (tempX2 != tempX && tempX2 > maxLimit && (selectedIndex - i) >= 0) {
				float textY2 = viewHeight - marginBottom * density + space + (marginBottom * density - space - indicatorHeight * density + txtHeight) / 2f;
				desiredWidth = Layout.getDesiredWidth(String.valueOf(selectedIndex - i), textPaint);
				drawPoint(canvas, tempX2, selectedIndex - i);
				textPaint.setColor(textColor);
				canvas.drawText(formatLabel(selectedIndex - i), tempX2 - desiredWidth / 2.0f, textY2, textPaint);
			}
			drawTrendLines(canvas, tempX2, selectedIndex - i);

		}

		canvas.restore();
	}

	private String formatLabel(int index) {
		// Labels the column with the date three indices earlier, matching the three-column shift
		// of the points. The remainder keeps the two lowest decimal digits, zero-padded, so 7
		// gives "07", and a negative result gives an empty label.
		long ms = CalendarLogic20.offsetDate(startTime, index - 3) % 100;
		if (ms < 0) {
			return "";
		} else if (ms < 10) {
			return "0" + ms;
		} else {
			return "" + ms;
		}
	}

	private void drawGrid(Canvas canvas) {
		canvas.save();

		int topY = (int) (marginTop * density);
		int bottomY = (int) (viewHeight - (marginBottom * density) + topY);
		int viewWidth = this.viewWidth;

		Paint paint = axisPaint;
		paint.setStrokeWidth(MiscUtils.dpToPx(1f));
		paint.setColor(axisColor);

		canvas.drawLine(marginLeft * density, topY, viewWidth, topY, paint);
		canvas.drawLine(marginLeft * density, bottomY, viewWidth, bottomY, paint);
		canvas.drawLine(marginLeft * density, topY, marginLeft * density, bottomY, paint);

		//画竖线
		for (int i = -3; i < 5; i++) {
			float tempX = (viewWidth / 2) - scrollOffset + columnWidth * i * density;
			canvas.drawLine(tempX, topY, tempX, bottomY, paint);
		}

		for (int i = 1; i < yDivisions; ++i) {
			float y = bottomY - (unitHeight * i);
			canvas.drawLine(marginLeft * density, y, viewWidth, y, paint);
		}

		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(0xff2ed3db);
		canvas.drawPath(indicatorPath, indicatorPaint);

		canvas.restore();
	}

	/**
	 * 画Y轴标签
	 */
	private void drawYLabels(Canvas canvas) {
		canvas.save();
		// The left margin is filled first so the labels sit on an opaque strip over anything
		// scrolled beneath.
		setPorterDuffXfer(canvas);

		int height = (int) ((int) (marginTop * density) + (viewHeight - (marginBottom * density)));

		TextPaint labelPaint = this.textPaint;
		labelPaint.setColor(textColor);
		labelPaint.setTextSize(16f * density);

		float txtHeight = Layout.getDesiredWidth("9", labelPaint);
		float dpHeight = 0;

		for (int i = 0; i < yDivisions + 1; ++i) {
			dpHeight = Layout.getDesiredWidth(labels[i], labelPaint);
			// Grid line i is unitHeight * i above the baseline, and half the measured "9" width
			// lowers the text so the digit centres roughly on the line. Example: height 530,
			// unitHeight 42.5 and i = 2 give 445 plus that half.
			float y = height - (unitHeight * i) + (txtHeight / 2.0f);
			canvas.drawText(labels[i], marginLeft * density - dpHeight - MiscUtils.dpToPx(6f), y, labelPaint);
		}

		float y2 = height - (unitHeight * yDivisions) + (txtHeight / 2.0f);
		labelPaint.setColor(0xff999999);
		canvas.drawText("(次)", marginLeft * density, y2, labelPaint);
		canvas.restore();
	}

	/**
	 * 画点
	 */
	private void drawPoint(Canvas canvas, float centerX, int index) {
		if (series == null) return;
		XYSeries xy = series.get(index);
		// Absent entries and values of 0 or below draw nothing.
		if (xy == null || xy.mYValue <= 0.0f) return;

		// Baseline: top margin plus plot height, e.g. 20 + 510 = 530 px for viewHeight 600 at
		// density 2; a value of 3 then lands at 530 - 127.5 = 402.5.
		int height = (int) ((int) (marginTop * density) + (viewHeight - (marginBottom * density)));
		float value = xy.mYValue;
		float y = height - (value * unitHeight);
		Paint paint = dataPaint;
		paint.setStyle(Paint.Style.FILL);
		float size = 5f * density;
		paint.setColor(0xffffaf48);
		// The point is drawn three columns right of its index's own slot, above the label that
		// shows its date.
		canvas.drawCircle(centerX + columnWidth * 3 * density, y, size, paint);
	}

	/**
	 * Joins this point to the entries just before and after it in storage order. Each neighbour's
	 * x is taken from its mXValue as a column count relative to index.
	 */
	private void drawTrendLines(Canvas canvas, float centerX, int index) {
		XYSeries xy = series.get(index);
		if (xy == null || xy.mYValue <= 0.0f) return;
		float strokeWidth = 3.0f * density;
		dataPaint.setColor(0xffffaf48);

		int height = (int) ((int) (marginTop * density) + (viewHeight - (marginBottom * density)));
		float value = xy.mYValue;
		Paint paint = dataPaint;
		float y = height - (value * unitHeight);
		int indexOf;
		// The entry at storage position 0 starts no lines itself; the entry after it draws the
		// segment back to it.
		if ((indexOf = series.indexOfKey(index)) > 0) {
			XYSeries fXy;
			int findex;
			float fLeft = centerX + columnWidth * 3 * density;

			paint.setStrokeWidth(strokeWidth);
			if ((findex = indexOf - 1) > -1) {
				// Neighbours with a value above -1, including 0, are joined.
				if ((fXy = series.valueAt(findex)) != null && fXy.mYValue > -1) {
					float fheight = height - (fXy.mYValue * unitHeight);
					// Example at density 2: for index 10 and a previous mXValue of 8, the line
					// starts 2 * 80 = 160 px to the left.
					canvas.drawLine(fLeft - ((-fXy.mXValue + index) * columnWidth * density), fheight, fLeft, y, paint);
				}
			}
			if ((findex = indexOf + 1) < seriesCount) {
				if ((fXy = series.valueAt(findex)) != null && fXy.mYValue > -1) {
					float fheight = height - (fXy.mYValue * unitHeight);
					canvas.drawLine(fLeft, y, fLeft + ((fXy.mXValue - index) * columnWidth * density), fheight, paint);
				}
			}
		}
	}

	private void drawSelection(Canvas canvas) {
		if (series == null) return;
		canvas.save();

		int height = (int) ((int) (marginTop * density) + (viewHeight - (marginBottom * density)));

		// The selected day sits three columns right of the scrolled centre, on the indicator when
		// scrollOffset is 0.
		int leftMargin = (viewWidth / 2) - scrollOffset;
		float leftX = leftMargin + 3f * columnWidth * density;

		Paint paint = dataPaint;
		paint.setColor(highlightColor);

		//画上面的圆
		paint.setStyle(Paint.Style.FILL);

		XYSeries xy = series.get(selectedIndex);
		if (xy != null) {
			if (xy.mYValue > 0) {
				float strokeWidth = 3f * density;
				paint.setStrokeWidth(strokeWidth);
				paint.setColor(highlightColor);

				float value = xy.mYValue;
				Paint.Style fstyle;

				float px = leftX;
				float py = height - (value * unitHeight);
				// A 3 dp stem runs from the baseline up to the point in the highlight colour.
				canvas.drawLine(px, height, px, py, paint);//画连接线

				float fRadius = 6f * density;
				fstyle = Paint.Style.FILL;
				int color = 0xffffffff;
				paint.setStyle(fstyle);
				paint.setColor(color);
				// The marker is layered: a white disc of radius 6 dp, an orange 3.5 dp ring of
				// radius 4 dp, then a thin white ring at 5.2 dp.
				canvas.drawCircle(px, py, fRadius, paint);

				fstyle = Paint.Style.STROKE;
				color = 0xffffaf48;
				paint.setColor(color);
				paint.setStyle(fstyle);
				paint.setStrokeWidth(3.5f * density);
				float radius = 4f * density;
				canvas.drawCircle(px, py, radius, paint);

				color = 0xffffffff;
				paint.setColor(color);
				paint.setStrokeWidth(1 * density);
				float strokeRadius = 5.2f * density;
				canvas.drawCircle(px, py, strokeRadius, paint);
			}
		}
		canvas.restore();
	}

	private void setPorterDuffXfer(Canvas canvas) {
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		clipRect.set(0, 0, marginLeft * density, viewHeight);
		canvas.drawRect(clipRect, backgroundPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean vs = false;
		int action = event.getAction();
		int tempX = (int) event.getX();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Stopping any fling and zeroing the offset pins the current selectedIndex under
				// the indicator before a new drag.
				scroller.forceFinished(true);
				lastX = tempX;
				scrollOffset = 0;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				snapToNearest();
				startFling(event);
				// Returning here skips the lastX update below, so lastX keeps the 0 that
				// snapToNearest set, which matches the fling's start in computeScroll.
				return vs;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger left makes lastX - tempX positive, which raises scrollOffset
				// and moves toward higher indices.
				scrollOffset += lastX - tempX;
				updateScroll();
				break;
			default:
				break;
		}

		lastX = tempX;
		return true;
	}

	private void startFling(MotionEvent event) {
		velocityTracker.computeCurrentVelocity(1000);
		float velocityX = velocityTracker.getXVelocity();
		if (Math.abs(velocityX) > minFlingVelocity) {
			// The fling starts at x 0 with an unbounded range, and computeScroll turns its
			// progress into scrollOffset. Below the minimum velocity only the snap applies.
			scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}
	}

	private void updateScroll() {
		// Whole columns become index steps and the remainder stays. At density 2 a column is 80
		// px: 170 gives 2 steps and leaves 10, while -170 gives -2 and leaves -10 because the cast
		// truncates toward zero.
		int columns = (int) (scrollOffset / (columnWidth * density));
		if (Math.abs(columns) > 0) {
			selectedIndex = selectedIndex + columns;
			scrollOffset = (int) (scrollOffset - (columns * columnWidth * density));
			// Reaching 0 or passing maxIndex pins the selection at that end, drops the remainder
			// and stops any fling.
			if (selectedIndex <= 0 || selectedIndex > maxIndex) {
				selectedIndex = (selectedIndex <= 0) ? 0 : maxIndex;
				scrollOffset = 0;
				scroller.forceFinished(true);
			}
		}
		notifyValueChanged();
		postInvalidate();
	}

	private void snapToNearest() {
		// The leftover offset rounds to the nearest column: 50 / 80 = 0.625 rounds to 1, and 30 /
		// 80 rounds to 0.
		selectedIndex = selectedIndex + Math.round(scrollOffset / (columnWidth * density));
		selectedIndex = (selectedIndex <= 0) ? 0 : selectedIndex;
		selectedIndex = (selectedIndex > maxIndex) ? maxIndex : selectedIndex;
		lastX = 0;
		scrollOffset = 0;
		notifyValueChanged();
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		if (scroller.computeScrollOffset()) {
			// At the fling's final position the selection is snapped. Before that, each frame's
			// movement goes through updateScroll, whose postInvalidate brings the next frame and
			// computeScroll call.
			if (scroller.getCurrX() == scroller.getFinalX()) {
				snapToNearest();
			} else {
				int curX = scroller.getCurrX();
				// A leftward fling drives currX negative, so lastX - curX is positive, just as
				// with a leftward drag.
				scrollOffset += lastX - curX;
				updateScroll();
				lastX = curX;
			}
		}
	}

	private void notifyValueChanged() {
		if (valueListener != null) {
			valueListener.onValueChanged(selectedIndex);
		}
	}

	public void setValueChangeListener(FrequencyValueListener l) {
		valueListener = l;
	}

	//指示器
	private	int indicatorWidth = 25;
	private int indicatorHeight = 12;
	private Path indicatorPath = null;

	public interface FrequencyValueListener {
		/**
		 * 滑动后设置选中的视图的索引值
		 * */
		public void onValueChanged(float value);
	}


	private int seriesCount = 0;
}
