/*
 * Draws a vertical ruler of ticks beside a fixed middle marker and lets the user drag or fling it
 * to pick a value. An integer tick index, value, sits under the marker, while scrollOffset holds
 * the pixel remainder of a drag or fling that is smaller than one tick. Touch moves and Scroller
 * frames both add pixels to scrollOffset. applyScrollOffset turns whole ticks into index steps
 * clamped to 0..maxValue, and snapToValue rounds the rest when a gesture or fling ends. Each index
 * change goes through notifyValueChanged, which maps the index to a displayed number with
 * scaleMode, unitScale and valueOffset, the same fields the labels use.
 */
package com.obnolio.ubaby.views.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.obnolio.libcore.util.MiscUtils;

/**
 * 垂直滚轮选择器
 */
public class TuneVerticalWheel extends View{
	
	/**
	 * Multipliers stored into unitScale by setScaleType; they scale the displayed numbers, not the
	 * tick index.
	 */
	public enum ScaleMode{
		SCALE_NORMAL(1),
		SCALE_TEN(10),
		SCALE_FIFTEEN(15)
		;
		ScaleMode(long value){
			this.value = value;
		}
		long value;
		public long getValue(){
			return value;
		}
	}
	
	
	/**
	 * 状态更新监听器
	 */
	public interface ValueChangeListener{
		public void onValueChanged(float value);
	}
	
	
	private int viewHeight;
	private int viewWidth;
	/**
	 * 起始刻度
	 */
	private int value = 50;
	/**
	 * 最大值当前度量单位
	 */
	private int maxValue = 100;
	/**
	 * 度尺标记为长线的刻度间隔
	 */
	private int scaleMode = 2;
	/**
	 * 刻度间隔，单位是dp
	 */
	private int tickSpacing = 30;
	
	private int lineColor = Color.WHITE;
	private int textColor = Color.WHITE;
	private int middleLineColor = 0xfffa86b6;
	
	private long unitScale = ScaleMode.SCALE_NORMAL.getValue();
	private int valueOffset = 0;
	
	private Paint linePaint = new Paint();
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	
	private int middleLineWidth = MiscUtils.dpToPx(3);
	private Paint middleLinePaint = new Paint();
	
	private int lastTouchY;
	private int scrollOffset;

	private Scroller scroller = new Scroller(getContext());
	
	private VelocityTracker velocityTracker;
	private float density;
	private int minFlingVelocity;
	private ValueChangeListener valueListener;
	
	/**
	 * Only stores the fields; nothing is redrawn or reported until the next draw or index change.
	 */
	public void setScaleType(ScaleMode mode,int offset){
		unitScale = mode.getValue();
		valueOffset = offset;
		
	}
	
	public void setPaintColor(int lineColor,int textColor,int middleLineColor){
		this.lineColor = lineColor;
		this.textColor = textColor;
		this.middleLineColor = middleLineColor;
	}
	
	/**
	 * Scale type 2 doubles curr and max, so each displayed unit spans two ticks 30 dp apart with a
	 * long line every second tick. Scale type 10 keeps them as given, with ticks 10 dp apart. Any
	 * other scaleType leaves these fields unchanged but still resets scrolling and notifies.
	 * Example: configure(30.5f, 100, 2) gives value 61 and maxValue 200.
	 */
	public void configure(float curr,int max,int scaleType){
		switch(scaleType){
		case 2:
			scaleMode = 2;
			tickSpacing = 30;
			this.value = (int)(2 * curr);
			this.maxValue = 2 * max;
			break;
		case 10:
			scaleMode = 10;
			tickSpacing = 10;
			this.value = (int)curr;
			this.maxValue = max;
			break;
				
		}
		invalidate();//需要强制调用来刷新
		//重置
		lastTouchY = 0;
		scrollOffset = 0;
		notifyValueChanged();
	}
	
	public void setValueChangeListener(ValueChangeListener l){
		this.valueListener = l;
	}
	
	/**
	 * Returns the raw tick index, not the number sent to the listener; in scale type 2 it is twice
	 * the curr given to configure.
	 */
	public float getValue(){
		return value;
	}
	/**
	 * 初始化屏幕密度和最小抛掷速度
	 * @param context
	 * @param attrs
	 */
	public TuneVerticalWheel(Context context,AttributeSet attrs){
		super(context,attrs);
		// Converts the dp sizes, such as tickSpacing, to pixels.
		density = this.getContext().getResources().getDisplayMetrics().density;
    	ViewConfiguration conf = ViewConfiguration.get(getContext());
        minFlingVelocity = conf.getScaledMinimumFlingVelocity();

	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Cached for drawing; both stay 0 until the first layout.
		viewHeight = this.getHeight();
        viewWidth = this.getWidth();
        super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
        drawScale(canvas);
        drawMiddleLine(canvas);
	}
	
