/*
 * Draws a mesh of filled cells on a fixed grid, one cell per dataset series at its xSeriesIndex
 * column and ySeriesIndex row, with text labels for the rows taken from setYtitleData. XYChart
 * drives drawing through drawGrid, drawAxes and drawData, and this class draws its own grid, row
 * titles and boxes in those hooks. Touch input is ignored.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.stat.XYChart;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;

public class MeshFormStat  extends XYChart {
	private Paint yLabelPaint = new Paint();
	private int minDuration=0;//最小值
	private String[] ytitlesname=null;
	public MeshFormStat(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 56 dp of extra left space holds the row titles, which drawYLabels places left of
		// plotLeft by this margin.
		leftMargin =MiscUtils.dpToPx(56.0f);
	}
	
	@Override 
	protected void drawAxes(Canvas canvas){
		linePaint.setTextSize(xTextSize);
		linePaint.setStyle(Paint.Style.FILL);
		
		if (dataset != null) {
                int size = dataset.getSeriesCount();
                
                linePath.reset();
                for (int i = 0; i < size; i++) {
                        String label = dataset.getSeriesAt(i).mYlabel; 
                        float  valueY = valueToY(dataset.getSeriesAt(i).mYValue);
                        // Records the y of series that have a label and a value not below the
                        // plot, keyed by series position, in dataPoints.
                        if(!TextUtils.isEmpty(label)&& valueY<plotBottom+yInterval/2){
                        	dataPoints.put(i, valueY);
                        }
                }
                //draw axis label text
                drawYLabels(canvas);
        }
	}

	@Override
	protected void drawLabels(Canvas canvas) {
	}

	protected void drawYLabels(Canvas canvas) {
		//draw y axis label text
		Paint paint =yLabelPaint;
		// Titles are drawn only after setYtitleData. The array needs at least yNumber - 1 entries.
		if(ytitlesname!=null){
			paint.setAntiAlias(true);
			paint.setStyle(Paint. Style.FILL);
			paint.setTextSize(yTextSize);
			paint.setColor(yTextColor);
			
			for (int i=1;i<yNumber; i++) {//跳过0值
				paint.setTextAlign(Paint.Align. LEFT);
				// Title i is centred in the band between grid lines i - 1 and i, at plotBottom -
				// yInterval * (i - 0.5), shifted down by half the text size.
				canvas.drawText(ytitlesname[(i-1)], plotLeft - yTitleWidth-6.0f-lineWidth-leftMargin,plotBottom- yInterval
						* i+yTextSize/2-yInterval/2, paint);
			}
		}
	}

	@Override
	protected void drawData(Canvas canvas) {
		gridPaint.setColor(axisColor);
		XYSeriesDataset dataset = this.dataset;
		// Requires dataset to be non-null.
		int size = this.dataset.getSeriesCount();		
		
		//draw mesh box
		int xSeriesIndex=0;
		int ySeriesIndex=0;
		float left=0;
		float right=0;
		for (int i = 0; i < size; i++) {
			xSeriesIndex=dataset.getSeriesAt(i).xSeriesIndex;
			ySeriesIndex=dataset.getSeriesAt(i).ySeriesIndex;
			// Each box is inset by lineWidth on every side so the grid lines stay visible. With
			// stepWidth 50 and lineWidth 1, column 2 spans 101 to 149.
			left=plotLeft+lineWidth+stepWidth*xSeriesIndex;
			right=plotLeft+stepWidth*(xSeriesIndex+1)-lineWidth;
			// Row 0 is the top row. With yNumber 5, ySeriesIndex 0 fills the band from plotBottom
			// - 5 * yInterval to plotBottom - 4 * yInterval.
			canvas.drawRect(left, plotBottom-yInterval*(yNumber-ySeriesIndex)+lineWidth, right, 
					plotBottom-yInterval*(yNumber-ySeriesIndex-1)-lineWidth, gridPaint);
		}
	}

	@Override
	protected void drawOverlay(Canvas canvas) {
		
	}
	
	/**
	 * draw the background and grid lines
	 * @param canvas
	 * @param label paint for the background and grid lines
	 */
	@Override
	protected void drawGrid(Canvas canvas, Paint label) {
		if (showGrid && dataset != null) {
			label.setColor(backgroundColor); 
			// draw the background normally
			linePaint.setAntiAlias(true); 
			linePaint.setStyle(Paint.Style. FILL); 
			canvas.drawRect(plotLeft, plotBottom - yInterval * (yNumber), 
					plotLeft + stepWidth * (xNumber), plotBottom - yInterval * (1),label);
			
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style. STROKE);
			label.setColor(lineColor);
			
			// draw the y grid line
			for (int i=1;i<yNumber;i++) {
				canvas.drawLine(plotLeft, plotBottom - yInterval * (i+0.0f),
						plotRight-lineWidth , plotBottom - yInterval * (i+0.0f),label);
			}
			canvas.drawLine(plotLeft, plotBottom - yInterval * (yNumber),
					plotRight-lineWidth , plotBottom - yInterval * (yNumber),label);
			
			// draw the x grid line
			for (int i = 0; i < 10-1; i++) {
				canvas.drawLine(plotLeft + stepWidth * (i),plotBottom - yInterval * (yNumber),
						plotLeft + stepWidth * (i), plotBottom - yInterval * (1), label);
			}
		}		
	}

	@Override
	public void refresh() {
		
	}
	
	@Override
	protected Bitmap loadBitmap(String label){
		if(!TextUtils.isEmpty(label) && label.equalsIgnoreCase("A")){
			
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	private float valueToY(float duration){
		if(duration <0){
			return plotBottom;
		}
		// Each unit above minDuration is one yInterval up. With min 0, a value of 3 gives
		// plotBottom - 3 * yInterval, and negatives stay on plotBottom.
		return plotBottom-yInterval*(duration-minDuration);
	}
	public void setMinDur(int min){
		minDuration=min;
	}
	
	public void setLineColor(int color){
		// The colour is applied to the mesh boxes in drawData, not to grid lines.
		axisColor=color;
	}
	public void setYtitleData(String[] data){
		ytitlesname=data;
	}
}
