/*
 * Thin bar with the integer percentage drawn inside it. The reached part runs from the left
 * padding to a point scaled by progress/max, the text follows after a gap, and the unreached part
 * fills the rest. setProgress and incrementProgressBy keep progress within 0..max and trigger a
 * redraw and the listener.
 */
package com.obnolio.ubaby.views.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的细进度条：已完成部分、数字、未完成部分依次从左到右画出。
 */
public class NumberProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private int reachedColor = 0xff3cd3db;
    private int unreachedColor = 0xffcccccc;
    private int textColor = 0xff3cd3db;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barHeight;
    /**
     * Gap of 3dp on each side of the percentage text.
     */
    private float textOffset;
    private OnProgressBarListener listener;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textOffset = 3 * density;
        reachedPaint.setColor(reachedColor);
        unreachedPaint.setColor(unreachedColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the bar or one line of text, whichever is larger; the width is whatever
        // size the spec gives.
        int height = (int) Math.max(barHeight, textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division: progress 33 of max 200 gives 3300 / 200 = 16%.
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The text and both gaps are subtracted first, so the text still fits at 100%. With width
        // 300, text 30 and gap 6, 258 remains, and half progress ends 129 past the padding.
        float reachedEnd = getPaddingLeft() + (width - textWidth - 2 * textOffset) * progress / max;
        if (progress > 0) {
            canvas.drawRect(getPaddingLeft(), centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        // Shifting the baseline by half of ascent plus descent centres the text on the bar.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, getWidth() - getPaddingRight(), centerY + barHeight / 2, unreachedPaint);
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Values outside 0..max are dropped without notice; accepted values notify the listener
        // even if unchanged.
        if (progress <= max && progress >= 0) {
            this.progress = progress;
            invalidate();
            if (listener != null) {
                listener.onProgressChange(progress, max);
            }
        }
    }

    public void incrementProgressBy(int by) {
        if (by > 0) {
            // Non-positive steps are ignored, and the sum is capped at max.
            setProgress(Math.min(progress + by, max));
        }
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.listener = listener;
    }
}
