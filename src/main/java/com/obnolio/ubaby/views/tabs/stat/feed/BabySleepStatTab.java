/*
 * Hosts the sleep statistics screen, where two tab labels switch a flipper between a count tab
 * inflated at once and a duration tab inflated lazily from a ViewStub. load queries one baby's
 * sleep events and parses each day's JSON of start and end pairs into a count and a merged
 * duration. It then binds the tab for the current mode and flags the other as stale, so that tab
 * is rebound only when shown. Days must be parsed in ascending dateline order, because a sleep
 * running past midnight is carried into the next day through the shared currSegment and unCode
 * arrays, or becomes its own duration point when that day has no event.
 */
package com.obnolio.ubaby.views.tabs.stat.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.extend.SafeViewFlipper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.stat.model.XYSeries;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

public class BabySleepStatTab extends LinearLayout implements View.OnClickListener {

	/**
	 * Maps a day index to a count point; for days with counted sleeps, this map and mTimeSeries
	 * hold the same XYSeries objects.
	 */
	private SparseArray<XYSeries> series = new SparseArray<XYSeries>();
	//睡眠次数有数据对应的分析数据
	private SparseArray<XYSeries> mTimeSeries = new SparseArray<XYSeries>();
	/**
	 * Events keyed by int dateline, as the lookups with (int)today and in recordRange show.
	 */
	private SparseArray<UserEvent> events = null;
	private int babyId = 0;
	private TextView tabSleepCount;
	private TextView tabSleepTime;
	private SafeViewFlipper flipper;
	private ViewStub timeStub;
	private BabySleepCountStatTab countTab;
	private BabySleepTimeStatTab timeTab;
	
	//今日睡眠次数
	UserEvent summaryValue = null;
	//顶部时间轴起始时间
	private long startTime = 0L;
	private long today = 0L;
	//当前日期的所有睡眠段
	private long[] currSegment = {-1L,-1L};
	//上一个未接入的日期，进入下一个日期进行判断
	private long[] unCode = {-1L,-1L};
	//重叠间隔
	private long loss = 0L;
	/**
	 * Maps start time to end time, in seconds, for one day's accepted sleeps, sorted by start so
	 * they can be merged in one pass; cleared for each event.
	 */
	private TreeMap<Long, Long> map = new TreeMap<Long,Long>();
	
	/**
	 * Duration label of today's event, copied into selectedEvent for the duration tab header.
	 */
	private String lastValue = "";
	
	//当前模式0：次数,1：时长
	private int mode = 0;
	//是否切换
	private boolean aChange = false;
	/**
	 * aChange marks the count tab as stale and bChange marks the duration tab; each is cleared
	 * when its tab is rebound.
	 */
	private boolean bChange = false;

	public BabySleepStatTab(Context context) {
		super(context);
	}
	
