/*
 * Abstract View holding the geometry and scroll state of a horizontally scrolling line chart, with
 * empty drawing hooks for subclasses. The constructor reads styled attributes. onLayout derives
 * the plot edges, step width and scroll limits, then installs a ChartTouchListener. onDraw calls
 * the hooks in a fixed order, so later hooks paint over earlier ones. A point with index i is
 * drawn at x = stepWidth * i + scrollOffset, so scrolling changes only scrollOffset, which
 * ChartTouchListener writes directly.
 */
package com.obnolio.ubaby.stat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.stat.cache.BitmapCache;
import com.obnolio.ubaby.stat.cache.OrderedTreeMap;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;

import java.util.Map;

/**
 * @description: 折线图图形描述
 */
public abstract class XYChart extends View {
	protected Paint gridPaint, linePaint;
	protected int lineColor;// 网格线颜色
	protected int lineWidth;// 线宽
	protected int yTextColor;// 刻度颜色
	protected int xTextColor;// 刻度颜色
	protected int yTextSize;// y轴刻度字号
	protected int xTextSize;// x轴刻度字号
	protected int axisColor;
	protected int gridColor = -1305553957;
	protected int backgroundColor; // 背影颜色
	protected String xTitle, yTitle;// x, y title
	protected int stepWidth;// 点间隔
	protected int yInterval;
	protected int iconHeight;
	/**
	 * Starts true, but ChartTouchListener clears it on every event it handles.
	 */
	protected boolean isDragging = true;

	protected Path linePath;
	protected OrderedTreeMap<Integer, Float> dataPoints;// 数据点
	protected XYSeriesDataset dataset;

	protected int plotLeft, plotRight, plotBottom;
	protected int scrollOffset;
	protected int scrollBase = 0;
	protected Paint highlightPaint;
	protected RectF plotRect;
	protected BitmapCache iconCache;

	protected int contentWidth, viewWidth;

	/**
	 * The constructor replaces these initial values with attribute values, which default to 0.
	 */
	protected int yNumber = 10;
	protected int xNumber = 9;// x轴分隔数
	protected int minScroll, maxScroll;

	protected boolean needsUpdate = true;
	private boolean highlightReady;

	protected ChartIndexListener indexListener;

	private Handler handler = new Handler();
	private float fillRatio = 1f;

	protected int selectedIndex = 0;
	protected float touchDownX;
	protected float touchDownY;
	protected float xTitleWidth;
	protected float yTitleWidth;
	protected float scrollStartX = 0;
	protected int viewHeight;
	protected boolean showGrid = false;
	protected int leftMargin = 0;
	/** Colour of the selected point's label. */
	protected int selectedColor = 0xFFF64F8B;
	private ChartTouchHandler touchHandler;

