/*
 * Shows a baby's head circumference measurements on a chart against a standard range band, with
 * labels for the selected day. setBabyData stores the baby, resets state and calls loadGrowthData.
 * loadGrowthData queries the measurements and converts the monthly standard table into seriesMap,
 * which is keyed by day offset from birth and gets an extra interpolated point between months.
 * drawChart then puts each measurement into xySeriesArray by day offset, hands both arrays to the
 * chart, and installs a listener that rewrites the date and value labels. The birthday measurement
 * becomes currentValue, the reference that getDesc compares every shown value against.
 */
package com.obnolio.ubaby.views.tabs.stat.growth;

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
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.stat.chart.BaseBabyGrowthChart;
import com.obnolio.ubaby.stat.chart.GrowthHeadCircumChart;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.feed.BaseBabyGrowthTab;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BabyHeadCircleStatTab extends BaseBabyGrowthTab implements View.OnClickListener {
	private TextView datelineView;
	private TextView recordResultView;
	private float currentValue = 0;
    private GrowthHeadCircumChart chart;
    /**
     * Points of the standard band: y[0] holds the lowest value and y[3] the biggest, while slots 1
     * and 2 are left at zero.
     */
    protected SparseArray<XYSeries> seriesMap = new SparseArray<XYSeries>();
    
    private int babyId = 0;
    /**
     * Passed to queryStandards together with the fixed table selector 3.
     */
    private int type = 0;
    
    public BabyHeadCircleStatTab(Context context) {
		this(context,null);
	}
	
	public BabyHeadCircleStatTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
        	LayoutInflater.from(context).inflate(R.layout.baby_growth_stat_headcircum_layout, this, true);
        }
	}
	
	private void loadGrowthData(){
		if(babyBirthday > 0 && 19700101L != babyBirthday && babyBirthday<=todayDateline){
			// Measurements are queried from the day before the birthday to the day after today.
			dataList = BabyStandards.getInstance().queryEventsForKey(String.valueOf(babyId), BabyEventDb.EventType.EVENT_HS.getCode(), CalendarLogic20.addDays(babyBirthday,-1l), CalendarLogic20.addDays(todayDateline, 1l));
    		//获取相关的标准数据
    		ArrayList<HashMap<String, String>> growthStandard = BabyStandards.getInstance().queryStandards(type, 3);
    		//保存lowest数据
    		if(growthStandard!=null && growthStandard.size()>0){
				int size = growthStandard.size();
				Date birth = getBirthday();
				// cur is the date of the last placed standard point and index is its day offset;
				// together they turn each month's date into a cumulative x position.
				long cur = babyBirthday;
				int index = 0;
				float leftValue = 0,rightValue = 0;
				for(int i=0;i<size;i++){
					HashMap<String, String> hm = growthStandard.get(i);
					int month = MiscUtils.parseIntOr(hm.get("months"), 0);
					float lowest = MiscUtils.parseFloatOr(hm.get("lowest"), 0f);
					float biggest = MiscUtils.parseFloatOr(hm.get("biggest"), 0f);
					// The month 0 row is pinned at x=0 and seeds the previous values used for the
					// first midpoint.
					if(month == 0){
						float[] y = new float[4];
						XYSeries xy = new XYSeries();
						y[0] = lowest;
						y[3] = biggest;
						xy.yValue = y;
						xy.mXValue = 0 ;
						seriesMap.append(0, xy);
						leftValue = lowest;
						rightValue = biggest;
						continue;
					}
					// Standard rows whose date comes back non-positive are skipped, leaving cur
					// and index unchanged, so the next placed row spans both gaps.
					long next = getAgeByBirthday(month,birth);
					if(next > 0){
						//要缩放的天数
						float[] y = new float[4];
						XYSeries xy = new XYSeries();
						long am = CalendarLogic20.daysBetween(cur, next);
						int amc = (int) am;
						y[0] = lowest;
						y[3] = biggest;
						xy.yValue = y;
						// The x position is cumulative: a first month 31 days after birth lands at
						// 31, and a second 29 days later lands at 60.
						xy.mXValue = index + amc;
						
						seriesMap.append(index + amc, xy);
						
						float[] y0 = new float[4];
						XYSeries xy0 = new XYSeries();
						// This reduces to the average of the previous and current values: 34 and
						// 37 give 35.5. It is placed at index + amc/2 with integer division, so a
						// 31-day gap puts it at offset 15.
						y0[0] = leftValue + (lowest - leftValue) / (1f*amc) * amc / 2f;
						y0[3] = rightValue + (biggest - rightValue) / (1f*amc) * amc / 2f;
						xy0.yValue = y0;
						xy0.mXValue = index + amc/2;
						
						seriesMap.append(index + amc/2, xy0);
						
						leftValue = lowest;
						rightValue = biggest;
						// The offset and date advance only after both points are appended, so the
						// next midpoint uses this row as its left side.
						index += amc;
						cur = next;
					}
				}
    		}
		}
		drawChart();
	}
	
	public void setBabyData(int babyId,long startDate,int type) {
		if(this.babyId == 0 || this.babyId != babyId){
			this.babyBirthday = startDate;
			this.babyId = babyId;
			this.type = type;
			// dataList is null before the first load, hence the check.
			if(dataList!=null){
				dataList.clear();
			}
			// Resets the month count from the previous baby before the data is reloaded.
			babyTotalMonths = 0;
			xySeriesArray.clear();
			seriesMap.clear();
			loadGrowthData();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		datelineView = (TextView) this.findViewById(R.id.datelineTxt);
    	recordResultView = (TextView) this.findViewById(R.id.recordResultTxt);
		chart = (GrowthHeadCircumChart) this.findViewById(R.id.growthHeightChartView);
		findViewById(R.id.suggestTxt2).setOnClickListener(this);
	}
	private void drawChart(){
		chart.setPaintColor(0xFFEAEAEA, 0xFFFFB71D, 0x7F2ED3DB);
		if(dataList!=null && dataList.size()>0){
			// dataList is keyed by date values cast to int, so the birthday's own record supplies
			// the baseline currentValue.
			if(dataList.get((int)babyBirthday)!=null){
				currentValue = MiscUtils.parseFloatOr(dataList.get((int)babyBirthday).getData(), 0f);
			}
			// Today's measurement, if one exists, fills the value label before any point is
			// selected.
			setDefaultValue(dataList.get((int) todayDateline));
			UserEvent ev = dataList.get((int)babyBirthday);
			if(ev!=null){
				currentValue = MiscUtils.parseFloatOr(ev.getData(), 0f);
			}
			int index = 0;
			// The inclusive number of days from birth to today is the chart's x extent.
			int xValue = (int) CalendarLogic20.daysBetween(babyBirthday, todayDateline) + 1;
			int eventSize = dataList.size();
			long start = babyBirthday;
			for(index=0;index<eventSize;index++){
				XYSeries series = new XYSeries();
				UserEvent e = dataList.valueAt(index);
				// Data that is not a number plots as 0.
				series.mYValue = MiscUtils.parseFloatOr(e.getData(), 0f);
				int pos = (int) CalendarLogic20.daysBetween(start, e.getDateline());
				series.mXValue = pos;
				// The record's date is stored so the listener can fetch the record again from
				// dataList.
				series.xSeriesIndex = (int) e.getDateline();
				xySeriesArray.put(pos, series);
			}
			int endX = (int) CalendarLogic20.daysBetween(start, todayDateline);
			chart.setChartData(xValue, eventSize,start,endX,xySeriesArray,seriesMap);
		}else{
			setDefaultValue(null);
			// With no measurements the chart is at least 31 days wide: a 10-day-old baby gets 31
			// and a 100-day-old baby gets 100, while endX stays the real age in days.
			int ff = (int) CalendarLogic20.daysBetween(babyBirthday, todayDateline);
			if(ff>31){
				chart.setChartData(ff,0, babyBirthday, ff, xySeriesArray,seriesMap);
			}else{
				chart.setChartData(31,0, babyBirthday, ff, xySeriesArray,seriesMap);
			}
		}
		chart.setValueChangeListener(new BaseBabyGrowthChart.GrowthChartListener() {
			@Override
			public void onValueChanged(float currentIndex) {
				int indexLocal = (int) currentIndex;
				XYSeries ff  = xySeriesArray.get(indexLocal);
				if(ff != null){
					datelineView.setText(BabyDateUtils.formatDate(ff.xSeriesIndex,"") + getBabyAge(ff.xSeriesIndex));
					//获取事件数据
					UserEvent event = dataList.get(ff.xSeriesIndex);
					if(event!=null) {
						float value = MiscUtils.parseFloatOr(event.getData(), 0f);
						String ds = value+""+getDesc(value,currentValue,"");
						recordResultView.setText(ds);
					}
				}else{
					// Days without a measurement show only the date derived from the offset and
					// clear the value label.
					long ll =dateAt(indexLocal);
					if(ll>0){
						datelineView.setText(BabyDateUtils.formatDate(ll,"") +  getBabyAge(ll));
						recordResultView.setText("");
					}
				}
				
			}
		});
	}
	
	/**
	 * Resets the date label to today and shows v's value with its getDesc comparison to
	 * currentValue, or clears the value label when v is null.
	 */
	private void setDefaultValue(UserEvent v){
		datelineView.setText(BabyDateUtils.formatDate(todayDateline,"") + getBabyAge(todayDateline));
		if(v==null){
			recordResultView.setText("");
			return;
		}
		float c = MiscUtils.parseFloatOr(v.getData(), 0f);
		String ds = c+""+getDesc(c,currentValue,"");
		recordResultView.setText(ds);
	}
	
	private long dateAt(int p){
		// Converts a day offset back into a date by adding it to the birthday.
		return CalendarLogic20.addDays(babyBirthday, p);
	}
	
	public void clearData(){
		// Only the point and record collections are dropped; seriesMap is kept, and a later reload
		// that calls xySeriesArray.clear() needs that array to exist.
		xySeriesArray = null;
		dataList = null;
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.suggestTxt2){
			Intent intent = new Intent(getContext(), KnowledgeActivity.class);
			// This knowledge article opens when the suggestion text is tapped.
			intent.putExtra("knowledge_id", "5735");
			MiscUtils.startNewTask(intent);
		}
		
	}

}
