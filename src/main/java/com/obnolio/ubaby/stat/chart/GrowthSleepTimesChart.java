/*
 * Draws a horizontally scrollable bar chart of one value per day index against a 0 to 24 axis
 * labelled in hours, with a fixed triangular indicator marking the selected day. setChartData
 * supplies a SparseArray keyed by day index, and only yValue[0] of each entry is plotted. onDraw
 * paints the grid and indicator, then the bars and date labels, then the opaque left label strip;
 * the selected day is marked only by the indicator and its label colour. Drags and flings move
 * selectedIndex in whole columns, keep leftover pixels in scrollOffset and report every step to
 * the listener.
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
 * 宝宝生长曲线中次夜间睡眠时长图标
 * */
public class GrowthSleepTimesChart extends View {
	
	protected RectF clipRect;
	private Paint axisPaint = new Paint();
	private Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint backgroundPaint = new Paint();
	private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	protected TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private int axisColor = 0xFFFFFFFF;
	private int textColor = 0xFF666666;
	private int highlightColor = 0x7F2ED3DB;
	private int backgroundColor = 0xFFf6f6f6;
	/**
	 * Labels count up in twos, one per grid line, while bars rise unitHeight per unit of value, so
	 * a value of 3 reaches the line labelled 6. The array needs yDivisions + 1 entries.
	 */
	private String[] labels = new String[] { "0", "2", "4", "6", "8", "10", "12","14","16","18","20","22","24" };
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
	 * Leftover drag in pixels, less than one column after updateScroll; a positive value moves
	 * toward later indices.
	 */
	private int scrollOffset;
	/**
	 * Previous finger or scroller x; snapToNearest resets it to 0 to line up with a fling starting
	 * at x 0.
	 */
	private int lastX;
	
	private int selectedIndex = 0;
	private int viewHeight;
	private int minFlingVelocity;
	
	private TimesValueListener valueListener;
	
	//用于区分分辨率
	private float density;
	
	//指示器
	private int indicatorWidth = 25;
	private int indicatorHeight = 12;

	private Path indicatorPath = null;
	public GrowthSleepTimesChart(Context context, AttributeSet view) {
		super(context,view);
		// clipRect receives its real bounds in setPorterDuffXfer before each use, so creating it
		// before density is read does not affect drawing.
		clipRect = new RectF(0, 0, marginLeft * density, viewHeight);
		scroller = new Scroller(getContext());
		
		density = getContext().getResources().getDisplayMetrics().density;
		ViewConfiguration configuration= ViewConfiguration.get(getContext());
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Example: viewHeight 600 at density 2 gives (600 - 90) / 12 = 42.5 px per unit.
		unitHeight = (viewHeight - (marginBottom *  density)) / (yDivisions * 1.0f);
		
		// Built on the first layout only: a 25 x 12 dp triangle on the bottom edge, with its apex
		// three columns right of centre where the selected bar stands.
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
		//绘制网格
		drawGrid(canvas);
		//绘制柱状图bar
		drawSeries(canvas);
		// Drawn last so the opaque left strip covers bars and grid lines scrolled into the margin.
		drawYLabels(canvas);
	}
	/**
	 * The third argument becomes highlightColor; labelsColor is not stored.
	 */
	public void setPaintColor(int axisColor, int labelsColor, int textColor) {
		this.axisColor = axisColor;
		this.highlightColor = textColor;
	}
	/**
	 * 绘制的值
	 * 
	 * @param maxCount
	 *            最大的数据点数量
	 * @param dataLength
	 *            要绘制的数据量，该值应该小于等于要绘制的数据量数组的长度
	 * @param firstDay
	 *            起始时间
	 * @param startIndex
	 *            开始的下标
	 * @param dataEntity
	 *            数据实体
	 * */
	public void setChartData(int maxCount, int dataLength, long firstDay, int startIndex, SparseArray<XYSeries> dataEntity) {
		this.series = dataEntity;
		this.startTime = firstDay;
		this.maxIndex = maxCount;
		this.seriesCount = dataLength;
		this.selectedIndex = startIndex;
		this.invalidate();
		
		// Zeroing the scroll state puts startIndex exactly under the indicator.
		lastX = 0;
		scrollOffset = 0;
	}
	
