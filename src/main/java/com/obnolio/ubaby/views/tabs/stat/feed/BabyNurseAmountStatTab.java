/*
 * Shows the daily intake chart that BabyNurseStatTab computes and hands over through showChart;
 * this view does no querying of its own. showChart stores the series and the date range in fields,
 * passes them to the chart, and installs a listener. The listener looks up the day under the
 * indicator and shows its total (mXTitle) and its breakdown (mXLabel). Until the indicator moves,
 * setDefaultValue fills the labels with the entry for the end date.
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
import com.obnolio.ubaby.stat.chart.GrowthNurseMountChart;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.feed.BaseBabyGrowthTab;

/**
 * BabyNurseAmountStatTab.java
 * 数据统计-喂养记录-摄入量
 */
public class BabyNurseAmountStatTab extends BaseBabyGrowthTab implements View.OnClickListener{
	private TextView datelineText;
	private TextView recordResultText;
	private TextView totalNurseText;
	private GrowthNurseMountChart amountChart;
	/**
	 * Kept as a field so the listener always reads the map from the latest showChart call.
	 */
	private SparseArray<XYSeries> series = null;
	
	public BabyNurseAmountStatTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.baby_feed_nurseamount_layout, this, true);
		}
	}
	
	public BabyNurseAmountStatTab(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		datelineText = (TextView) findViewById(R.id.datelineTxt);
		totalNurseText = (TextView) findViewById(R.id.totalNurseVTxt);
		recordResultText = (TextView) findViewById(R.id.recordResultTxt);
		amountChart = (GrowthNurseMountChart) findViewById(R.id.growthNurseMountChartView);
		findViewById(R.id.suggestTxt2).setOnClickListener(this);
		series = null;
	}
	
	/**
	 * 刷新摄入量,默认显示截止日期的摄入量
	 */
	public void showChart(SparseArray<XYSeries> mystats, XYSeries defaultEntry, long startDate, long endDate, int maxCount, int maxVolume){
		this.series = mystats;
		// The inherited birthday field is reused as the chart's start date, so dateAtOffset counts
		// from the start of the query range.
		this.babyBirthday = startDate;
		this.todayDateline = endDate;
		// The third argument is the caller's maxVolume, which grows in steps of 100 up to 2000,
		// not a color.
		amountChart.setPaintColor(0xffeaeaea, 0xffffb71d, maxVolume);
		if (series != null && series.size() > 0) {
			setDefaultValue(defaultEntry);
			// One slot per day, both ends included; a range of 6 days between the dates gives 7
			// slots.
			int xDataCount = (int) CalendarLogic20.daysBetween(this.babyBirthday, this.todayDateline) + 1;
			int todayPos = (int) CalendarLogic20.daysBetween(startDate, endDate); //截止日期的坐标轴索引
			// maxCount is the number of queried events supplied by the caller, or 4 when there are
			// none.
			amountChart.setChartData(xDataCount, maxCount, startDate, todayPos, this.series);
			amountChart.setValueChangeListener(new GrowthNurseMountChart.ValueChangeListener() {
				@Override
				public void onValueChanged(float indicatorPos) {
					int intPos = (int)indicatorPos;
					XYSeries entry = series.get(intPos);
					if (entry != null) {
						datelineText.setText(BabyDateUtils.formatDateLabel(entry.xSeriesIndex, "") + getBabyAge((long) entry.xSeriesIndex));
						String content = entry.mXLabel;
						// mXLabel is empty when the day had feeds but no recorded volume, so such
						// days show only their date.
						if (!TextUtils.isEmpty(content)) {
							totalNurseText.setText(entry.mXTitle);
							recordResultText.setText(content);
						} else {
							totalNurseText.setText("");
							recordResultText.setText("");
						}
					} else {
						long dateline = dateAtOffset(intPos);
						// Positions with no entry still show the date computed from the offset,
						// with both value labels cleared.
						if (dateline > 0) {
							datelineText.setText(BabyDateUtils.formatDateLabel(dateline, "") + getBabyAge(dateline));
							totalNurseText.setText("");
							recordResultText.setText("");
						}
					}
				}
			});
		}else {
			setDefaultValue(null);
			// In the empty branch the series may be null or an empty map, and it is passed on
			// unchanged with zero slots.
			amountChart.setChartData(0, 0, this.todayDateline, 0, this.series);
		}
		
	}
	
	
	/**
	 * 设置默认值
	 */
	private void setDefaultValue(XYSeries defaultEntry) {
		datelineText.setText(BabyDateUtils.formatDateLabel(todayDateline, "") + getBabyAge(todayDateline));
		// The default comes from the end date's entry, and only when it holds a non-empty
		// breakdown.
		if (defaultEntry != null && !TextUtils.isEmpty(defaultEntry.mXLabel)) {
			totalNurseText.setText(defaultEntry.mXTitle);
			recordResultText.setText(defaultEntry.mXLabel);
		} else {
			totalNurseText.setText("");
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
			Intent intent = new Intent(getContext(), KnowledgeActivity.class);
			// Opens a fixed knowledge article in a new task.
			intent.putExtra("knowledge_id", "5760");
			MiscUtils.startNewTask(intent);
			break;
		}
		default:
			break;
		}
		
	}
}
