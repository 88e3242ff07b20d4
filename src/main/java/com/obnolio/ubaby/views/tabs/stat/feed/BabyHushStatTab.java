/*
 * Draws a daily bar chart of hush events for one baby, from the start date through today.
 * setQueryParams calls loadEvents, which queries the events and then calls refreshChart. For each
 * day, refreshChart counts the JSON items that carry a color and stores the result in the
 * inherited xySeriesArray, keyed by how many days that date is after the start date. The chart's
 * value-change listener reads the same map to update the date and count labels as the indicator
 * moves. Views are bound in onFinishInflate, so setQueryParams must not run before inflation has
 * finished.
 */
package com.obnolio.ubaby.views.tabs.stat.feed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.stat.chart.GrowthHushChart;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.feed.BaseBabyGrowthTab;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * BabyHushStatTab.java
 * 数据统计-喂养记录-挤吐
 */
public class BabyHushStatTab extends BaseBabyGrowthTab implements View.OnClickListener{
	private TextView datelineText;
	private TextView recordResultText;
	private GrowthHushChart growthChart;
	/**
	 * Zero means no baby loaded yet, which makes the first setQueryParams call always load.
	 */
	private int babyId = 0;
	public BabyHushStatTab(Context context) {
		this(context, null);
	}
	
	public BabyHushStatTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.baby_feed_stat_hush_layout, this, true);
		}
	}
	
	/**
	 * 加载查询范围内的事件并刷新图表
	 */
	private void loadEvents() {
		dataList = null;
		// The query runs only when the start date is set, is not the 19700101 sentinel and is not
		// after today; the range sent is one day wider on each side.
		if (babyBirthday > 0 && 19700101L != babyBirthday && babyBirthday <= todayDateline) {
			dataList = BabyStandards.getInstance().queryEventsByKey(String.valueOf(babyId), BabyEventDb.EventType.EVENT_HUSH.getCode(), CalendarLogic20.addDays(babyBirthday, -1), CalendarLogic20.addDays(todayDateline, 1));
		}
		refreshChart();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		datelineText = (TextView) findViewById(R.id.datelineTxt);
		recordResultText = (TextView) findViewById(R.id.recordResultTxt);
		growthChart = (GrowthHushChart) findViewById(R.id.growthHeightChartView);
		findViewById(R.id.suggestTxt2).setOnClickListener(this);
	}
	
	/**
	 * @param babyId 宝宝id
	 * @param startDate 起始日期
	 */
	public void setQueryParams(int babyId, long startDate) {
		// Repeating the same non-zero id does nothing, so a new start date with an unchanged id is
		// ignored; clearing the map first stops days from the previous baby from surviving the
		// reload.
		if (this.babyId == 0 || this.babyId != babyId) {
			this.babyBirthday = startDate;
			this.babyId = babyId;
			xySeriesArray.clear();
			loadEvents();
		}
	}
	
	/**
	 * 刷新图表数据
	 */
	private void refreshChart() {
		growthChart.setPaintColor(0xffeaeaea, 0xffffb71d, 0x7f2ed3db);
		long dateline1;
		XYSeries entry;
		int count;
		int pos;
		if (dataList != null && dataList.size() > 0) {
			UserEvent defaultEvent = new UserEvent();
			defaultEvent.setData("");
			// There is one x slot per calendar day, both ends included: a start date 29 days
			// before today gives 30 slots.
			int xDataCount = (int) CalendarLogic20.daysBetween(babyBirthday, todayDateline) + 1;
			int seriesCount = dataList.size();
			dateline1 = babyBirthday;
			for (int i = 0; i < seriesCount; i++) {
				entry = new XYSeries();
				UserEvent event = dataList.valueAt(i);
				// countEntries returns -1 for empty or unparsable data and 0 when no item has a
				// color, so only days with at least one colored item get a bar.
				count = countEntries(event);
				if (count > 0) {
					// Bar height is capped at 10 while ySeriesIndex keeps the real count, so 13
					// items draw 10 bars but the label still reads 13.
					entry.mYValue = (float)(count > 10 ? 10 : count) / (float)1.0; //最多显示10格
					// The x position is the day offset from the start date; an event three days
					// after it lands at 3, and a second event on the same day overwrites the
					// first.
					pos = (int) CalendarLogic20.daysBetween(dateline1, event.getDateline());
					entry.mXValue = pos;
					entry.ySeriesIndex = count;
					entry.xSeriesIndex = (int) event.getDateline();
					// Today's count is placed in defaultEvent so the labels start on today's total
					// before the indicator moves.
					if (event.getDateline() == todayDateline) {
						defaultEvent.setData(""+count);
					}
					xySeriesArray.put(pos, entry);
				}
			}
			setDefaultValue(defaultEvent);
			int todayPos = (int) CalendarLogic20.daysBetween(dateline1, todayDateline); //截止日期的坐标轴索引
			// The second argument is the number of queried events, not the number of bars actually
			// stored.
			growthChart.setChartData(xDataCount, seriesCount, dateline1, todayPos, xySeriesArray);
			growthChart.setValueChangeListener(new GrowthHushChart.ValueChangeListener() {
				@Override
				public void onValueChanged(float indicatorPos) {
					// The float indicator is truncated to a day index; a day with no entry still
					// shows its date, rebuilt from the offset, and a blank result.
					int intPos = (int)indicatorPos;
					XYSeries entry = xySeriesArray.get(intPos);
					if (entry != null) {
						datelineText.setText(BabyDateUtils.formatDateLabel(entry.xSeriesIndex, "") + getBabyAge((long) entry.xSeriesIndex));
						int count = entry.ySeriesIndex;
						if (count > 0) {
							StringBuilder buffer = new StringBuilder(128);
							buffer.append(""+count).append("");
							recordResultText.setText(buffer.toString());
						} else {
							recordResultText.setText("");
						}
					} else {
						long dateline = dateAtOffset(intPos);
						if (dateline > 0) {
							datelineText.setText(BabyDateUtils.formatDateLabel(dateline, "") + getBabyAge(dateline));
							recordResultText.setText("");
						}
					}
				}
			});
		} else {
			setDefaultValue(null);
			// With no events the chart gets zero slots anchored at today, and the labels show
			// today with an empty result.
			growthChart.setChartData(0, 0, todayDateline, 0, xySeriesArray);
		}
	}
	
	public int countEntries(UserEvent event) {
		// The count stays -1 unless the outer JSON parses; an exception thrown partway through the
		// loop returns the items counted so far.
		int count = -1;
		if (event != null) {
			String eventData = event.getData();
			if (! TextUtils.isEmpty(eventData)) {
				try {
					JSONObject jsonObject = new JSONObject(eventData);
					count = 0;
					String key;
					String itemData;
					for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
						key = iterator.next();
						// Each top-level value is itself a JSON string and is parsed again; an
						// item counts only when its color key exists and is not null.
						itemData = jsonObject.getString(key);
						if (! TextUtils.isEmpty(itemData)) {
							JSONObject obj = new JSONObject(itemData);
							if (!obj.isNull("color")) {
								count ++;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}

	/**
	 * 设置默认值
	 */
	private void setDefaultValue(UserEvent defaultEvent) {
		// The date label always shows today here; the result comes from the stored count, with a
		// non-numeric string read as 0.
		datelineText.setText(BabyDateUtils.formatDateLabel(todayDateline, "") + getBabyAge(todayDateline));
		if (defaultEvent != null && !TextUtils.isEmpty(defaultEvent.getData())) {
			StringBuilder buffer = new StringBuilder(64);
			buffer.append("").append(MiscUtils.parseIntOr(defaultEvent.getData(), 0)).append("");
			recordResultText.setText(buffer.toString());
		} else {
			recordResultText.setText("");
		}
	}
	
	private long dateAtOffset(int offset) {
		// This reverses the day-offset mapping: offset 3 gives the date three days after the start
		// date.
		return CalendarLogic20.addDays(babyBirthday, offset);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.suggestTxt2: {
			// Opens a fixed knowledge article in a new task.
			Intent intent = new Intent(getContext(), KnowledgeActivity.class);
			intent.putExtra("knowledge_id", "8425");
			MiscUtils.startNewTask(intent);
			break;
		}
		default:
			break;
		}
		
	}
}
