/*
 * Draws a horizontally scrollable weight chart with 13 grid rows labelled by weight, day columns
 * with two-digit labels, primarySeries values as green points joined by lines, and a translucent
 * band from secondarySeries. setSeriesData supplies both SparseArrays, keyed by column index,
 * together with a base timestamp and the index pinned to the selection column. setWeightRange sets
 * the scale that valueToRow applies to every vertical position. onDraw paints the grid, then the
 * columns around currentIndex, then a strip covering the left edge under the weight labels, then
 * the selected-value marker. Dragging changes scrollOffset, which shifts every column's x, and
 * releasing hands off to the base-class fling.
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

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.stat.model.XYSeries;

/**
 * 智能统计-图表 baby体重图表
 */
public class GrowthWeightChart extends BaseBabyGrowthChart {
    private Paint gridPaint = new Paint();
    private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint backgroundPaint = new Paint();
    protected TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Paint markerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The colours are ARGB ints. backgroundColor fills the left label strip in setPorterDuffXfer.
     */
    private int gridColor = 0xffffffff, // 网格线颜色
            labelColor = 0xff666666,    // 文字颜色
            markerColor = 0xfffa86b6,   // 选中标记颜色
            backgroundColor = 0xfff6f6f6;

    private int selectedIndex = 0;

    /**
     * Height of one of the rowCount rows, recomputed in onLayout. valueToRow results are
     * multiplied by it to get pixel offsets above the bottom line.
     */
    protected float rowHeight;
    /**
     * Day labels are computed from this value by formatDayLabel, shifted by the column index minus
     * 3.
     */
    private long baseTimestamp;
    /**
     * Keyed by column index. mXValue gives each entry's horizontal position for connecting lines,
     * and mYValue gives the weight.
     */
    private SparseArray<XYSeries> primarySeries = null;
    /**
     * Keyed by column index. yValue[0] and yValue[3] give the lower and upper edges of the
     * reference band, so every entry needs at least four values.
     */
    private SparseArray<XYSeries> secondarySeries = null;

    /**
     * Both values are in dp and are multiplied by density when the triangle is built.
     */
    private int markerWidth = 25,
            markerHeight = 12;
    private Path markerPath = null;

    private Path bandPathLeft = new Path();
    private Path bandPathRight = new Path();

    /**
     * The defaults are consistent: (49 - 1) / 12 = 4, so the thirteen rows read 1, 5, …, 49.
     */
    private float maxWeight = 49.0f,
            minWeight = 1.0f,
            weightStep = 4.0f;

    private int rowCount = 13;

    /**
     * This rectangle is reset on every draw in setPorterDuffXfer, so its initial bounds only
     * matter before the first draw.
     */
    protected RectF backgroundRect = new RectF(0, 0, leftEdge * density, viewHeight);


    public GrowthWeightChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = getWidth();
        viewHeight = getHeight();

        // The bottom margin strip holds the day labels and the marker triangle. The remaining
        // height is split into rowCount equal rows.
        rowHeight = (viewHeight - bottomMargin * density) / (rowCount * 1.0f);

