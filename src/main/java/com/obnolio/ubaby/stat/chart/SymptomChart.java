/*
 * Draws a scrolling symptom grid: each series is one column, and each row is painted yellow when
 * that series' value at the row index is non-zero, or grey otherwise. The row count and row names
 * come from the LinkedHashMap given to setDataMap, with five unnamed rows when none is set.
 * drawOverlay paints three blank columns, then the data columns right after them, and finally
 * calls drawLabels. drawAxes prints the column labels above the grid, using the same shift.
 * drawGrid paints a placeholder grid only when the dataset has no series.
 */
package com.obnolio.ubaby.stat.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.stat.XYChart;
import com.obnolio.ubaby.stat.ChartIndexListener;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 症状 统计
 */
public class SymptomChart extends XYChart {
    private boolean isPrimary = true;
    /**
     * Row names in insertion order; its size also sets how many rows drawOverlay paints.
     */
    private LinkedHashMap<String, Integer> labelMap;
    private Paint labelPaint = new Paint();//Y 标签显示
    Paint auxPaint = new Paint();

    public SymptomChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    private void initColors() {
        yTitle = "心";
        xTextColor = yTextColor = getResources().getColor(R.color.ubaby_txt_color_10);
        iconHeight = MiscUtils.dpToPx(8.0F);
        if (isPrimary) {
            axisColor = getResources().getColor(R.color.ubaby_f34a9a);
        } else {
            axisColor = getResources().getColor(R.color.ubaby_fbd9e9);
        }
        // plotLeft is zeroed here; drawGrid and the row labels measure from it, while the cells
        // use only scrollOffset and stepWidth.
        plotLeft = 0;
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        //绘制背景
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(lineWidth);
        //表格
        drawGrid(canvas, gridPaint);
    }

    @Override
    protected void drawData(Canvas canvas) {
    }

    @Override
    protected void drawAxes(Canvas canvas) {
        //X 轴刻度值
        linePaint.setTextSize(xTextSize - 8);
        linePaint.setStyle(Style.FILL);
        if (null != dataset) {
            int seriesCount = dataset.getSeriesCount();
            linePath.reset();
            // Colours labels by distance from the end: with 10 series, index 7 uses selectedColor,
            // 8 and 9 are grey, and 0 to 6 use xTextColor.
            int selectedNum = seriesCount - 3;
            for (int i = 0; i < seriesCount; i++) {
                int scrollX = i * stepWidth + scrollOffset;
                String label = dataset.getSeriesAt(i).mXLabel;
                if (!TextUtils.isEmpty(label)) {
                    //居中
                    scrollX += (int) ((stepWidth - linePaint.measureText(label)) / 2);
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(gridColor);
                    linePaint.setColor(xTextColor);
                    if (i == selectedNum) {
                        linePaint.setColor(selectedColor);
                    } else if (i > selectedNum) {
                        linePaint.setColor(0xFF999999);
                    }

                    // - stepWidth + 3 * stepWidth adds two steps, placing the text over data
                    // column i, which spans steps i + 2 to i + 3 in drawOverlay; the baseline is
                    // lifted about half a yInterval above the grid top.
                    canvas.drawText(label, scrollX - stepWidth + stepWidth * 3, plotBottom + xTextSize / 2 + MiscUtils.dpToPx(4.0F) + lineWidth * 2 - yNumber * yInterval - yInterval / 2, linePaint);// 高度上移 yNumber*yInterval
                }
            }
            //抽样折线
            drawLineSeries(canvas);
        }
    }

    @Override
    protected void drawLineSeries(Canvas canvas) {
    }

    public void setDataMap(LinkedHashMap<String, Integer> map) {
        // Keeps the reference itself, so later changes to the map show on the next draw; passing
        // null falls back to five rows with no names.
        this.labelMap = map;
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        if (null != dataset) {
            XYSeriesDataset xyd = dataset;
            int seriesCount = dataset.getSeriesCount();

            int gridRows;
            if (labelMap != null) {
                // An empty map gives zero rows, so no cells are drawn at all.
                gridRows = labelMap.size();
            } else {
                gridRows = 5;
            }
            /**
             * 绘制空白方格部分
             */
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < gridRows; j++) {
                    // Blank columns span steps -1 to 2 from scrollOffset, and each cell is inset
                    // by lineWidth on every side.
                    float l = lineWidth + (i - 1) * stepWidth + scrollOffset;
                    float r = (i) * stepWidth - lineWidth + scrollOffset;
                    // Row j counts down from the grid top: row 0 spans yNumber to yNumber - 1
                    // intervals above plotBottom.
                    float t = plotBottom - (yNumber - j) * yInterval + lineWidth;
                    float b = plotBottom - (yNumber - j - 1) * yInterval - lineWidth;
                    gridPaint.setColor(0xFFF0F0F0);
                    canvas.drawRect(l, t, r, b, gridPaint);
                }
            }

