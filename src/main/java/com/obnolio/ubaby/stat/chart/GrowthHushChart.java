/*
 * Draws a horizontally scrollable count chart: a grid with a fixed 0–10 Y scale, month labels
 * along the bottom, one orange point per SparseArray entry joined by lines, and a highlighted bar
 * and ring for the selected index. onLayout sizes the grid and builds a fixed indicator triangle.
 * onDraw then paints grid, columns, Y labels and marker in that order. Touch drags and Scroller
 * flings accumulate pixels in dragOffset, and applyDragOffset turns each whole step into a change
 * of currentIndex. Every index change is reported to a ValueChangeListener.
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
 * 可左右滑动的计数曲线图
 */
public class GrowthHushChart extends View {

	/**
	 * Last x seen from the finger or the Scroller, in pixels; snapToNearest sets it to 0 so a
	 * fling, which starts at scroller x 0, yields correct deltas in computeScroll.
	 */
	private int lastX;
	/**
	 * Pixels dragged past currentIndex; positive means content moved left (towards higher
	 * indexes), and applyDragOffset keeps it below one step width.
	 */
	private int dragOffset;
	/***
	 * 每一格的单位高度
	 */
	protected float unitHeight;
	private VelocityTracker velocityTracker;
	private int viewWidth;
	private int viewHeight;
	private ValueChangeListener valueChangeListener;
	/***
	 * 曲线图坐标轴曲线画笔
	 */
	private Paint linePaint = new Paint();
	/***
	 * 曲线图当前位置点画笔
	 */
	private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/***
	 * 填充区域画笔
	 */
	protected Paint fillPaint = new Paint();
	/***
	 * 文本画笔
	 */
	protected TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * 标识三角形画笔
	 */
	private Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/***
	 * 曲线图坐标轴曲线颜色
	 */
	private int lineColor = 0xFFFFFFFF;
	/***
	 * 坐标轴文本颜色
	 */
	private int textColor = 0xFF666666;
	/***
	 * 高亮点颜色
	 */
	private int highlightColor = 0x7F2ED3DB;
	/***
	 * 背景颜色
	 */
	private int backgroundColor = 0xFFF6F6F6;
	/***
	 * Y轴文本内容
	 */
	private String[] yLabels = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
	private int baseValue = 0;
	/***
	 * 数据集合：key为横坐标索引，value为XYSeries对象数据
	 */
	private SparseArray<XYSeries> seriesMap = null;
	/***
	 * 标识画笔三角形宽度
	 */
	private int triangleWidth = 25;
	/***
	 * 标识画笔三角形高度
	 */
	private int triangleHeight = 12;
	/***
	 * 构建标识三角形Path
	 */
	private Path indicatorPath = null;
	/***
	 * 可滑动到的最大索引
	 */
	private int maxIndex = 0;
	/*
	 * 文字间距
	 */
	private int stepWidth = 40;
	/**
	 * 左边距（单位：dp）
	 */
	private int leftMargin = 50;
	/***
	 * 底边距（单位：dp)
	 */
	private int bottomMargin = 45;
	/***
	 * 顶边距（单位：dp）
	 */
	private int topMargin = 10;
	/**
	 * Y坐标文本个数
	 */
	private int yCount = 11;
	/**
	 * 当前选中的索引
	 */
	private int currentIndex = 0;
	protected RectF clipRect;
	private Scroller scroller;
	private float density;
	private int minFlingVelocity;
	private long baseTime;

	/**
	 * Density and the system minimum fling velocity are read here; every dp field is multiplied by
	 * density at draw time. clipRect is reset in setPorterDuffXfer before each use, so its bounds
	 * here are not relied on.
	 */
	public GrowthHushChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		clipRect = new RectF(0, 0, leftMargin * density, viewHeight);
		scroller = new Scroller(getContext());
		density = getContext().getResources().getDisplayMetrics().density;
		minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// The area above the bottom margin is split into yCount units, e.g. height 600, density 2:
		// (600 - 90) / 11 ≈ 46.4 px per unit.
		unitHeight = (viewHeight - bottomMargin * density) / (yCount * 1.0f);// 每个单位的高度