        // The triangle is built only once, so a later size change keeps its first position. It is
        // markerWidth dp wide, its base sits on the view bottom, and its apex is markerHeight dp
        // up, centred three columns right of the view centre.
        if (null == markerPath) {
            float left1 = viewWidth / 2 + columnWidth * 3 * density - markerWidth * density / 2.0f;
            float top1 = viewHeight;

            float left2 = viewWidth / 2 + columnWidth * 3 * density;
            float top2 = viewHeight - markerHeight * density;

            float left3 = viewWidth / 2 + columnWidth * 3 * density + markerWidth * density / 2.0f;
            float top3 = viewHeight;

            markerPath = new Path();
            markerPath.moveTo(left1, top1);
            markerPath.lineTo(left2, top2);
            markerPath.lineTo(left3, top3);
            markerPath.lineTo(left1, top1);
            markerPath.close();
        }

        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters. The left strip painted in drawYLabels covers axis content drawn
        // before it, and the selected marker is drawn last so it stays on top.
        super.onDraw(canvas);
        drawGrid(canvas);
        drawXAxis(canvas);
        drawYLabels(canvas);
        drawSelectedMarker(canvas);
    }

    /**
     *
     * @param gridColor 背景网格颜色
     * @param labelColor 未使用
     * @param markerColor 选中标记颜色
     */
    public void setPaintColor(int gridColor, int labelColor, int markerColor) {
        this.gridColor = gridColor;
        this.markerColor = markerColor;
    }

    /**
     * Values outside [min, max] are clamped by valueToRow to row 0 or row 13.
     */
    public void setWeightRange(float max, float min) {
        this.maxWeight = max;
        this.minWeight = min;
        // weightStep is rederived here, as drawYLabels computes (max - min) / 12 on every draw.
        // Twelve steps span the thirteen grid rows.
        weightStep = (max - min) / 12.0f * 1.0f;
    }

    public void setSeriesData(int maxIndex, int selectedIndex, long baseTimestamp, int currentIndex, SparseArray<XYSeries> primarySeries, SparseArray<XYSeries> secondarySeries) {
        this.secondarySeries = secondarySeries;
        this.primarySeries = primarySeries;
        this.baseTimestamp = baseTimestamp;
        this.maxIndex = maxIndex;
        this.selectedIndex = selectedIndex;
        this.currentIndex = currentIndex;

        // invalidate only schedules a redraw, so resetting the offsets below still takes effect on
        // the next frame. The drag restarts centred on the new currentIndex.
        invalidate();
        lastTouchX = 0;
        scrollOffset = 0;
    }

    private void drawXAxis(Canvas canvas) {
        // Nothing is drawn until setSeriesData has run. secondarySeries must also be non-null by
        // then, because drawReferenceBand reads it directly.
        if (null == primarySeries) return;

        canvas.save();

        Paint paint = gridPaint;
        paint.setStrokeWidth(MiscUtils.dpToPx(1.0f));
        paint.setColor(gridColor);

        TextPaint labelPaint = this.labelPaint;
        labelPaint.setTextSize(16.0f * density);
        labelPaint.setColor(labelColor);

        int drawOffset = 0, // 绘制起始位置
                drawLimit = viewWidth,  // 绘制终点位置
                drawHeight = viewHeight,
                top = (int) (5.0f * density + topMargin * density);
        Layout.getDesiredWidth("12", labelPaint);
        // The width of "2" stands in for text height when centring the labels vertically.
        float xLabelWidth = Layout.getDesiredWidth("2", labelPaint);
        // Columns right of centre are labelled only up to three past maxIndex. That matches the
        // three-column offset between a label's position and its point.
        int maxLabelIndex = maxIndex + 3;
        float leftBound = 0.0f - columnWidth * 2 * density;
        // x of the fixed selection column. A label is highlighted when its left edge lands exactly
        // here, which happens at nowIndex 3 with no fractional scroll.
        float selectedX = columnWidth * 3 * density + (drawLimit / 2 - scrollOffset);
        int startIndex = currentIndex,
                nowIndex = 0;
        // Each pass draws column startIndex+n to the right of centre and its mirror startIndex-n
        // to the left, then advances drawOffset by two column widths. For example, with viewWidth
        // 1080 and a 40 px column the loop runs ceil(8640 / 80) = 108 times.
        while (drawOffset < (drawLimit << 3)) {
            int currentIndex = startIndex + nowIndex;
            // Labels sit at left, while points and lines sit three columns further right, yet they
            // still align. The label at column k shows index startIndex+k-3, and the point of
            // index j is drawn at column j-startIndex+3, which is the same column.
            float left = drawLimit / 2 - scrollOffset + columnWidth * nowIndex * density;

            // 绘制对比包块
            drawReferenceBand(canvas, left, currentIndex);

            // 只绘制可见范围内的日期
            if (getPaddingRight() + left < viewWidth && currentIndex <= maxLabelIndex) {
                float xLabelTop = drawHeight - bottomMargin * density + top + (bottomMargin * density - top - markerHeight * density + xLabelWidth) / 2.0f;
                float width = Layout.getDesiredWidth(String.valueOf(currentIndex), labelPaint);
                drawPoint(canvas, left, currentIndex);
                // 选中日期数字高亮
                if (selectedX == left) {
                    labelPaint.setColor(0xff54cdd3);
                } else {
                    labelPaint.setColor(labelColor);
                }
                canvas.drawText(formatDayLabel(currentIndex), left - width / 2.0f, xLabelTop, labelPaint);
            }

            drawRightSegments(canvas, left, currentIndex);

            // At n = 0 the mirror coincides with left. The checks below then skip the duplicate
            // band and label.
            float mirrorLeft = drawLimit / 2 - scrollOffset - columnWidth * nowIndex * density;
            if (mirrorLeft != left) {// 防止绘制重复
                drawReferenceBand(canvas, mirrorLeft, startIndex - nowIndex);
            }

            // Left-hand labels stop two columns past the left edge and are never drawn for
            // negative indexes.
            if (mirrorLeft != left && mirrorLeft > leftBound && ((startIndex - nowIndex) >= 0)) {
                float xLabelTop = drawHeight - bottomMargin * density + top + (bottomMargin * density - top - markerHeight * density + xLabelWidth) / 2.0f;
                float width = Layout.getDesiredWidth(String.valueOf(startIndex - nowIndex), labelPaint);
                drawPoint(canvas, mirrorLeft, startIndex - nowIndex);
                labelPaint.setColor(labelColor);
                canvas.drawText(formatDayLabel(startIndex - nowIndex), mirrorLeft - width / 2.0f, xLabelTop, labelPaint);
            }
            drawLeftSegments(canvas, mirrorLeft, startIndex - nowIndex);
            drawOffset += columnWidth * 2 * density;
            nowIndex++;
        }

        canvas.restore();
    }

    private String formatDayLabel(int currentIndex) {
        // Keeps the last two decimal digits of the value CalendarLogic20.plusDays returns, padding
        // a single digit with a zero (7 becomes "07"). A negative remainder gives an empty label.
        long timestamp = CalendarLogic20.plusDays(baseTimestamp, currentIndex - 3);
        timestamp %= 100;
        if (timestamp < 0) {
            return "";
        } else if (timestamp >= 10) {
            return "" + timestamp;
        }
        return "0" + timestamp;
    }

    private void drawGrid(Canvas canvas) {
        canvas.save();
        // bottom is offset by topMargin, so the plot keeps its full row height below the top
        // margin.
        int drawLimit = viewWidth,
                top = (int) (topMargin * density),
                bottom = (int) (viewHeight - bottomMargin * density + top);

        Paint gridPaint = this.gridPaint;
        gridPaint.setStrokeWidth(MiscUtils.dpToPx(1.0f));
        gridPaint.setColor(gridColor);

        // Background
        canvas.drawLine(leftEdge * density, top, drawLimit, top, gridPaint);
        canvas.drawLine(leftEdge * density, bottom, drawLimit, bottom, gridPaint);
        canvas.drawLine(leftEdge * density, top, leftEdge * density, bottom, gridPaint);

        // X Grid
        for (int index = -3; index < 5; index++) {
            float left = drawLimit / 2 - scrollOffset + columnWidth * index * density;
            canvas.drawLine(left, top, left, bottom, gridPaint);
        }

        // Y Grid
        for (int index = 1; index < rowCount + 1; index++) {
            // Line i sits at row i - 0.5. That is where valueToRow places the weight minWeight +
            // (i - 1) * step, so values land on lines rather than between them.
            float y = bottom - ((index - 0.5f) * rowHeight);
            canvas.drawLine(leftEdge * density, y, drawLimit, y, gridPaint);
        }

        // Marker

        Paint lpaint = markerFillPaint;
        lpaint.setStyle(Paint.Style.FILL);
        lpaint.setAntiAlias(true);
        lpaint.setColor(0xff2ed3db);
        canvas.drawPath(markerPath, lpaint);

        canvas.restore();
    }

    /**
     * 绘制Y轴的标签
     *
     * @param canvas
     */
    private void drawYLabels(Canvas canvas) {
        canvas.save();
        // Paints the left strip over any points or lines scrolled under it, before the weight
        // labels are drawn on top.
        setPorterDuffXfer(canvas);
        int top = (int) (topMargin * density),
                bottom = (int) (viewHeight - bottomMargin * density + top);

        TextPaint textPaint = labelPaint;
        textPaint.setColor(labelColor);
        textPaint.setTextSize(16.0f * density);
        // The width of "9" approximates the text height. Half of it drops each label's baseline so
        // the text centres on its grid line.
        float height = Layout.getDesiredWidth("9", textPaint);

        // This step is recomputed here rather than read from the field, so labels match
        // setWeightRange. For example, min 1 and max 49 give labels 1, 5, …, 49.
        float step = (maxWeight - minWeight) / 12.0f;
        int index = (int) minWeight,
                number = index;
        for (int i = 1; i < rowCount + 1; i++) {
            // The cast truncates fractional weights. Min 0.5 with step 2.5 labels the second row
            // (int) 3.0 = 3 and the first row 0.
            number = (int) ((i - 1) * step + minWeight);

            float width = Layout.getDesiredWidth((number) + "", textPaint);
            float y = bottom - (rowHeight * i) + height / 2 + rowHeight / 2.0f;
            canvas.drawText((number) + "", (leftEdge * density) - width - MiscUtils.dpToPx(6.0f), y, textPaint);
        }
        // The unit is drawn just right of the strip at the height of the top grid line, beside the
        // largest weight label.
        float y = bottom - (rowHeight * (rowCount - 0.5f)) + height / 2;
        textPaint.setColor(0xff999999);
        canvas.drawText("(kg)", leftEdge * density, y, textPaint);

        canvas.restore();
    }

    private void drawPoint(Canvas canvas, float x, int currentIndex) {
        if (null == primarySeries) return;
        XYSeries xySeries = primarySeries.get(currentIndex);
        if (null == xySeries) {
            return;
        }

        int top = (int) (topMargin * density),
                bottom = (int) (viewHeight - bottomMargin * density + top);

        // Row units above bottom. The column offset of three widths matches the label placement in
        // drawXAxis.
        float value = valueToRow(xySeries.mYValue);

        Paint lpaint = pointPaint;
        lpaint.setStyle(Paint.Style.FILL);
        float innerRadius = 5.0f * density;
        lpaint.setColor(0xff83e962);
        canvas.drawCircle(x + columnWidth * 3 * density, bottom - (value * rowHeight), innerRadius, lpaint);
    }

    /**
     * Maps a weight to rows above the bottom line. Values above maxWeight clamp to 13 and values
     * below minWeight to 0. Otherwise, with min 1 and step 4, a weight of 9 gives (9 - 1) / 4 +
     * 0.5 = 2.5, the third grid line.
     */
    private float valueToRow(float value) {
        if (value > maxWeight) {
            return 13.0f;
        }

        if (value < minWeight) {
            return 0.0f;
        }

        return (value - minWeight) / weightStep + 0.5f;
    }

    //绘制体重实际值的连接线
    private void drawLeftSegments(Canvas canvas, float x, int currentIndex) {
        // Called only from drawXAxis after its primarySeries null check, so primarySeries is
        // non-null here.
        XYSeries xySeries = primarySeries.get(currentIndex);
        if (null == xySeries) {
            return;
        }

        int size = primarySeries.size();
        Paint lpaint = pointPaint;

        lpaint.setColor(0xff83e962);

        float value = valueToRow(xySeries.mYValue);
        int p = primarySeries.indexOfKey(currentIndex);
        // Position 0 is the first key in sorted order. That entry draws no segments from its own
        // call, and its neighbour's call draws the line to it.
        if (p <= 0) {
            return;
        }

        float nextX = 0, nextValue = 0;
        float thisX = x + columnWidth * 3 * density;
        int top = (int) (topMargin * density),
                bottom = (int) (viewHeight - bottomMargin * density + top);

        lpaint.setStrokeWidth(3.0f * density);
        int c = p - 1;
        if (c > -1) {

            XYSeries prevXYSeries = primarySeries.valueAt(c);
            if (null != prevXYSeries) {
                // The distance to the previous entry comes from mXValue, not from the key gap. An
                // entry at mXValue 2 seen from index 5 starts its line three columns to the left.
                nextX = (-prevXYSeries.mXValue + currentIndex);
                nextValue = valueToRow(prevXYSeries.mYValue);

                nextX = thisX - nextX * columnWidth * density;
                canvas.drawLine(nextX,
                        bottom - (nextValue * rowHeight),
                        thisX,
                        bottom - (value * rowHeight),
                        lpaint);
            }
        }

        c = p + 1;
        // Connects to the next entry by key order. The right end is placed (mXValue -
        // currentIndex) columns to the right.
        if (c < size) {
            XYSeries nextXYSeries = primarySeries.valueAt(c);
            if (null != nextXYSeries) {
                nextX = nextXYSeries.mXValue;
                nextValue = valueToRow(nextXYSeries.mYValue);

                canvas.drawLine(thisX,
                        bottom - (value * rowHeight),
                        thisX + (nextX - currentIndex) * columnWidth * density,
                        bottom - (nextValue * rowHeight),
                        lpaint);
            }
        }
    }

    private void drawRightSegments(Canvas canvas, float x, int currentIndex) {
        XYSeries xySeries = primarySeries.get(currentIndex);
        if (null == xySeries) {
            return;
        }

        int size = primarySeries.size();
        Paint lpaint = pointPaint;

        lpaint.setColor(0xff83e962);

        float value = valueToRow(xySeries.mYValue);
        int p = primarySeries.indexOfKey(currentIndex);
        // As in drawLeftSegments, the first entry by key order returns here without drawing.
        if (p <= 0) {
            return;
        }

        float nextX = 0, nextValue = 0;
        float thisX = x + columnWidth * 3 * density;
        int top = (int) (topMargin * density),
                bottom = (int) (viewHeight - bottomMargin * density + top);

        lpaint.setStrokeWidth(3.0f * density);
        int c = p - 1;
        if (c > -1) {

            XYSeries prevXYSeries = primarySeries.valueAt(c);
            if (null != prevXYSeries) {
                nextX = (-prevXYSeries.mXValue + currentIndex);
                nextValue = valueToRow(prevXYSeries.mYValue);

                nextX = thisX - nextX * columnWidth * density;
                canvas.drawLine(nextX,
                        bottom - (nextValue * rowHeight),
                        thisX,
                        bottom - (value * rowHeight),
                        lpaint);
            }
        }

        c = p + 1;
        if (c < size) {
            XYSeries nextXYSeries = primarySeries.valueAt(c);
            if (null != nextXYSeries) {
                nextX = nextXYSeries.mXValue;
                nextValue = valueToRow(nextXYSeries.mYValue);

                canvas.drawLine(thisX,
                        bottom - (value * rowHeight),
                        thisX + (nextX - currentIndex) * columnWidth * density,
                        bottom - (nextValue * rowHeight),
                        lpaint);
            }
        }
    }

    /**
     * 绘制对比包块
     *
     * @param canvas
     * @param x
     * @param currentIndex
     */
    private void drawReferenceBand(Canvas canvas, float x, int currentIndex) {
        // Each call fills the quadrilateral between this column's band edges (yValue[0] to
        // yValue[3]) and those of the neighbouring entries on each side.
        XYSeries xySeries = secondarySeries.get(currentIndex);
        if (null == xySeries) {
            return;
        }
        int size = secondarySeries.size();
        Paint lpaint = bandPaint;
        lpaint.setColor(0x6682e962);
        float[] values = xySeries.yValue;

        int p = secondarySeries.indexOfKey(currentIndex);
        // The first entry by key order draws nothing itself. Its neighbour's call covers the
        // shared span.
        if (p <= 0) {
            return;
        }

        float nextX = 0, nextValue = 0;
        float thisX = x + columnWidth * 3 * density;
        int top = (int) (topMargin * density),
                bottom = (int) (viewHeight - bottomMargin * density + top);

        lpaint.setStrokeWidth(3.0f * density);
        int c = p - 1;
        if (c > -1) {
            XYSeries prevSeries = secondarySeries.valueAt(c);
            if (null != prevSeries) {
                float y = valueToRow(values[0]);
                float startY = bottom - (y * rowHeight);
                y = valueToRow(values[3]);
                float endY = bottom - (y * rowHeight);

                // The path objects are fields reused across draws, so each draw resets them before
                // building.
                Path path = bandPathLeft;
                path.reset();
                path.moveTo(thisX, startY);
                path.lineTo(thisX, endY);

                // As with the weight lines, the horizontal distance comes from the neighbour's
                // mXValue.
                float width = (-prevSeries.mXValue + currentIndex);
                nextX = thisX - width * columnWidth * density;
                y = valueToRow(prevSeries.yValue[0]);
                startY = bottom - (y * rowHeight);
                y = valueToRow(prevSeries.yValue[3]);
                endY = bottom - (y * rowHeight);

                path.lineTo(nextX, endY);
                path.lineTo(nextX, startY);
                path.close();

                lpaint.setColor(0x6682e962);
                canvas.drawPath(path, lpaint);
            }
        }

        c = p + 1;
        if (c < size) {
            XYSeries nextSeries = secondarySeries.valueAt(c);
            if (null != nextSeries) {
                float y = valueToRow(values[0]);
                float startY = bottom - (y * rowHeight);
                y = valueToRow(values[3]);
                float endY = bottom - (y * rowHeight);

                Path path = bandPathRight;
                path.reset();
                path.moveTo(thisX, startY);
                path.lineTo(thisX, endY);

                nextX = thisX + (nextSeries.mXValue - currentIndex) * columnWidth * density;
                y = valueToRow(nextSeries.yValue[0]);
                startY = bottom - (y * rowHeight);
                y = valueToRow(nextSeries.yValue[3]);
                endY = bottom - (y * rowHeight);

                path.lineTo(nextX, endY);
                path.lineTo(nextX, startY);
                path.close();

                lpaint.setColor(0x6682e962);
                canvas.drawPath(path, lpaint);
            }
        }
    }

    private void drawSelectedMarker(Canvas canvas) {
        if (null == primarySeries) return;
        canvas.save();

        int drawLimit = viewWidth,
                top = (int) (topMargin * density),
                bottom = (int) (viewHeight - bottomMargin * density + top);

        // This matches the fixed column where the triangle sits, so the stem rises from the marker
        // to the value at currentIndex.
        float thisX = drawLimit / 2 - scrollOffset + columnWidth * 3 * density;

        // Currently Select Index
        Paint paint = pointPaint;
        paint.setColor(markerColor);
        paint.setStyle(Paint.Style.FILL);

        XYSeries xySeries = primarySeries.get(currentIndex);
        if (null == xySeries) {
            // The early return must restore the canvas to balance the save above.
            canvas.restore();
            return;
        }
        paint.setStrokeWidth(3.0f * density);
        float startX = thisX;
        float startY = bottom;
        float value = valueToRow(xySeries.mYValue);
        float endX = thisX;
        float endY = bottom - (value * rowHeight);
        canvas.drawLine(startX, startY, endX, endY, paint);

        // The marker is layered as a 6 dp white disc, then a 4 dp-thick green ring of radius 4 dp,
        // then a thin white ring at 5.2 dp separating it from the background.
        float innerRadius = 6.0f * density;
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(0xffffffff);
        canvas.drawCircle(thisX, bottom - (value * rowHeight), innerRadius, paint);

        paint.setColor(0xff83e962);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f * density);
        canvas.drawCircle(thisX, bottom - (value * rowHeight), 4.0f * density, paint);

        //绘制内部白色的圆
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(density);
        canvas.drawCircle(thisX, bottom - (value * rowHeight), 5.2f * density, paint);

        canvas.restore();
    }

    private void setPorterDuffXfer(Canvas canvas) {
        Paint paint = backgroundPaint;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // The strip spans leftEdge dp across and the full view height, covering the margins too.
        backgroundRect.set(0, 0, leftEdge * density, viewHeight);
        canvas.drawRect(backgroundRect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction(),
                x = (int) event.getX();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);

                lastTouchX = x;
                // Each drag starts from zero offset, so a new touch re-centres on currentIndex.
                scrollOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging left makes dx positive. That increases scrollOffset and moves columns
                // left, since every x subtracts it.
                int dx = lastTouchX - x;
                scrollOffset += dx;

                updateScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                computeVelocity();

                startFling(event);
                // The return skips the lastTouchX update below, and false stops this view from
                // receiving further events of the gesture.
                return false;
        }
        lastTouchX = x;
        return true;
    }
}
