/*
 * Shows a chart of daily sleep durations, working like the count tab but showing each point's
 * hour-and-minute label instead of a count. bindData stores the series and the start and end
 * datelines, feeds the chart, and installs a listener. The listener maps the touched x position
 * back to a day index to refresh the date line and the duration text. The header first shows the
 * end day with the value passed in, whose data the parent sets to today's duration label.
 */
package com.obnolio.ubaby.views.tabs.stat.feed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.stat.chart.GrowthSleepTimesChart;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.feed.BaseBabyGrowthTab;

public class BabySleepTimeStatTab extends BaseBabyGrowthTab implements View.OnClickListener {
	private TextView dateText;
	private TextView resultText;
	private GrowthSleepTimesChart timeChart;
	private long chartStart = 0L;
	private long chartEnd = 0L;
	/**
	 * Maps a day index to a point and may include carry-over points whose mYValue is -1; these are
	 * looked up by index like any other.
	 */
	private SparseArray<XYSeries> series = null;

	public BabySleepTimeStatTab(Context context) {
		this(context,null);
	}

	public BabySleepTimeStatTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.baby_feed_sleeptime_layout, this, true);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		dateText = (TextView)findViewById(R.id.datelineTxt);
		resultText = (TextView)findViewById(R.id.recordResultTxt);
		timeChart = (GrowthSleepTimesChart)findViewById(R.id.growthSleepTimesChartView);
		findViewById(R.id.suggestTxt2).setOnClickListener(this);
		dataList = null;
	}
	
	/**
	 * Must run after onFinishInflate has found the chart and text views.
	 */
	public void bindData(SparseArray<XYSeries> data, UserEvent value, long start, long end, int max) {
		series = data;
		chartStart = start;
		chartEnd = end;
		timeChart.setPaintColor(-1381654, -18659, 2133775323);
		if(series != null && series.size() > 0) {
			setDefaultValue(value);
			// Gives one x slot per day, counting both ends, plus the gap count between slots; a
			// start and end two days apart give 3 slots and 2 intervals.
			int xCount = (int)CalendarLogic20.getDaysBetween(chartStart, chartEnd) + 1;
			int xIntervaleCount = (int)CalendarLogic20.getDaysBetween(chartStart, chartEnd);

			timeChart.setChartData(xCount, max, chartStart, xIntervaleCount, series);
			timeChart.setValueChangeListener(new GrowthSleepTimesChart.TimesValueListener() {
				
				@Override
				public void onValueChanged(float value) {
					// Truncating the chart position gives the day index used as the series key.
					int index = (int)value;
					XYSeries xySeries = series.get(index);
					if(xySeries != null) {
						dateText.setText(BabyDateUtils.formatDateWith(xySeries.xSeriesIndex, "") + getBabyAge(xySeries.xSeriesIndex));
						// mXLabel is the duration label built by the parent; an empty label clears
						// the value line.
						String timer = xySeries.mXLabel;
						if(TextUtils.isEmpty(timer)) {
							resultText.setText("");
						} else {
							resultText.setText(timer);
						}
						
					} else {
						// Days without a point show their date, taken from chartStart plus the
						// index, and no value.
						long dateline = getDatelineAt(index);
						if(dateline > 0L) {
							dateText.setText(BabyDateUtils.formatDateWith(dateline, "") + getBabyAge(dateline));
							resultText.setText("");
						}
					}
					
				}
			});
			
		} else {
			setDefaultValue(null);
			// With no points the chart gets zero slots anchored at the end dateline.
			timeChart.setChartData(0, 0, end, 0, series);
		}
	}
	
	private void setDefaultValue(UserEvent value) {
		dateText.setText(BabyDateUtils.formatDateWith(chartEnd, "") + getBabyAge(chartEnd));
		// Unlike the count tab, the data is shown as plain text, so a label such as 20 is
		// displayed unchanged.
		if(value == null || TextUtils.isEmpty(value.getData())) {
			resultText.setText("");
		} else {
			resultText.setText(value.getData() + "");
		}
	}
	
	private long getDatelineAt(int index) {
		return CalendarLogic20.addDays(chartStart, index);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.suggestTxt2:
				Intent jumpIntent = new Intent(getContext(),KnowledgeActivity.class);
				jumpIntent.putExtra("knowledge_id", "5756");
				MiscUtils.startNewTask(jumpIntent);
				break;
		}
	
	}
}
