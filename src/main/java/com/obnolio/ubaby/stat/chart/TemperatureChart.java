/*
 * Draws a scrollable temperature line chart on top of XYChart, whose fields (dataset, stepWidth,
 * scrollOffset, yInterval, plotBottom, selectedIndex, dataPoints) it reads and whose drawing hooks
 * it overrides. The baseline sits half a row above plotBottom, and valueToY maps each value to a
 * pixel row. drawAxes writes the x labels, stores the heights of eligible points in dataPoints and
 * then calls drawLineSeries, which joins those points but breaks the line at baseline points.
 * drawOverlay paints the markers and the y-axis texts, and drawLabels adds a selection indicator
 * near the right edge. updateLayout sets scrollOffset from dataset.prePointSize.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.stat.ChartIndexListener;
import com.obnolio.ubaby.stat.XYChart;
import com.obnolio.ubaby.stat.model.SeriesSelection;

public class TemperatureChart extends XYChart {
	/**
	 * Marker radius in pixels. Markers are centred a quarter of this to the right of and below
	 * each point, and half of it becomes scrollBase.
	 */
	private int pointRadius = MiscUtils.dpToPx(6f);
	private int innerRadius = MiscUtils.dpToPx(3f);
	private boolean isPrimary = true;
	private Paint labelPaint = new Paint();
	private int whiteColor;
	Paint linePaint2 = new Paint();
	private int minDur = 0;
	/**
	 * Y-axis texts by row. drawOverlay reads indices 1 to 5 only, and puts index k at the height
	 * of value k when minDur is 0.
	 */
	private String[] yLabels = {"0", "  35", "35.5", "  36", "36.5", "  37", "37.5"};
	public TemperatureChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors();
	}
	
	private void initColors(){
		yTitle = "37.5";
		scrollBase = pointRadius / 2;
		xTextColor = yTextColor = getResources().getColor(R.color.ubaby_txt_color_10);
		whiteColor = getResources().getColor(R.color.white);
		iconHeight = MiscUtils.dpToPx(8f);
		if (isPrimary) {
			axisColor =  getResources().getColor(R.color.ubaby_f34a9a);
		} else {
			axisColor =  getResources().getColor(R.color.ubaby_fbd9e9);
		}
	}
	
	@Override
	protected void drawBackground(Canvas canvas) {
		gridPaint.setColor(lineColor);
		gridPaint.setStrokeWidth(lineWidth);
		// The left axis runs from the baseline, half a row above plotBottom, up to yNumber rows
		// above that; the baseline then spans the full view width.
		canvas.drawLine(plotLeft, plotBottom - yNumber * yInterval - yInterval / 2, plotLeft, plotBottom - yInterval / 2, gridPaint);
		canvas.drawLine(plotLeft, plotBottom - yInterval / 2, viewWidth, plotBottom - yInterval / 2, gridPaint);
		drawGrid(canvas, gridPaint);
	}

	
	@Override
	protected void drawData(Canvas canvas) {
		
	}

	@Override
	protected void drawAxes(Canvas canvas) {
		linePaint.setTextSize(xTextSize);
		linePaint.setStyle(Style.FILL);
		//设置x轴上的刻度
		if(dataset != null){
			int n = dataset.getSeriesCount();
			linePath.reset();
			for (int i = 0; i < n; i++) {
				int x = i * stepWidth + scrollOffset;
				float y = valueToY(dataset.getSeriesAt(i).mYValue);
				float xValue=dataset.getSeriesAt(i).mXValue;
				// Only entries past index 5 with a positive x value go into the line. Earlier
				// entries still get their x labels.
				if(i > 5 && xValue > 0){
					dataPoints.put(i, y);
				}
				String label = dataset.getSeriesAt(i).mXLabel;
				if(!TextUtils.isEmpty(label)){
					linePaint.setAntiAlias(true);
					linePaint.setColor(lineColor);
					linePaint.setColor(xTextColor);
					if(i == selectedIndex) linePaint.setColor(gridColor);
					// The label is centred on its column by subtracting half its measured width.
					// It sits one text height plus 4dp and two line widths below the baseline.
					canvas.drawText(label, x - linePaint.measureText(label) / 2.0f, plotBottom + xTextSize + MiscUtils.dpToPx(4f) + lineWidth * 2 - yInterval / 2, linePaint);
				}
			}
			// Runs after every entry of this pass is stored, so the line sees all of them.
			drawLineSeries(canvas);
		}
		
	}

	@Override
	protected void drawLineSeries(Canvas canvas) {
		int length = dataPoints.size();
		if(length > 0){
			// The loop's first pass joins this entry to itself, a zero-length segment; after that,
			// each point connects to the one visited before it in dataPoints key order.
			int firstIndex = dataPoints.getEntryAt(0).getKey();
			float firstX = firstIndex * stepWidth + scrollOffset;
			float firstY = dataPoints.get(firstIndex);
			linePaint2.setAntiAlias(true);
			linePaint2.setStyle(Paint.Style.STROKE);
			linePaint2.setStrokeWidth(lineWidth);
			linePaint2.setColor(axisColor);
			int i = 0;
			// Pixel row of the baseline. With minDur 0, valueToY(0.5) gives exactly this row.
			float originY = plotBottom - yInterval / 2;
			for (Integer pointIndex : dataPoints.keySet()) {
				int x = pointIndex * stepWidth + scrollOffset;
				float y = dataPoints.get(pointIndex);
				if(i < length){
					// points lying on the baseline break the line
					if((i < length) && (y != originY) && (firstY != originY)){
						canvas.drawLine(firstX, firstY, x, y, linePaint2);
					}
					// The previous end moves on even when the segment was skipped, so a baseline
					// point breaks the line on both of its sides.
					firstX = x;
					firstY = y;
				}
				i++;
			}
		}
	}

	@Override
	protected void drawOverlay(Canvas canvas) {
		if(dataset != null){
			int radius = pointRadius;
			int innerR = innerRadius;
			int n = dataset.getSeriesCount();
			
			for (int i = 0; i < n; i++) {
				int x = i * stepWidth + scrollOffset;
				String label = dataset.getSeriesAt(i).mYlabel;
				if(!TextUtils.isEmpty(label)){
					// Filled markers need a positive x value. The "B" centre and "C" icon checks
					// below sit outside this test.
					if(dataset.getSeriesAt(i).mXValue>0){
						float yValue=dataset.getSeriesAt(i).mYValue;
						linePaint.setAntiAlias(true);
						// The ring is drawn first, so the fill, only 0.5dp smaller in radius,
						// covers the inner part of the 1dp stroke and leaves a thin outline.
						if(i == selectedIndex){
							linePaint.setStrokeWidth(MiscUtils.dpToPx(1f));
							linePaint.setStyle(Style.STROKE);
							linePaint.setColor(gridColor);
							canvas.drawCircle(x + radius / 4, valueToY(dataset.getSeriesAt(i).mYValue) + radius / 4, radius + MiscUtils.dpToPx(0.5), linePaint);
						}
						linePaint.setStyle(Style.FILL);
						// A value of 0.5 lands on the baseline, and such points get a grey fill
						// instead of axisColor.
						if (yValue == 0.5f) {
							linePaint.setColor(0xFF999999);
						}else {
							linePaint.setColor(axisColor);
						}
						canvas.drawCircle(x + radius / 4, valueToY(dataset.getSeriesAt(i).mYValue) + radius / 4, radius, linePaint);
					}
					if(label.contains("B")){
						linePaint.setColor(whiteColor);
						canvas.drawCircle(x + radius / 4, valueToY(dataset.getSeriesAt(i).mYValue) + radius / 4, innerR, linePaint);
					}
					if(label.contains("C")){
						Bitmap bmp = loadBitmap(dataset.getSeriesAt(i).mYlabel);
						if(bmp!=null){
							int w = bmp.getWidth();
							// The icon is shifted left by a sixth of its width, and its top is
							// placed one width above the point's row.
							canvas.drawBitmap(bmp, x - w / 6, valueToY(dataset.getSeriesAt(i).mYValue) - w, linePaint);
						}
					}
					
				}
			}
			setPorterDuffXfer(canvas);
			
			labelPaint.setAntiAlias(true);
			labelPaint.setStyle(Style.FILL);
			labelPaint.setTextSize(yTextSize);
			labelPaint.setColor(yTextColor);
			
			
			int max = 6;
			for (int label = 1; label < max; label++) {
				labelPaint.setTextAlign(Paint.Align.LEFT);
				// Text k sits k rows above plotBottom, lowered by half the text size so it centres
				// on that row.
				canvas.drawText(yLabels[label],plotLeft - yTitleWidth - 3 * 2 - lineWidth - leftMargin / 2, plotBottom - label * yInterval + yTextSize / 2, labelPaint);
			}
			canvas.drawText("37.5 (℃)",plotLeft - yTitleWidth - 3 * 2 - lineWidth /2 - leftMargin / 2, plotBottom - max * yInterval + yTextSize /2 , labelPaint);
		}
	}
	

	@Override
	protected void drawLabels(Canvas canvas) {
		// Index 0 never gets an indicator.
		if(selectedIndex > 0){
			setPaintStyle(1);
			float topY = interpolateSelectedY(false);
			// A point above the baseline gets a stem at a fixed x, 2dp inside plotRight. A point
			// on or below the baseline gets a 4dp dot only when its x value is below 0.5.
			if(topY < plotBottom - yInterval / 2){
				canvas.drawLine(plotRight - MiscUtils.dpToPx(4f) / 2, plotBottom - yInterval / 2, plotRight - MiscUtils.dpToPx(4f) / 2, topY + MiscUtils.dpToPx(4f) / 2, highlightPaint);
			}else{
				if(dataset.getSeriesAt(selectedIndex).mXValue < 0.5f)
			 canvas.drawCircle(plotRight - MiscUtils.dpToPx(4f) / 2, plotBottom - yInterval / 2, MiscUtils.dpToPx(4f), highlightPaint);
			}
		}
	}

	/**
	 * Returns the selected point's row when it lies above the baseline. When connectionGap is
	 * true, it instead interpolates linearly between the nearest non-baseline entries searched
	 * from selectedIndex - 2. Example: left x 100 at row 200, right x 300 at row 100, and
	 * selectedX 200 give (100-200)/200*100+200 = 150. drawLabels passes false, so a baseline point
	 * yields the baseline.
	 */
	private float interpolateSelectedY(boolean connectionGap){
		float result;
		if(!isDragging && selectedIndex > 0){
			result = valueToY(dataset.getSeriesAt(selectedIndex).mYValue);
			if(result < plotBottom - yInterval / 2){
				return result;
			}else if(connectionGap){
				int selectedX = Math.abs(scrollOffset) + plotRight;
				float topY = plotBottom - yInterval / 2;
				float bottomY = plotBottom - yInterval / 2;
				int left = selectedX;
				int right = selectedX;
				int offset = 2;
				SeriesSelection leftSelection = findLeftPoint(selectedIndex - offset);
				SeriesSelection rightSelection = findRightPoint(selectedIndex - offset);
				if(leftSelection != null){
					topY = (float) leftSelection.getYValue();
					left = (int) leftSelection.getXValue();
				}
				if(rightSelection != null){
					bottomY = (float) rightSelection.getYValue();
					right = (int) rightSelection.getXValue();
				}
				// Equal x positions would make the slope divide by zero.
				if(right == left) return plotBottom - yInterval / 2;
				result = bottomY;
				if(bottomY != topY){
					float yValue = (bottomY - topY) / (right - left) * (selectedX - left) + topY;
					result = yValue;
				}
				return result;
			}
		}
		return plotBottom - yInterval / 2;
	}
	
	/**
	 * Recurses leftwards until an entry lies above the baseline or index 0 is reached; index 0 is
	 * returned whatever its height. x is index times stepWidth without the scroll offset, and the
	 * result is never null.
	 */
	private SeriesSelection findLeftPoint(int index){
		float x = index;
		float y = valueToY(dataset.getSeriesAt(index).mYValue);
		if(index == 0){
			return new SeriesSelection(index, index, x * stepWidth, y);
		}else{
			if(y < plotBottom - yInterval / 2){
				return new SeriesSelection(index, index, x * stepWidth, y);
			}else{
				return findLeftPoint(index - 1);
			}
		}
	}

	/**
	 * Mirror of findLeftPoint: walks right, and stops at an entry above the baseline or at the
	 * last index.
	 */
	private SeriesSelection findRightPoint(int index){
		float x = index;
		float y = valueToY(dataset.getSeriesAt(index).mYValue);
		if(index == dataset.getSeriesCount() - 1){
			return new SeriesSelection(index, index, x * stepWidth, y);
		}else{
			if(y < plotBottom - yInterval / 2){
				return new SeriesSelection(index, index, x * stepWidth, y);
			}else{
				return findRightPoint(index + 1);
			}
		}
	}
	@Override
	protected void drawGrid(Canvas canvas, Paint paint) {
		if(showGrid && dataset != null){
			paint.setAntiAlias(true);
			for (int i = 1; i < yNumber + 1; i++) {
				// With an even yInterval this row equals plotBottom - i * yInterval, so grid line
				// i matches y-axis text i.
				canvas.drawLine(plotLeft, (float) (plotBottom + yInterval/2 - (i + 0.5) * yInterval), viewWidth, (float) (plotBottom + yInterval/2 - (i + 0.5) * yInterval), paint);
			}
			canvas.drawLine(plotLeft, plotBottom + yInterval/2 - yInterval * 7, viewWidth, plotBottom + yInterval/2 - yInterval * 7, paint);

			int n = dataset.getSeriesCount();
			for (int i = 1; i < n + 1; i++) {
				// Vertical lines ignore scrollOffset, so they stay put while points scroll.
				canvas.drawLine(plotLeft + i * stepWidth, plotBottom - yNumber * yInterval - yInterval / 2, plotLeft + i * stepWidth, plotBottom - yInterval / 2, paint);
			}
		}
	}

	@Override
	public void updateLayout() {
		if(dataset != null){
			// Example: prePointSize 30, stepWidth 40 and leftMargin 20 give -(1200 - 280 - 20) =
			// -900, so entry 30 lands at x 300, seven steps plus leftMargin from the left.
			scrollOffset = - (dataset.prePointSize * stepWidth - stepWidth * 7 - leftMargin);
			refresh();
		}
		// Cleared even when there is no dataset.
		needsUpdate = false;
	}

	@Override
	protected Bitmap loadBitmap(String url) {
		// Only emptiness matters; any non-empty text yields the same drawable at 40dp square.
		if(!TextUtils.isEmpty(url)){
			return iconCache.loadBitmap(R.drawable.home_icon_loved_s, getContext(), MiscUtils.dpToPx(40f), MiscUtils.dpToPx(40f));
		}
		return null;
	}
	
	/**
	 * Negative values are pinned to plotBottom, half a row below the baseline. Other values rise
	 * yInterval pixels per unit above minDur; for example, value 2 with minDur 0 and yInterval 40
	 * gives plotBottom - 80.
	 */
	private float valueToY(float value){
		if (value < 0) {
			return plotBottom;
		}else {
			return plotBottom - yInterval * (value-minDur);
		}
	}
	
	public void setMinDur(int minDur) {
		this.minDur = minDur;
	}
	
	public void setLineColor(int color){
		axisColor = color;
	}
	
	public void setProxy(ChartIndexListener listener){
		indexListener = listener;
	}
}