		// Built only on the first layout, so later size changes keep the triangle at its first
		// position.
		if (indicatorPath == null) {
			// 固定标识坐标
			float pointAX = (viewWidth / 2 + stepWidth * 3 * density) - triangleWidth * density / 2.0f;
			float pointAY = viewHeight;
			float pointBX = viewWidth / 2 + stepWidth * 3 * density;
			float pointBY = viewHeight - triangleHeight * density;
			float pointCX = viewWidth / 2 + stepWidth * 3 * density + triangleWidth * density / 2.0f;
			float pointCY = viewHeight;
			indicatorPath = new Path();
			indicatorPath.moveTo(pointAX, pointAY);
			indicatorPath.lineTo(pointBX, pointBY);
			indicatorPath.lineTo(pointCX, pointCY);
			indicatorPath.lineTo(pointAX, pointAY);
			indicatorPath.close();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawGrid(canvas); // 绘制坐标轴网格
		drawLabels(canvas); // 绘制横坐标x轴数值
		drawYLabels(canvas); // 绘制纵坐标y轴数值
		drawCurrentMarker(canvas); // 绘制当前位置
	}

	public void setPaintColor(int lineColor, int textColor, int highlightColor) {
		this.lineColor = lineColor;
		this.highlightColor = highlightColor;
	}

	/**
	 * 设置数据
	 * 
	 * @param maxIndex
	 *            可滑动到的最大索引
	 * @param baseValue
	 * @param baseTime
	 *            计算横坐标文本的基准时间
	 * @param currentIndex
	 *            当前选中的索引
	 * @param seriesMap
	 *            数据集合
	 */
	public void setChartData(int maxIndex, int baseValue, long baseTime, int currentIndex, SparseArray<XYSeries> seriesMap) {
		// Drag state is reset so the new data starts aligned on currentIndex.
		this.seriesMap = seriesMap;
		this.baseTime = baseTime;
		this.maxIndex = maxIndex;
		this.baseValue = baseValue;
		this.currentIndex = currentIndex;
		this.invalidate();
		lastX = 0;
		dragOffset = 0;
	}

	/**
	 * 绘制底部文本、坐标点及连线
	 * 
	 * @param c
	 */
	private void drawLabels(Canvas c) {
		if (seriesMap == null) {
			return;
		}
		c.save();
		Paint p = linePaint;
		p.setStrokeWidth(MiscUtils.dpToPx(1.0f));
		p.setColor(lineColor);
		TextPaint labelPaint = this.labelPaint;
		labelPaint.setTextSize(16 * density);
		labelPaint.setColor(textColor);

		final int width = viewWidth;
		final int height = viewHeight;

		int labelOffset = (int) (5 * density + topMargin * density);
		Layout.getDesiredWidth("12", labelPaint);
		float dayDesiredWidth = Layout.getDesiredWidth("2", labelPaint); // 一位数字文本的宽度
		int lastMonths = maxIndex + 3;

		// Equals posX only when start is 3; that label sits under the current marker because
		// points are drawn three steps right of posX, and formatLabel subtracts 3, so it shows the
		// date for currentIndex itself.
		float baseX = width / 2 - dragOffset + stepWidth * 3 * density;
		int start = 0;
		// Loops width * 6 / (2 steps) times, e.g. width 720, density 2: 4320 / 160 = 27
		// iterations, each handling one column on each side of the centre.
		for (int i = 0; i < width * 6; i = (int) (i + stepWidth * 2 * density)) {
			float posX = width / 2 - dragOffset + stepWidth * start * density;
			// 当前索引及之后的绘制
			if (posX + this.getPaddingRight() < viewWidth && currentIndex + start <= lastMonths) {
				// Places the label baseline between the bottom axis and the top of the indicator
				// triangle.
				float textY = height - bottomMargin * density + labelOffset + (bottomMargin * density - labelOffset - triangleHeight * density + dayDesiredWidth) / 2;
				float labelX = Layout.getDesiredWidth(String.valueOf(currentIndex + start), labelPaint);

				drawPoint(c, posX, currentIndex + start);

				if (baseX == posX) {
					labelPaint.setColor(0xFF54CDD3);
					c.drawText(formatLabel(currentIndex + start), posX - labelX / 2, textY, labelPaint);
				} else {
					labelPaint.setColor(textColor);
					String monthFormat = formatLabel(currentIndex + start);
					c.drawText(monthFormat, posX - labelX / 2, textY, labelPaint);
				}
			}

			// Line drawing is not limited by the visibility test above; the canvas clips whatever
			// falls outside.
			drawSeriesLinesAlt(c, posX, currentIndex + start);
			// 当前索引之前的绘制
			float posX2 = width / 2 - dragOffset - stepWidth * start * density;
			// The inequality skips start 0, whose column was already drawn by the branch above.
			// Points are drawn three steps right, so columns two steps past the left edge show.
			if (posX2 != posX && posX2 > -stepWidth * 2 * density && currentIndex - start >= 0) {
				float textY = height - bottomMargin * density + labelOffset + (bottomMargin * density - labelOffset - triangleHeight * density + dayDesiredWidth) / 2;
				float labelX = Layout.getDesiredWidth(String.valueOf(currentIndex - start), labelPaint);

				drawPoint(c, posX2, currentIndex - start);

				labelPaint.setColor(textColor);
				String monthFormat = formatLabel(currentIndex - start);
				c.drawText(monthFormat, posX2 - labelX / 2, textY, labelPaint);
			}

			drawSeriesLines(c, posX2, currentIndex - start);
			start += 1;
		}

		c.restore();
	}

