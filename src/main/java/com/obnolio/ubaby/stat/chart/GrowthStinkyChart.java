/*
 * Draws a horizontally scrolling chart of integer-indexed values on a fixed 0–10 scale, with the
 * column for the selected index marked by a triangle and a highlighted label. setStinkyData stores
 * the series, the index range and the selected index. Each onDraw paints the grid, the x labels
 * with their dots and connecting segments, an opaque left strip with the y labels, and a
 * highlighted bar for the selected value. Touch drags and flings accumulate a pixel offset that
 * moves the selected index one step per stepWidth dp, clamped to 0..maxIndex. Every such change is
 * reported to the listener.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.stat.model.XYSeries;

/**
 * Column k is placed at viewWidth/2 - scrollOffset + (k - currentIndex) * step. Its dot, segments
 * and current-value bar are drawn three steps further right, under the fixed marker triangle.
 */
public class GrowthStinkyChart extends View {
	private Paint linePaint = new Paint();
	protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected Paint backgroundPaint = new Paint();
	/**
	 * Reused for the left strip; its bounds are reset on every draw in setPorterDuffXfer.
	 */
	protected RectF backgroundRect;

	private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int gridColor = Color.WHITE;
	private int textColor = 0xff666666;
	private int seriesColor = 0x7F2ED3DB;
	private int backgroundColor = 0xFFF6F6F6;

	/**
	 * Must hold at least yDivisions entries, because drawYLabels indexes it with every i below
	 * yDivisions.
	 */
	private String[] yLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

	private int initialIndex = 0;
	private long baseTime;

	/**
	 * Keys are column indices; SparseArray keeps keys sorted, so valueAt(position ± 1) gives the
	 * neighbouring data points used for segments.
	 */
	private SparseArray<XYSeries> series = null;

	private int markerWidth = 25;
	private int markerHeight = 12;
	/**
	 * Built only on the first layout, so it keeps the size the view had then.
	 */
	private Path markerPath = null;
	private int maxIndex = 0;
	private int viewWidth;
	private int viewHeight;
	/**
	 * These sizes and margins are in dp and are multiplied by density wherever they are turned
	 * into pixels.
	 */
	private int stepWidth = 40;
	private int leftMargin = 50;
	private int bottomMargin = 45;
	private int topMargin = 10;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int lastTouchX;
	/**
	 * Pixel remainder of the drag that has not yet become a whole index step; positive values move
	 * toward higher indices.
	 */
	private int scrollOffset;

	private int yDivisions = 11;
	/**
	 * Pixels per y unit, so a value v is drawn at bottom - v * yUnit.
	 */
	protected float yUnit;
	/**
	 * Index whose column sits at the view centre; its data is drawn three steps right, under the
	 * marker.
	 */
	private int currentIndex = 0;
	private float density;
	private StinkyChartListener indexListener;

	public static interface StinkyChartListener {
		/**
		 * Receives the selected integer index, widened to float.
		 */
		void onIndexChanged(float xValue);
	}

	public GrowthStinkyChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundRect = new RectF(0, 0, leftMargin * density, viewHeight);
		scroller = new Scroller(getContext());
		density = getContext().getResources().getDisplayMetrics().density;
		minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Splits the plot height into 11 rows. For example, with height 600 px and density 2, the
		// plot is 510 px and yUnit is about 46.4. The top grid line at 20 px then lies exactly 11
		// rows above the bottom line at 530 px.
		yUnit = (viewHeight - bottomMargin * density) / (1.0f * yDivisions);
		if (markerPath == null) {
			// The triangle's base of markerWidth dp lies on the view's bottom edge, centred three
			// steps right of centre; its apex is markerHeight dp higher.
			float x1 = viewWidth / 2 + stepWidth * 3 * density - (markerWidth * density) / 2;
			float y1 = viewHeight;
			float x2 = viewWidth / 2 + stepWidth * 3 * density;
			float y2 = viewHeight - markerHeight * density;
			float x3 = viewWidth / 2 + stepWidth * 3 * density + (markerWidth * density) / 2;
			float y3 = viewHeight;
			markerPath = new Path();
			markerPath.moveTo(x1, y1);
			markerPath.lineTo(x2, y2);
			markerPath.lineTo(x3, y3);
			markerPath.lineTo(x1, y1);
			markerPath.close();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Order matters: the left strip in drawYLabels covers grid lines and dots that scroll into
		// the margin, and the current-value marker is painted last so it stays on top.
		drawGrid(canvas);
		drawXLabels(canvas);
		drawYLabels(canvas);
		drawCurrentMarker(canvas);
	}

