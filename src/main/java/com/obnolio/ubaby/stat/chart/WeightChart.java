/*
 * Draws a scrollable weight chart on XYChart, with its baseline at plotBottom and totalSingle rows
 * above it. drawAxes writes the x labels, stores every point that lies above the baseline in
 * dataPoints and calls drawLineSeries. That method first fills the two band datasets with a
 * gradient, then joins all stored points with no breaks. drawOverlay paints the markers, then a
 * dashed target-weight line, then the y-axis texts taken from weightLabels. Bands, row count,
 * labels and target level all arrive through setters. fillPaint is shared between band and target
 * drawing, and each undoes what the other leaves set.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.stat.ChartIndexListener;
import com.obnolio.ubaby.stat.XYChart;
import com.obnolio.ubaby.stat.model.SeriesSelection;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;

public class WeightChart extends XYChart {
	private int pointRadius = MiscUtils.dpToPx(6f);
	private int innerRadius = MiscUtils.dpToPx(3f);
	private boolean isPrimary = true;
	private int whiteColor;
	/**
	 * Subtracted in valueToY before scaling, so raising it moves every point down by that many
	 * rows.
	 */
	private int minDur = 0;
	//襁褓条带
	private XYSeriesDataset framDataSet1;
	/**
	 * Second band outline. Nothing is filled unless both band datasets are set.
	 */
	private XYSeriesDataset framDataSet2;
	/**
	 * Row i shows entry i-1, so the array needs at least totalSingle entries.
	 */
	private String[] weightLabels={"40","50","60","70","80","90"};
	/**
	 * Number of y rows, which sets the axis height, the horizontal grid lines and the y texts.
	 * drawOverlay reads weightLabels[totalSingle - 1], so with a dataset present this must be at
	 * least 1, or Java throws ArrayIndexOutOfBoundsException.
	 */
	private int totalSingle=0;
	//目标标识点
	private float targetWeightLevel=0;

	private Paint labelPaint = new Paint();
	private Paint fillPaint = new Paint();
	private Path framePath1 = new Path();
	private Path framePath2 = new Path();
	/**
	 * Field initialisers run after the XYChart constructor returns, so this gradient spans canvas
	 * y 0 to twice the yInterval held at that moment. Alpha fades from 100 to 10, and CLAMP keeps
	 * the last colour beyond that range.
	 */
	Shader mShader = new LinearGradient(0, 0, 0, yInterval*2, new int[]{Color.argb(100, 0, 255, 255),Color.argb(45, 0, 255, 255),Color.argb(10, 0, 255, 255)}, null, TileMode.CLAMP);
	private Path targetPath = new Path();
	private int gridUnit=20;
	/**
	 * With gridUnit 20, each dash and gap is 6px, and the pattern starts 2px in.
	 */
	private PathEffect dashEffect = new DashPathEffect(new float[]{gridUnit*0.3f,gridUnit*0.3f,gridUnit*0.3f,gridUnit*0.3f}, gridUnit*0.1f);
	Paint curvePaint=new Paint();
	
	public WeightChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);//禁用硬件加速
		initColors();
	}
	
	private void initColors(){
		yTitle = "1";
		scrollBase = pointRadius / 2;
		xTextColor = yTextColor = getResources().getColor(R.color.ubaby_txt_color_10);
		whiteColor = getResources().getColor(R.color.white);
		iconHeight = MiscUtils.dpToPx(8f);
		if (isPrimary) {
			axisColor =  getResources().getColor(R.color.ubaby_54cdd3);
		} else {
			axisColor =  getResources().getColor(R.color.ubaby_fbddfb);
		}
	}
	
	@Override
	protected void drawBackground(Canvas canvas) {
		gridPaint.setColor(lineColor);
		gridPaint.setStrokeWidth(lineWidth);
		// The axis spans totalSingle rows; here the baseline is plotBottom itself.
		canvas.drawLine(plotLeft, plotBottom - totalSingle * yInterval, plotLeft, plotBottom, gridPaint);
		canvas.drawLine(plotLeft, plotBottom, viewWidth, plotBottom, gridPaint);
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
				// Only values above minDur land above plotBottom and join the line. Values equal
				// to or below it, including negatives pinned to plotBottom, are left out.
				if(y < plotBottom){
					dataPoints.put(i, y);
				}
				String label = dataset.getSeriesAt(i).mXLabel;
				if(!TextUtils.isEmpty(label)){
					linePaint.setAntiAlias(true);
					linePaint.setColor(lineColor);
					linePaint.setColor(xTextColor);
					if(i == selectedIndex) linePaint.setColor(gridColor);
					// The label is centred on its column and sits one text height plus two line
					// widths below the baseline.
					canvas.drawText(label, x - linePaint.measureText(label) / 2.0f, plotBottom + xTextSize + lineWidth * 2, linePaint);
				}
			}
			drawLineSeries(canvas);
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
				float yPositon = dataset.getSeriesAt(i).mYValue;
				// Every drawing for an entry, including the "B" centre and the "C" icon, needs a
				// non-empty yLabel and a positive y value.
				if(!TextUtils.isEmpty(label) && yPositon>0){
					linePaint.setAntiAlias(true);
					linePaint.setStyle(Style.FILL);
					linePaint.setColor(axisColor);
					canvas.drawCircle(x + radius / 4, valueToY(dataset.getSeriesAt(i).mYValue) + radius / 4, radius, linePaint);
					// Here the ring comes after the fill, followed by a white centre.
					if(i == selectedIndex){
						linePaint.setColor(gridColor);
						linePaint.setStrokeWidth(MiscUtils.dpToPx(1f));
						linePaint.setStyle(Style.STROKE);
						canvas.drawCircle(x + radius / 4, valueToY(dataset.getSeriesAt(i).mYValue) + radius / 4, radius + MiscUtils.dpToPx(0.5), linePaint);
						linePaint.setStyle(Style.FILL);
						linePaint.setColor(Color.WHITE);
						// The white centre has a third of the marker radius plus 0.5dp.
						canvas.drawCircle(x + radius / 4, valueToY(dataset.getSeriesAt(i).mYValue) + radius / 4, radius/3+MiscUtils.dpToPx(0.5),linePaint);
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
			
			// Drawn after the markers, so the target line passes over them.
			drawTargetLine(canvas);
			
			setPorterDuffXfer(canvas);
			labelPaint.setAntiAlias(true);
			labelPaint.setStyle(Style.FILL);
			labelPaint.setTextSize(yTextSize);
			labelPaint.setColor(yTextColor);
			// Example: with totalSingle 6 and the default labels, "40" goes on row 1 through "80"
			// on row 5, and "90(kg)" is drawn on row 6 by the next statement.
			for (int i = 1; i < totalSingle; i++) {
				canvas.drawText(weightLabels[i-1], plotLeft - yTitleWidth - 3 * 2 - lineWidth - leftMargin / 2, plotBottom - yInterval*i + yTextSize / 2, labelPaint);
			}
			//单位字体
			canvas.drawText(weightLabels[totalSingle-1]+"(kg)", plotLeft - yTitleWidth - 3 * 2 - lineWidth - leftMargin / 2, plotBottom - totalSingle * yInterval + yTextSize / 2, labelPaint);
		}
	}
	
	//绘制数据填充
	private void drawDataBands(Canvas canvas) {
		if(framDataSet1 == null || framDataSet2==null)return;
		fillPaint.setStrokeWidth(lineWidth);  
		fillPaint.setColor(Color.CYAN);
		fillPaint.setStyle(Style.FILL); 
		// The shader supplies the colours. The path effect is cleared because drawTargetLine
		// leaves its dash on this shared paint.
		fillPaint.setShader(mShader);
		fillPaint.setPathEffect(null);
		framePath1.reset();
		for(int i=0;i<framDataSet1.getSeriesCount();i++){
			// Vertices are placed by each entry's own xSeriesIndex, not by list position, and they
			// scroll with scrollOffset.
			float x = framDataSet1.getSeriesAt(i).xSeriesIndex * stepWidth + scrollOffset;
			float y = valueToY(framDataSet1.getSeriesAt(i).mYValue);
			if(i==0){
				framePath1.moveTo(x,y);
			}else{
				framePath1.lineTo(x,y);
			}
		}
		// Joins the last vertex back to the first, so each dataset is filled as one polygon traced
		// in listed order.
		framePath1.close();
		canvas.drawPath(framePath1, fillPaint);
		
		framePath2.reset();
		for(int i=0;i<framDataSet2.getSeriesCount();i++){
			float x = framDataSet2.getSeriesAt(i).xSeriesIndex * stepWidth + scrollOffset;
			float y = valueToY(framDataSet2.getSeriesAt(i).mYValue);
			if(i==0){
				framePath2.moveTo(x,y);
			}else{
				framePath2.lineTo(x,y);
			}
		}
		framePath2.close();
		canvas.drawPath(framePath2, fillPaint);
	}
	
	//绘制目标体重线
	private void drawTargetLine(Canvas canvas) {
		// The level counts rows above plotBottom directly, without minDur. The shader is cleared
		// because drawDataBands leaves it set.
		if(targetWeightLevel > 0){
			targetPath.reset();
			fillPaint.setStrokeWidth(lineWidth); 
			fillPaint.setStyle(Style.STROKE); 
			targetPath.moveTo(plotLeft, plotBottom - targetWeightLevel * yInterval);
			targetPath.lineTo(viewWidth, plotBottom - targetWeightLevel * yInterval);
			fillPaint.setColor(gridColor);
			fillPaint.setShader(null);
			fillPaint.setPathEffect(dashEffect);
			canvas.drawPath(targetPath, fillPaint);
		}else{
			fillPaint.setAntiAlias(true);
			// At level zero or below, the line is drawn fully transparent at that height, so
			// nothing shows.
			fillPaint.setColor(Color.TRANSPARENT);
			fillPaint.setStrokeWidth(lineWidth); 
			canvas.drawLine(plotLeft, plotBottom - targetWeightLevel * yInterval, viewWidth, plotBottom - targetWeightLevel * yInterval, fillPaint);
		}
	}

	@Override
	protected void drawGrid(Canvas canvas, Paint paint) {
		if(showGrid && dataset != null){
			// One horizontal line at each row from 1 to totalSingle.
			for (int i = 1; i < totalSingle + 1; i++) {
				canvas.drawLine(plotLeft, plotBottom - yInterval * i, viewWidth, plotBottom - yInterval * i, paint);
			}
			int n = dataset.getSeriesCount();
			for (int i = 1; i < n + 1; i++) {
				// Vertical lines ignore scrollOffset, so they stay put while points scroll.
				canvas.drawLine(plotLeft + i * stepWidth, plotBottom - totalSingle * yInterval , plotLeft + i * stepWidth, plotBottom, paint);
			}
		}
	}
	
	@Override
	protected void drawLineSeries(Canvas canvas) {
		//绘制数据填充
		drawDataBands(canvas);
		
		// The bands are already filled at this point, so the curve lies on top of them.
		int length = dataPoints.size();
		if(length > 0){
			// There is no gap check here: each stored point joins the previous one in key order,
			// and the first pass draws a zero-length segment.
			int firstIndex = dataPoints.getEntryAt(0).getKey();
			float firstX = firstIndex * stepWidth + scrollOffset;
			float firstY = dataPoints.get(firstIndex);
			curvePaint.setAntiAlias(true);
			curvePaint.setStyle(Paint.Style.STROKE);
			curvePaint.setStrokeWidth(lineWidth);
			curvePaint.setColor(axisColor);
			int i = 0;
			for (Integer pointIndex : dataPoints.keySet()) {
				int x = pointIndex * stepWidth + scrollOffset;
				float y = dataPoints.get(pointIndex);
				if(i < length){
					canvas.drawLine(firstX, firstY, x, y, curvePaint);
					firstX = x;
					firstY = y;
				}
				i++;
			}
		}
	}

	@Override
	protected void drawLabels(Canvas canvas) {
		if(selectedIndex > 0){
			setPaintStyle(1);
			float topY = interpolateSelectedY(false);
			// A point above plotBottom gets a stem at a fixed x, 2dp inside plotRight; otherwise a
			// 4dp dot is drawn on the baseline.
			if(topY < plotBottom){
				canvas.drawLine(
						plotRight - MiscUtils.dpToPx(4f) / 2, 
						plotBottom,
						plotRight - MiscUtils.dpToPx(4f) / 2, 
						topY + MiscUtils.dpToPx(4f) / 2, highlightPaint);
			}else{
				canvas.drawCircle(plotRight - MiscUtils.dpToPx(4f) / 2, plotBottom, MiscUtils.dpToPx(4f), highlightPaint);
			}
		}
	}

	/**
	 * Returns the selected point's row when it lies above plotBottom. When connectionGap is true,
	 * it interpolates between the nearest entries above plotBottom, searched from selectedIndex -
	 * 2. Example: left x 80 at row 300, right x 240 at row 220, and selectedX 160 give
	 * (220-300)/160*80+300 = 260. drawLabels passes false, so a point on or below the baseline
	 * yields plotBottom.
	 */
	private float interpolateSelectedY(boolean connectionGap){
		float result;
		if(!isDragging && selectedIndex > 0){
			result = valueToY(dataset.getSeriesAt(selectedIndex).mYValue);
			if(result < plotBottom){
				return result;
			}else if(connectionGap){ //是否补全断开的线段
				int selectedX = Math.abs(scrollOffset) + plotRight;
				float topY = plotBottom;
				float bottomY = plotBottom;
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
				if(right == left) return plotBottom;
				result = bottomY;
				if(bottomY != topY){
					float yValue = (bottomY - topY) / (right - left) * (selectedX - left) + topY;
					result = yValue;
				}
				return result;
			}
		}
		return plotBottom;
	}

	/**
	 * Recurses leftwards until an entry lies above plotBottom or index 0 is reached, and returns
	 * that entry whatever its height. x is index times stepWidth without the scroll offset, so the
	 * result is never null.
	 */
	private SeriesSelection findLeftPoint(int index){
		float x = index;
		float y = valueToY(dataset.getSeriesAt(index).mYValue);
		if(index == 0){
			return new SeriesSelection(index, index, x * stepWidth, y);
		}else{
			if(y < plotBottom){
				return new SeriesSelection(index, index, x * stepWidth, y);
			}else{
				return findLeftPoint(index - 1);
			}
		}
	}

	/**
	 * Walks right in the same way, and always returns the last index if nothing earlier lies above
	 * plotBottom.
	 */
	private SeriesSelection findRightPoint(int index) {
		float x = index;
		float y = valueToY(dataset.getSeriesAt(index).mYValue);
		if(index == dataset.getSeriesCount() - 1){
			return new SeriesSelection(index, index, x * stepWidth, y);
		}else{
			if(y < plotBottom){
				return new SeriesSelection(index, index, x * stepWidth, y);
			}else{
				return findRightPoint(index + 1);
			}
		}
	}

	@Override
	public void updateLayout() {
		if(dataset != null){
			// Example: prePointSize 30, stepWidth 40, plotRight 600 and an 18px pointRadius give
			// -(1200 - 600 + 9) = -609, so entry 30 lands at x 591, half a marker radius inside
			// plotRight.
			scrollOffset = - ((dataset.prePointSize * stepWidth - plotRight) + pointRadius / 2);
			refresh();
		}
		// Cleared even when there is no dataset.
		needsUpdate = false;
	}

	@Override
	protected Bitmap loadBitmap(String url) {
		// Only emptiness matters; any non-empty text yields the same drawable at 40dp square.
		if(!TextUtils.isEmpty(url)){
			return iconCache.loadBitmap(R.drawable.stat_love_icon_chart, getContext(), MiscUtils.dpToPx(40f), MiscUtils.dpToPx(40f));
		}
		return null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = this.getParent();
		// Asked on every event, so a scrolling parent cannot take over a drag that starts on the
		// chart.
		if(parent != null) parent.requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}
	
	/**
	 * Negative values are pinned to plotBottom. For example, value 3 with minDur 1 and yInterval
	 * 50 gives plotBottom - 100.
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
	/**
	 * 设置Y轴银刻总数
	 * @param count
	 */
	public void setTotalSingle(int count){
		// Does not call refresh, so the new row count shows at the next redraw.
		totalSingle=count;
	}
	/**
	 * 设置Y轴刻度文本
	 * @param str
	 */
	public void setWeightValue(String[] str) {
		// Keeps the caller's array itself, so later changes to that array appear on the next draw.
		weightLabels=str;
	}
	/**
	 * 设置目标体重
	 * @param targetWeightLevel
	 */
	public void setTargetWeightLevel(float targetWeightLevel) {
		// The level counts rows above plotBottom without minDur; for example, 2.5 with yInterval
		// 40 draws 100px above the baseline.
		this.targetWeightLevel = targetWeightLevel;
		refresh();
	}
	/**
	 * 设置目标体重
	 * @param targetWeightLevel
	 */
	public void setTargetWeightLevel(float targetWeightLevel,boolean isReflesh) {
		this.targetWeightLevel = targetWeightLevel;
		// Lets a caller set the level along with other values and redraw only once.
		if(isReflesh){
			refresh();
		}
	}
	/**
	 * 设置襁褓条带
	 * @param dataSety
	 */
	public void setFramDataSety(XYSeriesDataset dataSety) {
		// Keeps the caller's dataset itself; it is read on each draw.
		framDataSet1 = dataSety;
	}
	/**
	 * 设置襁褓条带
	 * @param dataSety2
	 */
	public void setFramDataSety2(XYSeriesDataset dataSety2) {
		framDataSet2 = dataSety2;
	}
}
