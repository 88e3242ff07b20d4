/*
 * Draws a scrollable pregnancy-probability chart on XYChart, where valueToY turns each series
 * value into a pixel height at one yInterval per unit, so a value of 3 sits on the "30" scale
 * label. drawBackground lays down the left axis, baseline and grid. drawAxes records each point
 * above the baseline into dataPoints, prints the x labels and then calls the inherited
 * drawLineSeries, so dataPoints must be filled before that call. drawOverlay adds dots, the
 * selection ring, icons and the percent scale, drawLabels marks the selected value at the right
 * edge, and updateLayout sets the scroll position.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.stat.XYChart;
import com.obnolio.ubaby.stat.ChartIndexListener;
import com.obnolio.ubaby.stat.model.SeriesSelection;

/**
 * Description: 怀孕概率图表
 *
 */
public class PregnantRateChart extends XYChart {

    /**
     * Value that valueToY maps onto the baseline; changed through setMinDur.
     */
    private int minDur = 0;
    private int dotSize = MiscUtils.dpToPx(6.0F); //数据点半径
    private int innerDotSize = MiscUtils.dpToPx(3.0F); //数据点内部圆点半径
    private boolean isPrimary = true;
    private int whiteColor;
    private Paint labelPaint = new Paint();//Y 标签数值显示
    private Path linePath2 = new Path();
    private int dashUnit = 20; // 虚实线基本单位
    /**
     * Built from dashUnit 20: 6px on and 6px off, repeated, starting 2px into the pattern.
     */
    private PathEffect dashEffect = new DashPathEffect(new float[]{dashUnit * 0.3f, dashUnit * 0.3f, dashUnit * 0.3f, dashUnit * 0.3f, }, dashUnit * 0.1f); //虚实线效果

    public PregnantRateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    private void initColors() {
        scrollBase = dotSize / 2;
        xTextColor = yTextColor = getResources().getColor(R.color.ubaby_txt_color_10);
        whiteColor = getResources().getColor(R.color.white);
        iconHeight = MiscUtils.dpToPx(8.0F);
        // Field initializers have already run when the constructor calls this, so isPrimary is
        // true and the first colour is chosen; setLineColor can replace it later.
        if (isPrimary) {
            axisColor = getResources().getColor(R.color.ubaby_f25ef2);
        } else {
            axisColor = getResources().getColor(R.color.ubaby_fbddfb);
        }
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        //绘制背景
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(lineWidth);
        //左边线
        canvas.drawLine(plotLeft, (plotBottom - (yNumber) * yInterval), plotLeft, plotBottom, gridPaint);
        // X轴 底线
        canvas.drawLine(plotLeft, plotBottom, viewWidth, plotBottom, gridPaint);
        //表格
        drawGrid(canvas, gridPaint);
    }

    @Override
    protected void drawData(Canvas canvas) { }