	private void drawScale(Canvas canvas){
		canvas.save();
		Paint paint = linePaint;
    	paint.setStrokeWidth(MiscUtils.dpToPx(1));
    	paint.setColor(lineColor);
    	
    	TextPaint textPaint = this.textPaint;
    	textPaint.setTextSize(18.0f * density);
    	textPaint.setColor(textColor);
    	float x,y;//坐标位置
		float textWidth;//数字所占范围宽度
    	int count = 0;
    	final int viewHeight = this.viewHeight;
    	// Width of one digit. Labels are shifted right by a quarter of the index's digit count
    	// times this width, and their baseline drops by half of it so the number centres on its
    	// line.
    	textWidth = Layout.getDesiredWidth("0", textPaint);
    	int i = 0;
        // Each pass draws the tick count steps below the marker (index value+count) and the one
        // count steps above (value-count), so about viewHeight*4 / (2 * tickSpacing * density)
        // ticks are drawn on each side; count 0 draws the centre tick twice.
        while(i <= viewHeight * 4) {
        	
        	int valueLen = String.valueOf(this.value + count).length();
            // Higher indices lie lower on screen; a positive scrollOffset shifts every tick up by
            // that many pixels.
            y = (viewHeight / 2 - scrollOffset + tickSpacing * count * density);
            if(y + getPaddingBottom() < viewHeight) {
            	
            	// Long 35 dp lines fall on multiples of scaleMode and short 15 dp lines elsewhere;
            	// only long lines whose index is within 0..maxValue get a label.
            	if((this.value + count) % scaleMode == 0){
            		canvas.drawLine(0, y, 0 + 35 * density, y, paint);
            		// 长线下方绘制数字 需要边界检测
            		if((this.value + count) <= maxValue) {
            			
            			switch(scaleMode){

				    	    	case 2:
				    	    		x = 0 + 35 * density + ((valueLen * textWidth) / 2) / 2;
			            		    // Here value+count is even, so adding 1 before the integer
			            		    // halving changes nothing: index 10 gives 5, and with maxValue
			            		    // 200, unitScale 1 and offset 0 the label reads 95.
			            		    canvas.drawText(String.valueOf(toScrollOffset((this.value + 1 + count) / 2 * unitScale)), x, y + textWidth / 2,textPaint);
				    	    		break;
				    	    	case 10:
				    	    		x = 0 + 35 * density + ((valueLen * textWidth) / 2) / 2;
			            		    // With unitScale 10, index 30 becomes 3, and for maxValue 100
			            		    // and offset 0 the label reads 7.
			            		    canvas.drawText(String.valueOf(toScrollOffset((this.value + count) / unitScale)), x, y + textWidth / 2, textPaint);
				    	    		break;
				    	    }
            		}
            			

            		
            	}else {
            		canvas.drawLine(0, y, 0 + 15 * density, y, paint);
            	}
            }
           
            
            y = (viewHeight / 2 - scrollOffset  - tickSpacing * count * density);
            if(y > getPaddingTop()) {
            	if((this.value - count) % scaleMode == 0){
            		canvas.drawLine(0, y, 0 + 35 * density, y, paint);
            		// 长线下方绘制数字 需要边界检测
            		if((this.value - count) >= 0) {
            			
            			switch(scaleMode){

				    	    	case 2:
				    	    		x = 0 + 35 * density + ((valueLen * textWidth) / 2) / 2;
			            		    canvas.drawText(String.valueOf(toScrollOffset((this.value + 1 - count) / 2 * unitScale)), x, y + textWidth / 2,textPaint);
				    	    		break;
				    	    	case 10:
				    	    		x = 0 + 35 * density + ((valueLen * textWidth) / 2) / 2;
			            		    canvas.drawText(String.valueOf(toScrollOffset((this.value - count) / unitScale)), x, y + textWidth / 2, textPaint);
				    	    		break;
				    	    }
            		}
            			

            		
            	}else {
            		canvas.drawLine(0, y, 0 + 15 * density, y, paint);
            	}
            }
            i = (int) (i + tickSpacing * 2 * density);
            count++;
        }
        
        canvas.restore();

	}

	/**
	 * Turns a scaled index into the printed label, counting down from the top of the range:
	 * maxValue/unitScale (long division) in scale type 10, otherwise maxValue*unitScale/2, minus
	 * val, plus valueOffset. Larger indices, which sit lower on screen, therefore show smaller
	 * numbers.
	 */
	private int toScrollOffset(float val){
		int scroll = 0;
		if(this.scaleMode == 10)
			scroll = (int)((maxValue / unitScale) - val + valueOffset);
		else
			scroll = (int)((maxValue * unitScale / 2) - val + valueOffset);
		return scroll;
	}
	
