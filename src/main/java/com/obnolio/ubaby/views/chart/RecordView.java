/*
 * Draws one of four fixed-layout charts from a list of Statistics records, chosen by the type
 * field: 2 a temperature grid, 3 a chart of each record's decimal field as joined points, 4 a
 * weight grid scaled from the extras' minimum and maximum, and 5 only a row of date labels.
 * Callers set the type first, then hand records (and, for weight, extras) to setmData, which
 * stores them and invalidates. onMeasure sizes the view from the type and records through
 * computeSize, ignoring the parent's measure specs, and onDraw dispatches to the matching drawing
 * method. Each chart splits the width between fixed dp paddings into 29 steps, so columns 0 to 29
 * hold up to 30 records, and a date is labelled on every seventh record counted back from the last
 * one.
 */
package com.obnolio.ubaby.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.period.Statistics;
import com.obnolio.ubaby.utils.screen.ScreenMetrics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordView extends View {
	/**
	 * Horizontal drag state for onTouchEvent: downX is where the touch went down, baseOffset the
	 * offset saved at the last ACTION_UP, and scrollOffset the clamped offset during a move.
	 */
	private int scrollOffset = 0;
	private int moveX;
	private int downX;
	private int baseOffset;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);     // 文字画笔
	/**
	 * fontBottom and textHeight are read from textPaint's metrics only in the single-argument
	 * constructor; with the two XML constructors they stay 0, which the bar chart's row height
	 * then uses as is.
	 */
	private float fontBottom;
	private float textHeight;
	private int rowCount = 1;      //需要显示的行
	/**
	 * Palette indexed [row][column]: row 2 is used for axis labels, row 3 for the type 3 chart,
	 * row 1 column 1 for its plain points, and row 4 for the temperature and weight grids (column
	 * 1) and their data (column 0).
	 */
	private int[][] colors = new int[][] {
			new int[] {0xBFFFFFFF, 0xFFCA6400},
			new int[] {0x7fffffff, 0xFFFFFFFF},
			new int[] {0xff333333, 0xFFA92223},
			new int[] {0xFFFF7178, 0xFFED7DEC},
			new int[] {0xFF40D9DF, 0x3340D9DF},
	};

	/**
	 * Weight-chart bounds: drawWeightChart parses the "maxWeight" and "minWeight" entries with
	 * Float.parseFloat, so a missing key or a non-numeric value throws during drawing.
	 */
	private Map<String, String> extras;
	private int type;
	public int getType() {
        return type;
    }

    //左右Padding
    private int paddingLeft;
	private int paddingRight;
	private int contentWidth;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Set to true at the start of the temperature and weight loops and false on the last record,
	 * so the joining polyline is drawn only when the list has at least one record.
	 */
	private boolean notAtEnd;
	
	private ArrayList<Float> scaleValues = new ArrayList<Float>();
	private ArrayList<Integer> ticks = new ArrayList<Integer>();
	private Paint pathPaint = new Paint();                   //虚线绘制
	private Paint linePaint = new Paint();
	private Paint circlePaint = new Paint();
	private int deltaX;
	private List<Statistics> records ;
    /**
     * Record index to plotted value, filled while points are drawn and walked in insertion order
     * to join them; setmData clears it, but successive draws of the same records overwrite the
     * same keys.
     */
    private Map<Integer, Float> valuesByIndex = new LinkedHashMap<Integer, Float>();
    /**
     * Static, so the drawable loaded by the first view that needs it is shared by every RecordView
     * instance.
     */
    public static Drawable backgroundImage;
	
	
	
	public RecordView(Context context) {
		super(context);
		// Text paint setup happens only here; the other constructors keep Paint defaults.
		textPaint.setTextSize(15f);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStyle(Paint.Style.FILL);
		fontBottom = textPaint.getFontMetrics().bottom;
		textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().ascent;
	}
	
	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

    /**
	 * 设置表类型
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
		
		// Type 2 multiplies the current textHeight, so each further call with 2 scales it by
		// another 1.5.
		switch (type) {
		case 2:           //体温表
			textHeight = (float) (textHeight *1.5);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置表的数据源
	 * @param
	 */
	public void setmData(List<Statistics> records) {
		// Call setType first: the switch reads the current type, and contentWidth copies whatever
		// viewWidth the last measure left (0 before any measure). Only invalidate is called, so a
		// changed record count changes the view size only when a later layout pass runs onMeasure.
		scaleValues.clear();
		valuesByIndex.clear();

        this.records = records;
		switch (type) {
		case 2:
			contentWidth = viewWidth;
			int base = 1000;
			ticks.add(base);
			scaleValues.add(30f);
			break;
		case 3:
		case 4:
			contentWidth = viewWidth;
			base = 1000;
			ticks.add(base);
			scaleValues.add(30f);
			break;
		default:
			break;
		}
		invalidate();
	}
	/**
	 * Same as the one-argument overload, but also keeps the extras the weight chart needs for its
	 * scale.
	 */
	public void setmData(List<Statistics> records,Map<String, String> extras) {
		scaleValues.clear();
		valuesByIndex.clear();
		
		this.records = records;
		this.extras = extras;
		switch (type) {
		case 2:
			contentWidth = viewWidth;
			int base = 1000;
			ticks.add(base);
			scaleValues.add(30f);
			break;
		case 3:
		case 4:
			contentWidth = viewWidth;
			base = 1000;
			ticks.add(base);
			scaleValues.add(30f);
			break;
		default:
			break;
		}
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Any type other than 2, 3, 4 or 5 draws nothing.
		switch (type) {
		case 2:
			drawTemperatureChart(canvas);
			break;
		case 3:
			drawBarChart(canvas);
			break;
		case 4:
			drawWeightChart(canvas);
			break;
		case 5:
			drawDateLabels(canvas);
			break;
		default:
			break;
		}
	}

	private void drawBarChart(Canvas canvas) {
		textPaint.setColor(colors[3][0]);
		//计算每一行高度
		int rowHeight = (int) ((viewHeight - textHeight * ( rowCount + 1)) / 5f);
		String[] s = new String[] {"90" ,"70" , "50", "30", "10"};
		float padding = MiscUtils.dpToPx(5f);       //刻度线长度
		float paddingLft = MiscUtils.dpToPx(24f);  //左边间隙
		float paddingLeft1 = MiscUtils.dpToPx(8f);  //左边间隙
		float paddingRgt = MiscUtils.dpToPx(10f);  //右边间隙
		float ppp = MiscUtils.dpToPx(18f);  //底部标签高度
		float h = viewWidth - paddingRgt - (paddingLft + paddingLeft1);
		// Drawable width divided into 29 steps gives 30 column positions, column j at the left
		// axis plus j * mDelt.
		float mDelt = h / 29f;  //定数
		for (int i = 0; i < 5; i++) {
			float y = rowHeight * (i + 1) + textHeight / 2f -fontBottom -ppp;
			textPaint.setStrokeWidth(MiscUtils.dpToPx(1f));
			textPaint.setColor(colors[3][0]);
			canvas.drawLine(paddingLft + paddingLeft1, y - MiscUtils.dpToPx(5f), paddingLft + paddingLeft1 - padding, y- MiscUtils.dpToPx(5f), textPaint);
			textPaint.setTextSize(MiscUtils.dpToPx(10f));
			textPaint.setColor(colors[2][0]);
			canvas.drawText(s[i], paddingLeft / 2 +  MiscUtils.dpToPx(18f),  y, textPaint);
		}
		textPaint.setColor(colors[3][0]);
		textPaint.setStrokeWidth(MiscUtils.dpToPx(1f));
		textPaint.setStyle(Paint.Style.FILL);
		canvas.drawLine(paddingLft + paddingLeft1, viewHeight -ppp, paddingLft + paddingLeft1, 0, textPaint); // 左线
		canvas.drawLine(paddingLft + paddingLeft1, viewHeight -ppp, viewWidth - paddingRgt / 2f, viewHeight -ppp, textPaint); // 下线
		float[] intervals = {6.0f,6.0f,6.0f,6.0f,6.0f};
		DashPathEffect px = new DashPathEffect(intervals, 2);
		Path mpath = new Path();
		pathPaint.setStyle( Paint.Style.STROKE);
		pathPaint.setStrokeWidth(0.7f);
		pathPaint.setColor(colors[3][0]);
		pathPaint.setAntiAlias(true);
		pathPaint.setPathEffect(px);
		if (records != null && records.size() > 0) {    
			// Each row spans 20 units, matching labels 20 apart; a decimal of 50 sits 2.5 rows
			// plus ppp plus 5 dp above the view bottom.
			float danwei = rowHeight / 20f; //实际高度的单位
			int len = records.size();
			//每隔7个点绘制一次日期标签
			int m=7;
			for ( int i=0; i < len; i ++ ) {
				    // Iterating i forwards but indexing len-i-1 puts record j at column j, the
				    // same x the points and lines use below.
				    float x = paddingLft + paddingLeft1  +  mDelt * (len - i - 1);
				    float y = records.get(len-i-1).fields.decimal * danwei + ppp + MiscUtils.dpToPx(5f);
				    if(m > 6){
				    	textPaint.setColor(colors[2][0]);
					    // mpath keeps every earlier dashed segment, so each drawPath call redraws
					    // all ticks added so far.
					    mpath.moveTo(x, viewHeight - ppp);
						mpath.lineTo(x, viewHeight - y + MiscUtils.dpToPx(2f));
						
						
						pathPaint.setColor(colors[3][0]);
						canvas.drawPath(mpath, pathPaint);
				    	//绘制日期
				    	textPaint.setColor(colors[2][0]);
						textPaint.setTextSize(MiscUtils.dpToPx(10f));
				    	// Only the first label (the last record's) is moved 12 dp left.
				    	float ptrx = i==0?MiscUtils.dpToPx(12f):0;
				    	canvas.drawText(records.get(len-i-1).fields.xCoord, x-ptrx, viewHeight - MiscUtils.dpToPx(2f), textPaint);
				    }
					 linePaint.setAntiAlias(true);
					 linePaint.setColor(colors[3][0]);
					//画两点间的line
					if(i!=len-1){
						 float y1 = records.get(i).fields.decimal * danwei + ppp + MiscUtils.dpToPx(5f);  //当前点
						 float y2 = records.get(i+1).fields.decimal * danwei + ppp + MiscUtils.dpToPx(5f);
						 linePaint.setStrokeWidth(MiscUtils.dpToPx(1f));
						 linePaint.setColor(colors[3][0]);
						 canvas.drawLine(paddingLft + paddingLeft1 + i * mDelt, viewHeight - y1 , paddingLft + paddingLeft1 + (i+1) * mDelt, viewHeight - y2 , linePaint);
					}
				    
				    //画点、心情（实心画笔）
				    float currentX = paddingLft + paddingLeft1 + i * mDelt;  //当前点的坐标
					float currentY = records.get(i).fields.decimal * danwei + ppp + MiscUtils.dpToPx(5f);
				    // Records with isSex false get a small filled circle; the rest get the shared
				    // drawable.
				    if(!records.get(i).isSex){
						textPaint.setColor(colors[1][1]);
						canvas.drawCircle(currentX + MiscUtils.dpToPx(2f) / 4, viewHeight - currentY, MiscUtils.dpToPx(2f), textPaint);
					}else{
						Drawable dr = getBgImage();
						int dl = (int)currentX;
						int rl = (int)(viewHeight - currentY);
						int rr = dr.getIntrinsicWidth() + dl;
						int rb = dr.getIntrinsicHeight() + rl;
						int iconHeight = dr.getIntrinsicHeight();
						// Both offsets use the intrinsic height, so the drawable is centered on
						// the point only when its width equals its height.
						dr.setBounds(dl-iconHeight/2, rl-iconHeight/2, rr-iconHeight/2, rb-iconHeight/2);
						dr.draw(canvas);
					}
					// Same 7-step label counter as above.
					if(m<2)m=7; else m--;
				}
		}
	}

	private void drawDateLabels(Canvas canvas) {
		float lPadding = MiscUtils.dpToPx(24f);
		float rPadding = MiscUtils.dpToPx(10f);
		// Same 29-step width split as the other charts but from a 24 dp left padding.
		float mDelt = (viewWidth - rPadding - lPadding) / 29f;  //定数
		if (records != null && records.size() >0) {	
			int len = records.size();
			paint_setup(canvas,len,mDelt,lPadding);
		}
	}
		private void paint_setup(Canvas canvas,int len,float mDelt,float lPadding){
			textPaint.setColor(colors[2][0]);
			textPaint.setTextSize(MiscUtils.dpToPx(10f));
			int m = 7;
			for ( int i=0; i < len; i ++ ) {
				// Record j (i = len-1-j) lands at x = mDelt * (j + 2).
				float x = mDelt * 1 + mDelt * (len-i);     //x轴坐标
				if(m>6){
					float ptrx = i==0?MiscUtils.dpToPx(10f):0;
					canvas.drawText(records.get(len-i-1).fields.xCoord, x-ptrx, viewHeight - MiscUtils.dpToPx(6f), textPaint);
				}
				if(m<2)m=7; else m--;
			}
			
		}
	

	//---体温表部分
	private void drawTemperatureChart(Canvas canvas) {
        textPaint.setColor(colors[4][1]);    //划线颜色
		textPaint.setAntiAlias(true);
		float paddingLft = MiscUtils.dpToPx(24f);   
		paddingLft+=MiscUtils.dpToPx(6.6);
		float paddingRgt = MiscUtils.dpToPx(10f);  //右间隙
		float mDelt = (float)(viewWidth - paddingRgt -paddingLft) / 29f;  //定数
		// Overwrites the shared viewHeight during drawing so every y below uses a grid 21 whole
		// cells high; computeSize recomputes it at the next measure.
		viewHeight = ((int)mDelt)*21;
		canvas.drawLine(paddingLft, viewHeight-2*mDelt, viewWidth - paddingRgt , viewHeight-2*mDelt , textPaint);  //x轴线
		String[] s = new String[] {"36.0", "36.2", "36.4", "36.6", "36.8", "37.0", "37.2", "37.4"};
		int k = 0; //s标签控制
		// i runs 2 to 16, giving 15 grid lines at 4 to 18 cells above the bottom; the even values
		// 2, 4, …, 16 are exactly eight, one per label.
		for ( int i=2; i < 2+15 ; i += 1 ) {
			if(i > 0 && i%2==0 && k<s.length){
			textPaint.setStrokeWidth(MiscUtils.dpToPx(1f));
			textPaint.setTextSize(MiscUtils.dpToPx(10f));
			textPaint.setColor(colors[2][0]);
			canvas.drawText( s[k], paddingLeft/2 + MiscUtils.dpToPx(18f),  viewHeight-(i+1)*mDelt- MiscUtils.dpToPx(10f),  textPaint );  //刻度
			k++;
			}
			textPaint.setColor(colors[4][1]);//划线颜色
			canvas.drawLine(paddingLft, viewHeight-(i+2)*mDelt, viewWidth - paddingRgt , viewHeight-(i+2)*mDelt , textPaint);  //横刻度	
		}
		textPaint.setColor(colors[4][1]);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(MiscUtils.dpToPx(1f));
		// Assumes setmData has supplied a non-null list; there is no null check here.
		int len = records.size();
		notAtEnd = true;
		float lastY = 0;
		float lastX = 0;
		int m=7;
		for ( int i=0; i < len; i ++ ) {
		    float x =  paddingLft + i * mDelt;
		    if (i == len -1 ) notAtEnd = false;   //最后一个x坐标
            textPaint.setColor(colors[4][1]); //数据为空时，灰线
            canvas.drawLine(x, viewHeight-2*mDelt, x, viewHeight - 20 * mDelt, textPaint);
			float t = records.get(i).temperature;
			if (t > 0) { //有数据时----画图
                // Readings below 36 are pinned to 35.9 and above 37.4 to 37.5, one cell outside
                // the labelled range.
                t = t < 36 ? 35.9f : (t > 37.40 ? 37.5f : t);
                textPaint.setColor(colors[4][0]); //实点
                // One cell per 0.1 degree above the 36.0 line at 4 cells: 36.5 gives 4 + 5 = 9
                // cells above the bottom.
                canvas.drawCircle(x, viewHeight - 4 * mDelt - (t - 36) / 0.1f * mDelt , MiscUtils.dpToPx(2f), textPaint);
                // The map keeps first-insertion order and is cleared by setmData, so only the
                // current records' readings join the polyline.
                valuesByIndex.put(i, t);
            }
			if(m>6){
			textPaint.setColor(colors[2][0]);
			textPaint.setTextSize(MiscUtils.dpToPx(10f));
			float ptrx = i==0?MiscUtils.dpToPx(12f):0;
			//刻度从右向左绘制,数据是从左向右
			textPaint.setColor(colors[2][0]);
			// Labels count back from column 29; with 30 records, record j's label lands at column
			// 29 - (29 - j) = j, under its point.
			canvas.drawText(records.get(len-i-1).dateline, paddingLft + (29-i)*mDelt - ptrx, viewHeight-mDelt, textPaint);  //刻度
			}
			if(m<2)m=7; else m--;
		}
		//划折线连接
		if (!notAtEnd) {
			int size = valuesByIndex.size();
			int k0 = 0;
			boolean tem = true;
			for ( Map.Entry<Integer, Float> entry : valuesByIndex.entrySet() ) {
				int i = entry.getKey();
				float t = entry.getValue();
                // The first entry only seeds the start point; each later entry draws from the
                // previous point to itself.
                if (tem) {
                    lastX = paddingLft + i * mDelt;
                    lastY = viewHeight - 4 * mDelt - (t - 36) / 0.1f * mDelt ; //第一个点的坐标
                    tem = false;
                }
				if (k0<size && k0>0) {
					//从上一个点连线到当前点
					float x = paddingLft + i * mDelt;
					float tc = t < 36 ? 35.9f : (t > 37.40 ? 37.5f : t);
					float y = viewHeight - 4 * mDelt - (tc - 36) / 0.1f * mDelt ;
					linePaint.setAntiAlias(true);
					linePaint.setStrokeWidth(MiscUtils.dpToPx(1f));
					linePaint.setColor(colors[4][0]);
					canvas.drawLine(lastX, lastY, x, y , linePaint);
					lastY = viewHeight - 4 * mDelt - (t - 36) / 0.1f * mDelt ;
					tem = false;
					lastX = paddingLft + i * mDelt;
				}
				k0++;
			}
		}
	}

	//---体重表部分
	private void drawWeightChart(Canvas canvas) {
        textPaint.setColor(colors[4][1]);
		textPaint.setAntiAlias(true);
		float paddingLft = MiscUtils.dpToPx(24f);   
		float paddingLeft1 = MiscUtils.dpToPx(8f);
		paddingLft = paddingLft + paddingLeft1;
		float paddingRgt = MiscUtils.dpToPx(10f);  //右边间隙
		float mDelt = (viewWidth - paddingRgt -paddingLft) / 29f;  //定数
		// Y axis from 2 to 22 cells above the bottom, x axis at 2 cells.
		canvas.drawLine(paddingLft, viewHeight-2*mDelt, paddingLft, viewHeight-22*mDelt, textPaint); // y轴
		textPaint.setStrokeWidth(MiscUtils.dpToPx(1f));
		canvas.drawLine(paddingLft, viewHeight-2*mDelt, viewWidth - paddingRgt , viewHeight-2*mDelt , textPaint);  //x轴
		for ( int i=0; i < 20 ; i ++ ) {
			textPaint.setColor(colors[4][1]);//划线颜色
			textPaint.setStrokeWidth(MiscUtils.dpToPx(1f));
			canvas.drawLine(paddingLft, viewHeight-(i+3)*mDelt, viewWidth - paddingRgt , viewHeight-(i+3)*mDelt , textPaint);  //横刻度	
		}
		textPaint.setColor(colors[4][1]);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(MiscUtils.dpToPx(1f));
		int len = records.size();
		notAtEnd = true;
		int m=7;
		for ( int i=0; i < len; i ++ ) {
            textPaint.setColor(colors[4][1]); //数据为空时，灰线
              canvas.drawLine(paddingLft + i * mDelt, viewHeight-2*mDelt, paddingLft + i * mDelt, viewHeight - 22 * mDelt, textPaint);
            
            //画点
            circlePaint.setColor(colors[4][1]);
            circlePaint.setAntiAlias(true);
            // Points need both bounds; without extras only the grid, date labels and the kg unit
            // are drawn.
            if(extras!=null){
				float max = Float.parseFloat(extras.get("maxWeight"));
				float min = Float.parseFloat(extras.get("minWeight"));
				float t = 10;
				// Kilograms per cell: a scale of max - min + 10 spread over 16 cells; with max 12
				// and min 8, k2 = 14 / 16 = 0.875.
				float k2 = (max-min+t)/16;
				float weightDetailVal = records.get(i).weight; 	
				if (weightDetailVal > 0) { //有数据时----画图
					float w = weightDetailVal;
	                float y = viewHeight - 3 * mDelt - MiscUtils.dpToPx(10f) - (w-min)/k2*mDelt ; 
	                circlePaint.setColor(colors[4][0]); //实点
	                // The extra 5 / k2 cells lift the point so the base line at 3 cells plus 10 dp
	                // stands for min - 5; with k2 = 0.875 a 10 kg weight sits (2 + 5) / 0.875 = 8
	                // cells above it.
	                canvas.drawCircle(i*mDelt + paddingLft, y-5/k2*mDelt, MiscUtils.dpToPx(2f), circlePaint);
	                valuesByIndex.put(i, w);
	            }
            }
			if(m>6){
			textPaint.setColor(colors[2][0]);
			textPaint.setTextSize(MiscUtils.dpToPx(10f));  //刻度
			//刻度从右向左绘制,数据是从左向右
			float ptrx = i==0?MiscUtils.dpToPx(12f):0;
			textPaint.setColor(colors[2][0]);
			// Date labels follow the temperature chart's right-to-left placement, half a cell
			// above the bottom.
			canvas.drawText(records.get(len-i-1).dateline, paddingLft + (29-i)*mDelt - ptrx, viewHeight-mDelt/2f, textPaint);  //刻度
			
		}
			if(m<2)m=7; else m--;
			if(i==len-1)notAtEnd = false;
		}
		textPaint.setColor(colors[2][0]);
		textPaint.setTextSize(MiscUtils.dpToPx(10f));  //刻度
		canvas.drawText("kg", paddingLeft / 2 + MiscUtils.dpToPx(10f)+ paddingLeft1,  viewHeight - 20*mDelt - MiscUtils.dpToPx(10f), textPaint);   //kg
		if(extras!=null){
		textPaint.setColor(colors[2][0]);
		textPaint.setTextSize(MiscUtils.dpToPx(10f));  //刻度
		float max = Float.parseFloat(extras.get("maxWeight"));
		float min = Float.parseFloat(extras.get("minWeight"));
		// The three labels match the point mapping: max + 5 is 16 cells above the min - 5 base
		// (row 19), and the midpoint is 8 cells above it (row 11). With max 12 and min 8 they read
		// 17.0, 10.0 and 3.0.
		canvas.drawText(""+(max+5), paddingLeft / 2 + MiscUtils.dpToPx(10f)+ paddingLeft1,  viewHeight - 19*mDelt - MiscUtils.dpToPx(10f), textPaint);  //刻度
		DecimalFormat    df   = new DecimalFormat("###.0");
		canvas.drawText(df.format((max+min)/2f), paddingLeft / 2 + MiscUtils.dpToPx(10f)+ paddingLeft1,  viewHeight - 11*mDelt - MiscUtils.dpToPx(10f), textPaint);  //刻度
		canvas.drawText(""+(min-5), paddingLeft / 2 + MiscUtils.dpToPx(10f)+ paddingLeft1,  viewHeight - 3*mDelt - MiscUtils.dpToPx(10f), textPaint);  //刻度
		}
		//划折线连接
		if (!notAtEnd && extras!=null) {
			float maxWeight = Float.parseFloat(extras.get("maxWeight"));
			float minWeight = Float.parseFloat(extras.get("minWeight"));
			float t = 10;
			float k2 = (maxWeight-minWeight+t)/16;
			int size = valuesByIndex.size();
			int k0 = 0;
			boolean tem = true;
			// The same 5 / k2 cell lift as the circles, so the line passes through their centers.
			float w = 5/k2*mDelt;
			float lastY = 0;
			float lastX = 0;
			for ( Map.Entry<Integer, Float> entry : valuesByIndex.entrySet() ) {
				int i = entry.getKey();
				float t1 = entry.getValue();
                if (tem) {
                    lastX = paddingLft + i * mDelt;
                    lastY = viewHeight - 3 * mDelt - MiscUtils.dpToPx(10f) - (t1-minWeight)/k2*mDelt - w;
                    tem = false;
                }
				if (k0<size && k0>0) {
					float y = viewHeight - 3 * mDelt - MiscUtils.dpToPx(10f) - (t1-minWeight)/k2*mDelt - w;
					linePaint.setAntiAlias(true);
					linePaint.setStrokeWidth(MiscUtils.dpToPx(1f));
					linePaint.setColor(colors[4][0]);
					//从上一个点连线到当前点
					canvas.drawLine(lastX, lastY, paddingLft + i * mDelt, y , linePaint);
					lastY = viewHeight - 3 * mDelt - MiscUtils.dpToPx(10f) - (t1-minWeight)/k2*mDelt  - w;
					tem = false;
					lastX = paddingLft + i * mDelt;
				}
				k0++;
			}
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are not consulted; the size comes only from type, records and
		// screen metrics.
		computeSize();
		setMeasuredDimension(viewWidth, viewHeight);
	}
	private void computeSize(){
		// No records means a 0x0 view, so onDraw has nothing visible to paint.
		if(records==null || records.size() ==0){
			viewHeight = 0;
			viewWidth = 0 ;
			return ;
		}
		switch (type) {
		case 5:    //x轴日期标签
            viewWidth = ScreenMetrics.widthPixels;
			viewHeight = MiscUtils.dpToPx(18f);
			break;
		case 3:
			viewHeight = (int) (textHeight * ( rowCount + 1) + 250f * ScreenMetrics.density / 1.5);
			viewWidth = ScreenMetrics.widthPixels;
			contentWidth =viewWidth;
			// Final type 3 height is 0.48333332 of the screen width plus 10 dp and then 18 dp for
			// the date labels.
			viewHeight = (int)(0.48333332f*viewWidth) + MiscUtils.dpToPx(10f);
			//增加一个高度
			viewHeight +=MiscUtils.dpToPx(18f);
			break;
		case 2:             //体温表
            viewWidth = ScreenMetrics.widthPixels;
			contentWidth = viewWidth;
			float paddingLft = MiscUtils.dpToPx(24f);
			float paddingRgt = MiscUtils.dpToPx(10f);
			float mDelt = (viewWidth - paddingRgt - paddingLft - MiscUtils.dpToPx(14f)) / 29f;  //定数
			// The cast applies to mDelt before multiplying, so the height is 20 whole cells plus
			// 14 dp.
			viewHeight = (int)mDelt*20 + MiscUtils.dpToPx(14f);
			break;
		case 4:            //体重表
            viewWidth = ScreenMetrics.widthPixels;
			contentWidth = viewWidth;
			float paddingLeft1 = MiscUtils.dpToPx(24f);
			float paddingRight1 = MiscUtils.dpToPx(10f);
			float mDelt2 = (viewWidth - paddingLeft1 - paddingRight1) / 29f;  //定数
			// Same whole-cell rounding, 23 cells tall, using a 24 dp left padding in the step
			// calculation.
			viewHeight = (int)mDelt2*23;
			
			break;
		default:
			viewHeight = 0;
			viewWidth = 0;
			break;
		}
	}
	
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		//内容宽于视图时才可以横向拖动
		if (viewWidth < contentWidth) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				break;
			case MotionEvent.ACTION_UP:
				baseOffset = scrollOffset;
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) event.getX();
				deltaX = moveX - downX;
				scrollOffset = baseOffset + deltaX;
				// Clamped between 0 (left edge) and the negative width of the content that does
				// not fit.
				if (scrollOffset > 0) {
					scrollOffset = 0;
				} else if (scrollOffset < viewWidth - paddingLeft - paddingRight - contentWidth) {
					scrollOffset = viewWidth - paddingLeft - paddingRight - contentWidth;
				}
				postInvalidate();
				break;
			default:
				break;
			}
			// The event is passed on to View and then reported as handled.
			super.onTouchEvent(event);
			handled = true;
		}
		return handled;
	}

    public Drawable getBgImage() {
        // Loaded on first use and cached in the static field for later draws and other instances.
        if (backgroundImage == null) {
            backgroundImage = getResources().getDrawable(R.drawable.me_icon_process_love);
        }
        return backgroundImage;
    }
	
	
}
