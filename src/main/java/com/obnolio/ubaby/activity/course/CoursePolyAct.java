/*
 * Builds a page of small trend charts and two grid charts from the user's records, with a stage
 * mode read from preferences deciding which cards appear. onCreate calls readMode, which sets mode
 * (and the pregnancy start dateline for mode 2), then bindViews resolves every view field, then
 * showStatsByMode fills the charts for that mode. This order matters because every bind method
 * writes to those fields. Each line-chart binder loads about a week of values, scales them into
 * small chart units, and derives axis bounds. It then draws the real points, falls back to an
 * earlier or wider load, or draws a fixed placeholder curve in a pale color. Tapping a card sends
 * a tracking event and opens the matching detail screen.
 */
package com.obnolio.ubaby.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.SymptomCatalog;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.EventConstants;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.period.PregnancyRateCalculator;
import com.obnolio.ubaby.logic.period.StatisticsLogic;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.model.period.Statistics;
import com.obnolio.ubaby.stat.chart.MeshFormStat;
import com.obnolio.ubaby.stat.chart.PregnantRateStat;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that is also its own click listener: bindViews attaches it to each chart card, and
 * onClick dispatches on the card's view id.
 */
public class CoursePolyAct extends Main implements View.OnClickListener {

    /**
     * Card containers for each chart. showStatsByMode hides the cards that do not belong to the
     * current mode, and it makes babyGrowthRootView and babyFeedRootView visible only in mode 3.
     */
    private View loveRootView;
    private View temperatureRootView;
    private View weightRootView;
    private View fetalRootView;
    private View babyGrowthRootView;
    private View babyFeedRootView;
    private View symptomRootView;
    private View psychRootView;
    /**
     * Per-chart captions for today's value. Each bind method writes its own caption: the value
     * with a unit, a dash when there is nothing for today, or a no-data text when the placeholder
     * curve is drawn.
     */
    private TextView todayLoveText;
    private TextView todayTemperatureText;
    private TextView todayWeightText;
    private TextView todayFetalText;
    private TextView todayBabyGrowthText;
    private TextView todayFeedText;

    /**
     * Line charts. Every one gets a 140 dp height, a y step derived from its axis range, its lower
     * bound via setMinDur, and a width of screen width minus 100 dp.
     */
    private PregnantRateStat rateChart;
    private PregnantRateStat temperatureChart;
    private PregnantRateStat weightChart;
    private PregnantRateStat fetalChart;
    private PregnantRateStat babyGrowthChart;
    private PregnantRateStat babyFeedChart;

    /**
     * Click targets for the pre-pregnancy and pregnancy chart cards, wired to this activity in
     * bindViews.
     */
    private View rateRoot;
    private View temperatureStatRoot;
    private View weightStatRoot;
    private View fetalStatRoot;

    /**
     * Hint views made visible only when the psych or symptom data load returns null.
     */
    private View psychStatText;
    private View symptomStatText;

    /**
     * Grid charts: each dataset entry marks one cell at a day column (xSeriesIndex) and a row
     * (ySeriesIndex), and the row titles are set separately through setYtitleData.
     */
    private MeshFormStat psychChart;
    private MeshFormStat symptomChart;
    
    /**
     * Start dateline of the current pregnancy range. It is set only when readMode chooses mode 2,
     * and showStatsByMode counts days from it to decide whether the fetal chart appears.
     */
    private long pregnancyDateline = 0;
    private int mode = 1;// 0:初始化或环境非法，1：备孕（默认），2：怀孕，3：产后

    /**
     * Axis bounds left by fillWeightSeries for the earlier week it accepted. bindWeightChart only
     * switches to them when savedWeightMax is no longer 0, meaning a week was found.
     */
    private int savedWeightMax = 0;
    private int savedWeightMin = 20;
    /**
     * Written by fillFetalSeries with the fetal-movement axis range of the week it filled, and
     * read by bindFetalChart after its backward search succeeds.
     */
    private int savedFeedMax = 0;
    private int savedFeedMin = 100;

    /**
     * Row titles for the psych grid. bindPsychChart may overwrite all four slots in place with
     * mood terms, so the array is changed rather than replaced.
     */
    private String[] psychLabels = { "情绪低落", "生气易怒", "紧张焦虑", "心理平稳" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate only sets the title bar and calls readMode. All view lookup, data loading and
        // chart filling then run synchronously from that call.
        super.onCreate(savedInstanceState);
        setTitleBar(true, "我的历程");

        readMode();
    }

    // 读取模式
    private void readMode() {
        // A missing preference leaves modeInfo null. The equals calls are written constant-first,
        // so null falls through to mode 1 instead of failing.
        String modeInfo = PrefsHelper.getString("ubaby_info_mode");
        if ("huaiyun".equals(modeInfo)) {
        	// In pregnancy mode the range cache is refreshed first. A null range means there is no
        	// usable pregnancy start, so mode 0 is chosen and most cards are hidden later.
        	Pair<Long, Long> pregnantRange = CalendarRangeCache.refreshRange(true);
            if (pregnantRange != null) {
                pregnancyDateline = pregnantRange.first;
                mode = 2;
            } else {
                mode = 0;
            }
        } else {
            mode = 1;
            if ("chanhou".equals(modeInfo)) {
                mode = 3;
            }
        }
        // bindViews must come before showStatsByMode, because every bind method reads view fields
        // that are still null until bindViews runs.
        bindViews();
        showStatsByMode();
    }

    // 根据模式来展示
    private void showStatsByMode() {
        // Mode 1 binds the love-rate, temperature and weight charts and hides the fetal card. The
        // baby cards are left as the layout has them.
        if (1 == mode) {
            bindRateChart();
            bindTemperatureChart();
            bindWeightChart();
            fetalRootView.setVisibility(View.GONE);
        } else if (2 == mode) {
            bindWeightChart();
            // The fetal chart needs more than 139 days since pregnancyDateline. A start 140 days
            // back binds it, while 139 days keeps the card hidden.
            long todayDateline = CalendarLogic20.getTodayDateline();
            long days = CalendarLogic20.daysBetween(pregnancyDateline, todayDateline);
            if (days > 139) {
                bindFetalChart();
            } else {
                fetalRootView.setVisibility(View.GONE);
            }
            loveRootView.setVisibility(View.GONE);
            temperatureRootView.setVisibility(View.GONE);
        } else if (3 == mode) {
        	// Postnatal mode shows weight plus the two baby charts. It is the only branch that
        	// makes the baby cards visible.
        	bindWeightChart();
        	bindBabyGrowthChart();
        	bindBabyFeedChart();
        	loveRootView.setVisibility(View.GONE);
            temperatureRootView.setVisibility(View.GONE);
            fetalRootView.setVisibility(View.GONE);
            babyGrowthRootView.setVisibility(View.VISIBLE);
            babyFeedRootView.setVisibility(View.VISIBLE);
        } else {
            // Mode 0 hides every line-chart card except the baby cards, which are left untouched,
            // and only logs a hint asking the user to sync calendar data and reopen.
            loveRootView.setVisibility(View.GONE);
            temperatureRootView.setVisibility(View.GONE);
            fetalRootView.setVisibility(View.GONE);
            weightRootView.setVisibility(View.GONE);
            MiscUtils.logMessage("同步一下日历数据后,重新打开一下试试~");
        }
        // The psych and symptom grids are bound in every mode, mode 0 included.
        bindPsychChart();
        bindSymptomChart();
    }