	/**
	 * 格式化横坐标文本，取两位数字，小于10时补0，为负时返回空串
	 * 
	 * @param month
	 * @return
	 */
	private String formatLabel(int month) {
		// Keeps only the last two decimal digits of the offsetDate result, e.g. 512 gives "12" and
		// 5 gives "05"; a negative result becomes an empty label.
		long formatMonth = (CalendarLogic20.offsetDate(baseTime, month - 3)) % 100L;
		return formatMonth < 0 ? "" : (formatMonth < 10 ? "0" + formatMonth : "" + formatMonth);
	}

	private void drawGrid(Canvas c) {
		c.save();

		final int topMargin = (int) (this.topMargin * density);
		// The grid is shifted down by the top margin, so the 11 units end exactly at the top axis,
		// e.g. baseY 600 - 90 + 20 = 530, and 530 - 11 × 46.4 ≈ 20.
		final int baseY = (int) (viewHeight - bottomMargin * density + topMargin);
		final int width = viewWidth;

		Paint p = linePaint;
		p.setStrokeWidth(MiscUtils.dpToPx(1.0f));
		p.setColor(lineColor);

		// 画坐标轴
		c.drawLine(leftMargin * density, topMargin, width, topMargin, p);
		c.drawLine(leftMargin * density, baseY, width, baseY, p);
		c.drawLine(leftMargin * density, topMargin, leftMargin * density, baseY, p);

		// 画月份竖线
		for (int i = -3; i < 5; i++) {
			// Eight lines from -3 to +4 steps around the centre move with dragOffset; since it
			// stays under one step, the grid appears to scroll smoothly.
			float baseLineX = width / 2 - dragOffset;
			float verticalLineX = baseLineX + stepWidth * i * density;
			c.drawLine(verticalLineX, topMargin, verticalLineX, baseY, p);
		}

		// 画Y坐标的文本之间的横线
		for (int i = 1; i < yCount; i++) {
			// Ten inner lines, one per Y label above zero.
			float y = baseY - unitHeight * i;
			c.drawLine(leftMargin * density, y, width, y, p);
		}
		pathPaint.setStyle(Paint.Style.FILL);
		pathPaint.setAntiAlias(true);
		pathPaint.setColor(0xFF2ED3DB);
		// The triangle path is fixed at layout, so it does not scroll with the data.
		c.drawPath(indicatorPath, pathPaint);

		c.restore();
	}