	private void drawSeries(Canvas canvas) {
		if (series == null) { return; }
		canvas.save();

		Paint paint = axisPaint;
		paint.setStrokeWidth(MiscUtils.dpToPx(1f));
		paint.setColor(axisColor);

		TextPaint textPaint = this.textPaint;
		textPaint.setTextSize(16f * density);//设置字体 
		textPaint.setColor(textColor);//设置字体颜色
		// 保存当前的一次性的变量
		int viewWidth = this.viewWidth;
		int viewHeight = this.viewHeight;

		int space = (int) (5f * density + marginTop * density);

		// Each pass advances offset by two columns, e.g. 6480 / 240 = 27 passes for 1080 px at
		// density 3. Pass i draws selectedIndex + i to the right and selectedIndex - i to the
		// left.
		int limit = viewWidth * 6;
		// 间隔宽度
		int alphaWidth = columnWidth * 2;
		float desiredWidth;
		
		//绘制数字
		desiredWidth = Layout.getDesiredWidth("2", textPaint);
		float txtHeight = Layout.getDesiredWidth("2", textPaint);
		// Labels name the date three indices earlier, so indices up to maxIndex + 3 let the
		// rightmost label show the date for maxIndex.
		int viewMax = maxIndex + 3;
		// The left side keeps drawing two columns past the left edge, so the bars (three columns
		// right) of the leftmost days still show.
		float maxLimit = 0 - columnWidth * 2 * density;
		// Indicator column x; tempX matches it exactly at i = 3, whose label names the selected
		// day.
		float selectNum = (viewWidth / 2) - scrollOffset + columnWidth * 3 * density;
		// 根据绘制的时间范围计算要绘制的数据
		for (int offset = 0, i = 0; offset < limit; offset += alphaWidth * density, i++) {
			float tempX = (viewWidth / 2) - scrollOffset+ columnWidth * i * density;
			if (tempX + getPaddingRight() < viewWidth && (selectedIndex + i) <= viewMax) {
				
				// Centres the label between the gap below the plot and the indicator's top. At
				// density 2 with txtHeight 18: viewHeight - 90 + 30 + 27 = viewHeight - 33.
				float textY = viewHeight - marginBottom * density + space + (marginBottom * density - space - indicatorHeight * density + txtHeight) / 2f;
				desiredWidth = Layout.getDesiredWidth(String.valueOf(selectedIndex + i), textPaint);//测量字符串宽度
				drawBar(canvas, tempX, selectedIndex + i);
				if(selectNum == tempX) {
					textPaint.setColor(0xff54cdd3);
				}else {
					textPaint.setColor(textColor);
				}
				canvas.drawText(formatLabel(selectedIndex + i), tempX - desiredWidth / 2.0f,	textY, textPaint);
			}
			float tempX2 = (viewWidth / 2) - scrollOffset - columnWidth * i * density;
			// At i = 0 both sides coincide, so the selected column is drawn once.
			if (tempX2 != tempX && tempX2 > maxLimit && (selectedIndex - i) >= 0) {
				
				float textY2 = viewHeight - marginBottom * density + space + (marginBottom * density - space - indicatorHeight * density + txtHeight) / 2f;
				desiredWidth = Layout.getDesiredWidth(String.valueOf(selectedIndex - i), textPaint);
				
				drawBar(canvas, tempX2, selectedIndex - i);
				textPaint.setColor(textColor);
				canvas.drawText(formatLabel(selectedIndex - i), tempX2 - desiredWidth / 2.0f, textY2,	textPaint);
			}
		}

		canvas.restore();
	}
	
	/**
	 * 日期标签
	 * */
	private String formatLabel(int index) {
		//计算对应的日期
		long ms = CalendarLogic20.offsetDate(startTime, index -3) % 100;
		if (ms < 0) {
			return "";
		} else if (ms < 10) {
			return "0" + ms;
		} else {
			return "" + ms;
		}
		
	}

	/**
	 * 绘制网格线
	 * 
	 * */
	private void drawGrid(Canvas canvas) {
		canvas.save();

		int topY = (int) (marginTop * density);
		// Plot baseline, the y from which bars rise.
		int bottomY = (int) (viewHeight - (marginBottom * density) + topY);
		int viewWidth = this.viewWidth;

		Paint paint = axisPaint;
		paint.setStrokeWidth(MiscUtils.dpToPx(1f));
		paint.setColor(axisColor);
		canvas.drawLine(marginLeft * density, topY, viewWidth, topY, paint);//上分割线
		canvas.drawLine(marginLeft * density, bottomY, viewWidth, bottomY,paint);//底部分割线
		canvas.drawLine(marginLeft * density, topY, marginLeft * density, bottomY,paint);//左边分割线

		//画网格线
		for(int i = 1; i < yDivisions; ++i){
			float y = bottomY - (unitHeight * i);
			canvas.drawLine(marginLeft * density, y, viewWidth, y, paint);
		}

		
		//画指示器
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(0xff2ed3db);
		canvas.drawPath(indicatorPath, indicatorPaint);
		
		canvas.restore();
	}
	/**
	 * y轴文字
	 * */
	private void drawYLabels(Canvas canvas) {
		canvas.save();
		// The strip is drawn before the labels so scrolled bars do not show through the digits.
		setPorterDuffXfer(canvas);
		
		int height = (int) ((int) (marginTop * density) + (viewHeight - (marginBottom * density)));

		TextPaint labelPaint = this.textPaint;
		labelPaint.setColor(textColor);
		labelPaint.setTextSize(16f * density);

		float txtHeight = Layout.getDesiredWidth("9", labelPaint);//测量字符串宽度
		
		float dpHeight = 0;
		for (int i = 0; i < yDivisions + 1; ++i) {
			dpHeight = Layout.getDesiredWidth(labels[i], labelPaint);//测量字符串宽度
			// Line i is unitHeight * i above the baseline; half the measured "9" width lowers the
			// text to centre it roughly on the line.
			float y = height - (unitHeight * i) + (txtHeight / 2.0f);
			canvas.drawText(labels[i], marginLeft * density - dpHeight - MiscUtils.dpToPx(6f), y, labelPaint);//y轴数字
		}
		
		float y2 = height - (unitHeight * yDivisions) + (txtHeight / 2.0f);
		labelPaint.setColor(0xff999999);
		canvas.drawText("(小时)", marginLeft * density, y2, labelPaint);
		
		
		canvas.restore();
	}

