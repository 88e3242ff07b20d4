/*
 * Draws a three-bar playing indicator whose bar heights cycle through three levels. onMeasure
 * fixes the size, using 50 dp unless the parent gives an exact size, and splits it into bar width
 * and height. onDraw paints each bar at a staggered phase; while animating and not paused it
 * advances the frame and schedules the next draw 400 ms later. setAnimating and setPaused restart
 * that self-scheduling loop when they switch it back on.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

/***
 * 播放动画条
 */
public class XiMaLaYaPlayingView extends View {

    /**
     * 默认大小, 50 dip
     */
    private int defaultSize = MiscUtils.dpToPx(50);

    /**
     * 柱的颜色
     */
    private int barColor = 0xff3cd3db;

    private int width;

    private int height;

    private Paint paint;

    /**
     * 帧索引
     */
    private int frameIndex = 0;

    /**
     * One fifth of the measured width; bars occupy the first, third and fifth fifths, with gaps
     * between them.
     */
    private int barWidth;

    /**
     * One third of the measured height, the step between the three bar levels.
     */
    private int barHeight;

    /**
     * 动画是否开启
     */
    private boolean animating = true;

    /**
     * 是否暂停
     */
    private boolean paused = false;

    public XiMaLaYaPlayingView(Context context) {
        super(context);
        initPaint();
    }

    public XiMaLaYaPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XiMaLaYaPlayingView);
        // Index 0 of the styleable is the bar color, and the default stays when the attribute is
        // absent; the paint is created only afterwards so it picks up the color that was read.
        barColor = a.getColor(0, barColor);
        a.recycle();
        initPaint();
    }

    /**
     * 开启/关闭动画
     *
     * @param animating true-开启; false-关闭
     */
    public void setAnimating(boolean animating) {
        // Turning animation on must request a draw, because onDraw stops scheduling frames while it is off.
        boolean wasAnimating = this.animating;
        this.animating = animating;
        if (animating && !wasAnimating) {
            postInvalidate();
        }
    }

    /**
     * 暂停动画
     *
     * @param paused true-暂停动画; false-开始动画
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        // Resuming must post a draw because a paused onDraw stops scheduling; pausing leaves the
        // last frame on screen.
        if (!paused) {
            postInvalidate();
        }
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(barColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST and UNSPECIFIED both ignore the offered size and use defaultSize; only EXACTLY
        // takes the parent's value.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                width = defaultSize;
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            default:
                width = defaultSize;
                break;
        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = defaultSize;
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            default:  //UNSPECIFIED
                height = defaultSize;
                break;
        }

        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        computeBarSizes();
    }

    /**
     * 计算矩形柱宽度与高度
     */
    private void computeBarSizes() {
        // Integer division: a 52 px width gives 10 px bars and leaves 2 px unused at the right.
        barWidth = width / 5;
        barHeight = height / 3;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // With animating off, nothing is drawn, so the view is blank.
        if (animating) {
            // Bar i uses phase (frameIndex + i) % 3: at frame 0 the phases are 0, 1, 2, and at
            // frame 1 they are 1, 2, 0, so the pattern shifts by one bar each step.
            drawBar(canvas, 0, frameIndex % 3);
            drawBar(canvas, 1, (frameIndex + 1) % 3);
            drawBar(canvas, 2, (frameIndex + 2) % 3);

            if (!paused) {
                frameIndex++;
                postInvalidateDelayed(400);
            }
        }
    }

    /**
     * 绘制矩形柱
     */
    private void drawBar(Canvas canvas, int barIndex, int frameIndex) {
        // The frameIndex parameter here is the 0–2 phase, not the field.
        int r, l, t = 0, b;
        switch (barIndex) {
            case 0:
                r = barWidth;
                l = 0;
                break;
            case 1:
                r = 3 * barWidth;
                l = 2 * barWidth;
                break;
            case 2:
                r = 5 * barWidth;
                l = 4 * barWidth;
                break;
            default:
                r = 0;
                l = 0;
                break;
        }

        // Phase 0 puts the top at two bar heights (one third tall), phase 1 at one (two thirds
        // tall), and any other phase leaves it at 0 for full height; every bottom sits at 3 *
        // barHeight.
        switch (frameIndex) {
            case 0:
                t = 2 * barHeight;
                break;
            case 1:
                t = barHeight;
                break;
            default:
                break;

        }
        b = 3 * barHeight;
        canvas.drawRect(l, t, r, b, paint);
    }

}