	/**
	 * 绘制Y坐标数字文本
	 * 
	 * @param c
	 */
	private void drawYLabels(Canvas c) {
		c.save();
		// Paints the left margin strip with the background colour, covering any points, lines or
		// labels that scrolled under the Y axis before the Y labels are drawn.
		setPorterDuffXfer(c);

		final int topMargin = (int) (this.topMargin * density);
		final int baseY = (int) (topMargin + (viewHeight - bottomMargin * density));

		TextPaint labelPaint = this.labelPaint;
		labelPaint.setColor(textColor);
		labelPaint.setTextSize(16 * density);

		float tSize = Layout.getDesiredWidth("9", labelPaint);
		for (int i = 0; i < yCount; i++) {
			// Labels are right-aligned 6 dp left of the Y axis; yLabels must hold at least yCount
			// entries.
			float rgiagSpace = Layout.getDesiredWidth(yLabels[i], labelPaint);// 计算文本宽度
			float posX = leftMargin * density - rgiagSpace - MiscUtils.dpToPx(6.0f);
			// Adding half the width of one digit roughly centres the text vertically on its grid
			// line.
			float posY = baseY - unitHeight * i + tSize / 2;
			// 绘制Y坐标数字文本
			c.drawText(yLabels[i], posX, posY, labelPaint);
		}
		// The unit caption goes on row 10, starting at the Y axis.
		float posY = baseY - unitHeight * 10 + tSize / 2;
		labelPaint.setColor(0xFF999999);
		c.drawText("(次)", leftMargin * density, posY, labelPaint);
		c.restore();
	}

	/**
	 * 绘制坐标点
	 * 
	 * @param c
	 * @param x
	 * @param index
	 *            横坐标索引
	 */
	private void drawPoint(Canvas c, float x, int index) {
		if (seriesMap == null) {
			return;
		}
		XYSeries series = seriesMap.get(index);
		if (series == null) {
			return;
		}
		// 填充坐标点
		final int topMargin = (int) (this.topMargin * density);
		final int baseY = (int) (topMargin + (viewHeight - bottomMargin * density));
		float yValue = series.mYValue;
		Paint pointPaint = this.pointPaint;
		pointPaint.setStyle(Paint.Style.FILL);
		float radius = 5 * density;
		pointPaint.setColor(0xFFFFAF48);
		// Points are drawn three steps right of the column x, matching the marker and triangle
		// position; a value of 2 sits two units above baseY.
		c.drawCircle(x + stepWidth * 3 * density, baseY - yValue * unitHeight, radius, pointPaint);

	}

	/**
	 * 绘制与相邻坐标点的连线
	 * 
	 * @param c
	 * @param x
	 * @param index
	 *            横坐标索引
	 */
	private void drawSeriesLines(Canvas c, float x, int index) {
		// No null check on seriesMap here; its only caller, drawLabels, returns early when it is
		// null.
		XYSeries series = seriesMap.get(index);
		if (series == null) {
			return;
		}
		int size = seriesMap.size();
		final int topMargin = (int) (this.topMargin * density);
		final int baseY = (int) (topMargin + (viewHeight - bottomMargin * density));
		Paint pointPaint = this.pointPaint;
		pointPaint.setColor(0xFFFFAF48);
		float yValue = series.mYValue;
		// 连接点
		int position = seriesMap.indexOfKey(index);
		// The first key (position 0) draws nothing itself; its segment to the second key is drawn
		// when the second key is visited.
		if (position > 0) {
			float startX = x + stepWidth * 3 * density;
			float startY = baseY - yValue * unitHeight;
			pointPaint.setStrokeWidth(3 * density);
			// 前方有节点
			position += -1;
			if (position > -1) {
				XYSeries series1 = seriesMap.valueAt(position);
				if (series1 != null) {
					// The neighbour's x is found from the difference between its mXValue and this
					// index, e.g. mXValue 2 and index 5 give a point three steps left.
					float stopX = startX - (-series1.mXValue + index) * stepWidth * density;
					float stopY = baseY - series1.mYValue * unitHeight;
					c.drawLine(stopX, stopY, startX, startY, pointPaint);
				}
			}
			// 后方有结点
			position += 2;
			// After the earlier decrement, adding 2 moves to the key after this one; segments
			// between two keys can be drawn from both ends.
			if (position < size) {
				XYSeries series1 = seriesMap.valueAt(position);
				if (series1 != null) {
					float stopX = startX + (series1.mXValue - index) * stepWidth * density;
					float stopY = baseY - series1.mYValue * unitHeight;
					c.drawLine(startX, startY, stopX, stopY, pointPaint);
				}
			}
		}

	}