            /**
             * 真实数据方格
             */
            for (int i = 0; i < seriesCount; i++) {
                int[] values = xyd.getSeriesAt(i).value;
                for (int j = 0; j < gridRows; j++) {
                    // Data column i spans steps i + 2 to i + 3, directly after the blank columns.
                    float l = lineWidth + (i - 1 + 3) * stepWidth + scrollOffset;
                    float r = (i + 3) * stepWidth - lineWidth + scrollOffset;
                    float t = plotBottom - (yNumber - j) * yInterval + lineWidth;
                    float b = plotBottom - (yNumber - j - 1) * yInterval - lineWidth;
                    // A null or empty array leaves the column grey; otherwise values must hold at
                    // least gridRows entries, where index j matches the j-th map entry counting
                    // from the top.
                    if (values == null || values.length == 0 || values[j] == 0) {
                        gridPaint.setColor(0xFFF0F0F0);
                    } else {
                        gridPaint.setColor(0xFFFEDB4C);
                    }
                    canvas.drawRect(l, t, r, b, gridPaint);
                }
            }

            //Y轴覆盖文字区域
            setPorterDuffXfer(canvas);

            labelPaint.setAntiAlias(true);
            labelPaint.setStyle(Style.FILL);
            labelPaint.setTextSize(yTextSize);
            labelPaint.setColor(yTextColor);

            // Row names are drawn last, after the cells and the step that covers the y-axis text
            // area.
            drawLabels(canvas);
        }
    }

    @Override
    protected void drawLabels(Canvas canvas) {
        if (null != labelMap) {
            labelPaint.setAntiAlias(true);
            labelPaint.setStyle(Style.FILL);
            labelPaint.setTextSize(yTextSize);
            labelPaint.setColor(yTextColor);

            // The first entry goes on the top row: top = yNumber - 1 centres it yNumber - 0.5
            // intervals above the baseline, the middle of row 0, and at most yNumber entries are
            // written.
            int top = yNumber - 1;
            for (Map.Entry<String, Integer> entry : labelMap.entrySet()) {
                if (top < 0) {
                    break;
                }
                canvas.drawText(entry.getKey(), plotLeft - yTitleWidth - 6.0F - lineWidth - leftMargin, plotBottom - yInterval * top + yTextSize / 2 - yInterval / 2, labelPaint);
                top--;
            }
        }
    }

    @Override
    protected void drawGrid(Canvas canvas, Paint paint) {
        XYSeriesDataset xyd = dataset;
        // Draws only for a dataset with no series; once data exists, the cells come from
        // drawOverlay instead.
        if (showGrid && xyd != null && xyd.getSeriesCount() == 0) {
            //实际方格背景
            paint.setColor(0xFFF0F0F0);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Style.FILL);
            // Grey fill from the grid top down to one interval above the baseline, xNumber columns
            // wide.
            canvas.drawRect(plotLeft, plotBottom - (yNumber) * yInterval, plotLeft + xNumber * stepWidth, plotBottom - yInterval, paint);

            //横线
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Style.STROKE);
            paint.setColor(gridColor);
            for (int i = 1; i < yNumber; i++) {
                canvas.drawLine(plotLeft, plotBottom - (i + 0.0F) * yInterval, viewWidth - lineWidth, plotBottom - (i + 0.0F) * yInterval, paint);
            }
            //顶线
            canvas.drawLine(plotLeft, plotBottom - (yNumber) * yInterval, viewWidth - lineWidth, plotBottom - (yNumber) * yInterval, paint);

            //竖线
            for (int i = 0; i < 10; i++) {
                // Ten vertical lines, one at every stepWidth from plotLeft, whatever xNumber is.
                canvas.drawLine(plotLeft + i * stepWidth, plotBottom - yNumber * yInterval, plotLeft + i * stepWidth, plotBottom - yInterval, paint);
            }
        }
    }

    @Override
    public void updateLayout() {
        if (null != dataset) {
            // With prePointSize 20, stepWidth 50 and leftMargin 30, this gives -(1000 - 350 + 25 -
            // 30) = -645.
            scrollOffset = -(dataset.prePointSize * stepWidth - stepWidth * 7 + stepWidth / 2 - leftMargin);
            requestRedraw();
        }
        needsUpdate = false;
    }

    @Override
    protected Bitmap loadBitmap(String label) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(label)) {
            // Every non-empty label gets the same icon, decoded through iconCache at 40dp square;
            // an empty label returns null.
            bitmap = iconCache.decodeBitmap(R.drawable.home_icon_loved_s, getContext(), MiscUtils.dpToPx(40.0F), MiscUtils.dpToPx(40.0F));
        }
        return bitmap;
    }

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
