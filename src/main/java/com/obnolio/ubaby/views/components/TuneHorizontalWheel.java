/*
 * Ruler picker whose value is a tick index from 0 to maxValue; dragging or flinging slides the
 * ticks under a fixed centre line. Finger moves and scroller frames add pixels to scrollOffset.
 * applyScrollOffset turns each whole tick spacing of that offset into a value step, and
 * snapToValue rounds what is left when the finger lifts or a fling ends. onDraw paints the ticks
 * around value, shifted by the leftover offset, so the ruler follows the finger between steps.
 */
package com.obnolio.ubaby.views.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 水平刻度尺选择器：左右拖动刻度，中线所指的刻度即当前值。
 * 值是刻度序号(0..max)，长刻度下的数字为 序号/单位 + 偏移。
 */
public class TuneHorizontalWheel extends View {

    /**
     * The value is the label divisor: SCALE_TEN shows tick index 35 as 3 plus the offset.
     */
    public enum ScaleType {
        SCALE_NORMAL(1),
        SCALE_TEN(10);

        private final int value;

        ScaleType(int value) {
            this.value = value;
        }
    }

    /**
     * 值变化监听
     */
    public interface ValueChangeListener {
        void onValueChange(float value);
    }

    private int value = 0;
    private int maxValue = 100;
    /**
     * 长刻度的间隔
     */
    private int scaleMode = 10;
    private int unitScale = 1;
    private int valueOffset = 0;
    /**
     * 刻度间距，单位dp
     */
    private int tickSpacing = 10;

    private int lineColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private int middleLineColor = 0xfffa86b6;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float density;
    private int lastTouchX;
    /**
     * Pixels dragged since value last stepped; a positive offset means the ruler moved left,
     * towards larger values.
     */
    private int scrollOffset;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private ValueChangeListener valueListener;

    public TuneHorizontalWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScaleType(ScaleType type, int offset) {
        unitScale = type.value;
        valueOffset = offset;
        invalidate();
    }

    public void setPaintColor(int lineColor, int textColor, int middleLineColor) {
        this.lineColor = lineColor;
        this.textColor = textColor;
        this.middleLineColor = middleLineColor;
        invalidate();
    }

    /**
     * @param curr      当前刻度序号
     * @param max       最大刻度序号
     * @param scaleMode 每隔多少刻度画一条长线
     */
    public void setRange(int curr, int max, int scaleMode) {
        this.maxValue = max;
        // A scaleMode of zero or less falls back to 10, which keeps the modulo in onDraw from
        // dividing by zero. curr is clamped into 0..max, and any partial drag is dropped.
        this.scaleMode = scaleMode > 0 ? scaleMode : 10;
        this.value = Math.max(0, Math.min(curr, max));
        scrollOffset = 0;
        invalidate();
        // The listener fires here even when the value is unchanged.
        notifyValueChanged();
    }

    public void setValueChangeListener(ValueChangeListener l) {
        this.valueListener = l;
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float spacing = tickSpacing * density;
        linePaint.setStrokeWidth(density);
        linePaint.setColor(lineColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(14 * density);
        // Ticks drawn on each side of the centre: with width 1080px and 20px spacing, 1080/2/20 =
        // 27, plus one so that a shifted tick still reaches the edge.
        int half = (int) (width / 2 / spacing) + 1;
        for (int i = -half; i <= half; i++) {
            int tick = value + i;
            if (tick < 0 || tick > maxValue) {
                continue;
            }
            float x = width / 2f - scrollOffset + i * spacing;
            if (tick % scaleMode == 0) {
                canvas.drawLine(x, 0, x, 35 * density, linePaint);
                // The label uses integer math: tick 35, unitScale 10 and offset 30 give 35/10 + 30
                // = 33.
                canvas.drawText(String.valueOf(tick / unitScale + valueOffset), x, 55 * density, textPaint);
            } else {
                canvas.drawLine(x, 0, x, 15 * density, linePaint);
            }
        }
        linePaint.setStrokeWidth(3 * density);
        linePaint.setColor(middleLineColor);
        canvas.drawLine(width / 2f, 0, width / 2f, 40 * density, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running fling and drops any leftover offset, so a new drag starts from a
                // whole tick.
                scroller.forceFinished(true);
                lastTouchX = x;
                scrollOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指向左移动，值增大
                scrollOffset += lastTouchX - x;
                applyScrollOffset();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds the drag first and zeroes lastTouchX, which matches the fling's start at
                // x 0; computeScroll then takes frame deltas from it.
                snapToValue();
                velocityTracker.computeCurrentVelocity(1000);
                float xv = velocityTracker.getXVelocity();
                if (Math.abs(xv) > minFlingVelocity) {
                    // Only x moves, and it has no bounds; the value clamp in applyScrollOffset
                    // stops the fling at either end.
                    scroller.fling(0, 0, (int) xv, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                // Returns before the lastTouchX update below, so the zero set by snapToValue
                // stays.
                return true;
        }
        lastTouchX = x;
        return true;
    }

    private void applyScrollOffset() {
        // Counts whole ticks in the offset, truncated toward zero. At density 2 one tick is 20px,
        // so an offset of 45 steps value by 2 and leaves 5.
        int ticks = (int) (scrollOffset / (tickSpacing * density));
        if (ticks != 0) {
            value += ticks;
            scrollOffset -= ticks * tickSpacing * density;
            // Reaching 0 or passing maxValue pins the value, drops the offset and stops any fling.
            if (value <= 0 || value > maxValue) {
                value = value <= 0 ? 0 : maxValue;
                scrollOffset = 0;
                scroller.forceFinished(true);
            }
            notifyValueChanged();
        }
        postInvalidate();
    }

    private void snapToValue() {
        // Rounds the leftover to the nearest tick: 12px of a 20px spacing adds one.
        value += Math.round(scrollOffset / (tickSpacing * density));
        value = Math.max(0, Math.min(value, maxValue));
        lastTouchX = 0;
        scrollOffset = 0;
        notifyValueChanged();
        postInvalidate();
    }

    private void notifyValueChanged() {
        if (valueListener != null) {
            valueListener.onValueChange(value);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {
                snapToValue();
            } else {
                int cx = scroller.getCurrX();
                // Frame delta, applied like a finger move: a rightward fling grows cx and lowers
                // the value.
                scrollOffset += lastTouchX - cx;
                applyScrollOffset();
                lastTouchX = cx;
            }
        }
    }
}
