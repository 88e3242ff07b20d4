/*
 * Shows a scrollable list of calendar weeks around a selected day. onCreate reads the selected
 * dateline from the intent, a yyyyMMdd-style number that falls back to today when it is 0. It also
 * reads an optional start/end range, builds the title and starts loadWeekData on a background
 * thread. loadWeekData widens the range to whole Monday-to-Sunday weeks and fills weekBeans and
 * selectedIndex. It then posts message 1 to handler, which builds the adapter on the main thread
 * and scrolls to the selected week. The background task writes weekBeans and selectedIndex, and
 * the main thread reads them only after that message arrives.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.DayInfo;
import com.obnolio.ubaby.model.calendar.CalendarDayBean;
import com.obnolio.ubaby.model.calendar.CalendarWeekAdapter;
import com.obnolio.ubaby.model.calendar.CalendarWeekBean;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarWeekActivity extends Main {
	private ListView listView;
	private CalendarWeekAdapter weekAdapter;
	/**
	 * 当前选中位置
	 */
	private int selectedIndex = 0;
	private Handler handler;
	private List<CalendarWeekBean> weekBeans;
	/**
	 * Intent extra keys. When the start or end extra is absent, startTime and endTime keep
	 * Long.MIN_VALUE and Long.MAX_VALUE.
	 */
	public static String extraDateline = "dateline";
	public static String extraStartTime = "start_time";
	public static String extraEndTime = "end_time";
	
	/**
	 * 开始时间点
	 */
	private long startTime = Long.MIN_VALUE;
	/**
	 * 结束时间点
	 */
	private long endTime = Long.MAX_VALUE;
	
	/**
	 * 初次获取的时间
	 */
	private long selectedDateline;

	/**
	 * Read from preferences once in onCreate. Only the value "chanhou" changes how loadWeekData
	 * marks days.
	 */
	private String infoMode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		infoMode = PrefsHelper.getString("ubaby_info_mode");
		selectedDateline = i.getLongExtra(CalendarWeekActivity.extraDateline, 0);
		startTime = i.getLongExtra(CalendarWeekActivity.extraStartTime, startTime);
		endTime = i.getLongExtra(CalendarWeekActivity.extraEndTime, endTime);
		if(selectedDateline==0){
			selectedDateline = CalendarLogic20.getTodayDateline();
		}
		// Splits the yyyyMMdd number by arithmetic: year is the quotient by 10000, month is the
		// middle two digits and day is the last two. Each part below 10 gets a leading "0", so a
		// day of 5 shows as "05".
		long year=selectedDateline / 10000;
		long month=(selectedDateline % 10000) / 100;
		long day=selectedDateline % 100;
		String title = MiscUtils.toStringSafe(year>9?year:"0"+year)+MiscUtils.getStringResource(R.string.year)+MiscUtils.toStringSafe(month>9?month:"0"+month)+MiscUtils.getStringResource(R.string.month) +MiscUtils.toStringSafe(day>9?day:"0"+day)+MiscUtils.getStringResource(R.string.day_1);
		setupTitleBar();
		
		((TextView) findViewById(R.id.center_view)).setText(title);
		findViewById(R.id.right_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		weekBeans = new ArrayList<>();
		// Created on the main thread, so handleMessage runs there and may touch the ListView. Only
		// message 1 is handled. selectedIndex / 7 turns the selected day's grid position into its
		// week row.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.what == 1) {
					weekAdapter = new CalendarWeekAdapter(weekBeans, getContext());
					listView.setAdapter(weekAdapter);
					listView.setSelection(selectedIndex / 7);
				}
				super.handleMessage(msg);
			}

		};
		TaskExecutor.executeAsync(new Runnable() {
			public void run() {
				loadWeekData();
			}
		});
		BabyDateUtils.disableOverScroll(listView);
	
	}
	
	private void loadWeekData(){
		final int dayCount = 7;
		Calendar c = Calendar.getInstance();
		// Aligns the range start back to a Monday. Calendar.DAY_OF_WEEK is 1 for Sunday and 2 for
		// Monday, so a Wednesday (4) moves back 4-2 = 2 days and a Sunday moves back 6.
		long start = CalendarLogic20.toTimestamp(startTime)*1000L;
		c.setTimeInMillis(start);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		long sTime = Long.MIN_VALUE;
		if(dayOfWeek==1){//周日，需要减6天
			sTime = CalendarLogic20.addDays(startTime, -6);
		}else{
			sTime = CalendarLogic20.addDays(startTime, -(dayOfWeek - 2));
		}
		
		start = CalendarLogic20.toTimestamp(endTime)*1000L;
		c.setTimeInMillis(start);
		dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		long eTime = Long.MAX_VALUE;
		if(dayOfWeek!=1){//不是周日
			// A non-Sunday end moves forward by 8 - dayOfWeek days to the next Sunday; for
			// example, a Wednesday (4) goes forward 4 days.
			eTime = CalendarLogic20.addDays(endTime, 7-(dayOfWeek - 1));
		}else{
			eTime=endTime;
		}
		CalendarLogic20.CalendarCache calendarCache = CalendarLogic20.loadCalendar(selectedDateline, sTime, eTime, sTime, eTime, true);
		if (calendarCache != null) {
			int size = calendarCache.size();
			// One bean for each full seven days in the cache; a trailing partial week gets no
			// bean.
			for(int j = 0; j < size/7; j++){
				CalendarWeekBean wb = new CalendarWeekBean();
				weekBeans.add(wb);
			}
			if (sTime != Long.MIN_VALUE) {
				int count = 0;
				boolean isPregnant = false;
				// Walks the range one day at a time, and count is the day's position in the grid,
				// so count 9 lands in row 1, column 2. The line bound check skips days past the
				// last bean instead of throwing.
				for (long i = sTime; i <= eTime; i=CalendarLogic20.addDays(i, 1)) {
					DayInfo day = calendarCache.getDayInfo(i);
					int line = count / dayCount;
					int column = count % dayCount;
					CalendarDayBean cdb = new CalendarDayBean();
					cdb.setmTime(day.dateline);
					if (day.dateline == CalendarLogic20.toDayTime(selectedDateline)) {
						cdb.setChecked(true);
						selectedIndex = count;
					}
					// Days that only fill out the first or last week lie outside
					// startTime..endTime and are marked not clickable.
					if(day.dateline<CalendarLogic20.toDayTime(startTime)){
						cdb.setClicked(false);
					}
					if(day.dateline>CalendarLogic20.toDayTime(endTime)){
						cdb.setClicked(false);
					}
					cdb.setPregnant(day.pregnant);
					cdb.setToday(day.isToday());
					cdb.setRecorded(hasRecord(day));
					cdb.setPregnantStart(day.pregnantStart);
					// isPregnant is never reset inside the loop, so once a postpartum day is seen
					// in this mode, every later day is marked too.
					if(day.postpartum && "chanhou".equals(infoMode)){
						isPregnant=true;
					}
					if(isPregnant){//产后模式下，从该日起之后的日期都设为after
						cdb.setAfter(true);
					}
					if (line<weekBeans.size()) {
						weekBeans.get(line).getmDayBeans()[column] = cdb;
					}
					count++;
				}
			}
		}
		// Sent even when the cache is null, so the list still receives an adapter, which is then
		// empty.
		Message msg = handler.obtainMessage();  
		msg.what = 1;
		handler.sendMessage(msg);
	}
	
	/**
	 * Back is always consumed (returns true), and RepeatClickGuard drops rapid repeats so goBack
	 * runs once. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!RepeatClickGuard.isRepeatClick()) {
				goBack();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}
	
	public void setupTitleBar() {
		ActivityLayoutHelper.enterActivity(this, false, LayoutConfig.getDefault());
	}

	public void goBack() {
		ActivityLayoutHelper.exitActivity(this, true, LayoutConfig.getDefault());
	}
		
	/**
	 * A day counts as recorded if any text field of its record is non-empty, or bbt or weight is
	 * positive. Any set event, reminder, special, pregnancy-start or symptom-log flag also counts.
	 */
	private boolean hasRecord(DayInfo dayInfo) {
		if (!TextUtils.isEmpty(dayInfo.record.note)||
			!TextUtils.isEmpty(dayInfo.record.mood)||
			!TextUtils.isEmpty(dayInfo.record.medicine)||
			!TextUtils.isEmpty(dayInfo.record.intercourse)||
			!TextUtils.isEmpty(dayInfo.record.symptomText)||
			!TextUtils.isEmpty(dayInfo.record.diet)||
			dayInfo.record.bbt > 0||
			dayInfo.record.weight > 0f||
			dayInfo.hasEvent||
			dayInfo.hasReminder||
			dayInfo.record.hasSpecial||
			dayInfo.pregnantStart||
			dayInfo.hasSymptomLog
		) {				
			return true;
		}			
		return false;
	}
}
