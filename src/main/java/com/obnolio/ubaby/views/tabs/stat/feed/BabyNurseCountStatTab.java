/*
 * Shows the daily feed-count chart from a per-day series that BabyNurseStatTab builds and passes
 * to showChart. showChart stores the series and the date range, configures the chart, and installs
 * a listener that shows the date and feed count for the day under the indicator. Until the
 * indicator moves, setDefaultValue shows the end date's entry.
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
import com.obnolio.ubaby.stat.chart.GrowthNurseFrequencyChart;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.feed.BaseBabyGrowthTab;

/**
 * BabyNurseCountStatTab.java
 * 数据统计-喂养记录-喂养次数
 */
public class BabyNurseCountStatTab extends BaseBabyGrowthTab implements View.OnClickListener{
	private TextView datelineText;
	private TextView recordResultText;
	private GrowthNurseFrequencyChart frequencyChart;
	/**
	 * A field, so the listener always reads the map from the latest showChart call.
	 */
	private SparseArray<XYSeries> series = null;
	
	public BabyNurseCountStatTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.baby_feed_nursecount_layout, this, true);
		}
	}
	
	public BabyNurseCountStatTab(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		datelineText = (TextView) findViewById(R.id.datelineTxt);
		recordResultText = (TextView) findViewById(R.id.recordResultTxt);
		frequencyChart = (GrowthNurseFrequencyChart) findViewById(R.id.growthNurseCountChartView);
		findViewById(R.id.suggestTxt2).setOnClickListener(this);
		// Only the inherited map is cleared here; this tab reads its data from series instead.
		xySeriesArray = null;
	}
	
	/**
	 * 刷新喂养次数,默认显示截止日期的喂养次数
	 */
	public void showChart(SparseArray<XYSeries> mystats, XYSeries defaultEntry, long startDate, long endDate, final int maxCount){
		this.series = mystats;
		// The inherited birthday field holds the query start date, so dateAtOffset counts days
		// from it.
		this.babyBirthday = startDate;
		this.todayDateline = endDate;
		frequencyChart.setPaintColor(0xffeaeaea, 0xffffb71d, 0x7f2ed3db);
		if (series != null && series.size() >0) {
			setDefaultValue(defaultEntry);
			// One x slot per day, both ends included: a start date 9 days before the end gives 10
			// slots.
			int xDataCount = (int) CalendarLogic20.daysBetween(this.babyBirthday, this.todayDateline) + 1;
			int pos = (int) CalendarLogic20.daysBetween(startDate, endDate); //截止日期的坐标轴索引
			// pos is the end date's offset, where the chart starts its indicator; maxCount is the
			// caller's event count.
			frequencyChart.setChartData(xDataCount, maxCount, startDate, pos, this.series);
			frequencyChart.setValueChangeListener(new GrowthNurseFrequencyChart.ValueChangeListener() {
				@Override
				public void onValueChanged(float indicatorPos) {
					int intPos = (int)indicatorPos;
					XYSeries entry = series.get(intPos);
					if (entry != null) {
						datelineText.setText(BabyDateUtils.formatDateLabel(entry.xSeriesIndex, "") + getBabyAge((long) entry.xSeriesIndex));
						int count = entry.ySeriesIndex;
						// ySeriesIndex holds the uncapped feed count; a day with zero feeds shows
						// its date and a blank result.
						if (count > 0) {
							StringBuilder buffer = new StringBuilder(128);
							buffer.append(""+count).append("");
							recordResultText.setText(buffer.toString());
						} else {
							recordResultText.setText("");
						}
					} else {
						long dateline = dateAtOffset(intPos);
						// A day with no entry shows the date rebuilt from the offset and a blank
						// count.
						if (dateline > 0) {
							datelineText.setText(BabyDateUtils.formatDateLabel(dateline, "") + getBabyAge(dateline));
							recordResultText.setText("");
						}
					}
				}
			});
		} else {
			setDefaultValue(null);
			frequencyChart.setChartData(0, 0, this.todayDateline, 0, this.series);
		}
	}

	/**
	 * 设置默认值
	 */
	private void setDefaultValue(XYSeries defaultEntry) {
		datelineText.setText(BabyDateUtils.formatDateLabel(todayDateline, "") + getBabyAge(todayDateline));
		// A default count appears only when the end date's entry has at least one feed.
		if (defaultEntry != null && defaultEntry.ySeriesIndex >= 1) {
			StringBuilder buffer = new StringBuilder(64);
			buffer.append("").append(defaultEntry.ySeriesIndex).append("");
			recordResultText.setText(buffer.toString());
		} else {
			recordResultText.setText("");
		}
	}
	
	private long dateAtOffset(int offset) {
		return CalendarLogic20.addDays(babyBirthday, offset);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.suggestTxt2: {
			// Opens a fixed knowledge article in a new task.
			Intent intent = new Intent(getContext(), KnowledgeActivity.class);
			intent.putExtra("knowledge_id", "5760");
			MiscUtils.startNewTask(intent);
			break;
		}
		default:
			break;
		}
		
	}
}