	public BabySleepStatTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.baby_feed_stat_sleep_layout, this, true);
			initViews();
		}
	}
	
	/**
	 * 加载数据集
	 * @param babyId
	 * @param startTime
	 */
	public void load(int babyId, long startTime) { 
		// Reloads only for a new baby id, or whenever the stored id is 0; a repeated call with the
		// same non-zero id keeps the loaded data even if startTime differs.
		if (this.babyId == 0 || this.babyId != babyId) {
			this.startTime = startTime;
			this.babyId = babyId;
			//加载数据
			series.clear();
			mTimeSeries.clear();
			loadEvents();
			// Only the visible tab is bound now; the other is flagged so that switching to it
			// rebinds it from the new series.
			if(mode == 0) {
				aChange = false;
				bChange = true;
				bindCountTab();
			} else {
				aChange = true;
				bChange = false;
				bindTimeTab();
			}
		}
	}
	
	private void bindCountTab() {
		if(events != null && events.size() > 0) {
			// The y maximum passed is the number of events; with no events the count chart falls
			// back to 9.
			countTab.bindData(series, summaryValue, startTime, today, events.size());
		} else {
			countTab.bindData(series, null, startTime, today, 9);
		}
	}
	
	private void bindTimeTab() {
		if(events != null && events.size() > 0) {
			timeTab.bindData(mTimeSeries, selectedEvent, startTime, today, events.size());
		} else {
			timeTab.bindData(mTimeSeries, null, startTime, today, 0);
		}
	}
	/* 加载数据到走势图中 */
	private void loadEvents() {
		//今日
		today = CalendarLogic20.getTodayDateline();
		events = null;
		summaryValue = null;
		selectedEvent = null;
		lastValue = "";
		// Queries only for a positive start that is no later than today and not equal to 19700101,
		// widening the range by one day on each side.
		if(startTime > 0 && 19700101 != startTime && startTime <= today) {
			events = BabyStandards.getInstance().queryEventsByKey(String.valueOf(babyId), BabyEventDb.EventType.EVENT_SLEEP.getCode(), CalendarLogic20.addDays(startTime,-1L),CalendarLogic20.addDays(today, 1L));
		}
		
		if(events != null && events.size() > 0) {
			final int size = events.size();
			UserEvent userEvent = null;
			XYSeries xySeries = null;
			long start = startTime;
			long current = 0L;
			int count = -1,index = -1;
			int todayCount = -1;
			// Iterates in ascending key order, which SparseArray keeps, so carry-over state from
			// one day reaches the next.
			for(int i = 0;i < size;i ++) {
				userEvent = events.valueAt(i);
				if(userEvent != null) {
					xySeries = new XYSeries();
					// Day index counted from the start dateline, so an event from the day before
					// start gives -1.
					index = (int)CalendarLogic20.getDaysBetween(start, userEvent.getDateline());
					current = userEvent.getDateline();
					//解析睡眠事件数据
					count = parseSleepEvent(xySeries, userEvent,index, i);
					if(count > 0) {
						//次数数据，图表最多显示12次
						xySeries.mYValue = (count > 12 ? 12 : count) / 1.0f;
						xySeries.mXValue = index;
						xySeries.ySeriesIndex = count;
						//记录时间索引
						xySeries.xSeriesIndex = (int)userEvent.getDateline();
						series.put(index, xySeries);
						// Days with no counted sleep get no point here, though recordRange may add
						// a carry-over point to mTimeSeries alone.
						mTimeSeries.put(index, xySeries);
						//最近一天
						if(current == today) {
							todayCount = count;
						}
					}
				}
			}
			if(todayCount > 0) {
				summaryValue = new UserEvent();
				summaryValue.setData(todayCount + "");
			}
			// Today's event has its data replaced by the duration label so the duration tab header
			// can show it.
			selectedEvent = events.get((int)today);
			if(selectedEvent != null) {
				selectedEvent.setData(lastValue);
			}
		}
	}
	
	/**
	 * 解析睡眠数据，计算睡眠时长并返回睡眠次数
	 * @return
	 */
	public int parseSleepEvent(XYSeries seriesFir,UserEvent userEvent,int index,int jndex) {
		// Used as the y value when the data is missing, has no accepted interval, or fails to
		// parse.
		float[] fValues = new float[]{0.0f};
		// -1 means no data; once the JSON parses, the count starts at 0 and rises for every item
		// with a non-null startTime, even if its times are rejected below.
		int count = -1;
		long st = 0L,ed = 0L,tmp = 0L,overTime = 0L;
		
		if(userEvent != null) {
			JSONObject sleepJson = null;
			JSONObject itemJson = null;
			String str = "";
			long dateline = userEvent.getDateline();
			// Start of the next day in seconds; intervals ending after it are cut at this point.
			overTime = CalendarLogic20.datelineToSeconds(CalendarLogic20.addDays(dateline, 1L));
			//重置变量值
			loss = 0L;
			map.clear();
			str = userEvent.getData();
			try {
				if(!TextUtils.isEmpty(str)) {
					sleepJson = new JSONObject(str);
					count = 0;
					Iterator<String> itKey = sleepJson.keys();
					while(itKey.hasNext()){
						str = sleepJson.getString(itKey.next());
						if(!TextUtils.isEmpty(str)) {
							itemJson = new JSONObject(str);
							if(!itemJson.isNull("startTime")) {
								st = MiscUtils.parseLongOr(itemJson.getString("startTime"),0L);
								ed = MiscUtils.parseLongOr(itemJson.getString("endTime"),0L);
								
								//开始计算
								count ++;
								// Only intervals with non-negative times and an end after the
								// start enter the merge; a later item with the same start replaces
								// an earlier one in map.
								if(st > -1 && ed > -1 && ed > st) {
									//累计时间
									if(ed > overTime) {
										unCode[0] = overTime;
										if(ed > unCode[1]) {
											unCode[1] = ed;
										}
										map.put(st, overTime);
										continue;
									}
									map.put(st, ed);
									
								}
							}
						}
					}
					
					if(map.size() > 0) {
						//初始区间
						if(currSegment[0] == -1L) {
							currSegment[0] = map.firstEntry().getKey();
							currSegment[1] = map.firstEntry().getValue();
							//删除已处理for下次循环
							map.remove(currSegment[0]);
						}
						//未接入下一天重新判断区间
						long minusTime = 0L;
						// Merges intervals in start order: currSegment grows to span all of them
						// and loss sums the gaps between them, so span minus loss is the covered
						// time. For example, 0-3600, 1800-5400 and 7200-9000 give a span of
						// 0-9000, a loss of 1800, and 7200 seconds covered.
						for (long min : map.keySet()) {
							tmp = map.get(min);
							//大于最小值
							if(min - currSegment[0] > 0L) {
								//大于最大值
								minusTime = currSegment[1] - min;							
								if(tmp - currSegment[1] > 0) {
									currSegment[1] = tmp;
								}
								//重叠区间累加
								loss += minusTime > 0 ? 0L : minusTime * -1L;
							} else {
								//反过来写
								minusTime = currSegment[0] - tmp;
								// Handles an interval starting at or before the segment start, as
								// can happen with a segment carried from midnight; the start moves
								// back and any gap before the old start is added to loss.
								currSegment[0] = min;
								//大于最大值
								if(tmp - currSegment[1] > 0) {
									currSegment[1] = tmp;
								}
								loss += minusTime > 0 ? minusTime : 0L;
							}
						}
						
						minusTime = currSegment[1] - currSegment[0] - loss;
						// Splits the time into whole hours and leftover minutes; 7200 seconds give
						// dt 2 and mt 0, so y is (2 + 0/60) / 2 = 1.0 and the label is the digits
						// 2 and 0 joined as 20.
						long dt = (minusTime - minusTime % 3600) / 3600;
						long mt = (minusTime % 3600) / 60;
						
						seriesFir.yValue = new float[]{(dt + ((float)mt) / 60) / 2};
						seriesFir.mXLabel = dt + "" + mt + "";
						//记录今日时长
						if(dateline == today) {
							lastValue = seriesFir.mXLabel;
						}
					} else {
						seriesFir.yValue = fValues;
					}
				} else {
					seriesFir.yValue = fValues;
				}
			} catch (Exception e) {
				seriesFir.yValue = fValues;
			}
			//重置变量值
			recordRange(index + 1, jndex + 1);
		} else {
			seriesFir.yValue = fValues;
		}
		return count;
	}
	
	/**
	 * 未处理完的睡眠区间记录
	 */
	private void recordRange(int xCurr,int xScale) {
		// Called after each parsed event with the next day's index. If that day has no event and a
		// spill is pending, the spill becomes its own duration point in mTimeSeries only, with
		// mYValue -1 and count 1. Otherwise the spill, or the -1 pair when there is none, becomes
		// currSegment for the next parse. Either way unCode is cleared. For example, a sleep from
		// 22:00 to 01:30 leaves 5400 seconds, giving y (1 + 30/60) / 2 = 0.75 and label 130.
		int dateline = (int)CalendarLogic20.addDays(startTime, xCurr);
		if(events.get(dateline) == null && unCode[1] > 0L) {
			currSegment[0] = -1L;
			currSegment[1] = -1L;
			XYSeries fSeries = new XYSeries();
			long span = unCode[1] - unCode[0];
			long dt = (span - span % 3600) / 3600;
			long mt = (span % 3600) / 60;
			float[] fValues = new float[]{(dt + ((float)mt) / 60) / 2};
			
			fSeries.mYValue = -1.0f;
			fSeries.yValue = fValues;
			fSeries.mXLabel = dt + "" + mt + "";
			fSeries.xSeriesIndex = dateline;
			fSeries.ySeriesIndex = 1;
			mTimeSeries.put(xCurr, fSeries);
			unCode[0] = -1L;
			unCode[1] = -1L;
		} else {
			currSegment[0] = unCode[0];
			currSegment[1] = unCode[1];
			
			unCode[0] = -1L;
			unCode[1] = -1L;
		}
	}
	
	/**
	 * Today's event, whose data holds today's duration label once loaded; passed to the duration
	 * tab as its header value.
	 */
	UserEvent selectedEvent;
	public void initViews() {
		tabSleepCount = (TextView)findViewById(R.id.sleepCount);
		tabSleepTime = (TextView)findViewById(R.id.sleepTime);
		flipper = (SafeViewFlipper)findViewById(R.id.safeSleepFlipper);
		// The duration tab is not inflated here; getBabySleepTab inflates it on first use.
		timeStub = (ViewStub)findViewById(R.id.sleepTimeStub);
		countTab = (BabySleepCountStatTab)findViewById(R.id.sleepCountTab);
		tabSleepCount.setOnClickListener(this);
		tabSleepTime.setOnClickListener(this);
		// The count tab starts selected, matching mode 0.
		tabSleepCount.setSelected(true);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.sleepCount) {
		    PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.FeedingChart_BabySleep_Frequency.toKey()});
			tabSleepCount.setSelected(true);
			tabSleepTime.setSelected(false);
			//将次数绑定数据
			setMode(0);
			// The count tab is rebound only if a load happened while the duration tab was showing.
			if(aChange) {
				aChange = false;
				bindCountTab();
			}
		}
		
		if(v.getId() == R.id.sleepTime) {
		    PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.FeedingChart_BabySleep_Duration.toKey()});
			tabSleepCount.setSelected(false);
			tabSleepTime.setSelected(true);
			// setMode inflates or rebinds the duration tab through getBabySleepTab.
			setMode(1);
		}
	}
	
	public BabySleepTimeStatTab getBabySleepTab() {
		// The stub is inflated once and then set to null, so later calls only rebind, and only
		// when bChange marks the data stale.
		if(timeStub != null) {
			timeStub.setVisibility(VISIBLE);
			timeTab = (BabySleepTimeStatTab)findViewById(R.id.sleepTimeTab);
			timeStub = null;
			
			if(events != null && events.size() > 0) {
				
				// Repeats the label copy from loadEvents so the first bind shows today's duration.
				selectedEvent = events.get((int)today);
				if(selectedEvent != null) {
					selectedEvent.setData(lastValue);
				}
				timeTab.bindData(mTimeSeries, selectedEvent, startTime, today, events.size());
			} else {
				timeTab.bindData(mTimeSeries, null, startTime, today, 0);
			}
		} else {
			if(bChange) {
				bChange = false;
				bindTimeTab();
			}
		}
		
		return timeTab;
	}
	
	/**
	 * 设置当前时作状态
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
		// getBabySleepTab runs inside this test whenever countTab exists, so any mode change,
		// including one to 0, inflates the duration tab or rebinds it if stale; the flipper child
		// index equals the mode.
		if(countTab != null && getBabySleepTab() != null) {
			flipper.setDisplayedChild(mode);
		}
	}

}
