/*
 * Shows a per-day chart of how many stool records with a shape one baby has, from birth to today,
 * along with labels for the selected day. setBabyDate stores the birthday and baby id and calls
 * loadEvents. loadEvents queries that baby's records for the date range and hands them to
 * renderChart. renderChart counts shape entries in each record and stores each positive count in
 * xySeriesArray, keyed by its day offset from the birthday. It then passes the points to the chart
 * and installs a listener that rewrites the date and count labels whenever the chart's selected
 * index changes. The views are looked up in onFinishInflate, so setBabyDate must only be called
 * after inflation.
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
import com.obnolio.ubaby.stat.chart.GrowthStinkyChart;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.feed.BaseBabyGrowthTab;

import java.util.Iterator;

import org.json.JSONObject;

public class BabyStinkyStatTab extends BaseBabyGrowthTab implements View.OnClickListener {
	private TextView datelineView;
	private TextView recordResultView;
    private GrowthStinkyChart chart;
    /**
     * Zero means no baby has been set yet, and setBabyDate always reloads in that state.
     */
    private int babyId = 0;
    
    public BabyStinkyStatTab(Context context) {
		this(context,null);
	}
	
	public BabyStinkyStatTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is not inflated in the layout editor preview, so the view lookups in
		// onFinishInflate only find views at run time.
		if(!isInEditMode()){
        	LayoutInflater.from(context).inflate(R.layout.baby_feed_stat_stinky_layout, this, true);
        }
	}
	
    private void loadEvents(){
    	dataList = null;
    	// Records are loaded only for a positive birthday that is not 19700101 and not later than
    	// today; otherwise dataList stays null and renderChart takes its empty branch.
    	if(babyBirthday > 0 && 19700101L != babyBirthday && babyBirthday<=todayDateline){
    		// The queried range runs from one day before the birthday to one day after today.
    		dataList = BabyStandards.getInstance().queryEventsForKey(String.valueOf(babyId), BabyEventDb.EventType.EVENT_MUCID.getCode(), CalendarLogic20.addDays(babyBirthday,-1l), CalendarLogic20.addDays(todayDateline, 1l));
    	}
    	renderChart();
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	datelineView = (TextView) this.findViewById(R.id.datelineTxt);
    	recordResultView = (TextView) this.findViewById(R.id.recordResultTxt);
		chart = (GrowthStinkyChart) this.findViewById(R.id.growthHeightChartView);
		findViewById(R.id.suggestTxt2).setOnClickListener(this);
    }
    
	public void setBabyDate(int babyId,long startDate) {
		// Data reloads only on the first call or when the id changes; a repeat call with the same
		// id and a new startDate is ignored.
		if(this.babyId == 0 || this.babyId != babyId){
			this.babyBirthday = startDate;
			this.babyId = babyId;
			// Old points are cleared first because renderChart only adds entries by day offset and
			// would otherwise mix in the previous baby's days.
			xySeriesArray.clear();
			loadEvents();
		}
	}
	
	private void renderChart(){
		chart.setPaintColor(0xFFEAEAEA, 0xFFFFB71D, 0x7F2ED3DB);
		if(dataList!=null && dataList.size()>0){
			int index = 0;
			// Carries today's count as text; if today has no plotted record its data stays empty
			// and setDefaultValue blanks the count label.
			UserEvent ide = new UserEvent();
			ide.setData("");
			// Inclusive day count: if daysBetween gives 9 for a birthday nine days before today,
			// the chart gets 10 days.
			int xValue = (int) CalendarLogic20.daysBetween(babyBirthday, todayDateline) + 1;
			int eventSize = dataList.size();
			long start = babyBirthday;
			for(index=0;index<eventSize;index++){
				XYSeries xy = new XYSeries();
				UserEvent e = dataList.valueAt(index);
				// The result is -1 for missing or unparsable data and 0 when no entry has a shape;
				// only positive counts become points.
				int yVlue = countShapeEvents(e);
				if(yVlue>0){
					// the chart height is capped at 10, the shown count is not
					xy.mYValue = (yVlue > 10?10:yVlue)/1f;
					// The day offset is the key, so two records on the same day leave only the
					// later one in xySeriesArray.
					int pos = (int) CalendarLogic20.daysBetween(start, e.getDateline());
					xy.mXValue = pos;
					// The uncapped count and the record's date are kept here for the listener,
					// which shows them when a point is selected.
					xy.ySeriesIndex = yVlue;
					xy.xSeriesIndex = (int) e.getDateline();
					
					//显示今天的
					if(e.getDateline() == todayDateline){
						ide.setData(yVlue+"");
					}
					xySeriesArray.put(pos, xy);
				}
			}
			setDefaultValue(ide);
			int endX = (int) CalendarLogic20.daysBetween(start, todayDateline);
			
			// eventSize counts every record, including those with no shape that were not plotted.
			chart.setStinkyData(xValue, eventSize, start, endX, xySeriesArray);
			chart.setValueChangeListener(new GrowthStinkyChart.StinkyChartListener() {
				@Override
				public void onIndexChanged(float flag) {
					// The selected position is cut to an int and used as a day offset into
					// xySeriesArray.
					int indexLocal = (int) flag;
					XYSeries ff  = xySeriesArray.get(indexLocal);
					if(ff != null){
						datelineView.setText(BabyDateUtils.formatDate(ff.xSeriesIndex,"") + getBabyAge(ff.xSeriesIndex));
						//获取有关拉屎的的形状次数
						int out = ff.ySeriesIndex;
						if(out > 0){
							String ds = out +"";
							recordResultView.setText(ds);
						}else{
							recordResultView.setText("");
						}
					}else{
						// For a day without a point, the date is rebuilt from the birthday plus
						// the offset and the count label is cleared.
						long ll =dateAt(indexLocal);
						if(ll>0){
							datelineView.setText(BabyDateUtils.formatDate(ll,"") +  getBabyAge(ll));
							recordResultView.setText("");
						}
					}
					
				}
			});
			
		}else{
			setDefaultValue(null);
			// With no records, the chart gets zero width and no points, and it is anchored at
			// today.
			chart.setStinkyData(0, 0, todayDateline, 0, xySeriesArray);
		}
	}
	
	
	/**
	 * 获取有关拉屎的形状次数
	 */
	public int countShapeEvents(UserEvent e){
		int ret = -1;
		if(e!=null){
			String datas = e.getData();
			if(!TextUtils.isEmpty(datas)){
				try {
					JSONObject jo = new JSONObject(datas);
					Iterator<String> ie = jo.keys();
					ret = 0;
					while (ie.hasNext()) {
						String key = ie.next();
						String jos = jo.getString(key);
						if(!TextUtils.isEmpty(jos)){
							JSONObject js = new JSONObject(jos);
							if(!js.isNull("shape")){
								ret ++;
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Always resets the date label to today with the baby's age; the count comes from v's data
	 * text and falls back to 0 if that text is not a number.
	 */
	private void setDefaultValue(UserEvent v){
		datelineView.setText(BabyDateUtils.formatDate(todayDateline,"") + getBabyAge(todayDateline));
		if(v==null || TextUtils.isEmpty(v.getData())){
			recordResultView.setText("");
			return;
		}
		int c = MiscUtils.parseIntOr(v.getData(), 0);
		String ds = c + "";
		recordResultView.setText(ds);
	}
	
	private long dateAt(int p){
		// Turns a day offset back into a date by adding it to the birthday.
		return CalendarLogic20.addDays(babyBirthday, p);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.suggestTxt2){
			Intent intent = new Intent(getContext(), KnowledgeActivity.class);
			// This knowledge article opens when the suggestion text is tapped.
			intent.putExtra("knowledge_id", "5761");
			MiscUtils.startNewTask(intent);
		}
		
	}
    
}