    @Override
    protected void drawAxes(Canvas canvas) {
        //X 轴刻度值
        linePaint.setTextSize(xTextSize);
        linePaint.setStyle(Style.FILL);
        // With no dataset, no points are recorded and no x labels or line are drawn.
        if (null != dataset) {
            int seriesCount = dataset.getSeriesCount();
            linePath.reset();
            for (int i = 0; i < seriesCount; i++) {
                // Screen x of column i: with stepWidth 60 and scrollOffset -300, i = 7 lands at
                // 120.
                int scrollX = i * stepWidth + scrollOffset;
                float scrollY = valueToY(dataset.getSeriesAt(i).mYValue);
                // Only points strictly above the baseline enter dataPoints; negative values and
                // values equal to minDur map to plotBottom and stay out of the line.
                if (scrollY < plotBottom) {
                    dataPoints.put(i, scrollY);// minDur 不在范围内不绘制(原坐标)
                }

                String label = dataset.getSeriesAt(i).mXLabel;
                if (!TextUtils.isEmpty(label)) {
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(gridColor);
                    linePaint.setColor(xTextColor);
                    if (i == selectedIndex) {
                        linePaint.setColor(selectedColor);
                    }
                    // Centres the text on the column x by subtracting half its measured width, one
                    // text size plus two line widths below the baseline.
                    canvas.drawText(label, (scrollX - linePaint.measureText(label) / 2), plotBottom + xTextSize + lineWidth * 2, linePaint);
                }
            }
            //抽样折线
            drawLineSeries(canvas);
        }
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        if (null != dataset) {
            // dotSize is used directly as the radius of the filled dot, and every circle below is
            // shifted a quarter of it right and down.
            int dotR = dotSize; // 点的半径
            int iDotR = innerDotSize; // 内部点的半径

            int seriesCount = dataset.getSeriesCount();
            for (int i = 0; i < seriesCount; i++) {
                int scrollX = i * stepWidth + scrollOffset;
                String label = dataset.getSeriesAt(i).mYlabel;
                if (!TextUtils.isEmpty(label)) {
                    linePaint.setAntiAlias(true);
                    /**
                     * 被选中的点的外圈
                     */
                    if (i == selectedIndex) {
                        // The ring is a 1dp stroke with a radius half a dp larger than the dot, so
                        // it sits just outside the filled dot.
                        linePaint.setStrokeWidth(MiscUtils.dpToPx(1.0F));
                        linePaint.setStyle(Style.STROKE);
                        linePaint.setColor(selectedColor);
                        canvas.drawCircle(dotR / 4 + scrollX, valueToY(dataset.getSeriesAt(i).mYValue) + dotR / 4, MiscUtils.dpToPxDouble(0.5) + dotR, linePaint);
                    }

                    // The ring branch left the shared linePaint in STROKE, so FILL is set again
                    // before the dot.
                    linePaint.setStyle(Style.FILL);
                    linePaint.setColor(axisColor);
                    canvas.drawCircle(dotR / 4 + scrollX, valueToY(dataset.getSeriesAt(i).mYValue) + dotR / 4, dotR, linePaint);
                    // A label containing "B" adds a white inner dot of innerDotSize, so the point
                    // reads as a ring.
                    if (label.contains("B")) {
                        linePaint.setColor(whiteColor);
                        canvas.drawCircle(dotR / 4 + scrollX, valueToY(dataset.getSeriesAt(i).mYValue) + dotR / 4, iDotR, linePaint);
                    }

                    if (label.contains("C")) {
                        Bitmap starBitmap = loadBitmap(dataset.getSeriesAt(i).mYlabel);
                        if (starBitmap != null) {
                            int width = starBitmap.getWidth();
                            // The icon's left edge is a sixth of its width left of the column, and
                            // its top is one width above the point's y.
                            canvas.drawBitmap(starBitmap, scrollX - width / 6, valueToY(dataset.getSeriesAt(i).mYValue) - width, linePaint);
                        }
                    }

                }
            }

            //Y轴覆盖文字区域
            setPorterDuffXfer(canvas);
            labelPaint.setAntiAlias(true);
            labelPaint.setStyle(Style.FILL);
            labelPaint.setTextSize(yTextSize);
            labelPaint.setColor(yTextColor);
            // Scale text 10 to 90 at one yInterval per step, matching valueToY, where value i
            // lands on label i*10; 100 is drawn separately with its unit.
            for (int i = 1; i < 10; i++) {
                canvas.drawText(" " + i * 10, plotLeft - yTitleWidth - 6.0F - lineWidth - leftMargin / 2, plotBottom - yInterval * i + yTextSize / 2, labelPaint);
            }
            // Y轴 100和%
            canvas.drawText("100 (%)", plotLeft - yTitleWidth - 6.0F - lineWidth - leftMargin / 2, plotBottom - yInterval * 10 + yTextSize / 2, labelPaint);
        }
    }

    @Override
    protected void drawLabels(Canvas canvas) {
        //高亮显示区域选中信息
        if (selectedIndex > 0) {
            // Index 0 is never highlighted. With the flag false, computeSelectedY returns either
            // the point's own y or plotBottom, never an interpolated height.
            setPaintStyle(1);
            float selectedY = computeSelectedY(false);
            if (selectedY < plotBottom) {
                // A value above the baseline gets a vertical bar 2dp in from plotRight, running
                // from the baseline up to 2dp below the point; otherwise a 4dp dot sits on the
                // baseline.
                canvas.drawLine(plotRight - MiscUtils.dpToPx(4.0F) / 2, plotBottom, plotRight - MiscUtils.dpToPx(4.0F) / 2, selectedY + MiscUtils.dpToPx(4.0F) / 2, highlightPaint);
            } else {
                canvas.drawCircle(plotRight - MiscUtils.dpToPx(4.0F) / 2, plotBottom, MiscUtils.dpToPx(4.0F), highlightPaint);
            }
        }

    }

