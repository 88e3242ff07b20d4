/*
 * Hosts the feed-count and intake tabs in a flipper and supplies both with one per-day series.
 * loadData queries the suckle events from the start date to today and turns each day's JSON into
 * an XYSeries keyed by day offset in seriesMap, raising maxVolume along the way. Only the visible
 * tab is refreshed at once; the other is flagged pending. The count tab is bound directly, but the
 * intake tab lives in a ViewStub, and getBabyNurseAmountStatTab inflates it on first use and then
 * feeds it data. Only the two-argument constructor inflates the layout and binds views.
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

import org.json.JSONObject;

/**
 * BabyNurseStatTab.java
 * 数据统计-喂养记录-喂养
 */
public class BabyNurseStatTab extends LinearLayout implements View.OnClickListener {
	private SafeViewFlipper flipper;
	private ViewStub amountStub;
	private BabyNurseCountStatTab countTab;//喂养次数
	private BabyNurseAmountStatTab amountTab;//摄入量
	private LinearLayout amountLayout;
	private TextView nurseCountText;
	private TextView nurseAmountText;
	/**
	 * The ceiling rises in steps of 100 and is capped at 2000; it is never lowered, even when
	 * another baby is loaded.
	 */
	private int maxVolume = 300; //一次摄入量的最大高度，每100为一个等级（初始值300）
	private long startDate = 0; //查询的起始日期 
	private long endDate = 0; //查询的截止日期 
	private SparseArray<XYSeries> seriesMap = new SparseArray<XYSeries>(); //一天内喂养信息合并后的结果
	private SparseArray<UserEvent> events = null; //喂养记录   
	private int babyId = 0; //宝宝id
	/**
	 * A single builder reused for each day's summary text, so its content is valid only until the
	 * next call.
	 */
	private StringBuilder summary = new StringBuilder();
	private int currentTab = 0;//当前显示的tab,0-喂养次数,1-摄入量
	private boolean countPending = false;//是否需要刷新喂养次数
	private boolean amountPending = false;//是否需要刷新喂养总量
	
	public BabyNurseStatTab(Context context) {
		super(context);
	}

