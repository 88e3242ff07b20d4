/*
 * Animates three layered sine waves filling the view from its bottom edge, each scrolling sideways
 * at its own speed while the level rises and falls between two limits. onSizeChanged builds a
 * table of two sine periods across the width, and onMeasure sets the level limits from the height.
 * Each onDraw moves the level, rotates the table into three copies, paints them as vertical strips
 * and requests the next frame 50 ms later. show() and hide() switch visibility and the animation
 * together.
 */
package com.obnolio.ubaby.activity.contraction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;

public class WaterWaveView2 extends View {
    /**
     * 15 dp in pixels, the sine peak; onMeasure also derives the level limits from it.
     */
    private static final float waveAmplitude = MiscUtils.dpToPx(15f); // 振幅
    private int viewWidth, viewHeight;
    private int defaultSize = 200;
    /**
     * Heights above the bottom edge in pixels; onDraw swings waveLevel between the two limits.
     */
    private int minLevel, maxLevel, waveLevel;
    // 正弦波
    private float angularStep;// 角速度
    private int sampleCount;// 正弦波的细分成的样本数
    private float[] baseWave, wave1, wave2, wave3;// 正弦波
    private int baseline;

    // 正弦波水平偏移速度
    private int firstWaveSpeed, secondWaveSpeed, thirdWaveSpeed;
    // 正弦波水平偏移
    private int firstWaveOffset, secondWaveOffset, thirdWaveOffset;

    private Paint wavePaint;// 画笔
    private DrawFilter drawFilter;
    private boolean descending = false;// 水位上升还是下降
    private boolean showWave = true;

    public WaterWaveView2(Context context) {
        super(context);
        initPaints();
    }

    public WaterWaveView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // Per-frame shifts of 8, 4 and 2 dp for wave1, wave2 and wave3; the fastest is painted
        // last, on top.
        firstWaveSpeed = MiscUtils.dpToPx(8);
        secondWaveSpeed = MiscUtils.dpToPx(4);
        thirdWaveSpeed = MiscUtils.dpToPx(2);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        // onDraw sets a colour per layer before each line, so this one is replaced.
        wavePaint.setColor(0x880000aa);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);// 抗锯齿和位图抗锯齿
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthAll = MeasureSpec.getSize(widthMeasureSpec);
        int heightAll = MeasureSpec.getSize(heightMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                viewWidth = MiscUtils.dpToPx(defaultSize);
                break;
            case MeasureSpec.EXACTLY:
                // Unlike WaterWaveView, EXACTLY keeps each offered size, so this view need not be
                // square.
                viewWidth = widthAll;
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
                viewHeight = heightAll;
                break;
            case MeasureSpec.UNSPECIFIED:
                viewHeight = MiscUtils.dpToPx(defaultSize);
                break;
            default:
                break;
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth,
                MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight,
                MeasureSpec.EXACTLY);

        // Leaves half an amplitude of margin below the top and one amplitude above the bottom.
        // E.g. height 600 and amplitude 45 give maxLevel 577, minLevel 45 and a starting level of
        // 577/3*2 = 384. Every measure pass resets the level there.
        maxLevel = (int) (viewHeight - waveAmplitude / 2);
        minLevel = waveLevel = (int) waveAmplitude;
        waveLevel = maxLevel / 3 * 2;
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When the view is hidden or showWave is false, nothing is drawn and no next frame is
        // requested, which stops the loop.
        if (getVisibility() == View.VISIBLE && showWave) {
            canvas.setDrawFilter(drawFilter);

            shiftWaves();// 生成水波
            // Clamp and reverse come before the 3 dp step, so the level can pass a limit by up to
            // one step for a single frame before being pulled back.
            if (waveLevel <= minLevel) {
                descending = false;
                waveLevel = minLevel;
            } else if (waveLevel >= maxLevel) {
                descending = true;
                waveLevel = maxLevel;
            }
            if (descending) {
                waveLevel -= MiscUtils.dpToPx(3);
            } else {
                waveLevel += MiscUtils.dpToPx(3);
            }
            // Back to front: wave3, the slowest and faintest, then wave2, then wave1, each as a
            // line from curve height plus level down to the bottom edge.
            for (int i = 0; i < sampleCount; i++) {
                wavePaint.setColor(0x36fff57a);
                canvas.drawLine(i, baseline - wave3[i] - waveLevel, i,
                        baseline, wavePaint);

                wavePaint.setColor(0x4577fbf9);
                canvas.drawLine(i, baseline - wave2[i] - waveLevel, i,
                        baseline, wavePaint);

                wavePaint.setColor(0xccffc8c8);
                canvas.drawLine(i, baseline - wave1[i] - waveLevel, i,
                        baseline, wavePaint);
            }
            // 波动动画
            firstWaveOffset += firstWaveSpeed;
            secondWaveOffset += secondWaveSpeed;
            thirdWaveOffset += thirdWaveSpeed;
            if (firstWaveOffset >= sampleCount)
                firstWaveOffset = 0;
            // wave1 resets on >= but the other two on >, so their offsets can equal sampleCount,
            // which shiftWaves copies as an unshifted table.
            if (secondWaveOffset > sampleCount)
                secondWaveOffset = 0;
            if (thirdWaveOffset > sampleCount)
                thirdWaveOffset = 0;
            // 刷新view
            postInvalidateDelayed(50);
        }
    }

    /**
     * Same left rotation as in WaterWaveView, applied to three copies; offsets from 0 to the array
     * length are valid.
     */
    private void shiftWaves() {
        int baseOffset = baseWave.length - firstWaveOffset;
        System.arraycopy(baseWave, firstWaveOffset, wave1, 0, baseOffset);
        System.arraycopy(baseWave, 0, wave1, baseOffset, firstWaveOffset);

        baseOffset = baseWave.length - secondWaveOffset;
        System.arraycopy(baseWave, secondWaveOffset, wave2, 0, baseOffset);
        System.arraycopy(baseWave, 0, wave2, baseOffset, secondWaveOffset);

        baseOffset = baseWave.length - thirdWaveOffset;
        System.arraycopy(baseWave, thirdWaveOffset, wave3, 0, baseOffset);
        System.arraycopy(baseWave, 0, wave3, baseOffset, thirdWaveOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sampleCount = w;
        // baseline is the view height, so the strips reach the bottom edge.
        baseline = h;
        // 算出正弦曲线长度
        baseWave = new float[sampleCount];// 第一个正弦波源
        wave1 = new float[sampleCount];// 第一个正弦波偏移
        wave2 = new float[sampleCount];// 第二个正弦波偏移
        wave3 = new float[sampleCount];// 第三个正弦波偏移
        firstWaveOffset = secondWaveOffset = thirdWaveOffset = 0;
        // Two full periods across the width: 400 samples put crests at samples 50 and 250.
        angularStep = (float) (4.0f * Math.PI / sampleCount);
        for (int i = 0; i < sampleCount; i++) {
            baseWave[i] = (float) (0 + waveAmplitude * Math.sin(angularStep * i));
        }
    }

    /**
     * Resets level and direction so each show() starts rising from the same height, and
     * postInvalidate restarts the frame loop.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        showWave = true;
        descending = false;
        waveLevel = maxLevel / 3 * 2;
        postInvalidate();
    }

    /**
     * The cleared flag also stops onDraw from asking for more frames.
     */
    public void hide() {
        setVisibility(View.GONE);
        showWave = false;
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        postInvalidate();
    }
}
