/*
 * Shows a temperature chart with a cursor label, a date line and the reading for the selected day,
 * plus two links to knowledge articles. setupViews finds the views, positions the cursor label and
 * calls loadData. loadData turns the loader's temperature points into chart series and a parallel
 * records list. Today's record, if present, is shown first; after that, the chart's index listener
 * maps a selected index back into records and shows that entry. All text updates go through
 * showRecord, which posts them to the handler.
 */
package com.obnolio.ubaby.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.stat.ChartIndexListener;
import com.obnolio.ubaby.stat.chart.TemperatureChart;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader.TemperaturePoint;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;
import com.obnolio.ubaby.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TemperatureStatAct extends SampleBase implements OnClickListener {
    private TemperatureChart chart;
    private TextView cursorText, dateText, resultText;
    private View rootView, suggestView, suggestTwoView;

    /**
     * Created together with the activity, so it is bound to the main thread's looper; showRecord
     * posts its text updates through it.
     */
    private Handler handler = new Handler();
    /**
     * Holds the points in the same order as their data series, which come after six padding
     * series; the index listener relies on this order.
     */
    private List<TemperaturePoint> records = new ArrayList<ChartDataLoader.TemperaturePoint>();
    /**
     * Today's point, or null when the loader had none for today.
     */
    private TemperaturePoint selectedRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar(true, "基础体温");
        setupViews();
    }
    private void setupViews() {
        chart = (TemperatureChart) findViewById(R.id.temperatureChart);
        cursorText = (TextView) findViewById(R.id.cursorTxt);
        dateText = (TextView) findViewById(R.id.datelineTxt);
        resultText = (TextView) findViewById(R.id.resultTxt);
        suggestView = findViewById(R.id.suggestTxt);
        suggestTwoView = findViewById(R.id.suggestTxt2);
        rootView = findViewById(R.id.statroot);
        ViewUtils.disableOverScroll(rootView);
        
        suggestView.setOnClickListener(this);
        suggestTwoView.setOnClickListener(this);
        // The next statement sets the cursor label's left margin to the screen width, minus three
        // tenths of the width less 12 dp, minus 3 dp. With integer division, a 1080 px screen at 3
        // px per dp gives 1080 - 1044/10*3 - 9 = 1080 - 312 - 9 = 759 px.
        dateText.getPaint().setFakeBoldText(true);
        ((LinearLayout.LayoutParams) cursorText.getLayoutParams()).leftMargin = MiscUtils.getScreenWidth() - (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(12)) / 10 * 3 - MiscUtils.dpToPx(3);
        loadData();
    }

    private void loadData() {
        XYSeriesDataset dataset = new XYSeriesDataset();
        Map<String, TemperaturePoint> map = ChartDataLoader.getInstance().loadTemperature(42);
        if (null != map) {
            // Six empty leading series pad the chart, so a record's chart index is its position in
            // records plus 6.
            for (int i = 0; i < 6; i++) {
                dataset.addSeries(new XYSeries());
            }
            final long today = CalendarLogic20.getTodayDateline();
            for (Entry<String, TemperaturePoint> entry : map.entrySet()) {
                // Keys are parsed as datelines; an unparsable key becomes 0 and never matches
                // today.
                final long dl = MiscUtils.parseLongOr(entry.getKey(), 0);
                TemperaturePoint value = entry.getValue();
                XYSeries aseries = new XYSeries();
                aseries.mYlabel = "A";
                aseries.mXLabel = value.xLabel;
                // The series stores tClass as its y value and the temperature as its x value.
                aseries.mYValue = value.tClass;
                aseries.mXValue = value.tValue;
                dataset.addSeries(aseries);
                records.add(value);
                if(dl == today){
                    selectedRecord = value;
                }
            }
            if(null!=selectedRecord){
            }
        }
        // Without today's record, the date line is built from today's dateline: year from the
        // leading digits, then month and day. Each part is zero-padded below 10 and followed by
        // its resource suffix, and the result text reads as no data.
        if(null==selectedRecord){
            final long today = CalendarLogic20.getTodayDateline();
            long year = today / 10000;
            long monthOrDay = today % 10000 / 100;
            long day = today % 100;
            String dateLabel = MiscUtils.toStringSafe(year < 10 ? "0" + year : year) + MiscUtils.getStringResource(R.string.year) + MiscUtils.toStringSafe(monthOrDay < 10 ? "0" + monthOrDay : monthOrDay) + MiscUtils.getStringResource(R.string.month)
                    + MiscUtils.toStringSafe(day < 10 ? "0" + day : day) + MiscUtils.getStringResource(R.string.day_1);
            dateText.setText(dateLabel);
            resultText.setText("暂无数据");
        }else{
            showRecord(selectedRecord);
        }
        // count is captured here so the listener's bounds check uses the size after loading.
        final int count = records.size();
        dataset.prePointSize = 46;
        chart.setmLeftMargin(MiscUtils.dpToPx(12));
        chart.setViewHeigth(MiscUtils.dpToPx(300));
        chart.setyInterval(MiscUtils.dpToPx(45));
        chart.setXYDataset(dataset);
        chart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, MiscUtils.dpToPx(300)));
        
        chart.setProxy(new ChartIndexListener() {
            
            @Override
            public void onIndexSelected(int index) {
                // Subtracts the six padding series: index 6 shows records[0], and indexes below 6
                // or at 6 + count and above are ignored.
                int targetIndex = index-6;
                if(targetIndex>-1&&targetIndex<count){
                    showRecord(records.get(targetIndex));
                }
            }
        });
    }

    /**
     * Posting defers the update to the main thread's queue. Calls from the chart listener and from
     * loadData during onCreate therefore change the views after the current work finishes.
     */
    private void showRecord(final TemperaturePoint record) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                dateText.setText(record.displayDate);
                // A temperature of 0 or less counts as no reading.
                if (record.tValue > 0) {
                    resultText.setText(Html.fromHtml("体温:<b>" + record.tValue + "°C</b>"));
                }else{
                    resultText.setText("暂无数据");
                }
            }
        });

    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    @Override
    public void onClick(View v) {
        // Each suggestion view opens KnowledgeActivity with its own fixed knowledge_id extra.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.suggestTxt2:
                Intent intent = new Intent(this, KnowledgeActivity.class);
                intent.putExtra("knowledge_id", "5322");
                startActivity(intent);
                break;
            case R.id.suggestTxt:
                Intent intent2 = new Intent(this, KnowledgeActivity.class);
                intent2.putExtra("knowledge_id", "5400");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

}
