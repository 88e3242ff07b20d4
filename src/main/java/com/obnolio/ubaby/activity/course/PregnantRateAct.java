/*
 * Shows a pregnancy-rate chart around today and, for the selected day, its date, its rate and the
 * basis for the recommendation. onCreate calls setupViews, which binds the labels, places the
 * cursor label and then calls initChart. initChart fills the chart dataset and the records list
 * from the calculator's map and registers a selection listener. Both chart selections and the
 * initial today record go through showDay, which updates the labels through the handler. The
 * dataset starts with six empty series, so chart index n matches records index n minus six.
 */
package com.obnolio.ubaby.activity.course;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.period.PregnancyRateCalculator;
import com.obnolio.ubaby.stat.ChartIndexListener;
import com.obnolio.ubaby.stat.chart.PregnantRateChart;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *@des 好孕率统计
 *
 */

public class PregnantRateAct extends SampleBase {
    // 视图
    private PregnantRateChart rateChart;
    private TextView cursorLabel, dateLabel, rateLabel, suggestLabel;
    // 数据
    private List<PregnancyRateCalculator.RateRecord> records = new ArrayList<PregnancyRateCalculator.RateRecord>();
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; showDay uses
     * it for every label update.
     */
    private Handler handler = new Handler();
    /**
     * Set in initChart only when a record's dateline equals today; if no record matches it stays
     * null and no day is shown at first.
     */
    private PregnancyRateCalculator.RateRecord selectedDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBarWithCustomView(true, "好孕率&&爱爱记录", null);

        setupViews();
    }

    private void setupViews() {
        rateChart = (PregnantRateChart) findViewById(R.id.pregnantRateChart);
        cursorLabel = (TextView) findViewById(R.id.cursorTxt);
        dateLabel = (TextView) findViewById(R.id.datelineTxt);
        rateLabel = (TextView) findViewById(R.id.ratesResultTxt);
        suggestLabel = (TextView) findViewById(R.id.suggestTxt);

        dateLabel.getPaint().setFakeBoldText(true);

        BabyDateUtils.disableOverScroll(findViewById(R.id.contentFrame));

        // Places the cursor three tenths of the plot width in from the right edge, with integer
        // division. For example, width 1080 with 38dp=114, 15dp=45 and 3dp=9 gives
        // (1080-114)/10=96, times 3 is 288, and 1080-288-45+9=756.
        int pos = MiscUtils.getScreenWidth() - (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(38.0F)) / 10 * 3 - MiscUtils.dpToPx(15.0F) + MiscUtils.dpToPx(3.0F);
        ((LinearLayout.LayoutParams) cursorLabel.getLayoutParams()).leftMargin = pos;

        this.initChart();
    }

    private void initChart() {
        XYSeriesDataset dataset = new XYSeriesDataset();

        // Entries come back in LinkedHashMap insertion order, which becomes the left-to-right
        // order of both the chart and records.
        LinkedHashMap<String, PregnancyRateCalculator.RateRecord> rateMap = PregnancyRateCalculator.getInstance().calculateRates(CalendarLogic20.getTodayDateline(),
                -16, 30);
        if (rateMap != null) {
            long today = CalendarLogic20.getTodayDateline();

            // These six empty padding series are why onIndexSelected subtracts 6, so the two
            // numbers must change together.
            for (int i = 0; i < 6; i++) {
                dataset.addSeries(new XYSeries());
            }

            for (Map.Entry<String, PregnancyRateCalculator.RateRecord> record : rateMap.entrySet()) {
                PregnancyRateCalculator.RateRecord rateRecord = record.getValue();
                XYSeries xySeries = new XYSeries();
                // Datelines are yyyyMMdd numbers, so the remainder by 100 is the day of month that
                // serves as the x label.
                long day = rateRecord.dateline % 100;
                xySeries.mYValue = rateRecord.rate;
                xySeries.mYlabel = rateRecord.label;
                xySeries.mXLabel = day + "";
                dataset.addSeries(xySeries);

                // records keeps the same order as the non-padding series, so it can be indexed by
                // chart position minus six.
                this.records.add(rateRecord);

                if (rateRecord.dateline == today) {
                    selectedDay = rateRecord;
                }
            }
        }

        dataset.prePointSize = 22;
        rateChart.setmLeftMargin(MiscUtils.dpToPx(38.0F));
        rateChart.setViewHeigth(MiscUtils.dpToPx(352.0F));
        rateChart.setyInterval(MiscUtils.dpToPx(32.0F));
        rateChart.setXYDataset(dataset);
        rateChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MiscUtils.dpToPx(352.0F)));

        this.rateChart.setProxy(new ChartIndexListener() {

            @Override
            public void onIndexSelected(int idx) {
                if (records == null || records.size() == 0) {
                    return;
                }

                // Rejects padding points and positions past the end; for example, idx 6 maps to
                // records[0], and idx 5 or lower returns.
                if ((idx - 6) <= -1 || (idx - 6) >= records.size()) {
                    return;
                }

                PregnancyRateCalculator.RateRecord rateRecord = records.get(idx - 6);
                if (rateRecord != null) {
                    showDay(rateRecord);
                }

            }
        });

        if (selectedDay != null) {
            this.showDay(selectedDay);
        }

    }

    private void showDay(final PregnancyRateCalculator.RateRecord record) {
        // Posting runs the label update later on the handler's thread rather than inside the chart
        // callback.
        handler.post(new Runnable() {

            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                // Splits the yyyyMMdd number: for example, 20240305 gives 2024, 3 and 5, and month
                // and day are then zero-padded to 03 and 05.
                long year = record.dateline / 10000;
                long month = (record.dateline % 10000) / 100;
                long day = record.dateline % 100;

                String datetime;
                datetime = MiscUtils.toStringSafe(year < 10 ? "0" + year : year) + MiscUtils.getStringResource(R.string.year)
                        + MiscUtils.toStringSafe(month < 10 ? "0" + month : month) + MiscUtils.getStringResource(R.string.month)
                        + MiscUtils.toStringSafe(day < 10 ? "0" + day : day) + MiscUtils.getStringResource(R.string.day_1);
                dateLabel.setText(datetime);

                // rate is multiplied by ten and truncated to an int, so a rate of 3.57 shows as
                // 35%.
                rateLabel.setText(Html.fromHtml("好孕率是:<b>" + (int) (record.rate * 10.0F) + "%</b>"));
                // When neither flag is set, sb stays empty, which clears any suggestion left over
                // from the previously shown day.
                if (record.hasTest && record.hasPeriod) {
                    sb.append("<b>推荐爱爱</b><br/>");
                    sb.append("根据月经周期和排卵试纸结果");
                } else if (record.hasTest) {
                    sb.append("<b>推荐爱爱</b><br/>");
                    sb.append("根据排卵试纸结果");
                } else if (record.hasPeriod) {
                    sb.append("<b>推荐爱爱</b><br/>");
                    sb.append("根据月经周期");
                }

                suggestLabel.setText(Html.fromHtml(sb.toString()));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