    private void bindRateChart() {
        XYSeriesDataset seriesDateSet = new XYSeriesDataset();
        // 1:展示真实数据, 10:有记录但无有效数据, 0:无记录
        int type = 1;
        // Records come keyed by dateline string in LinkedHashMap insertion order. That order fixes
        // the left-to-right order of the points and lets today's record be looked up by key
        // further down.
        LinkedHashMap<String, PregnancyRateCalculator.RateRecord> rates = PregnancyRateCalculator.getInstance().loadRates(CalendarLogic20.getTodayDateline(), 0, 7);
        // min starts at 100 and max at 0, so the first plotted value replaces both.
        int min = 100;
        int max = 0;
        if (null != rates && rates.size() > 0) {
            int size = rates.size();
            long todayDateline = CalendarLogic20.getTodayDateline();
            int emptyPoint = 0;
            for (Map.Entry<String, PregnancyRateCalculator.RateRecord> entry : rates.entrySet()) {
                PregnancyRateCalculator.RateRecord record = entry.getValue();
                XYSeries series = new XYSeries();
                // The x label is the dateline's last two decimal digits: a dateline ending in 07
                // is labelled 7.
                long dateline = record.dateline % 100;
                series.mYValue = record.rate;
                series.mYlabel = record.label;
                series.mXLabel = dateline + "";
                // A zero rate counts as empty but is still added as a point. Only when every point
                // is zero does type become 10 and the placeholder replace the whole set.
                if (series.mYValue == 0f) {
                    emptyPoint = emptyPoint + 1;
                }
                // Bounds use the value before the 0.5 shift: min truncates and max rounds. A rate
                // of 3.6 gives min 3 and max 4, while a lone 3.4 gives 3 and 3.
                if (series.mYValue < min) {
                    min = (int) series.mYValue;
                }
                if (series.mYValue > max) {
                    max = Math.round(series.mYValue);
                }
                // 曲线上点偏移
                series.mYValue = series.mYValue - 0.5f;
                seriesDateSet.addSeries(series);
            }
            // Seven zero-rate days give emptyPoint 7 equal to size, so type 10 selects the
            // placeholder curve with a dash caption instead of the no-data text.
            if (emptyPoint == size) {
                type = 10;
            }
            PregnancyRateCalculator.RateRecord todayRecord = rates.get(todayDateline + "");
            if (null == todayRecord) {
                todayLoveText.setText("今日:--");
            } else {
                // The rate is shown times ten as a whole percent, so 3.5 is shown as 35%.
                todayLoveText.setText("今日:" + (int) (todayRecord.rate * 10) + "%");
            }
            // The saturated color marks real data; the placeholder branch switches to a pale one.
            rateChart.setLineColor(0xFFF25EF2);
            
        } else {
            type = 0;
        }
        // 没有数据时的处理
        if (1 != type) {
            // Placeholder curve: a fixed seven-point shape between 4 and 7, which makes the y step
            // 140 / (7 - 4 + 1) = 35 dp. The caption tells type 10 (records but none valid) apart
            // from type 0 (no records).
            min = 4;
            max = 7;
            int[] rates0 = new int[] { 4, 6, 6, 7, 7, 5, 4 };
            // clear drops the zero-valued points already added in the type 10 case before the
            // placeholder is built.
            seriesDateSet.clear();
            for (int i = 0; i < 7; i++) {
                XYSeries series = new XYSeries();
                series.xSeriesIndex = i;
                series.ySeriesIndex = rates0[i];
                series.mYValue = rates0[i];
                series.mYlabel = "A";
                seriesDateSet.addSeries(series);
            }
            rateChart.setLineColor(0xFFFBDDFB);
            if (10 == type) {
                todayLoveText.setText("今日:--");
            } else {
                todayLoveText.setText("暂无数据");
            }
        }
        // prePointSize is reset to 0 on every dataset built in this class before it is handed to a
        // chart.
        seriesDateSet.prePointSize = 0;
        rateChart.setViewHeigth(MiscUtils.dpToPx(140));
        // The 140 dp height is split into (max - min + 1) bands using integer division before the
        // dp conversion. min 2 and max 5 give 140 / 4 = 35, and equal bounds give the full 140.
        rateChart.setyInterval(MiscUtils.dpToPx(140 / (max - min + 1)));
        rateChart.setXYDataset(seriesDateSet);
        // setMinDur gets the same lower bound that was used for the y step.
        rateChart.setMinDur(min);
        rateChart.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtils.getScreenWidth() - MiscUtils.dpToPx(100), MiscUtils.dpToPx(140)));
    }

    private void bindTemperatureChart() {
        XYSeriesDataset seriesDateSet = new XYSeriesDataset();
        int minYRag = 100;
        int maxYRag = 0;
        // type starts at 10 here. It becomes 0 when the seven-day load has no usable point, which
        // triggers the second load, and that second load sets 10 when it finds data. leftPoint 2
        // later marks the single-point case.
        int type = 10;
        int leftPoint = -1;
        // First attempt: the last seven days of temperature points, keyed by dateline string so
        // today's entry can be fetched directly.
        Map<String, ChartDataLoader.TemperaturePoint> points = ChartDataLoader.getInstance().loadTemperature(7);
        if (null != points && points.size() > 0) {
            long todayDateline = CalendarLogic20.getTodayDateline();
            int size = points.size();
            int emptyPoint = 0;
            for (Map.Entry<String, ChartDataLoader.TemperaturePoint> entry : points.entrySet()) {
                ChartDataLoader.TemperaturePoint record = entry.getValue();
                XYSeries series = new XYSeries();
                series.mYValue = record.tClass;
                series.mYlabel = "A";
                // 过滤空数据
                if (series.mYValue < 0.5f) {
                    // Points with tClass below 0.5 are counted as empty and skipped, so the
                    // dataset holds only usable points.
                    emptyPoint++;
                    continue;
                }
                if (series.mYValue == 0.5f) {
                    series.mYlabel = "A";
                }
                // 曲线上点偏移
                series.mYValue = series.mYValue - 0.1f;

                // Unlike the rate chart, bounds here are taken after the 0.1 shift. A tClass of
                // 3.5 becomes 3.4, which gives min 3 and max 3.
                if (series.mYValue < minYRag) {
                    minYRag = (int) series.mYValue;
                }
                if (series.mYValue > maxYRag) {
                    maxYRag = Math.round(series.mYValue);
                }
                seriesDateSet.addSeries(series);
            }
            if (emptyPoint == size) {
                type = 0;
            } else {
            	
                // Exactly one usable point sets leftPoint to 2, so the one-point handling below
                // can give the line a second point.
                if (emptyPoint == size - 1) {
                	leftPoint = 2;
                }
                ChartDataLoader.TemperaturePoint todayRecord = points.get(todayDateline + "");
                // A today value below 1 counts as not recorded and shows a dash; otherwise tValue
                // is shown with °C.
                if (null == todayRecord || todayRecord.tValue < 1) {
                    todayTemperatureText.setText("今日:--");
                } else {
                    todayTemperatureText.setText("今日:" + todayRecord.tValue + "°C");
                }
                temperatureChart.setLineColor(0xFFF34A9A);
            }

        } else {
            type = 0;
        }
        if (0 == type) {
            seriesDateSet.clear();
            // Second attempt when nothing usable was found: a separate loader query. Here the
            // threshold is tClass of at least 1 rather than 0.5, and dataIndex counts kept points
            // so the loop stops after seven.
            points = ChartDataLoader.getInstance().loadTemperature(0, -7, 36, true);
            if (null != points && points.size() > 0) {
            	int size = points.size();
                int emptyPoint = 0;
                int dataIndex = 0;
                for (Map.Entry<String, ChartDataLoader.TemperaturePoint> entry : points.entrySet()) {
                    ChartDataLoader.TemperaturePoint record = entry.getValue();
                    XYSeries series = new XYSeries();
                    series.mYValue = record.tClass;
                    series.mYlabel = "A";
                    // 过滤空数据
                    if (series.mYValue < 1f) {
                        emptyPoint++;
                        continue;
                    }
                    dataIndex++;
                    if (series.mYValue == 0.5f) {
                        series.mYlabel = "A";
                    }
                    // 曲线上点偏移
                    series.mYValue = series.mYValue - 0.1f;

                    if (series.mYValue < minYRag) {
                        minYRag = (int) series.mYValue;
                    }
                    if (series.mYValue > maxYRag) {
                        maxYRag = Math.round(series.mYValue);
                    }
                    seriesDateSet.addSeries(series);
                    // The loop stops after the seventh kept point, even when more entries remain
                    // in the map.
                    if (dataIndex == 7) {
                    	break;
                    }
                }
                if (emptyPoint == size) {
                    type = 0;
                } else {
                    type = 10;
                    // A single kept point in the fallback also selects the single-point handling
                    // below.
                    if (dataIndex == 1) {
                    	leftPoint = 2;
                    }
                }
            } else {
                type = 0;
            }
        }
        // 没有数据时的处理
        if (0 == type) {
            // Placeholder when both loads came up empty: a fixed curve between 6 and 7 with a pale
            // line, which gives a y step of 140 / 2 = 70 dp.
            minYRag = 6;
            maxYRag = 7;
            int[] temps = new int[] { 6, 6, 6, 7, 7, 7, 6 };
            for (int i = 0; i < 7; i++) {
                XYSeries series = new XYSeries();
                series.xSeriesIndex = i;
                series.ySeriesIndex = temps[i];
                series.mYValue = temps[i];
                series.mYlabel = "A";
                seriesDateSet.addSeries(series);
            }
            temperatureChart.setLineColor(0xFFFBD9E9);
            if (10 == type) {
                todayTemperatureText.setText("今日:--");
            } else {
                todayTemperatureText.setText("暂无数据");
            }
        } else {
            // A flat range is widened by 2 on each side: 3..3 becomes 1..5 with a 28 dp step.
            // Otherwise only the top grows by one, so 3..5 becomes 3..6.
            if (maxYRag == minYRag) {
            	minYRag = minYRag - 2;
            	maxYRag = maxYRag + 2;
            } else {
            	maxYRag = maxYRag + 1;
            }
            // Single-point case: the first positive value is found. If it sits at index 0 it is
            // copied to the last entry, otherwise to the first entry. A set with one entry gets a
            // duplicate appended, so the line has two ends.
            if (2 == leftPoint) {
            	int size2 = seriesDateSet.getSeriesCount();
            	float value = 0f;
            	int i = 0;
            	if (size2 > 1) {
	            	for (i=0; i<size2; i++) {
	            		if (seriesDateSet.getSeriesAt(i).mYValue > 0f) {
	            			value = seriesDateSet.getSeriesAt(i).mYValue;
	            			break;
	            		}
	            	}
	            	if (i == 0) {
	            		seriesDateSet.getSeriesAt(size2 - 1).mYValue = value;
	            	} else {
	            		seriesDateSet.getSeriesAt(0).mYValue = value;
	            	}
            	} else {
            		value = seriesDateSet.getSeriesAt(0).mYValue;
            		XYSeries series = new XYSeries();
            		series.mYValue = value;
            		series.mYlabel = "A";
            		seriesDateSet.addSeries(series);
            	}
            }
        }
        seriesDateSet.prePointSize = 0;
        temperatureChart.setViewHeigth(MiscUtils.dpToPx(140));
        temperatureChart.setyInterval(MiscUtils.dpToPx(140 / (maxYRag - minYRag + 1)));
        temperatureChart.setXYDataset(seriesDateSet);
        temperatureChart.setMinDur(minYRag);
        temperatureChart.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtils.getScreenWidth() - MiscUtils.dpToPx(100), MiscUtils
                .dpToPx(140)));
    }

    private void bindWeightChart() {
    	int leftPoint = -1;
        XYSeriesDataset weightDateSet = new XYSeriesDataset();
        // Seven days of statistics. Each day's weight is divided by 10 for plotting, and days with
        // a stored weight under 10 count as empty and are skipped.
        Map<String, Statistics> statistics = StatisticsLogic.loadStatistics(0, 0, 7);
        int weightMax = 0;
        int weightMin = 20;
        int type = 1;
        if (null != statistics && statistics.size() > 0) {
            int size = statistics.size();
            int emptyPoint = 0;
            for (Map.Entry<String, Statistics> entry : statistics.entrySet()) {
                Statistics record = entry.getValue();
                XYSeries series = new XYSeries();
                series.mYValue = record.weight / 10f;
                if (series.mYValue < 1f) {
                    emptyPoint = emptyPoint + 1;
                    continue;
                }
                // Real points are shifted up by one unit after the empty test. A stored 55 plots
                // at 6.5, which gives max round(6.5) = 7 and min 6.
                series.mYValue = series.mYValue + 1f;
                if (series.mYValue > weightMax) {
                    weightMax = Math.round(series.mYValue);
                }
                if (series.mYValue != 0 && series.mYValue < weightMin) {
                    weightMin = (int) series.mYValue;
                }
                series.mYlabel = "A";
                weightDateSet.addSeries(series);
            }
            // 过滤空数据
            if (emptyPoint == size) {
                type = 0;
            } else {
                // Today's caption shows the stored weight as it is, not the scaled value, followed
                // by kg.
                Statistics todayRecord = statistics.get("" + CalendarLogic20.getTodayDateline());
                if (null == todayRecord || todayRecord.weight < 1) {
                    todayWeightText.setText("今日:--");
                } else {
                    todayWeightText.setText("今日:" + todayRecord.weight + "kg");
                }
                weightChart.setLineColor(0xFF54CDD3);
                // A single usable day sets leftPoint to 2 for the padding step further down.
                if (emptyPoint == size - 1) {
                    leftPoint = 2;
                    type = 1;
                }
            }
        } else {
            type = 0;
        }
        if (0 == type) {
        	// 向前按周查找有数据的记录
        	for (int step=1; step < 13; step++) {
        		Map<String, Statistics> statistics2 = StatisticsLogic.loadStatistics(0, step * (-7), 7);
        		weightDateSet.clear();
        		int leftPoint1 = fillWeightSeries(statistics2, weightDateSet);
                if (leftPoint1 > 0) {
                	type = 1;
                	leftPoint = leftPoint1;
                }
                if (type == 1) {
                	break;
                }
        	}
        	// Bounds found by fillWeightSeries replace the defaults. They come from weight / 10
        	// without the one-unit shift applied to this week's points, matching the unshifted
        	// values it plotted.
        	if (savedWeightMax != 0) {
        		weightMax = savedWeightMax;
        		weightMin = savedWeightMin;
        	}
        }
        // 没有数据时的处理
        if (0 == type) {
            // Placeholder when twelve earlier weeks were empty too: a fixed curve between 6 and 8
            // with a pale line and a step of 140 / 3 = 46 dp.
            weightDateSet.clear();
            weightMax = 8;
            weightMin = 6;
            int[] weighats = new int[] { 6, 7, 7, 8, 7, 7, 6 };
            for (int i = 0; i < 7; i++) {
                XYSeries series = new XYSeries();
                series.xSeriesIndex = i;
                series.ySeriesIndex = weighats[i];
                series.mYValue = weighats[i];
                series.mYlabel = "A";
                weightDateSet.addSeries(series);
            }
            if (10 == type) {
                todayWeightText.setText("今日:--");
            } else {
                todayWeightText.setText("暂无数据");
            }
            weightChart.setLineColor(0xFFDBF3F5);

        } else {
            // Axis padding: equal bounds widen by 2 each way, a top of exactly 16 gains 2, and any
            // other top gains 1. min 6 and max 7 become 6..8, with a step of 140 / 3 = 46 dp.
            if (weightMax == weightMin) {
                weightMin = weightMin - 2;
                weightMax = weightMax + 2;
            } else if(16 == weightMax){
            	weightMax = weightMax + 2;
            } else {
            	weightMax = weightMax + 1;
            }
            // Single-point case. If the lone positive value is the only entry, four fillers at -1
            // with empty labels plus a copy of the value are appended, giving six entries. With
            // more entries the value is copied to the last entry when it sits first, otherwise to
            // the first.
            if (2 == leftPoint) {
	            	int size2 = weightDateSet.getSeriesCount();
                	float value = 0f;
                	int i = 0;
                	for (i=0; i<size2; i++) {
			            	if (weightDateSet.getSeriesAt(i).mYValue > 0f) {
			            		value = weightDateSet.getSeriesAt(i).mYValue;
			            		break;
			            	}
			            }
	            	if (i == 0) {
	            		if (1 == size2) {
	            			for (int m=0;m<4; m++) {
				            	XYSeries series2 = new XYSeries();
				            	series2.xSeriesIndex = m;
				            	series2.mYValue = -1f;
				            	series2.mYlabel = "";
				            	weightDateSet.addSeries(series2);
	            			}
	            			XYSeries series2 = new XYSeries();
			            	series2.mYValue = value;
				            series2.mYlabel = "A";
			            	weightDateSet.addSeries(series2);
	            		} else {
		            		weightDateSet.getSeriesAt(size2 - 1).mYValue = value;
	            		}
	            	} else {
	            		weightDateSet.getSeriesAt(0).mYValue = value;
	            	}
            }
        }
        weightDateSet.prePointSize = 0;
        weightChart.setViewHeigth(MiscUtils.dpToPx(140));
        weightChart.setyInterval(MiscUtils.dpToPx(140 / (weightMax - weightMin + 1)));
        weightChart.setXYDataset(weightDateSet);
        weightChart.setMinDur(weightMin);
        weightChart.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtils.getScreenWidth() - MiscUtils.dpToPx(100), MiscUtils.dpToPx(140)));
    }

    private int fillWeightSeries(Map<String, Statistics> statistics, XYSeriesDataset weightDateSet) {
    	// Fills the dataset from one week of statistics. It returns 0 when the map is null, empty
    	// or has no day at 10 or more, 2 when exactly one day qualifies, and 1 otherwise. Unlike
    	// bindWeightChart, it appends every day including empty ones.
    	int leftPoint = 0;
        if (null != statistics && statistics.size() > 0) {
            int size = statistics.size();
            int emptyPoint = 0;
            int weightMax = 0;
            int weightMin = 20;
            for (Map.Entry<String, Statistics> entry : statistics.entrySet()) {
                Statistics record = entry.getValue();
                XYSeries series = new XYSeries();
                series.mYValue = record.weight / 10f;
                // max is taken before the empty test, so it covers all days. Zero weights stay out
                // of the minimum, but scaled values between 0 and 1 can still pull it down to 0.
                if (series.mYValue > weightMax) {
                    weightMax = Math.round(series.mYValue);
                }
                if (series.mYValue < 1f) {
                    emptyPoint = emptyPoint + 1;
                }
                if (series.mYValue != 0 &&  series.mYValue < weightMin) {
                	weightMin = (int) series.mYValue;
                }
                series.mYlabel = "A";
                weightDateSet.addSeries(series);
            }
            // 过滤空数据
            if (emptyPoint != size) {

                // On success, today's caption is recomputed from this week's map, and the line
                // color and saved bounds are set even though an earlier week is shown.
                Statistics todayRecord = statistics.get("" + CalendarLogic20.getTodayDateline());
                if (null == todayRecord || todayRecord.weight < 1) {
                    todayWeightText.setText("今日:--");
                } else {
                    todayWeightText.setText("今日:" + todayRecord.weight + "kg");
                }
                weightChart.setLineColor(0xFF54CDD3);
                
                // These saved bounds are the ones bindWeightChart switches to once the backward
                // search succeeds.
                savedWeightMax = weightMax;
                savedWeightMin = weightMin;
                if (emptyPoint == size - 1) {
                	leftPoint = 2;
                } else {
                	leftPoint = 1;
                }
            }
        } 
        return leftPoint;
    }

    private void bindFetalChart() {
        XYSeriesDataset seriesDateSet = new XYSeriesDataset();
        int minYRag = 100;
        int maxYRag = 0;
        int type = 10;
        int leftPoint = -1;
        // Seven days of fetal-movement points. Each count is divided by 12, a negative count marks
        // an empty day that is skipped, and a zero count is kept and plotted at 0.
        Map<String, ChartDataLoader.MovementPoint> points = ChartDataLoader.getInstance().loadFetalMovement(7);
        if (null != points && points.size() > 0) {
            long todayDateline = CalendarLogic20.getTodayDateline();
            int size = points.size();
            int emptyPoint = 0;
            for (Map.Entry<String, ChartDataLoader.MovementPoint> entry : points.entrySet()) {
                ChartDataLoader.MovementPoint record = entry.getValue();
                XYSeries series = new XYSeries();
                series.mYValue = record.frequency / 12f;
                series.mYlabel = "A";
                // 过滤空数据
                if (series.mYValue < 0) {
                    emptyPoint++;
                    continue;
                }
                // 30 movements give 2.5, so min becomes 2 and max becomes 3.
                if (series.mYValue < minYRag) {
                    minYRag = (int) series.mYValue;
                }
                if (series.mYValue > maxYRag) {
                    maxYRag = Math.round(series.mYValue);
                }
                seriesDateSet.addSeries(series);
            }
            if (emptyPoint == size) {
                type = 0;
            } else {
                ChartDataLoader.MovementPoint todayRecord = points.get(todayDateline + "");
                // Only a negative or missing count shows a dash, so a zero count is shown as 0 次.
                if (null == todayRecord || todayRecord.frequency < 0) {
                    todayFetalText.setText("今日:--");
                } else {
                    todayFetalText.setText("今日:" + (int) todayRecord.frequency + "次");
                }
                // A single non-negative day sets leftPoint to 2 for the padding step below.
                if (emptyPoint == size - 1) {
                	leftPoint = 2;
                }
                fetalChart.setLineColor(0xFF76D9C1);
            }
        } else {
            type = 0;
        }
        // 向前按周查找有数据的记录
        if (0 == type) {
        	for (int step=1; step < 13; step++) {
        		// Looks back up to 12 weeks for the first week with any count. fillFetalSeries
        		// stores that week's range in savedFeedMax/savedFeedMin, and those values replace
        		// the axis bounds when such a week is found.
        		Map<String, ChartDataLoader.MovementPoint> statistics2 = ChartDataLoader.getInstance().loadFetalMovement(0, step * -7, 7, false);
        		// Cleared before each try because fillFetalSeries appends to this same dataset.
        		seriesDateSet.clear();
        		int leftPoint1 = fillFetalSeries(statistics2, seriesDateSet);
                if (leftPoint1 > 0) {
                	type = 1;
                	leftPoint = leftPoint1;
                }
                if (type == 1) {
                	break;
                }
        	}
        	if (type == 1) {
        		maxYRag = savedFeedMax;
        		minYRag = savedFeedMin;
        	}
        }
        // 没有数据时的处理
        if (0 == type) {
        	// Placeholder curve from 1 to 10. With the +2 in the step formula below, this gives
        	// 140 / 11 = 12 dp.
        	minYRag = 1;
            maxYRag = 10;
            int[] fetals = new int[] { 1, 6, 9, 7, 8, 3, 2 };
            for (int i = 0; i < 7; i++) {
                XYSeries series = new XYSeries();
                series.xSeriesIndex = i;
                series.ySeriesIndex = fetals[i];
                series.mYValue = fetals[i];
                series.mYlabel = "A";
                seriesDateSet.addSeries(series);
            }
            fetalChart.setLineColor(0xFFE2F6F1);
            if (10 == type) {
                todayFetalText.setText("今日:--");
            } else {
                todayFetalText.setText("暂无数据");
            }
        } else {
            // Flat ranges widen by 2 each way, and a top of exactly 12 gains 1. Any other range is
            // kept as is, unlike the other line charts.
            if (maxYRag == minYRag) {
            	minYRag = minYRag - 2;
            	maxYRag = maxYRag + 2;
            } else if(maxYRag == 12){
            	maxYRag = maxYRag + 1;
            }
            // Single-point case: the first value above -1 is used, so a zero count qualifies. A
            // lone entry is padded with four -1 fillers and a copy; in the index 0 branch a value
            // of 0 becomes 0.7 in both the original and the copy. With more entries the value goes
            // to the opposite end.
            if (2 == leftPoint) {
            	float value = 0f;
            	int i = 0;
            	int size2 = seriesDateSet.getSeriesCount();
	            for (i=0; i<size2; i++) {
	            	if (seriesDateSet.getSeriesAt(i).mYValue > -1f) {
	            		value = seriesDateSet.getSeriesAt(i).mYValue;
	            		break;
	            	}
	            }
            	if (i == 0) {
            		if (1 == size2) {
            			for (int m=0;m<4; m++) {
			            	XYSeries series2 = new XYSeries();
			            	series2.xSeriesIndex = m;
			            	series2.mYValue = -1f;
			            	series2.mYlabel = "";
			            	seriesDateSet.addSeries(series2);
            			}
            			if (value == 0f) {
            				value = 0.7f;
            				seriesDateSet.getSeriesAt(i).mYValue = value;
            			}
            			XYSeries series2 = new XYSeries();
		            	series2.mYValue = value;
			            series2.mYlabel = "A";
		            	seriesDateSet.addSeries(series2);
            		} else {
	            		seriesDateSet.getSeriesAt(size2 - 1).mYValue = value;
            		}
            	} else {
            		if (1 == size2) {
            			for (int m=0;m<4; m++) {
			            	XYSeries series2 = new XYSeries();
			            	series2.xSeriesIndex = m;
			            	series2.mYValue = -1f;
			            	series2.mYlabel = "";
			            	seriesDateSet.addSeries(series2);
            			}
		            	XYSeries series2 = new XYSeries();
		            	series2.mYValue = value;
			            series2.mYlabel = "A";
		            	seriesDateSet.addSeries(series2);
            		} else {
            			seriesDateSet.getSeriesAt(0).mYValue = value;
            		}
            	}
            }
        }
        seriesDateSet.prePointSize = 0;
        fetalChart.setViewHeigth(MiscUtils.dpToPx(140));
        // This chart adds 2 instead of 1 to the band count: min 0 and max 3 give 140 / 5 = 28 dp.
        fetalChart.setyInterval(MiscUtils.dpToPx(140 / (maxYRag - minYRag + 2)));
        fetalChart.setXYDataset(seriesDateSet);
        fetalChart.setMinDur(minYRag);
        fetalChart.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtils.getScreenWidth() - MiscUtils.dpToPx(100), MiscUtils.dpToPx(140)));
    }
    
    private int fillFetalSeries(Map<String, ChartDataLoader.MovementPoint> points, XYSeriesDataset seriesDateSet) {
    	// Returns 0 when the map is null, empty or every count is negative, 2 when exactly one day
    	// is non-negative, and 1 otherwise. Negative days are skipped rather than appended. On
    	// success it sets the line color and writes savedFeedMax and savedFeedMin.
    	int leftPoint = 0;
        if (null != points && points.size() > 0) {
            int size = points.size();
            int emptyPoint = 0;
            int minYRag = 100;
            int maxYRag = 0;
            for (Map.Entry<String, ChartDataLoader.MovementPoint> entry : points.entrySet()) {
                ChartDataLoader.MovementPoint record = entry.getValue();
                XYSeries series = new XYSeries();
                series.mYValue = record.frequency / 12f;
                series.mYlabel = "A";
                // 过滤空数据
                if (series.mYValue < 0) {
                    emptyPoint++;
                    continue;
                }
                if (series.mYValue < minYRag) {
                    minYRag = (int) series.mYValue;
                }
                if (series.mYValue > maxYRag) {
                    maxYRag = Math.round(series.mYValue);
                }
                seriesDateSet.addSeries(series);
            }
            if (emptyPoint != size) {
                fetalChart.setLineColor(0xFF76D9C1);
                savedFeedMax = maxYRag;
                savedFeedMin = minYRag;
                if (emptyPoint == size - 1) {
                	leftPoint = 2;
                } else {
                	leftPoint = 1;
                }
            }
        } 
        return leftPoint;
    }

    private void bindBabyGrowthChart() {
    	XYSeriesDataset babyGrowthDataset = new XYSeriesDataset();
        int leftPoint = -1;
        int maxValue = 0;
        int minValue = 20;
        // 取出baby筛选信息,判断范围
        long babyBirthday = FeedRecordLogic.defaultBabyFilter().getBabyBirthday();
        long todayDateline = CalendarLogic20.getTodayDateline();
        // The query window starts at the birthday, but never more than 100 days before today. A
        // baby 250 days old is read from today minus 100 days.
        long maxDif = CalendarLogic20.daysBetween(babyBirthday, todayDateline);
        if (maxDif > 100) {
        	babyBirthday = CalendarLogic20.addDays(todayDateline, -100);
        }
        SparseArray<UserEvent> babyGrowthEvents = null;
    	// Events are queried only for a positive birthday that is not 19700101 and not after
    	// today. The window adds one day on each side, and otherwise the events stay null and the
    	// placeholder is drawn.
    	if (babyBirthday > 0 && 19700101 != babyBirthday && babyBirthday <= todayDateline){
        	long minDateline = CalendarLogic20.addDays(babyBirthday, -1);
        	long maxDateline = CalendarLogic20.addDays(todayDateline, 1);
        	babyGrowthEvents = BabyStandards.getInstance().queryEventsWithin(EventConstants.EventType.EVENT_HEIGHT.getCode(), minDateline, maxDateline);
        }

        // 1:有有效数据, 10:有记录但无有效数据, 0:无记录
        int hasEvents = 0;
        if (null != babyGrowthEvents && babyGrowthEvents.size() > 0) {
        	hasEvents = 10;
        	int saveLength = 0;
        	// 需要按照排序后依次取值
        	int index = babyGrowthEvents.size() - 1;
        	// Walks the SparseArray from its highest key down, newest key first, since SparseArray
        	// keys are kept ascending. Each accepted point is inserted at index 0, so the dataset
        	// runs oldest to newest and holds at most the seven newest points.
        	for (;index > -1;) {
        		UserEvent babyGrowth = babyGrowthEvents.valueAt(index);
        		if (null == babyGrowth) {
        			index--;
        			continue;
        		}
        		// 统计时去掉小于0的数据
        		XYSeries seriesItem = new XYSeries();
        		// Height is divided by 15 and shifted up by one, so 60 cm plots at 5. Only
        		// negative values are skipped; a zero reading is kept and plots at 1.
        		float value = MiscUtils.parseFloatOr(babyGrowth.getData(), 0f);
        		value = value / 15f;
        		if (value < 0) {
        			index--;
        			continue;
        		}
        		saveLength++;
        		value = value + 1;
        		if (value > maxValue) {
        			maxValue = Math.round(value);
				}
	            if (value != 0 && value < minValue) {                	
					minValue = (int) value;
				}
	            seriesItem.mYValue = value;
	            seriesItem.mYlabel = "A";
	            babyGrowthDataset.addSeries(0, seriesItem);
	            if (saveLength == 7) {
	            	break;
	            }
	            index--;
        	}
        	if (saveLength > 0) {
        		// Any accepted point marks the data as real. Today's caption shows the raw event
        		// data followed by cm.
        		hasEvents = 1;
        		UserEvent dateBabyGrowth = babyGrowthEvents.get(((int)todayDateline));
        		if (null == dateBabyGrowth || TextUtils.isEmpty(dateBabyGrowth.getData())) {
	                todayBabyGrowthText.setText("今日:--");
	            } else {
	            	todayBabyGrowthText.setText("今日:" + dateBabyGrowth.getData() + "cm");
	            }                
	            babyGrowthChart.setLineColor(0xFF83E962);
	            if (saveLength == 7) {
	            	leftPoint = 2;
	            } else {
	            	leftPoint = -1;
	            }
        	}

		}
        // 没有数据时的处理
        if (1 != hasEvents) {
        	// Placeholder when nothing was accepted: a fixed rising curve 3..8 with a step of 140
        	// / 6 = 23 dp. The caption separates events with no usable value (10) from no events
        	// at all (0).
        	babyGrowthDataset.clear();
        	minValue = 3;
            maxValue = 8;
            int[] babyGrowthHeight = new int[] { 3, 4, 5, 6, 7, 7, 8 };
            for (int i = 0; i < 7; i++) {
                XYSeries seriesItem = new XYSeries();
                seriesItem.xSeriesIndex = i;
                seriesItem.ySeriesIndex = babyGrowthHeight[i];
                seriesItem.mYValue = babyGrowthHeight[i];
                seriesItem.mYlabel = "A";
                babyGrowthDataset.addSeries(seriesItem);
            }
            if (10 == hasEvents) {
            	todayBabyGrowthText.setText("今日:--");
            } else {
            	todayBabyGrowthText.setText("暂无数据");
            }                
            babyGrowthChart.setLineColor(0xFFE2F6DC);

        } else {
            // Same padding as the weight chart. A single 60 cm point plots at 5, so 5..5 widens to
            // 3..7 with a 28 dp step.
            if (maxValue == minValue) {
            	minValue = minValue - 2;
				maxValue = maxValue + 2;
			} else if(16 == maxValue){
				maxValue = maxValue + 2;
			} else {
            	maxValue = maxValue + 1;
            }
            if (2 == leftPoint) {
            	int contentLength = babyGrowthDataset.getSeriesCount();
            	float value = 0f;
            	int i = 0;
            	for (i=0; i<contentLength; i++) {
	            	if (babyGrowthDataset.getSeriesAt(i).mYValue > 0f) {
	            		value = babyGrowthDataset.getSeriesAt(i).mYValue;
	            		break;
	            	}
	            }
            	if (i == 0) {
            		if (1 == contentLength) {
            			for (int m=0;m<4; m++) {
			            	XYSeries seriesItem = new XYSeries();
			            	seriesItem.xSeriesIndex = m;
			            	seriesItem.mYValue = -1f;
			            	seriesItem.mYlabel = "";
			            	babyGrowthDataset.addSeries(seriesItem);
            			}
		            	XYSeries seriesItem = new XYSeries();
		            	seriesItem.mYValue = value;
		            	seriesItem.mYlabel = "A";
		            	babyGrowthDataset.addSeries(seriesItem);
            		} else {
	            		babyGrowthDataset.getSeriesAt(contentLength - 1).mYValue = value;
            		}
            	} else {
            		babyGrowthDataset.getSeriesAt(0).mYValue = value;
            	}
            }
        }
        babyGrowthDataset.prePointSize = 0;
        babyGrowthChart.setViewHeigth(MiscUtils.dpToPx(140));
        babyGrowthChart.setyInterval(MiscUtils.dpToPx(140 / (maxValue - minValue + 1)));
        babyGrowthChart.setXYDataset(babyGrowthDataset);
        babyGrowthChart.setMinDur(minValue);
        babyGrowthChart.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtils.getScreenWidth() - MiscUtils.dpToPx(100), MiscUtils.dpToPx(140)));
    }
    
    private void bindBabyFeedChart() {
    	XYSeriesDataset babyFeedDataset = new XYSeriesDataset();
        int leftPoint = -1;
        int maxValue = 0;
        int minValue = 12;
        // 取出baby筛选信息,判断范围
        long babyBirthday = FeedRecordLogic.defaultBabyFilter().getBabyBirthday();
        long todayDateline = CalendarLogic20.getTodayDateline();
        // Same 100-day window rule and the same birthday checks as the growth chart.
        long maxDif = CalendarLogic20.daysBetween(babyBirthday, todayDateline);
        if (maxDif > 100) {
        	babyBirthday = CalendarLogic20.addDays(todayDateline, -100);
        }
        SparseArray<UserEvent> babyFeedEvents = null;
    	if (babyBirthday > 0 && 19700101 != babyBirthday && babyBirthday <= todayDateline){
        	long minDateline = CalendarLogic20.addDays(babyBirthday, -1);
        	long maxDateline = CalendarLogic20.addDays(todayDateline, 1);
        	babyFeedEvents = BabyStandards.getInstance().queryEventsWithin(EventConstants.EventType.EVENT_SUCKLE.getCode(), minDateline, maxDateline);
        }

        // 1:有有效数据, 10:有记录但无有效数据, 0:无记录
        int hasEvents = 0;
        if (null != babyFeedEvents && babyFeedEvents.size() > 0) {
        	hasEvents = 10;
        	int saveLength = 0;
        	// 需要按照排序后依次取值
        	int index = babyFeedEvents.size() - 1;
        	minValue = 12;
        	maxValue = 0;
        	// Walks newest first like the growth chart but appends instead of inserting at 0, so
        	// this dataset runs newest to oldest.
        	for (;index > -1;) {
        		UserEvent dateBabyfeed = babyFeedEvents.valueAt(index);
        		if (null == dateBabyfeed) {
        			index--;
        			continue;
        		}
        		// 统计时去掉次数为0的数据
        		float[] feedInfos = countFeedWays(dateBabyfeed);
        		float value = feedInfos[0];
        		if (value > 0) {
        			XYSeries series = new XYSeries();
	        		// The count is scaled by 12 and shifted by one: 6 feeds plot at 1.5, which
	        		// gives max 2 and min 1.
	        		value = value / 12f;
	        		if (value < 0) {
	        			index--;
	        			continue;
	        		}
	        		value = value + 1;
	        		saveLength++;
	        		if (value > maxValue) {
	        			maxValue = Math.round(value);
					}
		            if (value != 0 && value < minValue) {                	
						minValue = (int) value;
					}
		            series.mYValue = value;
		            series.mYlabel = "A";
		            babyFeedDataset.addSeries(series);
		            if (saveLength == 7) {
		            	break;
		            }
        		}
        		if (dateBabyfeed.getDateline() == todayDateline) {
        			// Today's event has its data replaced by the count as text, and that text is
        			// what the caption lookup below parses. This changes the event object held in
        			// the array, and it must happen before that lookup.
        			babyFeedEvents.valueAt(index).setData("" + (int) feedInfos[0]);
        		}
        		index--;
        	}
        	if (saveLength > 0) {
        		hasEvents = 1;
        		UserEvent dateLastFeed = babyFeedEvents.get(((int)todayDateline));
        		if (null == dateLastFeed 
        				|| MiscUtils.parseIntOr(dateLastFeed.getData(), 0) < 0) {
	                todayFeedText.setText("今日:--");
	            } else {
	            	todayFeedText.setText("今日:" + MiscUtils.parseIntOr(dateLastFeed.getData(), 0) + "次");
	            }                
	            babyFeedChart.setLineColor(0xFFFFAF48);
	            if (saveLength == 7) {
	            	leftPoint = 2;
	            } else {
	            	leftPoint = -1;
	            }
        	}

		}
        // 没有数据时的处理
        if (1 != hasEvents) {
        	// Placeholder: a fixed curve from 4 to 8 with a step of 140 / 5 = 28 dp and a pale
        	// line.
        	babyFeedDataset.clear();
        	minValue = 4;
            maxValue = 8;
            int[] babyFeeds = new int[] { 4, 4, 5, 5, 6, 7, 8 };
            for (int i = 0; i < 7; i++) {
                XYSeries series = new XYSeries();
                series.xSeriesIndex = i;
                series.ySeriesIndex = babyFeeds[i];
                series.mYValue = babyFeeds[i];
                series.mYlabel = "A";
                babyFeedDataset.addSeries(series);
            }
            if (10 == hasEvents) {
            	todayFeedText.setText("今日:--");
            } else {
            	todayFeedText.setText("暂无数据");
            }                
            babyFeedChart.setLineColor(0xFFFBEBD8);

        } else {
            // Flat ranges widen by 2 each way; every other range gains 1 at the top, a top of 12
            // included. Two feeds alone plot at about 1.17, giving -1..3 and a 28 dp step.
            if (maxValue == minValue) {
            	minValue = minValue - 2;
				maxValue = maxValue + 2;
			} else if(12 == maxValue){
				maxValue = maxValue + 1;
			} else {
            	maxValue = maxValue + 1;
            }
            if (2 == leftPoint) {
            	int contentLength = babyFeedDataset.getSeriesCount();
            	float value = 0f;
            	int i = 0;
            	for (i=0; i<contentLength; i++) {
	            	if (babyFeedDataset.getSeriesAt(i).mYValue > 0f) {
	            		value = babyFeedDataset.getSeriesAt(i).mYValue;
	            		break;
	            	}
	            }
            	if (i == 0) {
            		if (1 == contentLength) {
            			for (int m=0;m<4; m++) {
			            	XYSeries seriesItem = new XYSeries();
			            	seriesItem.xSeriesIndex = m;
			            	seriesItem.mYValue = -1f;
			            	seriesItem.mYlabel = "";
			            	babyFeedDataset.addSeries(seriesItem);
            			}
		            	XYSeries seriesItem = new XYSeries();
		            	seriesItem.mYValue = value;
		            	seriesItem.mYlabel = "A";
		            	babyFeedDataset.addSeries(seriesItem);
            		} else {
            			babyFeedDataset.getSeriesAt(contentLength - 1).mYValue = value;
            		}
            	} else {
            		babyFeedDataset.getSeriesAt(0).mYValue = value;
            	}
            }
        }
        babyFeedDataset.prePointSize = 0;
        babyFeedChart.setViewHeigth(MiscUtils.dpToPx(140));
        babyFeedChart.setyInterval(MiscUtils.dpToPx(140 / (maxValue - minValue + 1)));
        babyFeedChart.setXYDataset(babyFeedDataset);
        babyFeedChart.setMinDur(minValue);
        babyFeedChart.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtils.getScreenWidth() - MiscUtils.dpToPx(100), MiscUtils.dpToPx(140)));
    }
    
    /**
     * 计算带有喂养方式的记录次数,[总次数]
     */
    private float[] countFeedWays(UserEvent tempEvent) {
    	// Returns a one-element array so the result can grow into more counts. A null event or
    	// empty data gives 0.
    	float[] feedCount = new float[]{0f};
    	if (null == tempEvent) {
    		return feedCount;
    	}
    	
        String data = tempEvent.getData();
        int size = 0;
        if (!TextUtils.isEmpty(data)) {
            try {
            	// Each top-level value is read with getString and parsed again as its own
            	// JSONObject, and only those with a non-null feedWay are counted. Three entries,
            	// two of which have feedWay, count 2.
            	JSONObject obj = new JSONObject(data);
            	Iterator<String> keys = obj.keys();
            	JSONObject feedJson = null;
            	String feedInfo = null;
            	while (keys.hasNext()) {
            		feedInfo = obj.getString(keys.next());
            		if (!TextUtils.isEmpty(feedInfo)) {
            			feedJson = new JSONObject(feedInfo);
    					if (!feedJson.isNull("feedWay")) {
    						size++;
    					}
            		}
				}
            } catch (Exception e) {
				// Any parse failure ends the scan but keeps the entries already counted, because
				// size is stored into the array after the try block.
				e.printStackTrace();
			}
        }
        feedCount[0] = size;

        return feedCount;
    }

    private void bindPsychChart() {
        // symFlag is the mood level left out of the grid, one of the five level flags per day. 4
        // is used unless the checks below pick another level.
        int symFlag = 4;
        XYSeriesDataset seriesDateSet = new XYSeriesDataset();
        // Seven days of mood points. The entry under key 10010 carries per-term counts rather than
        // a day's flags, and it is removed before the days are plotted.
        Map<String, ChartDataLoader.SymptomPoint> points = ChartDataLoader.getInstance().loadSymptoms(0, 0, 7);
        if (null != points) {
            if (points.containsKey("10010")) {
                ChartDataLoader.SymptomPoint record = points.get("10010");
                Map<String, Integer> symOthers = record.symptomCounts;
                if (null != symOthers) {
                    ArrayList<String> sysNames = SymptomCatalog.getMoodTerms();
                    int size = sysNames.size();
                    String lastSym = sysNames.get(size - 1);
                    // If the last mood term has no count, level 4 is dropped. Otherwise the first
                    // term with a zero count is dropped, and when no term has zero, level 4 is
                    // dropped again.
                    if (symOthers.get(lastSym) == 0) {
                        symFlag = 4;
                    } else {
                        int i = 0;
                        for (String str : sysNames) {
                            if (symOthers.get(str) == 0) {
                                symFlag = i;
                                break;
                            }
                            i++;
                        }
                        if (i == size) {
                            symFlag = 4;
                        }
                    }
                    // remove(int) removes by position, so symFlag is an index into the term list.
                    // The remaining terms then fill psychLabels back to front, with the first one
                    // landing in slot 3.
                    sysNames.remove(symFlag);
                    int i = 3;
                    for (String str : sysNames) {
                        this.psychLabels[i] = str;
                        i--;
                    }
                }
                points.remove("10010");
                psychChart.setYtitleData(this.psychLabels);
            }
            // Each day adds a cell for every level flag set to 1 except the dropped level. Row
            // numbers skip that level, so the four kept levels map to rows 0 to 3. With symFlag 1,
            // a flag at level 2 goes to row 1.
            for (Map.Entry<String, ChartDataLoader.SymptomPoint> entry : points.entrySet()) {
                ChartDataLoader.SymptomPoint record = entry.getValue();
                int date = record.index;
                int series = 0;
                // 需要过滤其它这个等级,默认为4
                for (int i = 0; i < 5; i++) {
                    if (symFlag == i) {
                        continue;
                    }
                    if (record.values[i] == 1) {
                        XYSeries seriesInfo = new XYSeries();
                        seriesInfo.mXTitle = record.title;
                        seriesInfo.xSeriesIndex = date;
                        seriesInfo.ySeriesIndex = series;
                        seriesDateSet.addSeries(seriesInfo);
                    }
                    series++;
                }
            }
        } else {
            // With no data at all, the default labels and the psych hint are shown, and an empty
            // dataset is drawn.
            psychChart.setYtitleData(this.psychLabels);
            psychStatText.setVisibility(View.VISIBLE);
        }
        seriesDateSet.prePointSize = 0;
        // Fixed 28 dp rows, five of which fill the 140 dp height. The grid is wider than the line
        // charts, at screen width minus 24 dp.
        psychChart.setyInterval(MiscUtils.dpToPx(28));
        psychChart.setViewHeigth(MiscUtils.dpToPx(140));
        psychChart.setXYDataset(seriesDateSet);
        psychChart.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtils.getScreenWidth() - MiscUtils.dpToPx(24), MiscUtils.dpToPx(140)));
    }

    private void bindSymptomChart() {
        XYSeriesDataset seriesDateSet = new XYSeriesDataset();
        seriesDateSet.prePointSize = 0;

        // Indexes taken from the 10010 entry that reorder each day's symptom flags. The field
        // stays null when that entry or its counts are absent, and each day's flags are then used
        // in their loaded order.
        ArrayList<Integer> lastSymKey = null;

        Map<String, ChartDataLoader.SymptomPoint> points = ChartDataLoader.getInstance().loadSymptomsWithSyms(0, 0, 7);
        if (null != points) {
            if (points.containsKey("10010")) {
                ChartDataLoader.SymptomPoint record = points.get("10010");
                Map<String, Integer> symOthers = record.symptomCounts;
                HashMap<String, String> symNames = SymptomCatalog.getSymptomAliasMap();
                if (null != symOthers) {
                    String[] currFrontName = new String[4];
                    lastSymKey = record.symptomIndexes;
                    int size = symOthers.size();
                    // When the counts cover the whole alias map or exceed three, up to four alias
                    // names are taken in the counts map's iteration order. They are written from
                    // slot 3 down to slot 0.
                    if (symNames.size() == size || size > 3) {
                        // 最多取四个症状显示
                        int i = 3;
                        for (Map.Entry<String, Integer> entry : symOthers.entrySet()) {
                            if (i < 0) {
                                break;
                            }
                            currFrontName[i] = symNames.get(entry.getKey());
                            i--;
                        }
                    } else {
                        // 补充展示项
                        Map<String, String> firstSymNames = new HashMap<String, String>();
                        // Mode-specific defaults fill the remaining slots. The two-character names
                        // carry leading spaces and the four-character one has none. Mode 0 has no
                        // defaults, which leaves unfilled slots null.
                        if (1 == mode) {
                            firstSymNames.put("腰痛", "        腰痛");
                            firstSymNames.put("疲劳", "        疲劳");
                            firstSymNames.put("便秘", "        便秘");
                            firstSymNames.put("乳房胀痛", "乳房胀痛");
                        } else if (2 == mode) {
                            firstSymNames.put("恶心", "        恶心");
                            firstSymNames.put("疲劳", "        疲劳");
                            firstSymNames.put("便秘", "        便秘");
                            firstSymNames.put("尿频", "        尿频");
                        } else if (3 == mode) {
                            firstSymNames.put("腰痛", "        腰痛");
                            firstSymNames.put("疲劳", "        疲劳");
                            firstSymNames.put("便秘", "        便秘");
                            firstSymNames.put("发烧", "        发烧");
                        }
                        // Recorded names take slots from 3 down, and any default with the same key
                        // is removed. Defaults then fill slots from 0 up until 4 - size slots are
                        // used. Two recorded names fill slots 3 and 2 and two defaults fill 0 and
                        // 1, in HashMap iteration order.
                        int i = 3;
                        for (Map.Entry<String, Integer> entry : symOthers.entrySet()) {
                            currFrontName[i] = symNames.get(entry.getKey());
                            firstSymNames.remove(entry.getKey());
                            i--;
                        }
                        i = 0;
                        for (Map.Entry<String, String> entry : firstSymNames.entrySet()) {
                            if (i < currFrontName.length - size) {
                                currFrontName[i] = entry.getValue();
                                i++;
                            } else {
                                break;
                            }
                        }
                    }
                    symptomChart.setYtitleData(currFrontName);
                }
                // Removed so the day loop below only sees real days.
                points.remove("10010");
            }
            for (Map.Entry<String, ChartDataLoader.SymptomPoint> entry : points.entrySet()) {
                ChartDataLoader.SymptomPoint record = entry.getValue();
                int date = record.index;
                int series = 0;
                if (null != lastSymKey) {
                    int length = lastSymKey.size();
                    // 本界面只显示4个症状
                    int[] contStatus = record.values;
                    // Each day's flags are reordered by lastSymKey: new slot i takes the old flag
                    // at index lastSymKey.get(i). The new array has at least four slots and
                    // replaces the record's array.
                    record.values = new int[length > 3 ? length : 4];
                    for (int i = 0; i < length; i++) {
                        record.values[i] = contStatus[lastSymKey.get(i)];
                    }
                }
                for (int i = 0; i < record.values.length; i++) {
                    // Only slots 0 to 3 with a flag of 1 become cells, so at most four rows are
                    // drawn whatever the array length.
                    if (record.values[i] == 1 && i < 4) {
                        XYSeries seriesInfo = new XYSeries();
                        seriesInfo.mXTitle = record.title;
                        seriesInfo.xSeriesIndex = date;
                        seriesInfo.ySeriesIndex = series;
                        seriesDateSet.addSeries(seriesInfo);
                    }
                    series++;
                }
                
            }
        } else {
            // Without data, each of modes 1 to 3 gets its fixed four labels, mode 0 sets none, and
            // the symptom hint is shown in every mode.
            if (1 == mode) {
                String[] currFrontName = new String[] { "乳房胀痛", "        便秘", "        腰痛", "        疲劳" };
                symptomChart.setYtitleData(currFrontName);
            } else if (2 == mode) {
                String[] currFrontName = new String[] { "        尿频", "        恶心", "        便秘", "        疲劳" };
                symptomChart.setYtitleData(currFrontName);
            } else if (3 == mode) {
                String[] currFrontName = new String[] { "        发烧", "        便秘", "        腰痛", "        疲劳" };
                symptomChart.setYtitleData(currFrontName);
            }
            symptomStatText.setVisibility(View.VISIBLE);
        }
        symptomChart.setyInterval(MiscUtils.dpToPx(28));
        symptomChart.setViewHeigth(MiscUtils.dpToPx(140));
        symptomChart.setXYDataset(seriesDateSet);
        symptomChart.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtils.getScreenWidth() - MiscUtils.dpToPx(24), MiscUtils.dpToPx(140)));
    }

    private void bindViews() {

        // Looks up every view field and must run before any bind method, which showStatsByMode
        // relies on. Both baby cards are looked up and given click handling even outside mode 3.
        loveRootView = findViewById(R.id.loveRootView);
        temperatureRootView = findViewById(R.id.temperatureRootView);
        weightRootView = findViewById(R.id.weightRootView);
        fetalRootView = findViewById(R.id.fetalRootView);
        todayLoveText = (TextView) findViewById(R.id.todayLoveTxt);
        todayTemperatureText = (TextView) findViewById(R.id.todayTempreatureTxt);
        todayWeightText = (TextView) findViewById(R.id.todayWeightTxt);
        todayFetalText = (TextView) findViewById(R.id.todayFetalTxt);
        rateChart = (PregnantRateStat) findViewById(R.id.pregnantRateStat);
        temperatureChart = (PregnantRateStat) findViewById(R.id.pregnantRateStat2);
        weightChart = (PregnantRateStat) findViewById(R.id.pregnantRateStat3);
        fetalChart = (PregnantRateStat) findViewById(R.id.pregnantRateStat4);

        symptomStatText = findViewById(R.id.symStatTxt);
        psychStatText = findViewById(R.id.psychStatTxt);
        psychChart = (MeshFormStat) findViewById(R.id.psychStatChart);
        symptomChart = (MeshFormStat) findViewById(R.id.symStatChart);

        rateRoot = findViewById(R.id.rateStatRoot);
        temperatureStatRoot = findViewById(R.id.tempurtateStatRoot);
        fetalStatRoot = findViewById(R.id.fetalStatRoot);
        weightStatRoot = findViewById(R.id.weightStatRoot);
        psychRootView = findViewById(R.id.psychRootView);
        symptomRootView = findViewById(R.id.symStatRoot);

        // The card roots, not the charts themselves, receive clicks, and onClick dispatches on
        // their ids.
        rateRoot.setOnClickListener(this);
        temperatureStatRoot.setOnClickListener(this);
        fetalStatRoot.setOnClickListener(this);
        weightStatRoot.setOnClickListener(this);
        psychRootView.setOnClickListener(this);
        symptomRootView.setOnClickListener(this);
        
        babyGrowthRootView = findViewById(R.id.babyGrowthRootView);
        babyFeedRootView = findViewById(R.id.babyFeedRootView);
        todayBabyGrowthText = (TextView) findViewById(R.id.todaybabyGrowthTxt);
        todayFeedText = (TextView) findViewById(R.id.todayFeedTxt);
        babyGrowthChart = (PregnantRateStat) findViewById(R.id.pregnantRateStat7);
        babyFeedChart = (PregnantRateStat) findViewById(R.id.pregnantRateStat8);

        babyGrowthRootView.setOnClickListener(this);
        babyFeedRootView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each case sends a tracking key made of the simple class name of getContext() and an
        // event key, then starts the matching detail activity. Ids not listed do nothing.
        switch (v.getId()) {
        case R.id.weightStatRoot: // 体重
            PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.StatPage_Weight_ChartDetail.toKey() });
            startActivity(new Intent(this, WeightStatAct.class));
            break;
        case R.id.fetalStatRoot: // 胎动
            PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.StatPage_FetalMovement_ChartDetail.toKey() });
            startActivity(new Intent(this, FetalStatAct.class));
            break;
        case R.id.rateStatRoot: // 爱爱
            PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.StatPage_Factor_ChartDetail.toKey() });
            startActivity(new Intent(this, PregnantRateAct.class));
            break;
        case R.id.tempurtateStatRoot: // 体温
            PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.StatPage_Temperature_ChartDetail.toKey() });
            startActivity(new Intent(this, TemperatureStatAct.class));
            break;
        case R.id.psychRootView: // 心理影响因子
            PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Chart_List_PsychologyDiscomfort.toKey() });
            startActivity(new Intent(this, PsychologyStatAct.class));
            break;
        case R.id.symStatRoot: // 身体症状
            PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Chart_List_PhysicalDiscomfort.toKey() });
            startActivity(new Intent(this, SymptomStatAct.class));
            break;
        case R.id.babyGrowthRootView: // 身高体重
            PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Chart_List_BabyGrow.toKey() });
            startActivity(new Intent(this, BabyGrowthStatAct.class));
            break;
        case R.id.babyFeedRootView: // 喂养方式
            PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Chart_List_Feeding.toKey() });
            startActivity(new Intent(this, BabyFeedStatAct.class));
            break;
        }
    }

}