    /*************************************************
     * 返回选中位置点的y 值
     * 即使数值不在分组的plotBottom之上，也可以依此计算出比例关系
     ************************************************/
    private float computeSelectedY(boolean computIfAbsent) {
        float result;
        // Returns plotBottom while dragging or for index 0; otherwise it returns the point's y
        // whenever that lies above the baseline.
        if (!isDragging && selectedIndex > 0) {
            result = valueToY(dataset.getSeriesAt(selectedIndex).mYValue);
            if (result < plotBottom) {
                return result;
            } else if (computIfAbsent) {
                // With computIfAbsent, the height is interpolated at x = |scrollOffset| +
                // plotRight between the nearest usable neighbours; a missing neighbour keeps that
                // x and plotBottom.
                int max = Math.abs(scrollOffset) + plotRight;
                float y1 = plotBottom;
                float y2 = plotBottom;
                int x2 = max;
                int x1 = max;
                // Both searches begin two columns before the selected index.
                SeriesSelection s1 = findLeftPoint(selectedIndex - 2);
                SeriesSelection s2 = findRightPoint(selectedIndex - 2);
                if (s1 != null) {
                    y1 = (float) s1.getYValue();
                    x1 = (int) s1.getXValue();
                }
                if (s2 != null) {
                    y2 = (float) s2.getYValue();
                    x2 = (int) s2.getXValue();
                }
                // Equal x values would divide by zero, so the baseline is returned.
                if (x2 == x1) {
                    return plotBottom;
                }
                if (y2 == y1) {
                    return y1;
                } else {
                    // Linear interpolation: x1 60, y1 400, x2 180, y2 300 and max 120 give 400 +
                    // (-100 / 120) * 60 = 350.
                    return y1 + (y2 - y1) / (x2 - x1) * (max - x1);
                }
            }
        }
        return plotBottom;
    }

    /**
     * Recurses leftward until column 0 or a point more than half a yInterval above the baseline; x
     * is index * stepWidth without scrollOffset, and y is in pixels.
     */
    private SeriesSelection findLeftPoint(int index) {
        float y = valueToY(dataset.getSeriesAt(index).mYValue);
        if (index == 0 || y < plotBottom - yInterval / 2) {
            return new SeriesSelection(index, index, index * stepWidth, y);
        } else {
            return findLeftPoint(index - 1);
        }
    }

    /**
     * Mirror of findLeftPoint, walking right and stopping at the last series.
     */
    private SeriesSelection findRightPoint(int index) {
        float y = valueToY(dataset.getSeriesAt(index).mYValue);
        if (index == dataset.getSeriesCount() - 1 || y < plotBottom - yInterval / 2) {
            return new SeriesSelection(index, index, index * stepWidth, y);
        } else {
            return findRightPoint(index + 1);
        }
    }


    @Override
    public void updateLayout() {
        if (null != dataset) {
            // Puts column prePointSize seven steps plus leftMargin from the left, plus half a dot:
            // prePointSize 20, stepWidth 50, leftMargin 30 and dotSize 18 give -611, so that
            // column's x is 1000 - 611 = 389.
            scrollOffset = -(dataset.prePointSize * stepWidth - stepWidth * 7 - leftMargin) + dotSize / 2;
            requestRedraw();
        }
        needsUpdate = false;
    }

    @Override
    protected Bitmap loadBitmap(String label) {
        Bitmap starBitmap = null;
        // Every non-empty label gets the same icon, decoded through iconCache at 40dp square; an
        // empty label returns null.
        if (!TextUtils.isEmpty(label)) {
            starBitmap = iconCache.decodeBitmap(R.drawable.stat_love_icon_chart, getContext(),
                    MiscUtils.dpToPx(40.0F), MiscUtils.dpToPx(40.0F));
        }
        return starBitmap;
    }

    /**
     * Description:y轴Value 转 y坐标
     */
    private float valueToY(float value) {
        // Negative values are pinned to the baseline; otherwise each unit above minDur is one
        // yInterval, so plotBottom 500, yInterval 40, minDur 0 and value 2.5 give 400.
        if (value < 0) {
            return plotBottom;
        } else {
            return plotBottom - (float) (value - minDur) * yInterval;
        }
    }

    /**
     * Only stores the value; it requests no redraw, so the change shows on the next draw.
     */
    public void setMinDur(int dur) {
        this.minDur = dur;
    }

    /**
     * Replaces the dot colour picked in initColors; like setMinDur, it requests no redraw.
     */
    public void setLineColor(int color) {
        this.axisColor = color;
    }

    /**
     * Stores the listener in the inherited indexListener field.
     */
    public void setProxy(ChartIndexListener listener) {
        this.indexListener = listener;
    }

}