	public void setPaintColor(int gridColor, int textColor, int seriesColor) {
		this.gridColor = gridColor;
		this.seriesColor = seriesColor;
	}

	/**
	 * maxIndex bounds scrolling; currentIndex becomes the centred column. Scroll state is cleared
	 * so the new data starts aligned to a whole column.
	 */
	public void setStinkyData(int maxIndex, int initialIndex, long baseTime, int currentIndex, SparseArray<XYSeries> series) {
		this.series = series;
		this.baseTime = baseTime;
		this.maxIndex = maxIndex;
		this.initialIndex = initialIndex;
		this.currentIndex = currentIndex;

		invalidate();
		lastTouchX = 0;
		scrollOffset = 0;
	}

	private void drawXLabels(Canvas canvas) {
		if (series == null) {
			return;
		}
		canvas.save();
		Paint linePaint = this.linePaint;
		linePaint.setStrokeWidth(MiscUtils.dpToPx(1.0f));
		linePaint.setColor(gridColor);
		TextPaint textPaint = this.textPaint;
		textPaint.setTextSize(16 * density);
		textPaint.setColor(textColor);
		int viewWidth = this.viewWidth;
		int viewHeight = this.viewHeight;

		// Labels start 5 dp below the grid's bottom line, which itself sits topMargin dp below the
		// plot height.
		int labelOffset = (int) (5 * density + topMargin * density);
		int godown = 0;
		Layout.getDesiredWidth("12", textPaint);
		float textWidth2 = Layout.getDesiredWidth("2", textPaint);
		// Right-side labels continue three indices past maxIndex. The label for index k shows the
		// date of k - 3, so the label for maxIndex needs column maxIndex + 3.
		int maxXIndex = maxIndex + 3;
		// The x of the marker column, the fourth column right of centre (i == 3).
		float marginHorizon = viewWidth / 2 - scrollOffset + stepWidth * 3 * density;
		int i = 0;
		// Each pass covers one column on each side and adds two steps to godown. For example, with
		// width 1080 px and density 3 (step 120 px), it runs 27 passes.
		while (godown < (viewWidth * 6)) {
			float agoX = viewWidth / 2 - scrollOffset + stepWidth * i * density;
			if (agoX + getPaddingRight() < viewWidth && currentIndex + i <= maxXIndex) {
				// Centres the baseline between the label offset and the marker's apex, using a
				// digit's width as an approximate text height.
				float y = viewHeight - bottomMargin * density + labelOffset
						+ (bottomMargin * density - labelOffset - markerHeight * density + textWidth2) / 2.0f;
				float textWidth = Layout.getDesiredWidth(String.valueOf(currentIndex + i), textPaint);
				drawPoint(canvas, agoX, currentIndex + i);
				// Exact float comparison works because agoX is computed with the same expression
				// when i is 3.
				if (marginHorizon == agoX) {
					textPaint.setColor(0xFF54CDD3);
				} else {
					textPaint.setColor(textColor);
				}
				// The label at column k reads formatXLabel(k), the date of k - 3. Index k - 3's
				// dot is drawn three steps right of its own column, at column k, so each label
				// sits under its own dot.
				canvas.drawText(formatXLabel(currentIndex + i), agoX - textWidth / 2.0f, y, textPaint);
			}
			// Segments are drawn for every right-side column the loop reaches, even when its label
			// was skipped.
			drawSegmentsAgain(canvas, agoX, currentIndex + i);

			float currentX = viewWidth / 2 - scrollOffset - stepWidth * i * density;
			// This skips i == 0, which the right side already drew. Points are drawn three steps
			// right, so columns two steps past the left edge still show theirs.
			if (currentX != agoX && currentX > -stepWidth * 2 * density && currentIndex - i >= 0) {
				float y = viewHeight - bottomMargin * density + labelOffset
						+ (bottomMargin * density - labelOffset - markerHeight * density + textWidth2) / 2.0f;
				float textWidth = Layout.getDesiredWidth(String.valueOf(currentIndex - i), textPaint);
				drawPoint(canvas, currentX, currentIndex - i);
				textPaint.setColor(textColor);
				canvas.drawText(formatXLabel(currentIndex - i), currentX - textWidth / 2.0f, y, textPaint);
			}
			drawSegments(canvas, currentX, currentIndex - i);
			// The float sum is truncated back to int by the compound assignment.
			godown += stepWidth * 2 * density;
			i++;
		}
		canvas.restore();
	}

