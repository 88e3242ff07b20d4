/*
 * Draws a fetal-movement line chart on top of XYChart. drawAxes turns each series value into a
 * screen y through valueToY. It stores visible points with index below 60 in dataPoints and later
 * ones in lateSeries, draws the time labels, then calls drawLineSeries, which draws a path through
 * the first group and separate segments through the second. drawOverlay adds round markers, a
 * selection ring, a heart icon from the shared bitmap cache, a dashed line and the y scale labels.
 * updateLayout scrolls so the point at prePointSize sits at the right edge.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.stat.ChartIndexListener;
import com.obnolio.ubaby.stat.XYChart;
import com.obnolio.ubaby.stat.cache.OrderedTreeMap;
import com.obnolio.ubaby.stat.model.SeriesSelection;

import java.util.Map;

/**
 * @ClassName: FetalMovementChart.java
 * @Description: 胎动统计图
 * 
 */

public class FetalMovementChart extends XYChart {

    /**
     * valueToY subtracts this before scaling, so a value equal to minDur lands on the x axis.
     */
    private int minDur = 0;// 最小时间

    private int pointRadius = MiscUtils.dpToPx(6);
    private int smallRadius = MiscUtils.dpToPx(3);// 小圆点半径

    private int markerColor;// 小圆点颜色
    /**
     * Holds the y of each visible point at index 60 or above, keyed by index; drawAxes clears and
     * refills it on every call.
     */
    private OrderedTreeMap<Integer, Float> lateSeries = new OrderedTreeMap<Integer, Float>();

    /**
     * Never reassigned, so initColors always takes the first color branch.
     */
    private boolean highlighted = true;

    private Paint labelPaint = new Paint();

    // 第60个点之后的连线画笔
    Paint latePaint = new Paint();

