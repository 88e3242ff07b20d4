/*
 * Displays one day's health records as a list that cannot be refreshed; the day comes as a
 * serialized DayInfo under the "datalist" extra. The "model" extra (default 1) picks the builder.
 * 2 builds pregnancy records using "pregnantmodel" (default 3). 3 calls buildRecords with false as
 * the second argument, and any other value calls it with true. A non-empty result gets a divider
 * row on top, and an empty one shows a no-data tip. With no DayInfo the list stays empty and no
 * tip is shown.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.DayInfo;
import com.obnolio.ubaby.utils.health.HealthRecordHelper;
import com.obnolio.ubaby.views.home.HealthRecordCategoryProvider;
import com.obnolio.ubaby.views.home.HealthRecordContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表形式显示更多 历史 记录
 *
 */
public class DisplayRecordResult extends Main {
	private PullToRefreshListView recordList;
	private List<Class<? extends ItemProvider>> adapterItemTypes = null;
	private TopicListAdapter recordAdapter = null;
	private List<ViewStateProvider> recordData = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRecordList();
		this.initTitleBar(true, "更多记录结果");
	}
	
	/**
	 * 记录列表
	 */
	private void initRecordList(){
		recordList = (PullToRefreshListView) findViewById(R.id.recordList2);
		// Pull-to-refresh is off because all rows come from the intent when the screen is created.
		recordList.setMode(PullToRefreshBase.Mode.DISABLED);
		recordList.setIsDark(false);
		adapterItemTypes = new ArrayList<>();
		adapterItemTypes.add(DividerViewProvider.class);
		adapterItemTypes.add(HealthRecordCategoryProvider.class);
		adapterItemTypes.add(HealthRecordContentProvider.class);
		// The adapter is given the recordData list itself. Adding to that list and then calling
		// notifyDataSetChanged is what shows the rows.
		recordAdapter = new TopicListAdapter(getContext(), recordData, adapterItemTypes);
		recordList.setAdapter(recordAdapter);
		Intent intent = getIntent(); 
		DayInfo day = (DayInfo)intent.getSerializableExtra("datalist");
		int model = intent.getIntExtra("model", 1);
		int pregnantmodel = intent.getIntExtra("pregnantmodel", 3);
		if(day != null){
			List<ViewStateProvider>  datalist = null;
			if(model == 2){
				datalist = HealthRecordHelper.buildPregnancyRecords(day.getRecords(), pregnantmodel,true);
			}else if(model == 3){
				datalist = HealthRecordHelper.buildRecords(day.getRecords(), false,true);
			}else{
				datalist = HealthRecordHelper.buildRecords(day.getRecords(),true,true);
			}
			if(datalist != null && datalist.size()>0){
				recordList.notifyAllOk();
				recordData.addAll(datalist);
				// Inserted at index 0 after the records are added, so the divider sits above them.
				recordData.add(0, new DividBean());
				recordAdapter.notifyDataSetChanged();
			}else{
				recordList.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_8));
			}
		}
	}
}