	private String formatXLabel(int index) {
		// Shifts back three indices to match the dot drawn above this label, and keeps the last
		// two decimal digits of the offsetDate result. Negative results give an empty label.
		long sinceBabyBirth = CalendarLogic20.offsetDate((baseTime), index - 3) % 100;
		if (sinceBabyBirth < 0) {
			return "";
		}
		// Zero-pads to two digits, e.g. 7 becomes "07" and 123 becomes "23".
		return sinceBabyBirth < 10 ? "0" + sinceBabyBirth : "" + sinceBabyBirth;
	}

	private void drawGrid(Canvas canvas) {
		canvas.save();

		int topMargin = (int) (this.topMargin * density);

		int top = topMargin;
		// Grid bottom is the plot height pushed down by the top margin, matching the bottom used
		// for dots and bars.
		int bottom = (int) (viewHeight - bottomMargin * density + topMargin);
		int right = viewWidth;
		Paint linePaint = this.linePaint;
		linePaint.setStrokeWidth(MiscUtils.dpToPx(1.0f));
		linePaint.setColor(gridColor);

		// 画顶部横线
		canvas.drawLine(leftMargin * density, top, right, top, linePaint);
		// 画X轴
		canvas.drawLine(leftMargin * density, bottom, right, bottom, linePaint);
		// 画第一根竖线
		canvas.drawLine(leftMargin * density, top, leftMargin * density, bottom, linePaint);

		// 画中间竖线
		for (int i = -3; i < 5; i++) {
			// Eight lines, from three steps left of centre to four steps right. Because
			// scrollOffset stays under one step, they move with the drag and jump back when the
			// index changes.
			float x = viewWidth / 2 - scrollOffset + stepWidth * i * density;
			canvas.drawLine(x, top, x, bottom, linePaint);
		}
		// 画横线
		for (int i = 1; i < yDivisions; i++) {
			// Rows 1 to 10 fall on integer values; row 11 coincides with the top line.
			float height = bottom - yUnit * i;
			canvas.drawLine(leftMargin * density, height, right, height, linePaint);
		}

		markerPaint.setStyle(Style.FILL);
		markerPaint.setAntiAlias(true);
		markerPaint.setColor(0xFF2ED3DB);
		// The triangle ignores scrollOffset, so it stays fixed while the columns move beneath it.
		canvas.drawPath(markerPath, markerPaint);

		canvas.restore();
	}

	private void drawYLabels(Canvas canvas) {
		canvas.save();
		// Paints the opaque left strip first, so the labels stay legible over scrolled content.
		setPorterDuffXfer(canvas);

		int topMargin = (int) (this.topMargin * density);
		int bottom = (int) (topMargin + (viewHeight - bottomMargin * density));
		TextPaint textPaint = this.textPaint;
		textPaint.setColor(textColor);
		textPaint.setTextSize(16 * density);

		// A digit's width stands in for text height to centre labels vertically on their lines.
		float textHeight = Layout.getDesiredWidth("9", textPaint);
		for (int i = 0; i < yDivisions; i++) {
			float yLabelWidth = Layout.getDesiredWidth(yLabels[i], textPaint);
			float height = bottom - yUnit * i + textHeight / 2;
			// Right-aligns each label 6 dp left of the axis line.
			canvas.drawText(yLabels[i], leftMargin * density - yLabelWidth - MiscUtils.dpToPx(6.0f), height, textPaint);
		}
		// The unit caption is drawn level with the "10" row, starting at the axis line.
		float height = bottom - yUnit * 10 + textHeight / 2;
		textPaint.setColor(0xFF999999);
		canvas.drawText("(次)", leftMargin * density, height, textPaint);
		canvas.restore();
	}

	private void drawPoint(Canvas canvas, float x, int index) {
		if (series == null) {
			return;
		}
		XYSeries p = series.get(index);
		if (p == null) {
			return;
		}
		int topMargin = (int) (this.topMargin * density);
		int bottom = (int) (topMargin + (viewHeight - bottomMargin * density));
		float startY = p.mYValue;
		Paint paint = this.pointPaint;
		paint.setStyle(Style.FILL);
		float radius = 5 * density;
		paint.setColor(0xFFFFAF48);
		// Value v sits on the grid line labelled v, e.g. 4 lands on the "4" line; x is shifted
		// three steps to the data column.
		canvas.drawCircle(x + stepWidth * 3 * density, bottom - startY * yUnit, radius, paint);
	}