	/**
	 * 绘制与相邻坐标点的连线
	 * 
	 * @param c
	 * @param x
	 * @param index
	 *            横坐标索引
	 */
	private void drawSeriesLinesAlt(Canvas c, float x, int index) {
		// Same drawing as drawSeriesLines, used for the columns at and right of the current index.
		XYSeries series = seriesMap.get(index);
		if (series == null) {
			return;
		}
		int size = seriesMap.size();
		final int topMargin = (int) (this.topMargin * density);
		final int baseY = (int) (topMargin + (viewHeight - bottomMargin * density));
		Paint pointPaint = this.pointPaint;
		pointPaint.setColor(0xFFFFAF48);
		float yValue = series.mYValue;
		// 链接点
		int position = seriesMap.indexOfKey(index);
		if (position > 0) {
			float startX = x + stepWidth * 3 * density;
			float startY = baseY - yValue * unitHeight;
			pointPaint.setStrokeWidth(3 * density);
			// 前方有节点
			position += -1;
			if (position > -1) {
				XYSeries series1 = seriesMap.valueAt(position);
				if (series1 != null) {
					float stopX = startX - (-series1.mXValue + index) * stepWidth * density;
					float stopY = baseY - series1.mYValue * unitHeight;
					c.drawLine(stopX, stopY, startX, startY, pointPaint);
				}
			}
			// 后方有结点
			position += 2;
			if (position < size) {
				XYSeries series1 = seriesMap.valueAt(position);
				if (series1 != null) {
					float stopX = startX + (series1.mXValue - index) * stepWidth * density;
					float stopY = baseY - series1.mYValue * unitHeight;
					c.drawLine(startX, startY, stopX, stopY, pointPaint);
				}
			}
		}

	}

	/**
	 * 绘制当前计数高亮点
	 * 
	 * @param c
	 */
	private void drawCurrentMarker(Canvas c) {
		if (seriesMap == null) {
			return;
		}

		c.save();

		final int width = viewWidth;
		final int topMargin = (int) (this.topMargin * density);
		final int baseY = (int) (topMargin + (viewHeight - bottomMargin * density));

		// Uses the same three-step shift as drawPoint, so the marker lands on the current index's
		// point and above the triangle.
		float baseX = width / 2 - dragOffset;
		float verticalLineX = baseX + stepWidth * 3 * density;// 当前位置点X坐标
		Paint pointPaint = this.pointPaint;
		pointPaint.setColor(highlightColor);
		pointPaint.setStyle(Paint.Style.FILL);
		XYSeries series = seriesMap.get(currentIndex);
		if (series != null) {
			pointPaint.setStrokeWidth(3 * density);

			float yValue = series.mYValue;
			pointPaint.setColor(highlightColor);
			// Bar from the baseline up to the current value, in the translucent highlight colour.
			c.drawLine(verticalLineX, baseY, verticalLineX, baseY - unitHeight * yValue, pointPaint);
			// 当前位置圆点
			float radius = 6 * density;
			pointPaint.setStyle(Paint.Style.FILL);
			pointPaint.setColor(0xFFFFFFFF);
			// A filled white disk, an orange 4 dp ring over it, then a thin white 5.2 dp ring form
			// the marker.
			c.drawCircle(verticalLineX, baseY - unitHeight * yValue, radius, pointPaint);
			pointPaint.setColor(0xFFFFAF48);
			pointPaint.setStyle(Paint.Style.STROKE);
			pointPaint.setStrokeWidth(3.5f * density);
			c.drawCircle(verticalLineX, baseY - unitHeight * yValue, 4 * density, pointPaint);
			// 白色背景环
			pointPaint.setColor(0xffffffff);
			pointPaint.setStrokeWidth(density);
			radius = 5.2f * density;
			c.drawCircle(verticalLineX, baseY - unitHeight * yValue, radius, pointPaint);
		}
		c.restore();

	}

