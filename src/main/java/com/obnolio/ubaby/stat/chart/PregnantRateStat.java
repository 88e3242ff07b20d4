/*
 * Draws a plain probability curve on XYChart. drawAxes converts each series with a y label into a
 * height through valueToY and keeps it in dataPoints when it is no more than half a yInterval
 * below the baseline; it then draws the line and calls drawOverlay for the dots. drawLineSeries
 * reads only dataPoints, so it shows just the points collected before it runs.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint.Style;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.stat.XYChart;

import java.util.Map;

/**
 * Description: 怀孕概率曲线图
 *
 */
public class PregnantRateStat extends XYChart {

    /**
     * Value that valueToY maps onto plotBottom; changed through setMinDur.
     */
    private int minDur = 0;

    public PregnantRateStat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawAxes(Canvas canvas) {
        linePaint.setTextSize(xTextSize);
        linePaint.setStyle(Style.FILL);
        if (null != dataset) {
            int seriesCount = dataset.getSeriesCount();
            linePath.reset();
            for (int i = 0; i < seriesCount; i++) {
                String label = dataset.getSeriesAt(i).mYlabel;
                float scrollY = valueToY(dataset.getSeriesAt(i).mYValue);
                // Points slightly under the baseline still count if they are less than half a
                // yInterval below it, while series with an empty y label are skipped and break no
                // gap into the map.
                if (!TextUtils.isEmpty(label) && scrollY < (plotBottom + yInterval / 2)) {
                    dataPoints.put(i, scrollY);// minDur 不在范围内不绘制(原坐标)
                }
            }
            drawLineSeries(canvas);
            // Called after the line so the dots are painted on top of it.
            drawOverlay(canvas);
        }
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        if (null != dataset) {
            int seriesCount = dataset.getSeriesCount();
            for (int i = 0; i < seriesCount; i++) {
                int scrollX = i * stepWidth + scrollOffset;
                String label = dataset.getSeriesAt(i).mYlabel;
                if (!TextUtils.isEmpty(label)) {
                    // Labels containing "D" get a grey dot, others axisColor; each dot has a 4dp
                    // radius and is shifted a quarter of that right and down.
                    if (label.contains("D")) {
                        linePaint.setColor(0xFF999999);
                    } else {
                        linePaint.setColor(axisColor);
                    }
                    linePaint.setAntiAlias(true);
                    linePaint.setStyle(Style.FILL);
                    canvas.drawCircle(scrollX + MiscUtils.dpToPx(4.0F) / 4, valueToY(dataset.getSeriesAt(i).mYValue) + MiscUtils.dpToPx(4.0F) / 4, MiscUtils.dpToPx(4.0F), linePaint);
                }
            }
            //Y轴覆盖文字区域
            setPorterDuffXfer(canvas);
        }
    }

    @Override
    protected void drawLineSeries(Canvas canvas) {
        linePath.reset();
        int index = 0;
        // Entries are joined in the map's iteration order: the first becomes moveTo and each later
        // one a lineTo. x is recomputed from the key, so key 3 with stepWidth 40 and scrollOffset
        // -20 gives 100.
        for (Map.Entry<Integer, Float> entry : dataPoints.entrySet()) {
            int i = entry.getKey();
            int scrollX = i * stepWidth + scrollOffset;
            float scrollY = dataPoints.get(i);
            if (index == 0) {
                linePath.moveTo(scrollX, scrollY);
            } else {
                linePath.lineTo(scrollX, scrollY);
            }
            index++;
        }
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(axisColor);
        canvas.drawPath(linePath, linePaint);
    }

    /**
     * Does no layout work, so scrollOffset keeps whatever value it already has.
     */
    @Override
    public void updateLayout() {
    }

    @Override
    protected Bitmap loadBitmap(String label) {
        Bitmap starBitmap = null;
        if (!TextUtils.isEmpty(label)) {
            if (label.equalsIgnoreCase("A")) {
            }
        }
        return starBitmap;
    }

    /**
     * Description:y轴Value 转 y坐标
     */
    private float valueToY(float value) {
        // Negative values go to the baseline; otherwise the point sits (value - minDur) *
        // yInterval above it.
        if (value < 0) {
            return plotBottom;
        } else {
            return plotBottom - (float) (value - minDur) * yInterval;
        }
    }

    /**
     * Only stores the value; the next draw picks it up.
     */
    public void setMinDur(int dur) {
        this.minDur = dur;
    }

    public void setLineColor(int color) {
        this.axisColor = color;
    }

}