	public XYChart(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read by position within R.styleable.BaseChar, so the indices must follow
		// that array's order. The y text colour and size copy the x values.
		TypedArray styles = context.obtainStyledAttributes(attrs,
				R.styleable.BaseChar);
		lineColor = styles.getColor(0,
				getResources().getColor(R.color.line_0));
		lineWidth = styles.getInt(1, 3);
		xTextColor = styles.getColor(2,
				Color.BLACK);
		yTextColor = xTextColor;
		xTextSize = styles.getLayoutDimension(3,
				20);
		yTextSize = xTextSize;
		axisColor = styles.getColor(4,
				Color.GRAY);
		stepWidth = styles.getLayoutDimension(5, 100);
		backgroundColor = styles.getColor(7,
				Color.WHITE);
		yInterval = styles.getLayoutDimension(6, 0);
		xNumber = styles.getInt(8, 0);
		yNumber = styles.getInt(9, 0);
		fillRatio = styles.getFloat(10, 1f);
		showGrid = styles.getBoolean(11, false);
		styles.recycle();

		iconCache = BitmapCache.getInstance();

		dataPoints = new OrderedTreeMap<Integer, Float>();
		plotRect = new RectF(0, 0, plotLeft, viewHeight);
		linePaint = new Paint();
		linePath = new Path();
		gridPaint = new Paint();
		gridPaint.setColor(lineColor);
		gridPaint.setStrokeWidth(lineWidth);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Geometry is recomputed only when the layout changed, so setters called later take effect
		// at the next such layout.
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			if (yNumber > 0) {
				// With yNumber above 0, the height comes from the grid rather than the view:
				// yInterval 40 and yNumber 5 give 240.
				viewHeight = yInterval + (yInterval * yNumber);
			}
			Paint p = new Paint();
			p.setTextSize(xTextSize);
			if (!TextUtils.isEmpty(xTitle)) {
				xTitleWidth = p.measureText(xTitle);
			}
			if (!TextUtils.isEmpty(yTitle)) {
				yTitleWidth = p.measureText(yTitle);
			}

			contentWidth = viewWidth - leftMargin;
			// Both titles are measured at the x text size.
			plotLeft = (int) (yTitleWidth + MiscUtils.dpToPx(4.0F) + lineWidth * 2)
					+ leftMargin;
			plotBottom = viewHeight - xTextSize - lineWidth * 2 - 3;
			if (xNumber > 0) {
				// With a 1080px view, plotLeft 80 and xNumber 10, each step is 100.
				stepWidth = (int) ((viewWidth - plotLeft) / (float) xNumber);
			}
			if (fillRatio > 0) {
				// In that example the first point sits at 180. This starting offset also becomes
				// maxScroll.
				scrollOffset = (int) ((float) plotLeft + fillRatio * stepWidth);
			} else {
				scrollOffset = plotLeft + stepWidth / 3;
			}
			iconHeight = BitmapCache.getInstance().getImageSize(getResources(),
					R.drawable.stat_love_icon_chart)[1];
			if (dataset != null) {
				if (fillRatio > 0) {
					// With 30 points, step 100 and 4dp as 12, the limit is 1080 - 3212 = -2132.
					// plotRight is set only in this branch.
					minScroll = (int) (viewWidth - ((dataset.getSeriesCount()
							* stepWidth + stepWidth * 2) + MiscUtils
							.dpToPx(4.0F)));
					plotRight = viewWidth - stepWidth * 3;
				} else {
					minScroll = contentWidth - plotLeft
							- dataset.getSeriesCount() * stepWidth;
				}
			}
			maxScroll = scrollOffset;

			if (backgroundColor > 0) {
				setBackgroundColor(backgroundColor);
			}
		    
			if (fillRatio > 0) {
			    // fillRatio is set only in the constructor. When it is not positive, no handler is
			    // built, and onTouchEvent consumes touches without scrolling.
			    touchHandler = new ChartTouchListener(this, indexListener);
			}
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		drawGrid(canvas, gridPaint);
		drawData(canvas);
		drawAxes(canvas);
		drawLabels(canvas);
		drawOverlay(canvas);
		// The first draw repositions the data once; updateLayout clears the flag even when no
		// dataset is set.
		if (needsUpdate) {
			updateLayout();
		}
	}

	protected void drawAxes(Canvas canvas) {
	};

	protected void drawData(Canvas canvas) {
	};

	protected void drawBackground(Canvas canvas) {
	};

	protected void drawOverlay(Canvas canvas) {
	};

	/**
	 * Entries are joined in the map's iteration order, with the stored values used directly as
	 * pixel y coordinates.
	 */
	protected void drawLineSeries(Canvas canvas) {
		linePath.reset();
		int i = 0;

		for (Map.Entry<Integer, Float> entry : dataPoints.entrySet()) {
			int index = entry.getKey();
			int x = stepWidth * index + scrollOffset;
			float y = dataPoints.get(index);
			if (i == 0) {
				linePath.moveTo(x, y);
			} else {
				linePath.lineTo(x, y);
			}
			i += 1;
		}

		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth((float) lineWidth);
		linePaint.setColor(axisColor);
		canvas.drawPath(linePath, linePaint);
	}