	private void setPorterDuffXfer(Canvas c) {
		fillPaint.setStyle(Paint.Style.FILL);
		int color = backgroundColor; // 设置背景色为与画布一致的颜色
		fillPaint.setColor(color);
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
		fillPaint.setXfermode(mode);
		// Covers the full height of the left margin, from x 0 to the Y axis.
		clipRect.set(0, 0, leftMargin * density, viewHeight);
		c.drawRect(clipRect, fillPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isOk = false;
		int action = event.getAction();
		int poitx = (int) event.getX();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN: // 按下
			// Touching stops any running fling and drops leftover drag so the new gesture starts
			// from currentIndex.
			scroller.forceFinished(true);
			lastX = poitx;
			dragOffset = 0;
			isOk = true;
			break;
		case MotionEvent.ACTION_MOVE: // 滑动
			// Moving the finger left gives a positive delta, which advances towards higher
			// indexes.
			int compute = lastX - poitx;
			dragOffset += compute;
			applyDragOffset();
			isOk = true;
			break;
		case MotionEvent.ACTION_UP: // 抬起
		case MotionEvent.ACTION_CANCEL:
			// snapToNearest runs first so it resets lastX to 0 before the fling starts at scroller
			// x 0.
			snapToNearest();
			startFling(event);
			isOk = false;
			break;
		default:
			isOk = true;
			break;
		}

		if (isOk) {
			lastX = poitx;
			return true;
		}
		// Up and cancel return false after handling; every other action returns true and records
		// lastX.
		return false;
	}

	/**
	 * 开始滑动轨迹
	 * 
	 * @param event
	 */
	private void startFling(MotionEvent event) {
		// Velocity in pixels per second; only speeds above the system minimum start a fling.
		velocityTracker.computeCurrentVelocity(1000);
		float xVelocity = velocityTracker.getXVelocity();
		if (Math.abs(xVelocity) > minFlingVelocity) {
			// Only x moves, without bounds; applyDragOffset stops the Scroller at the index
			// limits.
			scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}
	}

	private void applyDragOffset() {
		// Whole steps are moved into currentIndex and the rest kept, e.g. density 2 (80 px step)
		// and dragOffset 170: index +2, dragOffset 10.
		int offset = (int) (dragOffset / (stepWidth * density));
		if (Math.abs(offset) > 0) {
			currentIndex += offset;
			dragOffset -= offset * stepWidth * density;
			// 限制在可滑动范围内
			if (currentIndex <= 0 || currentIndex > this.maxIndex) {
				currentIndex = currentIndex <= 0 ? 0 : this.maxIndex;
				dragOffset = 0; // 取消拖拽效果
				scroller.forceFinished(true);// 滑动停止
			}

		}
		// The listener is called on every call, even if currentIndex did not change.
		notifyListener();
		this.postInvalidate();
	}

	/**
	 * 滑动结束后对齐到最近的索引
	 */
	private void snapToNearest() {
		// Rounds to the nearest step, e.g. with an 80 px step, 50 px advances one index and -30 px
		// stays.
		currentIndex += Math.round(dragOffset / (stepWidth * density));
		currentIndex = currentIndex <= 0 ? 0 : currentIndex;
		currentIndex = currentIndex > this.maxIndex ? this.maxIndex : currentIndex;
		lastX = 0;
		dragOffset = 0;
		notifyListener();
		this.postInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			// When the fling reaches its final x, the chart snaps and stops receiving deltas.
			if (scroller.getCurrX() == scroller.getFinalX()) {
				snapToNearest();
			} else {
				int posX = scroller.getCurrX();
				// Scroller x grows when velocity is positive (finger moving right), giving a
				// negative offset that lowers the index, as when dragging.
				dragOffset += lastX - posX;
				applyDragOffset();
				lastX = posX;
			}
		}
	}

	private void notifyListener() {
		if (valueChangeListener != null) {
			valueChangeListener.onValueChanged(currentIndex);
		}
	}

	public void setValueChangeListener(ValueChangeListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}

	public interface ValueChangeListener {
		/**
		 * Receives currentIndex widened to float.
		 */
		void onValueChanged(float value);
	}
}