	private void drawMiddleLine(Canvas canvas){
		canvas.save();
		Paint mlp = middleLinePaint;
		mlp.setStrokeWidth(middleLineWidth);
		mlp.setColor(middleLineColor);
		// Matches the y of the current index's tick whenever scrollOffset is 0.
		canvas.drawLine(0, viewHeight/2,0+35*density, viewHeight/2, mlp);
		canvas.restore();
	}
	
	public int getMiddleLineYPosition(){
		return viewHeight / 2;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		int action = e.getAction();
        final int y = (int) e.getY();
        
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Stops any running fling so a new drag starts from the current index.
            scroller.forceFinished(true);
            lastTouchY = y;
            scrollOffset = 0;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // snapToValue resets lastTouchY to 0, and returning here skips the assignment below,
            // so the fling starts at y 0 just as computeScroll expects.
            snapToValue();
            startFling(e);
            return false;
        case MotionEvent.ACTION_MOVE:
        	// A finger moving up gives a positive offset, which raises the index and moves the
        	// ticks up with the finger.
        	scrollOffset += lastTouchY - y;
            applyScrollOffset();
            break;
    }
    
    lastTouchY = y;
    
    return true;
	}
	
	private void startFling(MotionEvent ev){
		velocityTracker.computeCurrentVelocity(1000);
        float yv = velocityTracker.getYVelocity();
        if(Math.abs(yv) > minFlingVelocity){
        	// Scrolls from y 0 at the release velocity in pixels per second with no bounds; the
        	// index clamp in applyScrollOffset stops it at either end.
        	scroller.fling(0, 0, 0, (int)yv, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
	}
	
	private void applyScrollOffset(){
		// Truncates toward zero, so only whole ticks move the index and the remainder stays in
		// scrollOffset. With tickSpacing 30 and density 2 a tick is 60 px: an offset of 130 moves
		// 2 ticks and leaves 10, and -130 moves -2 and leaves -10.
		int vscr = (int)(scrollOffset / (tickSpacing * density));
        if(Math.abs(vscr) > 0) {
            value += vscr;
            scrollOffset -= vscr * tickSpacing * density;

            // Past either end the index is pinned, the remainder is dropped and any fling is
            // stopped.
            if(value <= 0 || value > maxValue) {
                value = value <= 0 ? 0 : maxValue;
                scrollOffset = 0;
                scroller.forceFinished(true);
            }
            
            notifyValueChanged();

        }
        postInvalidate();
	}
	
	private void snapToValue(){
		// Rounds the leftover pixels to the nearest tick: with 60 px ticks, 35 px adds one and 25
		// px adds none.
		value = Math.round(scrollOffset / (tickSpacing * density)) + value;
        value = value <= 0 ? 0 : value;
        value = value > maxValue ? maxValue : value;

        lastTouchY = 0;
        scrollOffset = 0;
        notifyValueChanged();
        postInvalidate();
        
	}
	
	private void notifyValueChanged(){
		if(valueListener != null){
			if(this.scaleMode == 10){
				// With maxValue 100, value 30 and unitScale 10 this reports 7.0; valueOffset is
				// not added in this mode.
				valueListener.onValueChanged((maxValue - value) / (unitScale * 1.0f));
			}
	        if(this.scaleMode == 2) {
	        	// With maxValue 200, value 61, unitScale 1 and offset 0 this reports 100 - 30.5 =
	        	// 69.5.
	        	valueListener.onValueChanged((maxValue * unitScale / 2) - value / 2.0f * unitScale + valueOffset);
	        }
		}
			
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
        // Runs each frame while the Scroller is active and feeds the scroller's change in y into
        // the same path as a drag; the postInvalidate there keeps the frames coming.
        if(scroller.computeScrollOffset()) {
            // Once the scroller reaches its final y, the leftover offset is rounded onto a tick.
            if(scroller.getCurrY() == scroller.getFinalY()) { // over
                snapToValue();
            }
            else {
                int cy = scroller.getCurrY();
                scrollOffset += lastTouchY - cy;
                applyScrollOffset();
                lastTouchY = cy;
            }
        }
	}
	
	/**
	 * Moves the index by two steps per tick, which is one displayed unit in scale type 2, clamped
	 * to 0..maxValue; negative ticks lower the index.
	 */
	public void scrollByTicks(int ticks) {
        // modify the scroll offset
        scroller.forceFinished(true);

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.clear();
        scrollOffset = (int) (ticks * tickSpacing * density*2);
        snapToValue();
        velocityTracker.computeCurrentVelocity(1000);
        float yv = velocityTracker.getYVelocity();
        if(Math.abs(yv) > minFlingVelocity){
        	scroller.fling(0, 0, 0, (int)yv, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
	}

}