    public FetalMovementChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initColors();
    }

    // 初始化颜色及尺寸
    private void initColors() {
        this.yTitle = "10";
        this.scrollBase = pointRadius / 2;
        this.xTextColor = this.yTextColor = this.getResources().getColor(R.color.ubaby_txt_color_10);
        this.markerColor = this.getResources().getColor(R.color.white);
        this.iconHeight = MiscUtils.dpToPx(8);

        if (highlighted) {
            this.axisColor = this.getResources().getColor(R.color.ubaby_76d9c1);
        } else {
            this.axisColor = this.getResources().getColor(R.color.ubaby_e2f6f1);
        }
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        // The axes and the grid share lineColor and lineWidth.
        gridPaint.setColor(lineColor);
        gridPaint.setStrokeWidth(lineWidth);
        // 纵轴
        canvas.drawLine(plotLeft, plotBottom - yNumber * yInterval, plotLeft, this.plotBottom, gridPaint);
        // 横轴
        canvas.drawLine(plotLeft, this.plotBottom, viewWidth, this.plotBottom, gridPaint);
        // 明细网格
        drawGrid(canvas, gridPaint);

    }

    @Override
    protected void drawData(Canvas canvas) {
    }

    @Override
    protected void drawAxes(Canvas canvas) {
        // 底部时间轴文字配置
        linePaint.setTextSize(xTextSize);
        linePaint.setStyle(Paint.Style.FILL);

        // 根据数据分析绘图
        if (dataset != null) {
            float y = 0;
            int x = 0;
            int seriesCount = dataset.getSeriesCount();
            linePath.reset();
            this.lateSeries.clear();
            for (int xi = 0; xi < seriesCount; xi++) {
                // 计算据点坐标
                x = stepWidth * xi + scrollOffset;
                y = valueToY(dataset.getSeriesAt(xi).mYValue);
                // Negative values map below plotBottom, so they are left out of the line but still
                // get their time label.
                if (y <= plotBottom) {// 存储据点坐标
                    // With 70 points, indices 0 to 59 go to dataPoints and 60 to 69 go to
                    // lateSeries, which drawLineSeries draws as separate segments.
                    if (xi < 60) {
                        this.dataPoints.put(xi, y);
                    } else {
                        this.lateSeries.put(xi, y);
                    }
                }

                // 取时间文字
                String tt = dataset.getSeriesAt(xi).mXLabel;

                // 绘制底部时间刻度
                if (!TextUtils.isEmpty(tt)) {
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(lineColor);
                    linePaint.setColor(this.xTextColor);
                    // The selected index is drawn in gridColor instead of the normal x text color.
                    if (xi == selectedIndex) {
                        linePaint.setColor(gridColor);
                    }
                    // Centers the label under the point, one text height plus two line widths
                    // below the axis.
                    canvas.drawText(tt, x - linePaint.measureText(tt) / 2, plotBottom + xTextSize + lineWidth * 2,
                            linePaint);

                }
            }
            // 绘制曲线
            drawLineSeries(canvas);
        }

    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        int x = 0;
        if (dataset != null) {
            int r = this.pointRadius;
            int r2 = this.smallRadius;
            int seriesCount = dataset.getSeriesCount();
            for (int xi = 0; xi < seriesCount; xi++) {
                x = stepWidth * xi + scrollOffset;
                String label = dataset.getSeriesAt(xi).mYlabel;
                // 绘制 文本 或 图标
                if (!TextUtils.isEmpty(label)) {
                    linePaint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setColor(axisColor);
                    // The marker center is shifted r/4 right and down from the point, using
                    // integer division.
                    canvas.drawCircle(r / 4 + x, valueToY(dataset.getSeriesAt(xi).mYValue) + r / 4, r, linePaint);

                    // The selected point gets a slightly larger outline ring in gridColor and a
                    // small white center dot.
                    if (xi == selectedIndex) {
                        linePaint.setStrokeWidth(MiscUtils.dpToPx(1));
                        linePaint.setStyle(Paint.Style.STROKE);
                        linePaint.setColor(gridColor);
                        canvas.drawCircle(r / 4 + x, valueToY(dataset.getSeriesAt(xi).mYValue) + r / 4, r
                                + MiscUtils.dpToPx(0.5), linePaint);

                        linePaint.setStyle(Paint.Style.FILL);
                        linePaint.setColor(Color.WHITE);
                        canvas.drawCircle(r / 4 + x, valueToY(dataset.getSeriesAt(xi).mYValue) + r / 4, r / 3
                                + MiscUtils.dpToPx(0.5), linePaint);

                    }
                    // A label can contain both "B" and "C", so a white inner dot and an icon can
                    // both be drawn.
                    if (label.contains("B")) {
                        linePaint.setColor(markerColor);
                        canvas.drawCircle(r / 4 + x, valueToY(dataset.getSeriesAt(xi).mYValue) + r / 4, r2,
                                linePaint);

                    }
                    if (label.contains("C")) {
                        // loadBitmap looks only at whether the label is empty, so every "C" point
                        // shows the same drawable.
                        Bitmap bitmap = loadBitmap(dataset.getSeriesAt(xi).mYlabel);
                        if (bitmap != null) {
                            int dis = bitmap.getWidth();
                            // The icon's top edge is one bitmap width above the point, and its
                            // left edge is shifted left by a sixth of that width.
                            canvas.drawBitmap(bitmap, x - dis / 6, valueToY(dataset.getSeriesAt(xi).mYValue) - dis,
                                    linePaint);
                        }
                    }
                }
            }
            drawDashedLine(canvas);// 画虚线
            setPorterDuffXfer(canvas);

            // 纵轴 刻度文字配置
            labelPaint.setAntiAlias(true);
            labelPaint.setStyle(Paint.Style.FILL);
            labelPaint.setTextSize(yTextSize);
            labelPaint.setColor(this.yTextColor);

            // Label i*15 is drawn at height i*yInterval, which valueToY gives to value minDur+i,
            // so one value unit shows as 15 on the printed scale.
            for (int i = 1; i < 10; i++) {
                canvas.drawText(" " + i * 15, plotLeft - yTitleWidth - 6.0F - lineWidth - leftMargin / 2, plotBottom
                        - this.yInterval * i + yTextSize / 2, labelPaint);
            }
            String str = "150 (12小时胎动次数)";
            // The top label sits ten intervals up, at the value that the scale marks as 150.
            canvas.drawText(str, plotLeft - yTitleWidth - 6.0F - lineWidth - leftMargin / 2, plotBottom - this.yInterval
                    * 10 + yTextSize / 2, labelPaint);
        }
    }

    @Override
    protected void drawLineSeries(Canvas canvas) {
        // 开始和结尾的点
        float sX, sY, eX, eY;
        linePath.reset();
        // 取数据
        int count = 0;
        // TreeMap iteration visits the keys in ascending index order, and lineTo joins across
        // indices that were skipped.
        for (Map.Entry<Integer, Float> entry : dataPoints.entrySet()) {
            int xi = entry.getKey().intValue();
            int x = stepWidth * xi + scrollOffset;
            float y = dataPoints.get(xi).floatValue();
            if (count == 0) {
                linePath.moveTo(x, y);
            } else {
                linePath.lineTo(x, y);
            }
            count++;
        }
        // 绘制曲现
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(axisColor);
        canvas.drawPath(linePath, linePaint);

        int j = 0;

        // Late points are drawn as single lines, starting from the last early point when one
        // exists.
        if (lateSeries.size() > 0) {
            sX = sY = eX = eY = 0;
            if (dataPoints != null && dataPoints.size() > 0) {
                // getEntryAt works by put position, so this picks the key put at position count-1
                // as the start of the late segments.
                int tx = (Integer) (dataPoints.getEntryAt(count - 1).getKey());
                sX = stepWidth * tx + scrollOffset;
                sY = dataPoints.get(tx);
            }
            // 绘制第60个点之后的连线
            latePaint.setAntiAlias(true);
            latePaint.setStyle(Paint.Style.STROKE);
            latePaint.setStrokeWidth(lineWidth);
            latePaint.setColor(axisColor);
            int lateCount = lateSeries.size();

            for (Map.Entry<Integer, Float> entry : lateSeries.entrySet()) {
                int xi = entry.getKey().intValue();
                int x = stepWidth * xi + scrollOffset;
                float y = lateSeries.get(xi).floatValue();
                if (j < lateCount) {
                    eX = x;
                    eY = y;
                    // No segment is drawn while either start coordinate is 0, so with no early
                    // points the first late point only becomes the start.
                    if (sX != 0 && sY != 0) {
                        canvas.drawLine(sX, sY, eX, eY, latePaint);
                    }
                    sX = eX;
                    sY = eY;
                }
                j++;
            }
        }

    }

    // 绘制虚线
    private Paint gridPaint2 = new Paint();
    int dashUnit = 20;
    /**
     * The dashes are 6px on and 6px off, with a phase of 2px.
     */
    PathEffect dashEffect = new DashPathEffect(new float[] { dashUnit * 0.3F, dashUnit * 0.3F,
            dashUnit * 0.3F, dashUnit * 0.3F }, dashUnit * 0.1F);
    private Path gridPath = new Path();

    private void drawDashedLine(Canvas canvas) {
        // 纵轴刻度30处的虚线
        gridPaint2.setAntiAlias(true);
        gridPaint2.setColor(0x7F666666);
        gridPaint2.setStrokeWidth(lineWidth);
        gridPath.reset();
        // Sits two intervals above the axis, at the height the y scale labels 30.
        gridPath.moveTo(plotLeft, plotBottom - this.yInterval * 2);
        gridPath.lineTo(viewWidth, plotBottom - this.yInterval * 2);
        gridPaint2.setPathEffect(dashEffect);
        gridPaint2.setStyle(Paint.Style.STROKE);
        canvas.drawPath(gridPath, gridPaint2);
    }

    @Override
    protected void drawLabels(Canvas canvas) {
        // Index 0 never gets the highlight line.
        if (selectedIndex > 0) {
            this.setPaintStyle(1);
            // With false, interpolateY returns the point's y when it lies above the axis,
            // otherwise plotBottom; a vertical line is drawn from the axis up to that height at
            // plotRight.
            float p = interpolateY(false);
            if (p < plotBottom) {
                canvas.drawLine(plotRight - MiscUtils.dpToPx(4) / 4, plotBottom, plotRight - MiscUtils.dpToPx(4) / 4,
                        p + MiscUtils.dpToPx(4) / 2, highlightPaint);

            } else if (p != plotBottom) {
                canvas.drawCircle(plotRight - MiscUtils.dpToPx(4) / 4, plotBottom, MiscUtils.dpToPx(4), highlightPaint);
            }
        }
    }

    /**
     * 计算选中点的插值Y坐标
     */
    private float interpolateY(boolean highlight) {
        float interpolatedY = plotBottom;
        // The axis position is returned while the user is dragging, or when nothing past index 0
        // is selected.
        if (isDragging || selectedIndex <= 0) {
            return plotBottom;
        }
        float y = valueToY(dataset.getSeriesAt(selectedIndex).mYValue);
        if (y < plotBottom) {
            return y;
        } else {
            if (!highlight) {
                return interpolatedY;
            }
        }

        // The plot's right edge in content coordinates, matching the unscrolled x values of
        // SeriesSelection.
        int viewRight = plotRight + Math.abs(scrollOffset);

        float topY = interpolatedY;
        float bottomY = interpolatedY;

        // Find below point
        // Must take into account the selected series can have gaps so a
        // simple indexes
        // wont work.
        int xi = selectedIndex - 2;

        // Search left
        SeriesSelection left = findPrevBelow(xi);
        // Search right
        SeriesSelection right = findNextBelow(xi);

        // With no neighbour found, the x defaults to viewRight and the y stays at the axis.
        int topX = viewRight;
        if (left != null) {
            topY = (float) left.getYValue();
            topX = (int) left.getXValue();
        }

        int bottomX = viewRight;
        if (right != null) {
            bottomY = (float) right.getYValue();
            bottomX = (int) right.getXValue();
        }

        // Equal x values would make the slope divide by zero, so the axis is returned instead.
        if (bottomX == topX) {
            return plotBottom;
        }
        if (bottomY != topY) {
            // Linear interpolation at viewRight: with topX 100, topY 50, bottomX 300, bottomY 150
            // and viewRight 200, the result is 50 + 100/200*100 = 100.
            interpolatedY = topY + (bottomY - topY) / (bottomX - topX) * (viewRight - topX);
        }

        return interpolatedY;
    }

    // Search left for a point below the bottom
    private SeriesSelection findPrevBelow(int index) {

        float y = valueToY(dataset.getSeriesAt(index).mYValue);

        // The recursion walks left until it reaches index 0 or a point whose y is above the axis.
        if (index == 0 || y < plotBottom) {
            // The x is stepWidth*index without scrollOffset, so it is a content coordinate.
            return new SeriesSelection(index, index, stepWidth * index, y);
        }
        return findPrevBelow(index - 1);
    }

    // Search right for a point below the bottom
    private SeriesSelection findNextBelow(int index) {

        float y = valueToY(dataset.getSeriesAt(index).mYValue);

        // The recursion walks right until it reaches the last index or a point above the axis.
        if (index == dataset.getSeriesCount() - 1 || y < plotBottom) {
            return new SeriesSelection(index, index, stepWidth * index, y);
        }
        return findNextBelow(index + 1);
    }

    /**
     * 重新布局
     */
    @Override
    public void updateLayout() {
        if (dataset != null) {
            // With prePointSize 30, stepWidth 40, plotRight 1000 and pointRadius 18, the offset is
            // -(1200-1000)-9 = -209, so point 30 is drawn at x 991.
            this.scrollOffset = -(dataset.prePointSize * stepWidth - plotRight) - pointRadius / 2;
            this.refresh();
        }
        // The flag is cleared even when there is no dataset yet.
        this.needsUpdate = false;
    }

    /**
     * 装载位图
     * 
     * @param path
     * @return 位图，path为空时返回null
     */
    @Override
    protected Bitmap loadBitmap(String path) {
        if (!TextUtils.isEmpty(path)) {
            // The heart is decoded to fit 40dp and cached under its resource id, so repeated calls
            // reuse one bitmap while memory allows.
            return iconCache.loadBitmap(R.drawable.home_icon_loved_s, this.getContext(), MiscUtils.dpToPx(40),
                    MiscUtils.dpToPx(40));
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = this.getParent();
        if (parent != null) {
            // Keeps parent scroll containers from taking the gesture, so horizontal drags reach
            // the chart.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    private float valueToY(float value) {
        if (value < 0) {
            // A negative value is placed one interval below the axis; drawAxes then leaves it out
            // of the line.
            return plotBottom + this.yInterval;
        }
        // With minDur 0, value 3, yInterval 50 and plotBottom 600, the y is 600 - 150 = 450.
        return plotBottom - this.yInterval * (value - minDur);
    }

    /**
     * 设置最小值
     * 
     * @param min
     */
    public void setMinDur(int min) {
        this.minDur = min;
    }

    /**
     * 设置轴线的颜色
     * 
     * @param color
     */
    public void setLineColor(int color) {
        this.axisColor = color;
    }

    /**
     * 设置代理监听器
     * 
     * @param proxy
     */
    public void setProxy(ChartIndexListener proxy) {
        this.indexListener = proxy;
    }
}