	private void drawSegments(Canvas canvas, float x, int index) {
		// Relies on drawXLabels having already returned when series is null.
		XYSeries data = series.get(index);
		if (data == null) {
			return;
		}
		int itemCount = series.size();
		Paint paint = this.pointPaint;
		paint.setColor(0xFFFFAF48);

		float currentY = data.mYValue;
		int itemPosition = series.indexOfKey(index);
		// The first stored entry draws nothing itself; its segment to the next entry is drawn as
		// that entry's previous segment.
		if (itemPosition <= 0) {
			return;
		}
		float prevX = x + stepWidth * 3 * density, nextX = x + stepWidth * 3 * density;
		float currentX = prevX;
		int topMargin = (int) (this.topMargin * density);
		int bottom = (int) (topMargin + (viewHeight - bottomMargin * density));
		float thick = 3f * density;
		paint.setStrokeWidth(thick);
		float prevY = 0, nextY = 0;
		int prevPosition = itemPosition - 1, nextPosition = itemPosition + 1;

		if (prevPosition > -1) {
			XYSeries previous = series.valueAt(prevPosition);
			if (previous != null) {
				// Gap in steps, from the previous point's mXValue. For example, mXValue 5 at index
				// 8 puts prevX three steps left.
				float leave = -previous.mXValue + index;
				prevX -= leave * stepWidth * density;
				prevY = (bottom - previous.mYValue * yUnit);
				canvas.drawLine(prevX, prevY, currentX, bottom - yUnit * currentY, paint);
			}
		}

		if (nextPosition < itemCount) {
			XYSeries next = series.valueAt(nextPosition);
			if (next != null) {
				float leave = -index + next.mXValue;
				nextX += leave * stepWidth * density;
				nextY = (bottom - next.mYValue * yUnit);
				canvas.drawLine(currentX, bottom - yUnit * currentY, nextX, nextY, paint);
			}
		}
	}

	/**
	 * Same segment drawing as drawSegments, called for the columns right of centre.
	 */
	private void drawSegmentsAgain(Canvas canvas, float x, int index) {
		XYSeries data = series.get(index);
		if (data == null) {
			return;
		}
		int itemCount = series.size();
		Paint paint = this.pointPaint;
		paint.setColor(0xFFFFAF48);

		float currentY = data.mYValue;
		int itemPosition = series.indexOfKey(index);
		if (itemPosition <= 0) {
			return;
		}
		float prevX = x + stepWidth * 3 * density, nextX = x + stepWidth * 3 * density;
		float currentX = prevX;
		int topMargin = (int) (this.topMargin * density);
		int bottom = (int) (topMargin + (viewHeight - bottomMargin * density));
		float thick = 3f * density;
		paint.setStrokeWidth(thick);
		float prevY = 0, nextY = 0;
		int prevPosition = itemPosition - 1, nextPosition = itemPosition + 1;

		if (prevPosition > -1) {
			XYSeries previous = series.valueAt(prevPosition);
			if (previous != null) {
				float leave = -previous.mXValue + index;
				prevX -= leave * stepWidth * density;
				prevY = (bottom - previous.mYValue * yUnit);
				canvas.drawLine(prevX, prevY, currentX, bottom - yUnit * currentY, paint);
			}
		}

		if (nextPosition < itemCount) {
			XYSeries next = series.valueAt(nextPosition);
			if (next != null) {
				float leave = -index + next.mXValue;
				nextX += leave * stepWidth * density;
				nextY = (bottom - next.mYValue * yUnit);
				canvas.drawLine(currentX, bottom - yUnit * currentY, nextX, nextY, paint);
			}
		}
	}

