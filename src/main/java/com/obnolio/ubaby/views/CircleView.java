/*
 * Draws a filled circle centred in the view, a base ring just outside it, a progress arc over that
 * ring starting at twelve o'clock, centre text, and optionally a bitmap and a smaller caption
 * below. The field setters only store values. Colours, stroke width, radius and text size reach
 * the paints, and ringRadius and txtHeight are recomputed, only when updatePaints runs, which also
 * schedules a redraw. onDraw recomputes the centre from the measured size on every pass, so values
 * written through setmXCenter, setmYCenter or setmTxtWidth are overwritten before use. A bitmap
 * handed in is recycled when the view leaves the window.
 */
package com.obnolio.ubaby.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obnolio.ubaby.R;

/**
 * 圆环和圆中间含有文字内容的组合控件
 */
public class CircleView extends View {

    /**
     * Recomputed at the start of each onDraw from integer halves of the measured size, so an odd
     * width of 101 gives 50.
     */
    private float xCenter; //圆心坐标 x
    private float yCenter; //圆心坐标 y
    /**
     * Rewritten from content in each onDraw and used to centre the text horizontally around
     * xCenter.
     */
    private float txtWidth; //文字宽
    /**
     * Computed from textPaint font metrics (descent minus ascent, rounded up) only in initPaints
     * and updatePaints, so it lags a text size change until updatePaints runs.
     */
    private float txtHeight; //文字高度
    /**
     * Measured only when contentDown is non-empty; a stale value does no harm because the caption
     * is drawn under the same check.
     */
    private float contentDownWidth;

    /**
     * Defaults to radius + strokeWidth / 2, e.g. 48 + 4 / 2 = 50, so a 4px stroke centred on it
     * spans 48 to 52 and the ring sits against the circle's edge; setmRadius or setmStrokeWidth
     * alone leave it unchanged.
     */
    private float ringRadius; //进度圈半径
    private float strokeWidth; //进度圈宽度

    private float radius; //圆半径
    private int circleColor; //圆的颜色
    private int textColor;   //文字颜色
    private int ringColor; //进度圈颜色
    private int baseRingColor; //底圈颜色

    private Paint circlePaint, baseRingPaint, ringPaint; //圆、底圈、进度圈画笔
    private Paint textPaint, contentDownPaint;  //中间文字、下方文字画笔
    /**
     * Denominator of the progress sweep in onDraw: progress 25 of 100 sweeps 90 degrees.
     */
    private int totalProgress = 100;//进度圈总进度
    private boolean needAnim = false; //是否需要绘制动画
    /**
     * Drawn below the centre text when set; it is recycled on detach, so the caller must not use
     * it afterwards.
     */
    private Bitmap bitmap;
    private String contentDown;
    private int txtSize;
    /**
     * Extra downward shift in pixels for the centre text baseline, applied only when no bitmap is
     * set.
     */
    private int downY;

    public int getmDownY() {
        return downY;
    }

    public void setmDownY(int downY) {
        this.downY = downY;
    }

    public int getmTextColor() {
        return textColor;
    }

    public void setmTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Bitmap getmBitmap() {
        return bitmap;
    }

    /**
     * Stores only; the bitmap appears on the next redraw, for example one scheduled by
     * updatePaints.
     */
    public void setmBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private String content; //圆中间文字

    public String getmContentDown() {
        return contentDown;
    }

    public void setmContentDown(String contentDown) {
        this.contentDown = contentDown;
    }

    public String getmContent() {
        return content;
    }

    /**
     * onDraw passes content to measureText and drawText with no null check.
     */
    public void setmContent(String content) {
        this.content = content;
    }

    public Paint getmBaseRingPaint() {
        return baseRingPaint;
    }

    /**
     * A replacement paint keeps its own colour and stroke until updatePaints copies the stored
     * fields onto it.
     */
    public void setmBaseRingPaint(Paint baseRingPaint) {
        this.baseRingPaint = baseRingPaint;
    }

    public int getmBaseRingColor() {
        return baseRingColor;
    }

    public void setmBaseRingColor(int baseRingColor) {
        this.baseRingColor = baseRingColor;
    }

    public Paint getmCirclePaint() {
        return circlePaint;
    }

    public void setmCirclePaint(Paint circlePaint) {
        this.circlePaint = circlePaint;
    }

    public Paint getmRingPaint() {
        return ringPaint;
    }

    public void setmRingPaint(Paint ringPaint) {
        this.ringPaint = ringPaint;
    }

    public Paint getmTextPaint() {
        return textPaint;
    }

    public void setmTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    public int getmCircleColor() {
        return circleColor;
    }

    public void setmCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getmRingColor() {
        return ringColor;
    }

    public void setmRingColor(int ringColor) {
        this.ringColor = ringColor;
    }

    public float getmRadius() {
        return radius;
    }

    /**
     * The filled circle uses the new radius on the next draw, but ringRadius and the radius-based
     * text sizes follow only after updatePaints.
     */
    public void setmRadius(float radius) {
        this.radius = radius;
    }

    public float getmRingRadius() {
        return ringRadius;
    }

    public void setmRingRadius(float ringRadius) {
        this.ringRadius = ringRadius;
    }

    public float getmStrokeWidth() {
        return strokeWidth;
    }

    public void setmStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getmXCenter() {
        return xCenter;
    }

    public void setmXCenter(float xCenter) {
        this.xCenter = xCenter;
    }

    public float getmYCenter() {
        return yCenter;
    }

    public void setmYCenter(float yCenter) {
        this.yCenter = yCenter;
    }

    public float getmTxtWidth() {
        return txtWidth;
    }

    public void setmTxtWidth(float txtWidth) {
        this.txtWidth = txtWidth;
    }

