/*
 * Shows a chart of daily sleep counts, with a date line and a value line above it. A parent fills
 * it through bindData, passing a map from day index to point, the start and end datelines, and the
 * y maximum. The chart reports the touched x position through a listener. That position is turned
 * back into a day index to refresh the two text views. Tapping the suggestion text opens a
 * knowledge screen.
 */
package com.obnolio.ubaby.views.tabs.stat.feed;

import android.content.Context;
import android.content.Intent;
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
import com.obnolio.ubaby.stat.chart.GrowthSleepFrequencyChart;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.feed.BaseBabyGrowthTab;

public class BabySleepCountStatTab extends BaseBabyGrowthTab implements View.OnClickListener {
	private TextView dateText;
	private TextView resultText;
	private GrowthSleepFrequencyChart frequencyChart;
	/**
	 * Maps a day index to a chart point, keyed the same way as the x positions the chart reports,
	 * so the listener can look a point up by the touched index.
	 */
	private SparseArray<XYSeries> series = null;

	public BabySleepCountStatTab(Context context) {
		this(context,null);
	}

	public BabySleepCountStatTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.baby_feed_sleepcount_layout, this, true);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		dateText = (TextView)findViewById(R.id.datelineTxt);
		resultText = (TextView)findViewById(R.id.recordResultTxt);
		frequencyChart = (GrowthSleepFrequencyChart)findViewById(R.id.growthSleepCountChartView);
		findViewById(R.id.suggestTxt2).setOnClickListener(this);
		dataList = null;
	}
	
	/**
	 * Needs onFinishInflate to have run first, since it uses the chart and text views found there.
	 */
	public void bindData(SparseArray<XYSeries> data, UserEvent value, long start, long end, int max) {
		series = data;
		this.babyBirthday = start;
		this.todayDateline = end;
		frequencyChart.setPaintColor(-1381654, -18659, 2133775323);
		if(series != null && series.size() > 0) {
			//设置默认值
			setDefaultValue(value);
			// Gives one x slot per day, counting both ends, while the interval count is the number
			// of gaps between slots; a start and end three days apart give 4 slots and 3
			// intervals.
			int xCount = (int)CalendarLogic20.getDaysBetween(babyBirthday, todayDateline) + 1;
			int xIntervaleCount = (int)CalendarLogic20.getDaysBetween(babyBirthday, todayDateline);
			frequencyChart.setChartData(xCount, max, babyBirthday, xIntervaleCount, series);
			frequencyChart.setValueChangeListener(new GrowthSleepFrequencyChart.FrequencyValueListener() {
				
				@Override
				public void onValueChanged(float value) {
					// Truncating the chart's float position gives the day index used as the series
					// key.
					int index = (int)value;
					XYSeries xySeries = series.get(index);
					if(xySeries != null) {
						// xSeriesIndex holds the point's dateline as an int, so it is used
						// directly for the date and age text.
						dateText.setText(BabyDateUtils.formatDateWith(xySeries.xSeriesIndex, "") + getBabyAge(xySeries.xSeriesIndex));
						// Only positive counts are shown; a point with zero or lower count leaves
						// the value line blank.
						if(xySeries.ySeriesIndex > 0) {
							resultText.setText(xySeries.ySeriesIndex + "");
						} else {
							resultText.setText("");
						}
					} else {
						// Days without a point still get a date, rebuilt from the start dateline
						// plus the index.
						long dateline = getDatelineAt(index);
						if(dateline > 0L) {
							dateText.setText(BabyDateUtils.formatDateWith(dateline, "") + getBabyAge(dateline));
							resultText.setText("");
						}
					}
					
				}
			});
			
		} else {
			// With no points the chart gets zero slots anchored at the end dateline, and the
			// header shows the end day with a blank value.
			setDefaultValue(null);
			frequencyChart.setChartData(0, 0, end, 0, series);
		}
	}
	
	
	private void setDefaultValue(UserEvent value) {
		dateText.setText(BabyDateUtils.formatDateWith(todayDateline, "") + getBabyAge(todayDateline));
		if(value == null) {
			resultText.setText("");
		} else {
			// The summary data is read as an integer, so text that does not parse shows 0.
			resultText.setText(MiscUtils.parseIntOr(value.getData(), 0) + "");
		}
	}
	
	/**
	 * 根据索引值获取对应的时间线
	 * @param index
	 * @return
	 */
	private long getDatelineAt(int index) {
		return CalendarLogic20.addDays(babyBirthday, index);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.suggestTxt2:
				// Opens the knowledge screen as a new task with a fixed article id.
				Intent jumpIntent = new Intent(getContext(),KnowledgeActivity.class);
				jumpIntent.putExtra("knowledge_id", "5756");
				MiscUtils.startNewTask(jumpIntent);
				break;
		}
	
	}
}