	private void drawCurrentMarker(Canvas canvas) {
		if (series != null) {
			canvas.save();

			int viewWidth = this.viewWidth;
			int topMargin = (int) (this.topMargin * density);
			int bottom = (int) (topMargin + (viewHeight - bottomMargin * density));
			// Follows scrollOffset, so the bar slides with the drag until the index snaps.
			float startX = viewWidth / 2 - scrollOffset;
			float endX = startX + stepWidth * 3 * density;
			Paint paint = this.pointPaint;
			paint.setColor(seriesColor);
			paint.setStyle(Style.FILL);

			XYSeries data = series.get(currentIndex);
			if (data != null) {
				float thick = 3f * density;
				paint.setStrokeWidth(thick);
				float currentY = data.mYValue;
				paint.setColor(seriesColor);
				// Vertical bar from the axis up to the selected value.
				canvas.drawLine(endX, bottom, endX, bottom - yUnit * currentY, paint);
				float radius = 6 * density;
				paint.setStyle(Style.FILL);
				paint.setColor(0xffffffff);
				// White disc, then an orange ring, then a thin white ring. Layered, they form the
				// selected-value knob.
				canvas.drawCircle(endX, bottom - yUnit * currentY, radius, paint);
				paint.setColor(0xFFFFAF48);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3.5f * density);
				canvas.drawCircle(endX, bottom - yUnit * currentY, 4 * density, paint);
				paint.setColor(0xffffffff);
				paint.setStrokeWidth(1 * density);
				canvas.drawCircle(endX, bottom - yUnit * currentY, 5.2f * density, paint);
			}
			canvas.restore();
		}
	}

	private void setPorterDuffXfer(Canvas canvas) {
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(backgroundColor);
		// SRC_OVER composes the fill normally over what is already drawn.
		backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		backgroundRect.set(0, 0, leftMargin * density, viewHeight);
		canvas.drawRect(backgroundRect, backgroundPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int touchX = (int) event.getX();
		// Created lazily on the first event and fed every event, so release has the full gesture's
		// velocity.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running fling and drops the partial offset, so the drag starts from a
			// whole column.
			scroller.forceFinished(true);
			lastTouchX = touchX;
			scrollOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left makes the delta positive, raising the index.
			scrollOffset += lastTouchX - touchX;
			updateScrollPosition();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The gesture's return value is false here; the snap resets lastTouchX to 0 so fling
			// deltas start from the scroller's origin.
			snapToNearestIndex();
			startFling(event);
			return false;
		}
		lastTouchX = touchX;
		return true;
	}

	private void startFling(MotionEvent event) {
		velocityTracker.computeCurrentVelocity(1000);
		float velocity = velocityTracker.getXVelocity();
		if (Math.abs(velocity) > minFlingVelocity) {
			// Starts at x = 0, matching lastTouchX after the snap, so computeScroll's deltas are
			// relative to the release point.
			scroller.fling(0, 0, (int) velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}
	}

	private void updateScrollPosition() {
		// Truncates toward zero. For example, with a 120 px step, 250 px gives two steps with 10
		// px left over, and -130 px gives -1 with -10 left over.
		int offset = (int) (scrollOffset / (stepWidth * density));
		if (Math.abs(offset) > 0) {
			currentIndex += offset;
			scrollOffset -= offset * stepWidth * density;
			// At either end the index is pinned, the remainder is discarded and any fling is
			// stopped. An index of exactly 0 also clears the remainder.
			if (currentIndex <= 0 || currentIndex > maxIndex) {
				currentIndex = currentIndex <= 0 ? 0 : maxIndex;
				scrollOffset = 0;
				scroller.forceFinished(true);
			}
		}
		notifyIndexChanged();
		postInvalidate();
	}

	private void snapToNearestIndex() {
		// Rounds to the nearest step; for example, 70 px over a 120 px step is 0.58 and moves one
		// index.
		currentIndex += Math.round(scrollOffset / (stepWidth * density));
		currentIndex = currentIndex <= 0 ? 0 : currentIndex;
		currentIndex = currentIndex > maxIndex ? maxIndex : currentIndex;

		lastTouchX = 0;
		scrollOffset = 0;

		notifyIndexChanged();
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each posted invalidate brings another call while the fling runs. Reaching the final x
		// snaps to a column.
		if (scroller.computeScrollOffset()) {
			if (scroller.getCurrX() == scroller.getFinalX()) {
				snapToNearestIndex();
			} else {
				int touchX = scroller.getCurrX();
				// The fling's x increases with rightward velocity, so the offset falls and the
				// index decreases, matching the drag direction.
				scrollOffset += lastTouchX - touchX;
				updateScrollPosition();
				lastTouchX = touchX;
			}
		}

	}

	private void notifyIndexChanged() {
		if (indexListener != null) {
			indexListener.onIndexChanged(currentIndex);
		}
	}

	public void setValueChangeListener(StinkyChartListener indexListener) {
		this.indexListener = indexListener;
	}
}