    public float getmTxtHeight() {
        return txtHeight;
    }

    public void setmTxtHeight(float txtHeight) {
        this.txtHeight = txtHeight;
    }

    public int getmTotalProgress() {
        return totalProgress;
    }

    public void setmTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
    }

    public int getmProgress() {
        return progress;
    }

    /**
     * Like setProgress, this only stores the value and schedules no redraw.
     */
    public void setmProgress(int progress) {
        this.progress = progress;
    }

    private int progress;//进度圈进度


    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
    }

    public CircleView(Context context) {
        this(context, null);
    }

    /**
     * initDefaults must run first, because initPaints copies colours, stroke width and
     * radius-based text sizes from the fields it sets.
     */
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults(context, attrs);//初始化参数默认值
        initPaints();//初始化画笔
    }

    public int getmTxtSize() {
        return txtSize;
    }

    public void setmTxtSize(int txtSize) {
        this.txtSize = txtSize;
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        baseRingPaint = new Paint();
        baseRingPaint.setAntiAlias(true);
        baseRingPaint.setColor(baseRingColor);
        baseRingPaint.setStyle(Paint.Style.STROKE);
        baseRingPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        // Centre text is half the radius (24px for the default 48); the caption below is a quarter
        // (12px).
        textPaint.setTextSize(radius / 2);

        contentDownPaint = new Paint();
        contentDownPaint.setAntiAlias(true);
        contentDownPaint.setStyle(Paint.Style.FILL);
        contentDownPaint.setColor(textColor);
        contentDownPaint.setTextSize(radius / 4);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        txtHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    private void initDefaults(Context context, AttributeSet attrs) {
        // Defaults are raw pixels and are not scaled by screen density.
        radius = 48;
        strokeWidth = 4;
        circleColor = Color.WHITE;
        ringColor = getResources().getColor(R.color.ubaby_ee80ad);
        baseRingColor = getResources().getColor(R.color.gray_6);
        textColor = getResources().getColor(R.color.ubaby_ee80ad);
        ringRadius = radius + strokeWidth / 2;
        content = "0";
    }

    /**
     * Reused by every onDraw instead of being allocated per frame; its edges are rewritten from
     * the centre and ringRadius before each arc.
     */
    RectF ringBounds = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        xCenter = getMeasuredWidth() /2 ;
        yCenter = getMeasuredHeight() / 2;
        canvas.drawCircle(xCenter, yCenter, radius, circlePaint);

        ringBounds.top = yCenter - ringRadius;
        ringBounds.bottom = yCenter + ringRadius;
        ringBounds.left = xCenter - ringRadius;
        ringBounds.right = xCenter + ringRadius;
        // The base ring is always a full 360-degree arc. The progress arc is drawn last so that it
        // lies on top.
        canvas.drawArc(ringBounds, -90, 360, false, baseRingPaint); //底圈 -90表示时钟12点方向开始

        txtWidth = textPaint.measureText(content);  //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        if(!TextUtils.isEmpty(contentDown)){
            contentDownWidth = contentDownPaint.measureText(contentDown);
        }


        // With a bitmap, its top edge sits a quarter line height below the centre, and the text
        // baseline is lifted to 5px above the centre so the two stack.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, xCenter - bitmap.getWidth() / 2, yCenter + txtHeight / 4, textPaint); //画图片

            canvas.drawText(content,  xCenter - txtWidth / 2, yCenter - 5, textPaint); //画文字
        } else {
            if (downY != 0) {
                // Without a bitmap, the baseline sits a quarter line height plus 4px below centre,
                // and downY is added on top.
                canvas.drawText(content, xCenter - txtWidth / 2, yCenter + txtHeight / 4 + 4 + downY, textPaint);
            } else {
                canvas.drawText(content, xCenter - txtWidth / 2, yCenter + txtHeight / 4 + 4, textPaint);

            }
        }

        if(!TextUtils.isEmpty(contentDown)){
            // The caption baseline is half a line height plus 10px below centre, using the centre
            // font's line height and not the caption's.
            canvas.drawText(contentDown, xCenter - contentDownWidth / 2, yCenter + txtHeight / 2 + 10, contentDownPaint); //画文字

        }

        // Zero or negative progress draws no arc. For 25 of 100 the sweep is 360 * 0.25 = 90
        // degrees, clockwise from twelve to three o'clock.
        if (progress > 0) {
            canvas.drawArc(ringBounds, -90, 360 * ((float) progress / totalProgress), false, ringPaint); //画进度圈
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No custom sizing. Each side needs at least 2 * (ringRadius + strokeWidth / 2), 104px
        // with the defaults, or the ring is clipped.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void updatePaints(){
        // Copies the stored fields into the existing paints. Call it after any setter that changes
        // colour, stroke, radius or text size.
        circlePaint.setColor(circleColor);

        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(strokeWidth);

        baseRingPaint.setColor(baseRingColor);
        baseRingPaint.setStrokeWidth(strokeWidth);

        textPaint.setColor(textColor);

        contentDownPaint.setColor(textColor);
        // A positive txtSize overrides the radius-based sizes, and the caption then gets txtSize /
        // 2 by integer division, e.g. 25 gives 12.
        if(txtSize > 0){
            textPaint.setTextSize(txtSize);
            contentDownPaint.setTextSize(txtSize / 2);
        }else {
            textPaint.setTextSize(radius / 2);
            contentDownPaint.setTextSize(radius / 4);

        }
        ringRadius = radius + strokeWidth / 2;

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        txtHeight = (int) Math.ceil(fm.descent - fm.ascent);

        // postInvalidate may be called off the UI thread; the redraw runs later on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycling frees the pixel memory, so if the view is reattached it draws no bitmap until
        // a new one is set.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDetachedFromWindow();
    }

}
