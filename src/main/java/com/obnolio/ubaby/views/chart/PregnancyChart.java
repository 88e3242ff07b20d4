/*
 * Draws a horizontally scrollable line chart on a custom View. Each entry of values becomes a
 * point one column apart, joined by line segments, with a label under the baseline, an optional
 * heart icon above the point and a drop line down to the baseline. Callers should call setScreenW
 * before setInfo and setTodayPosition, because those read columnWidth and baseY. Dragging moves
 * the view with scrollBy. On release, the Scroller animates back inside the range that onDraw
 * stored in contentEnd, and computeScroll steps that animation frame by frame.
 */
package com.obnolio.ubaby.views.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class PregnancyChart extends View implements View.OnClickListener {

    /**
     * Pixel x of column 0; every column x is originX + columnWidth * i.
     */
    public int originX = 40;
    /**
     * 基准y
     */
    public int baseY = 300;
    /**
     * X轴刻度宽度
     */
    public int columnWidth = 0;
    /**
     * 每单位数值对应的纵向像素
     */
    public float scale = 0;
    /**
     * 内容总宽度
     */
    public int contentWidth = 0;
    public int pad = 0;
    /**
     * 内容右端，控制滑动最右端
     */
    private float contentEnd = 0;
    /**
     * X轴的刻度
     */
    public String[] labels;
    /**
     * Per-column icon choice read in onDraw: "1" draws lovedIcon, "2" draws loveIcon, anything
     * else draws nothing.
     */
    public String[] marks;
    /**
     * 各点的数值
     */
    public int[] values;
    /**
     * Column whose label is replaced by the boxed "今天" text.
     */
    private int todayIndex = 12;
    private int paddingTop = 0;
    private int paddingBase = 0;
    /**
     * Drives both the jump to today and the snap-back after a drag; computeScroll reads it.
     */
    private Scroller scroller;
    private int textSize;
    private int textColor;
    private int lineColor;
    private Paint pointPaint;
    private Paint linePaint;
    private Paint textPaint;
    private Paint highlightPaint;
    /**
     * The bottom line starts this far left of originX.
     */
    private int leftInset = MiscUtils.dpToPx(35.0F);
    private int labelOffset = MiscUtils.dpToPx(20.0F);
    private int labelGap = MiscUtils.dpToPx(10.0F);
    /**
     * Only index 0, used for text and lines, and index 5, used for the today box, are read.
     */
    private int[] palette = new int[] {
        -12527137, -1388258849, 1715526111, -1297038, -12527137, -1
    };
    private Drawable lovedIcon = getResources().getDrawable(R.drawable.home_icon_loved);
    private Drawable loveIcon = getResources().getDrawable(R.drawable.home_icon_love);
    /**
     * These start as getWidth()/getHeight() in the constructor, which are 0 before layout, so
     * viewWidth is only meaningful after setScreenW.
     */
    private float viewHeight;
    private float viewWidth;

    public PregnancyChart(Context context) {
        this(context, null);
    }

    public PregnancyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        viewHeight = getHeight();
        viewWidth = getWidth();
        initPaints();
    }

    /**
     * contentWidth uses the current columnWidth, so setScreenW must come first; labels must be
     * non-null. The redraw is posted, so this may be called off the UI thread.
     */
    public synchronized void setInfo(String[] labels, String[] marks, int[] values) {
        this.labels = labels;
        this.values = values;
        this.marks = marks;
        this.contentWidth = columnWidth * labels.length;
        postInvalidate();
    }

    /**
     * Example: w=720 gives columnWidth 102 and baseY 360. scale is chosen so that a value of 100
     * plots exactly 28dp below the top of the view.
     */
    public synchronized void setScreenW(int w) {
        viewWidth = w;
        this.columnWidth = (int) viewWidth / 7;
        this.baseY = w / 2;
        scale = (this.baseY - MiscUtils.dpToPx(28.0F)) / 100.0F;//标尺
    }

    /**
     * 设置为今天
     * @param t
     */
    public synchronized void setTodayPosition(int t) {
        this.todayIndex = t;
        // For t <= 3 nothing scrolls. Otherwise the scroll runs from (originX, baseY) to x =
        // 2*originX + (t-4)*columnWidth and y = 0. For example, t=12 and columnWidth 100 end at
        // x=880. No invalidate is issued here; the animation advances once a draw triggers
        // computeScroll.
        if (t > 3) {
            scroller.startScroll(this.originX, baseY, ((this.todayIndex - 4) * this.columnWidth)
                                 + this.originX, -baseY);
        }
    }

    private void initPaints() {
        textSize = MiscUtils.dpToPx(14.0F);
        textColor = palette[0];
        lineColor = palette[0];
        paddingTop = MiscUtils.dpToPx(0.0F) + this.paddingBase;
        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(lineColor);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        highlightPaint = new Paint();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.values == null) {
            return;
        }
        pointPaint.setTextSize(12);
        linePaint.setColor(lineColor);
        //底部线
        canvas.drawLine(originX - leftInset, baseY + labelGap, originX + contentWidth, baseY
                                                                                       + labelGap, linePaint);
        // Stored for onTouchEvent's right-edge limit. Before the first draw with values it is 0.
        contentEnd = originX + values.length * columnWidth;//最大滑动值
        for (int i = 0; i < values.length; i++) {
            // Any exception inside one column is swallowed. The rest of that column is skipped and
            // the loop goes on with the next column.
            try {
                float tmW = linePaint.measureText(labels[i]);
                // The label width is measured with linePaint but drawn with textPaint. The width
                // of "0-0" is used as the vertical text offset.
                if (i == this.todayIndex) {
                    float tmH = textPaint.measureText("0-0");
                    int x = (int) (originX + columnWidth * i - labelGap - tmW / 2);
                    int y = (int) (baseY + labelOffset + tmH / 2);
                    //矩形
                    highlightPaint.setColor(palette[5]);
                    highlightPaint.setStyle(Paint.Style.STROKE);
                    // The box spans from half a label width left of the text to three label widths
                    // right of it, and from a quarter offset below the text baseline up past
                    // labelOffset/2.
                    canvas.drawRect(x - tmW / 2, y + tmH / 4, x + 3 * tmW, y - labelOffset / 2 - tmH
                                                                           / 4, highlightPaint);
                    textPaint.setColor(textColor);
                    canvas.drawText("今天", originX + columnWidth * i - labelGap - tmW / 2, baseY
                                                                                          + labelOffset + tmH / 2, textPaint);
                } else {
                    textPaint.setColor(textColor);
                    float tmH = textPaint.measureText("0-0");
                    canvas.drawText(labels[i], originX + columnWidth * i - labelGap - tmW / 2,
                                    baseY + labelOffset + tmH / 2, textPaint);
                }
                //折线
                if (i > 0 && pointAt(values[i]) != null && pointAt(values[i - 1]) != null) {
                    // Each segment joins the previous column's point to this one, so column 0
                    // draws no segment.
                    linePaint.setAntiAlias(true);
                    linePaint.setStrokeWidth(MiscUtils.dpToPx(1.0F));
                    canvas.drawLine(originX + columnWidth * (i - 1), pointAt(values[i - 1]).y,
                                    originX + columnWidth * i, pointAt(values[i]).y, linePaint);
                }
                //圆圈
                pointPaint.setStyle(Paint.Style.STROKE);
                pointPaint.setAntiAlias(true);
                pointPaint.setColor(textColor);
                canvas.drawCircle(originX + columnWidth * i, pointAt(values[i]).y,
                                  MiscUtils.dpToPx(3.0F), pointPaint);

                //心形
                if (marks[i] != null) {
                    // The 14dp icon is centred on the column. It is lifted 21dp, so it spans from
                    // 21dp to 7dp above the point.
                    if ("1".equals(marks[i])) {
                        int left = originX + columnWidth * i - MiscUtils.dpToPx(14.0F) / 2;

                        int top = (int) pointAt(values[i]).y;
                        int right = left + MiscUtils.dpToPx(14.0F);
                        int bottom = top + MiscUtils.dpToPx(14.0F);
                        int iconOffset = MiscUtils.dpToPx(21.0F);

                        lovedIcon.setBounds(left, top - iconOffset, right, bottom - iconOffset);
                        lovedIcon.draw(canvas);
                    } else if ("2".equals(marks[i])) {
                        int left = originX + columnWidth * i - MiscUtils.dpToPx(14.0F) / 2;

                        int top = (int) pointAt(values[i]).y;
                        int right = left + MiscUtils.dpToPx(14.0F);
                        int bottom = top + MiscUtils.dpToPx(14.0F);
                        int iconOffset = MiscUtils.dpToPx(21.0F);

                        loveIcon.setBounds(left, top - iconOffset, right, bottom - iconOffset);
                        loveIcon.draw(canvas);
                    }
                }

                // The filled dot is drawn after the icon and over the earlier outline circle. The
                // drop line then runs from the point to the bottom line.
                pointPaint.setStyle(Paint.Style.FILL);
                pointPaint.setAntiAlias(true);
                pointPaint.setColor(lineColor);
                canvas.drawCircle(originX + columnWidth * i, pointAt(values[i]).y,
                                  MiscUtils.dpToPx(3.0F), pointPaint);
                canvas.drawLine(originX + columnWidth * i, pointAt(values[i]).y, originX
                                                                                 + columnWidth * i, baseY + labelGap, pointPaint);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps a value to a pixel y, with larger values sitting higher. isValid is always left false.
     */
    private ChartPoint pointAt(int t) {
        ChartPoint result = new ChartPoint();
        try {
            result.isValid = false;
            // Values above 60 are pulled down by 8 before scaling. For example, 70 plots like 62,
            // so with scale 3.22 and baseY 350 it lands at y = 350 - 62 * 3.22 ≈ 150.
            if (t > 60) {
                t -= 8;
            }
            result.y = baseY - t * scale;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public class ChartPoint {

        public float y;
        public boolean isValid;
    }

    private float touchX;
    private float touchY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN keeps the following MOVE and UP events coming to this
        // view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();
                // The view only scrolls while the finger stays within 6px vertically of the last
                // event. Horizontal motion is amplified four times, so a 10px leftward drag
                // scrolls 40px. The last point is updated either way.
                if (Math.abs(y - this.touchY) < 6) {
                    scrollBy((int) ((touchX - x) * 4), (int) ((touchY - y) * 0.1));
                }
                touchX = x;
                touchY = y;
            }
            break;
            case MotionEvent.ACTION_UP: {
                int x = getScrollX();
                int y = getScrollY();
                //滑出两侧
                if (x < 0 && (x < -10 || y > 10)) {
                    scroller.startScroll(x, y, -x, -y);
                    invalidate();
                } else if (x > contentEnd - viewWidth && (y < -10 || y > 10)) {
                    scroller.startScroll(x, y, (int) (contentEnd - viewWidth - x), -y);
                    invalidate();
                } else if (x < 0) {
                    scroller.startScroll(x, y, -x, 0);
                    invalidate();
                } else if (x > contentEnd - viewWidth) {
                    scroller.startScroll(x, y, (int) (contentEnd - viewWidth - x), 0);
                    invalidate();
                } else if (y < -10 || y > 10) {
                    scroller.startScroll(x, y, 0, -y);
                    invalidate();
                }
            }
            break;
        }
        // MOVE and UP fall through to the View default, whose result is returned.
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current position and requests another draw until the
        // animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else {
            super.computeScroll();
        }
    }

    @Override
    public void onClick(View view) {

    }

}
