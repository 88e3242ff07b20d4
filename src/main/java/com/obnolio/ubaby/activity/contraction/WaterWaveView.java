/*
 * Draws a round dial: a gradient-filled circle, two optional scrolling sine waves, a border ring
 * and two lines of centred text. onMeasure fixes a square size and the circle geometry, and
 * onSizeChanged builds one sine period spanning the width. Each onDraw rotates that table into two
 * copies by separate offsets, paints them as vertical strips and advances the offsets. While waves
 * show, it also requests the next frame 50 ms later.
 */
package com.obnolio.ubaby.activity.contraction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class WaterWaveView extends View {
    /**
     * 10 dp in pixels, computed once when the class initialises; the sine table peaks at plus and
     * minus this.
     */
    private static final float waveAmplitude = MiscUtils.dpToPx(10f); // 振幅
    private Paint borderPaint, innerPaint, circleGradientPaint, wavePaint; // 画笔
    private TextPaint timePaint, labelPaint;
    private boolean showWave = true;// 是否显示波浪
    private float angularStep;// 角速度
    private int sampleCount;// 正弦波的细分成的样本数
    /**
     * baseWave holds the unshifted sine; wave1 and wave2 are its rotated copies, refilled each
     * frame and sized to the view width.
     */
    private float[] baseWave, wave1, wave2;// 正弦波
    /**
     * Start index into baseWave for each copy, kept below sampleCount by the resets in onDraw.
     */
    private int firstWaveOffset, secondWaveOffset;// 正弦波水平偏移
    private int firstWaveSpeed, secondWaveSpeed;// 正弦波水平偏移速度
    private DrawFilter drawFilter;
    private int viewWidth, viewHeight, circleRadius;
    private int centerX, centerY;
    private int defaultSize = 150;
    private int fillColor = 0xffffffff;// 填充色
    private int whiteColor = 0x00ffffff;// 白色
    private int accentColor = 0xffff7234;
    private int borderColor = 0xffffced1;// 边界色
    private int borderWidth = MiscUtils.dpToPx(2.5);// 边界宽度
    private int textColor = 0xffffffff;// 字体颜色
    private int waveBaseline;
    private String timeText = "00:00";
    private String labelText = MiscUtils.formatResource(R.string.contraction_duration_last,"--:--");

    public WaterWaveView(Context context) {
        super(context);
        initPaints();
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // Pixels each copy shifts per frame; the first moves twice as fast as the second, so the
        // two curves slide past each other.
        firstWaveSpeed = MiscUtils.dpToPx(2);
        secondWaveSpeed = MiscUtils.dpToPx(1);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(0x88ffffff);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);// 抗锯齿和位图抗锯齿

        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);// 抗锯齿
        innerPaint.setColor(fillColor);// 设置内圆颜色

        circleGradientPaint = new Paint();
        circleGradientPaint.setStyle(Paint.Style.FILL);
        circleGradientPaint.setAntiAlias(true);// 抗锯齿

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);// 抗锯齿
        borderPaint.setColor(borderColor);// 设置边界颜色
        borderPaint.setStrokeWidth(borderWidth);// 设置边界宽度

        timePaint = new TextPaint();
        timePaint.setColor(textColor);
        timePaint.setAntiAlias(true);
        timePaint.setTextSize(MiscUtils.dpToPx(20));

        labelPaint = new TextPaint();
        labelPaint.setColor(textColor);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(MiscUtils.dpToPx(15));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthAll = MeasureSpec.getSize(widthMeasureSpec);
        int heightAll = MeasureSpec.getSize(heightMeasureSpec);
        // Both EXACTLY cases take the smaller offered size, keeping the view square, e.g. 300 by
        // 500 px gives 300 each; AT_MOST, like UNSPECIFIED, takes defaultSize without reading the
        // offered limit.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                viewWidth = MiscUtils.dpToPx(defaultSize);
                break;
            case MeasureSpec.EXACTLY:
                viewWidth = widthAll <= heightAll ? widthAll : heightAll;
                break;
            case MeasureSpec.UNSPECIFIED:
                viewWidth = MiscUtils.dpToPx(defaultSize);
                break;
            default:
                break;
        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                viewHeight = MiscUtils.dpToPx(defaultSize);
                break;
            case MeasureSpec.EXACTLY:
                viewHeight = widthAll <= heightAll ? widthAll : heightAll;
                break;
            case MeasureSpec.UNSPECIFIED:
                viewHeight = MiscUtils.dpToPx(defaultSize);
                break;
            default:
                break;
        }
        // 子View的实际宽高改为正方形
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth,
                MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight,
                MeasureSpec.EXACTLY);

        // The border is left on both sides of the radius: e.g. viewWidth 300 with a 7 px border
        // gives radius 143 and centre (150, 150).
        circleRadius = (viewWidth - borderWidth * 2) / 2;// 内圆半径
        centerX = circleRadius + borderWidth;
        centerY = circleRadius + borderWidth;

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        path.addCircle(centerX, centerY, circleRadius, Path.Direction.CCW);

        // Gradient runs from (1.5·centerX, 0) to (0.5·centerX, 2·centerY), e.g. (225, 0) to (75,
        // 300) for centre 150; the first colour stays solid up to the midpoint, then blends into
        // the second.
        LinearGradient gradient = new LinearGradient(centerX*3/2, 0, centerX/2, centerY*2,
                new int[] { 0xfff36867, 0xfffba68e }, new float[] { 0.5f, 1.0f },
                Shader.TileMode.MIRROR);
        circleGradientPaint.setShader(gradient);
        canvas.drawPath(path, circleGradientPaint);

        if (showWave) {
            canvas.setDrawFilter(drawFilter);

            shiftWaves();
            for (int i = 0; i < sampleCount; i++) {
                // One vertical line per pixel column, from the wave's height lifted 100 px above
                // waveBaseline down to it; e.g. height 300 and wave1[i] 10 give a line from y 190
                // to 300.
                canvas.drawLine(i, waveBaseline - wave1[i] - 100, i,
                        waveBaseline, wavePaint);

                canvas.drawLine(i, waveBaseline - wave2[i] - 100, i,
                        waveBaseline, wavePaint);
            }

            firstWaveOffset += firstWaveSpeed; // 修移波浪，形成水波效果
            secondWaveOffset += secondWaveSpeed;
            if (firstWaveOffset >= sampleCount)
                firstWaveOffset = 0;
            if (secondWaveOffset >= sampleCount)
                secondWaveOffset = 0;
        }

        canvas.drawCircle(centerX, centerY, circleRadius, borderPaint);

        drawCenteredText(canvas, timePaint, timeText, true);// 居中
        drawCenteredText(canvas, labelPaint, labelText, false);

        // Each frame requests the next one 50 ms later, so setShowWave(false) ends the loop after
        // the current frame and setShowWave(true) restarts it through postInvalidate.
        if (showWave)
            postInvalidateDelayed(50);// 刷新view
    }

    /**
     * Centres on centerX. y is the text baseline: half a line height above centerY when middle is
     * true, otherwise one and a half line heights below. E.g. line height 26 and centerY 150 give
     * 137 and 189.
     */
    private void drawCenteredText(Canvas canvas, TextPaint paint, String text, boolean middle) {
        float textWidth = paint.measureText(text);
        float textX = centerX - textWidth / 2;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        float textY = middle ? centerY - textHeight / 2 : centerY + textHeight * 3 / 2;
        canvas.drawText(text, textX, textY, paint);
    }

    /**
     * Rotates baseWave left by each offset, tail first and then head; e.g. length 5 with offset 2
     * gives b2 b3 b4 b0 b1. Offsets must lie between 0 and the array length.
     */
    private void shiftWaves() {
        int baseOffset = baseWave.length - firstWaveOffset;
        System.arraycopy(baseWave, firstWaveOffset, wave1, 0, baseOffset);
        System.arraycopy(baseWave, 0, wave1, baseOffset, firstWaveOffset);

        baseOffset = baseWave.length - secondWaveOffset;
        System.arraycopy(baseWave, secondWaveOffset, wave2, 0, baseOffset);
        System.arraycopy(baseWave, 0, wave2, baseOffset, secondWaveOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        MiscUtils.logError("------onSizeChange---");
        // 当前view的Width
        sampleCount = w;
        // One sample per pixel column, and the view's bottom edge becomes the line the strips hang
        // down to.
        waveBaseline = h;
        // 算出正弦曲线长度
        baseWave = new float[sampleCount];// 第一个正弦波源
        wave1 = new float[sampleCount];// 第一个正弦波偏移（表面波浪效果）
        wave2 = new float[sampleCount];// 第二个正弦波偏移（底层波浪效果）
        firstWaveOffset = 0;
        secondWaveOffset = 0;
        // One sine period across the width: 300 samples give a step of about 0.0209 rad, putting
        // the peak at sample 75.
        angularStep = (float) (2.0f * Math.PI / sampleCount);
        for (int i = 0; i < sampleCount; i++) {
            baseWave[i] = (float) (0 + waveAmplitude * Math.sin(angularStep * i));
        }
    }

    public void setText(String timeText, String labelText) {
        // TextUtils.isEmpty treats null as empty, so a null or empty argument keeps the current
        // text and either line can be set alone.
        if (!TextUtils.isEmpty(timeText)) {
            this.timeText = timeText;
        }
        if (!TextUtils.isEmpty(labelText)) {
            this.labelText = labelText;
        }
        postInvalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        postInvalidate();
    }
}