	protected void drawGrid(Canvas canvas, Paint paint) {
		// Vertical lines are placed from plotLeft, not from scrollOffset, so they stay fixed while
		// the points scroll.
		if (showGrid && this.dataset != null) {
			for (int i = 1; i < yNumber + 1; i++) {
				canvas.drawLine(plotLeft, plotBottom - yInterval * i, viewWidth,
						plotBottom - yInterval * i, paint);
			}

			int count = this.dataset.getSeriesCount();
			for (int i = 1; i < count + 1; i++) {
				canvas.drawLine(plotLeft + stepWidth * i, plotBottom
						- yNumber * yInterval, plotLeft + stepWidth * i,
						plotBottom, paint);
			}
		}
	}

	protected void drawLabels(Canvas canvas) {

	};

	protected void setPaintStyle(int style) {
		// Only style 1 is handled, and its paint is built once and then reused.
		switch (style) {
		case 1:
			if (!highlightReady) {
				highlightPaint = new Paint();
				highlightPaint.setColor(gridColor);
				highlightPaint.setStyle(Paint.Style.STROKE);
				highlightPaint.setStrokeWidth(8);
				highlightPaint.setAntiAlias(true);
				highlightReady = true;
			}
			break;
		}
	}

	/**
	 * Covers the strip left of plotLeft with the background colour. linePaint keeps the fill style
	 * and xfermode afterwards.
	 */
	protected void setPorterDuffXfer(Canvas canvas) {
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(backgroundColor);
		linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		plotRect.set(0, 0, plotLeft, viewHeight);
		canvas.drawRect(plotRect, linePaint);
	}

	protected Bitmap loadBitmap(String str) {
		return null;
	}

	/**
	 * The points are cleared, but the scroll limits wait for the next changed layout.
	 */
	public synchronized void setXYDataset(XYSeriesDataset dataset) {
		this.dataset = dataset;
		dataPoints.clear();
	}

	public void updateLayout() {
		if (dataset != null) {
			// With 30 points, prePointSize 5, step 100, plotLeft 80 and iconHeight 40, this gives
			// -(2500 + 80) + 20 = -2560.
			scrollOffset = -(((dataset.getSeriesCount() - dataset.prePointSize) * stepWidth) + plotLeft)
					+ (iconHeight / 2);
			requestRedraw();
		}
		needsUpdate = false;
	}

	/** Redraws the chart with its current data. */
	public void refresh() {
		requestRedraw();
	}

	public void requestRedraw() {
		// invalidate runs on the Looper of the thread that built the view, so callers on other
		// threads can use this method.
		handler.post(new Runnable() {
			public void run() {
				invalidate();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Returning false gives up the rest of the gesture. For example, 5 points at step 100 span
		// 500, which is less than 1000 - 80.
		if((dataset == null) || ((dataset.getSeriesCount() * stepWidth) < (contentWidth - plotLeft))) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			touchDownY = event.getY();
			scrollStartX = event.getX();
		}
		
		if(touchHandler == null) {
		    return true;
		}
		return touchHandler.handleTouch(event);
	}

	// /////////////////////setters and getters///////////////////////
	public String getmXTitle() {
		return xTitle;
	}

	public void setmXTitle(String mXTitle) {
		this.xTitle = mXTitle;
	}

	public String getmYTitle() {
		return yTitle;
	}

	public void setmYTitle(String mYTitle) {
		this.yTitle = mYTitle;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public int getYtextsize() {
		return yTextSize;
	}

	public void setYtextsize(int size) {
		this.yTextSize = size;
	}

	public int getXtextsize() {
		return xTextSize;
	}

	public void setXtextsize(int size) {
		this.xTextSize = size;
	}

	public int getXtextcolor() {
		return xTextColor;
	}

	public void setXtextcolor(int color) {
		this.xTextColor = color;
	}

	public int getYtextcolor() {
		return yTextColor;
	}

	public void setYtextcolor(int color) {
		this.yTextColor = color;
	}

	public int getmLeftMargin() {
		return leftMargin;
	}

	public void setmLeftMargin(int mLeftMargin) {
		this.leftMargin = mLeftMargin;
	}

	public void setyNumber(int yNumber) {
		this.yNumber = yNumber;
	}

	/**
	 * onLayout overwrites this at the next changed layout.
	 */
	public void setViewHeigth(int viewHeigth) {
		this.viewHeight = viewHeigth;
	}

	public void setyInterval(int yInterval) {
		this.yInterval = yInterval;
	}
}