	/**
	 * 画柱状条
	 * */
	private void drawBar(Canvas canvas, float centerX, int index) {
		if (series == null) { return;}
		XYSeries xy = series.get(index);
		// Absent entries and values of 0 or below leave the column empty.
		if (xy == null || xy.yValue[0] <= 0.0f) return;
		// Baseline, e.g. 20 + 510 = 530 px at viewHeight 600 and density 2.
		int height = (int) ((int) (marginTop * density) + (viewHeight - (marginBottom * density)));
		
		float value = xy.yValue[0];
		float y = height - (value * unitHeight);
		Paint paint = dataPaint;
		paint.setStyle(Paint.Style.FILL);
		
		paint.setColor(0x7fff3000);
		// The bar is columnWidth - 15 = 25 dp wide and centred three columns right of the index's
		// slot. At density 2 with centerX 300 it spans 515 to 565 px.
		canvas.drawRect(centerX + columnWidth * 3 * density - (columnWidth - 15) * density / 2.0f, y
				, (columnWidth - 15) * density / 2.0f + (centerX + columnWidth * 3 * density), height, paint);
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
			scroller.forceFinished(true);//停止滑动
			
			lastX = tempX;
			// Dropping the offset puts the view back on selectedIndex when a touch interrupts a
			// fling.
			scrollOffset = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			snapToNearest();
			startFling(event);
			// Skips the lastX update below, so lastX keeps the 0 from snapToNearest, the x the
			// fling starts from.
			return vs;
		case MotionEvent.ACTION_MOVE:
			// A leftward drag makes this positive and advances toward later indices.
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
		velocityTracker.computeCurrentVelocity(1000);//1秒内滑动过范围
		float velocityX = velocityTracker.getXVelocity();
		if (Math.abs(velocityX) > minFlingVelocity) {
			// Starts from x 0 without bounds, and computeScroll feeds the travel into
			// scrollOffset. Below the minimum velocity only the snap applies.
			scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE ,Integer.MAX_VALUE, 0, 0);
		}
	}
	/**
	 * 更新移动效果
	 * */
	private void updateScroll() {
		// Whole columns become index steps. At density 2, 170 px gives 2 steps and leaves 10,
		// while -170 gives -2 and leaves -10 because the cast truncates toward zero.
		int columns = (int) (scrollOffset / (columnWidth * density));
		if (Math.abs(columns) > 0) {
			selectedIndex = selectedIndex + columns;
			scrollOffset = (int) (scrollOffset - (columns * columnWidth * density));
			
			// Hitting 0 or passing maxIndex pins the selection, drops the remainder and stops a
			// running fling.
			if (selectedIndex <= 0 || selectedIndex > maxIndex) {
				// 到头了
				selectedIndex = (selectedIndex <= 0) ? 0 : maxIndex;
				scrollOffset = 0;
				scroller.forceFinished(true);
			}
    	}
		
		notifyValueChanged();
		this.postInvalidate();
	}
	/**
	 * 移动到某个点
	 * */
	private void snapToNearest() {
		// Rounds the remainder to the nearest column, e.g. 50 / 80 = 0.625 rounds to 1, before
		// clamping to 0..maxIndex.
		selectedIndex = selectedIndex + Math.round((scrollOffset / (columnWidth * density)));
		
		selectedIndex = (selectedIndex <= 0) ? 0 : selectedIndex;
		selectedIndex = (selectedIndex > maxIndex) ? maxIndex : selectedIndex;
		
		lastX = 0;
		scrollOffset = 0;
		
		notifyValueChanged();
		this.postInvalidate();
	}
	/**
	 * 配合scroller前进后退
	 * */
	@Override
    public void computeScroll() {
        super.computeScroll();
        
        // 更新scroller状态
        if (scroller.computeScrollOffset()) {
            // scroller运动中
            if (scroller.getCurrX() == scroller.getFinalX()) {
                snapToNearest();
            } else {
                int curX = scroller.getCurrX();
                // A leftward fling drives currX negative, so lastX - curX is positive, as with a
                // leftward drag; updateScroll's postInvalidate brings the next computeScroll call.
                scrollOffset += lastX - curX;
                updateScroll();
                
                lastX = curX;
            }
        }
    }
	
	private void notifyValueChanged() {
		if (valueListener != null) {
			// selectedIndex is passed widened to float.
			valueListener.onValueChanged(selectedIndex);
    	}
	}
	public void setValueChangeListener(TimesValueListener l) {
		valueListener = l;
	}
	public interface TimesValueListener {
		/**
		 * 滑动后设置选中的视图的索引值
		 * */
		public void onValueChanged(float value);
	}
	private int seriesCount = 0;
	
}