	public BabyNurseStatTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.baby_feed_stat_nurse_layout, this, true);
			bindViews(); 
		}
	}
	
	/**
	 * @param babyId 宝宝id
	 * @param dateline 起始日期
	 */
	public void loadData(int babyId, long dateline) {
		// A repeated non-zero id is a no-op; on reload seriesMap is cleared before loadEvents
		// fills it again.
		if (this.babyId == 0 || this.babyId != babyId) {
			this.startDate = dateline;
			this.babyId = babyId;
			seriesMap.clear();
			loadEvents();
			// The visible tab is redrawn now, and the hidden one is only marked so it refreshes
			// when shown.
			if (currentTab == 0) {//预设为0
				countPending = false;
				amountPending = true;
				refreshCountTab(); 
			} else {
				countPending = true;
				amountPending = false;
				refreshAmountTab();
			}
		}
	}
	
	/**
	 * 刷新喂养次数Tab的数据
	 */
	private void refreshCountTab() {
		if (events != null && events.size() > 0) {
			// The default entry is the one at today's offset; maxCount is the number of event
			// records returned.
			countTab.showChart(seriesMap, seriesMap.get((int) CalendarLogic20.daysBetween(startDate, endDate)), startDate, endDate, events.size());
		} else {
			countTab.showChart(seriesMap, null, startDate, endDate, 0);
		}
	}
	
	/**
	 * 刷新摄入量Tab数据
	 */
	private void refreshAmountTab() {
		if (events != null && events.size() > 0) {
			amountTab.showChart(seriesMap, seriesMap.get((int) CalendarLogic20.daysBetween(startDate, endDate)), startDate, endDate, events.size(), maxVolume);
		} else {
			// With no events, the intake chart gets a max count of 4.
			amountTab.showChart(seriesMap, null, startDate, endDate, 4, maxVolume);
		}
	}
	
	/**
	 * 加载历史喂养记录，并将所有结果合并成以天为单位的集合
	 */
	private void loadEvents(){
		// The end date is reset to today on every load, so the range always ends today.
		endDate = CalendarLogic20.getTodayDateline();
		events = null;
		// The query runs only for a real start date that is not the 19700101 sentinel and not in
		// the future; the range sent is one day wider on each side.
		if (startDate > 0 && 19700101L != startDate && startDate <= endDate) {
			events = BabyStandards.getInstance().queryEventsByKey(String.valueOf(babyId), BabyEventDb.EventType.EVENT_SUCKLE.getCode(), CalendarLogic20.addDays(startDate, -1), CalendarLogic20.addDays(endDate, 1));
		}
		//预处理历史数据
		if (events != null && events.size() > 0) {
			int count = events.size();
			int pos;
			long dateline1 = startDate;
			for (int i=0; i < count; i++) {
				XYSeries entry = new XYSeries();
				UserEvent event = events.valueAt(i);
				float[] volume = parseFeedEvent(entry, event);//result[0]:次数,result[1]:吮吸量,result[2]:瓶喂量
				int intVolume = (int) volume[0];
				// nurseCount starts at 0, so every event passes this check, including days with no
				// feed items.
				if (intVolume > -1) {
					// Bars are capped at 12 while ySeriesIndex keeps the real count, so 15 feeds
					// draw 12 bars but the label reads 15.
					entry.mYValue = (float)(intVolume > 12 ? 12: intVolume) / (float)1.0; //最多显示12格
					pos = (int) CalendarLogic20.daysBetween(dateline1, event.getDateline());
					entry.mXValue = pos;
					entry.ySeriesIndex = intVolume;
					entry.xSeriesIndex = (int) event.getDateline();
					// The full triple of count, breast volume and bottle volume is kept for the
					// chart.
					entry.yValue = volume;
					seriesMap.put(pos, entry);
				}
				
			}
		}
	}
    /**
     * 处理当天的吸吮喂养事件
     * @param entry 数据区
     * @param event
     * @return [喂养次数, 吮吸量, 瓶喂量]
     */
    public float[] parseFeedEvent(XYSeries entry, UserEvent event) {
		// Every item with a non-null feedWay counts as one feed; volume is added only for feedWay
		// 3 (bottle) or 2 (milkQty), and any other way counts but adds no volume.
		float nurseCount = 0, milkQty = 0, bottleQty = 0;
		if (event != null) {
			String eventData = event.getData();
			if (! TextUtils.isEmpty(eventData)) {
				try {
					JSONObject jsonObject = new JSONObject(eventData);
					String key;
					String itemData;
					for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
						key = iterator.next();
						itemData = jsonObject.getString(key);
						if (! TextUtils.isEmpty(itemData)) {
							JSONObject obj = new JSONObject(itemData);
							if (! obj.isNull("feedWay")) {
								nurseCount ++;
								int feedWay = MiscUtils.parseIntOr(obj.getString("feedWay"), 0);
								// getString throws if volume is missing; the catch then zeroes
								// both volumes, keeps the partial count and leaves the entry's
								// labels unset.
								int feedVolume = MiscUtils.parseIntOr(obj.getString("volume"), 0);
								if (feedVolume > 0) {
									if (3 == feedWay) {//3-瓶喂
										bottleQty += feedVolume;
									} else if (2 == feedWay) {
										milkQty += feedVolume;
									}
								}
							}
						}
					}
					
					int totalVolume = (int) (milkQty + bottleQty);
					// Each day's combined volume may raise the shared y-axis ceiling before the
					// tabs are drawn.
					expandMaxVolume(totalVolume);
					summary.setLength(0);
					if (milkQty > 0 || bottleQty > 0) {
						// The total title is set only when some volume was recorded, and the
						// intake tab uses that to choose between showing or blanking the labels.
						entry.mXTitle = "" + (int) (milkQty + bottleQty) + "";
					}
					if (milkQty > 0) {
						summary.append("").append((int)milkQty).append("");
					}
					if (bottleQty > 0) {
						// The water hint is one tenth of the bottle volume, truncated: 250 gives
						// 25.
						summary.append("").append((int)bottleQty).append("").append("\n请确保宝宝饮水量不低于").append((int)(bottleQty / 10.0F)).append("");
					}
					entry.mXLabel = summary.toString();
					// The event's stored data is replaced with the summary text, which changes the
					// queried object.
					event.setData(summary.toString());
				} catch (Exception e) {
					e.printStackTrace();
					milkQty = 0;
					bottleQty = 0;
				} 
			}
		}
		return new float[]{nurseCount, milkQty, bottleQty}; 
    }
	
	/**
	 * 确定y轴坐标的最大值
	 * 
	 * @param newData 
	 */
	private int expandMaxVolume(int newData){
		int spaceRemain = 0;
		if (newData > maxVolume) {
			// Values over 2000 pin the ceiling at 2000 and return the raw value instead of the
			// ceiling.
			if (newData > 2000) {
				maxVolume = 2000;
				return newData;
			} else {
				// The ceiling rises to the next step of 100 above the new value: 450 over 300
				// gives (150/100)+1 = 2 steps, so 500; 400 also gives 500.
				spaceRemain = (newData - maxVolume) / 100 + 1;
				maxVolume += spaceRemain * 100;
			}
		}
		return maxVolume;
	}

	public void bindViews() {
		amountLayout = (LinearLayout) findViewById(R.id.linearAmount);
		nurseCountText = (TextView) findViewById(R.id.nurseCount);
		nurseAmountText= (TextView) findViewById(R.id.nurseAmount);
		flipper = (SafeViewFlipper) findViewById(R.id.safeFlipper);
		nurseCountText.setOnClickListener(this);
		nurseAmountText.setOnClickListener(this);
		
		// The intake tab stays uninflated in this stub until getBabyNurseAmountStatTab first runs.
		amountStub = (ViewStub) findViewById(R.id.nurseAmoutStub);
		countTab = (BabyNurseCountStatTab) findViewById(R.id.babyNurseCountTab);
		nurseCountText.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.nurseCount:
			PageTracker.getInstance().trackPage(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.FeedingChart_Milk_Frequency.toKey()});
			nurseCountText.setSelected(true);
			nurseAmountText.setSelected(false);
			amountLayout.setVisibility(View.GONE);
			showTab(0);
			// Switching back to counts redraws only if a reload happened while the intake tab was
			// visible.
			if (countPending) {
				countPending = false;
				refreshCountTab();
			}
			break;
		case R.id.nurseAmount:
			PageTracker.getInstance().trackPage(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.FeedingChart_Milk_Quantity.toKey()});
			nurseCountText.setSelected(false);
			nurseAmountText.setSelected(true);
			amountLayout.setVisibility(View.VISIBLE);
			// showTab calls getBabyNurseAmountStatTab, which inflates the intake tab or applies
			// its pending refresh.
			showTab(1);
			break;
		}
	}
	
	public void showTab(int index) {
		currentTab = index;
		// The check calls getBabyNurseAmountStatTab, so the first showTab call for either index
		// inflates the intake tab.
		if (countTab != null && getBabyNurseAmountStatTab() != null) {
			flipper.setDisplayedChild(index);
		}
	}

	public BabyNurseAmountStatTab getBabyNurseAmountStatTab() {
		// The stub is inflated once and then set to null, so later calls go to the pending branch
		// instead.
		if (amountStub != null) {
			amountStub.setVisibility(View.VISIBLE);
			amountTab = (BabyNurseAmountStatTab) findViewById(R.id.babyNurseAmountTab);
			amountStub = null;
			if (events != null && events.size() > 0) {
				// A freshly inflated tab gets the current series at once, the same way
				// refreshAmountTab does.
				amountTab.showChart(seriesMap, seriesMap.get((int) CalendarLogic20.daysBetween(startDate, endDate)), startDate, endDate, events.size(), maxVolume);
			} else {
				amountTab.showChart(seriesMap, null, startDate, endDate, 4, maxVolume);
			}
		} else if (amountPending) {
			// The flag is cleared before refreshing, so the redraw happens once per reload.
			amountPending = false;
			refreshAmountTab();
		}
		return amountTab;
	}
}
