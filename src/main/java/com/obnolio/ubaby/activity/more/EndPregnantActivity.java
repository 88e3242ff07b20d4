/*
 * Lets the user record the date a pregnancy ended. A popup date picker sets an end date in
 * yyyyMMdd form, and that date is checked against today and the last stored pregnancy range before
 * it can be saved. onCreate builds the views, then the popup, then the initial data, in that
 * order. The range list loads on a background thread while the form starts at today's date.
 * isSuccess is shared by the picker listener, checkInfo and doSave, and holds whether the current
 * end date passed the checks; doSave acts only when it did.
 */
package com.obnolio.ubaby.activity.more;

import android.os.Bundle;
import android.text.format.Time;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.logic.sync.Sync2;
import com.obnolio.ubaby.utils.event.PregnantUtil;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.menu.MenuPopView;

import java.util.ArrayList;

public class EndPregnantActivity extends Main implements OnClickListener{
	
	private MenuPopView popMenu;
	View viewLastPeriod;
	LocalDatePicker picker;
	TextView periodEditTxt;
	/**
	 * Result of the latest date check; written by the picker listener and checkInfo, read by
	 * doSave.
	 */
	private boolean isSuccess = false;
	OnClickListener periodListener;
	RelativeLayout pregnantEndTime;
	/**
	 * Pregnancy ranges as (start, end) dateline pairs, filled by the thread in initData; only the
	 * last pair is consulted, and a null or empty list lets any date up to today pass.
	 */
	ArrayList<Pair<Long, Long>> ranges;
	long todayDateline;
	/**
	 * Chosen end date in the same yyyyMMdd form as todayDateline, so a plain numeric comparison
	 * orders the dates.
	 */
	private long pregnant_end_date;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowTitleBar(true, Misc.getStrValue(R.string.activity_pregnant_end_title));
		// initPopMenu must run before initData, which calls picker.setDate on the picker it creates;
		// initPage sets todayDateline, which initData reads.
		initPage();
		initPopMenu();
		initData();
	}

	private void initPage() {
		this.initViews();
		this.todayDateline = CalendarLogic20.getTodayDateline();
		
		this.resetLeftBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches just finish, so the left button closes the screen whatever
				// isSuccess holds.
				if (!isSuccess) {
					EndPregnantActivity.this.finish();
				} else {
					EndPregnantActivity.this.finish();
				}
			}
		});
		
		this.setRithtButtonBackgroundResource(R.drawable.titlebar_btn_preservation_selector, new OnClickListener() {
			@Override
			public void onClick(View v) {
				EndPregnantActivity.this.doSave();
			}
		});
	}
	
	private void initData(){
		// The list loads off the UI thread; until it is assigned, ranges stays null and the checks
		// treat it as having no range.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ranges = CalendarLogic20.getAllPregnentRanges();
			}
		}).start();
		
		
		if(todayDateline>0){
			// Splits yyyyMMdd arithmetically: dividing by 10000 gives the year, the remainder over
			// 100 gives the month, and the last two digits give the day; values below 10 get a
			// leading zero.
			long year2 = this.todayDateline / 10000;
			long month2 = this.todayDateline % 10000 / 100;
			long day2 = this.todayDateline % 100;
			final String dateString = Misc.toString(year2 >= 10 ? year2 : "0" + year2) + Misc.getStrValue(R.string.year) + Misc.toString(month2 >= 10 ? month2 : "0" + month2) + Misc.getStrValue(R.string.month) + Misc.toString(day2 >= 10 ? day2 : "0" + day2) + Misc.getStrValue(R.string.day_1);
			periodEditTxt.setText(dateString);
			Time time=new Time();
			// The getOldDateline value is multiplied by 1000 because Time.set takes milliseconds.
			time.set(CalendarLogic20.getOldDateline(this.todayDateline)*1000);
			picker.setDate(time.year, time.month, time.monthDay, null);
			
			
			// Starts with today as the end date and validates it, so saving works without opening
			// the picker.
			pregnant_end_date = todayDateline;
			checkInfo();
		}
		
		
	}
	
	
	
	private void doSave() {
		// Re-validates the stored date against ranges as they stand now, since the first check may
		// have run before the background load finished.
		this.checkInfo();
		if (isSuccess) {
			Settings.set("ubaby_info_mode", "beiyun");
			// Stores a PREGNANT_END event with value "1" at the chosen date, then clears
			// info_yuchan and asks Sync2 to upload the user info.
			PregnantUtil.save(EventLogic.TYPE.PREGNANT_END.getId(), "1", pregnant_end_date);
			
			Settings.set("info_yuchan", "");
			Sync2.getInstance().requestUploadUserInfo();
			Misc.alert(Misc.getStrValue(R.string.aplacation_alert45));
			this.finish();
		} else {
			Misc.alert(Misc.getStrValue(R.string.pregnant_56));
		}
	}
	
	private void initPopMenu() {
		this.popMenu = new MenuPopView(getBaseContext());
		((RelativeLayout) findViewById(R.id.mainFrame)).addView(this.popMenu);
		// The picker lives in an inflated layout that resetEntryPeriod places into the popup each
		// time it opens.
		this.viewLastPeriod = LayoutInflater.from(this).inflate(R.layout.ex_mode_data_picker, null);
        this.picker=(LocalDatePicker) viewLastPeriod.findViewById(R.id.txtLastPeriod);
        
		this.periodListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset first, so any rejected date leaves isSuccess false and doSave refuses to
				// save.
				isSuccess = false;
				final long today = CalendarLogic20.getTodayDateline();
				todayDateline = today;
				final int year=picker.getYear();
				// The picker's month is zero-based; adding 1 and padding turns 0 into "01", so the
				// joined string is yyyyMMdd and compares numerically with todayDateline.
				final int month=picker.getMonth() + 1;
				final int day=picker.getDay();
				final String monthString = (month < 10) ? "0" + month : "" + month;
				final String dayString = (day < 10) ? "0" + day : "" + day;
				String dateline = Misc.concat(year, monthString, dayString);
				final long to = Long.parseLong(dateline);
				
				
				if (to > todayDateline) {
					Misc.alert(Misc.getStrValue(R.string.pregnant_32));
				} else{
					if(ranges!=null&&ranges.size()>=1){
						// Only the last range counts: a date before its start is rejected, and
						// otherwise the date is accepted only when that range ends today and began
						// on or before today.
						final long start = ranges.get(ranges.size() - 1).first;
						final long end = ranges.get(ranges.size() - 1).second;
						if(to<start){
							Misc.alert(Misc.getStrValue(R.string.pregnant_33));
						}else if(end==todayDateline&&start<=todayDateline){//true
							isSuccess = true;
						}else{
							Misc.alert(Misc.getStrValue(R.string.pregnant_49));//false
						}
					}else{
						//true
						isSuccess = true;
					}
				}
				
				if(isSuccess){
					pregnant_end_date = to;
					final String dateString = year + Misc.getStrValue(R.string.year) + monthString + Misc.getStrValue(R.string.month) + dayString + Misc.getStrValue(R.string.day_1);
					periodEditTxt.setText(dateString);
				}
				
				// The popup closes whether or not the date was accepted; a rejected date leaves
				// the earlier text in place.
				popMenu.hide();
			}
		};
	}
	
	/**
	 * Applies the same rules as the picker listener but without alerts; the verdict lands in
	 * isSuccess, and every path returns true.
	 */
	private boolean checkInfo() {
		if(pregnant_end_date>todayDateline){
			isSuccess = false;
		}
		else{
			if(ranges!=null&&ranges.size()>=1){
				final long start = ranges.get(ranges.size() - 1).first;
				final long end = ranges.get(ranges.size() - 1).second;
				if(pregnant_end_date<start){
					isSuccess = false;
				}else if(end==todayDateline&&start<=todayDateline){//true
					isSuccess = true;
				}else{
					isSuccess = false;//false
				}
			}else{
				//true
				isSuccess = true;
			}
		}
		return true;
	}
	
	
	private void resetEntryPeriod(String tip) {
		this.popMenu.setContent(viewLastPeriod);
		final TextView menuLine = (TextView) this.popMenu.findViewById(R.id.menu_line);
		menuLine.setText(tip);
		// The popup's menu_back_btn confirms the pick through periodListener.
		this.popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(this.periodListener);
		this.popMenu.show();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.pregnantEndTime){
			resetEntryPeriod("请输入宝宝出生日期");		
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both branches finish and the key is consumed, so back always closes the screen.
			if (!isSuccess) {
				finish();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	private void initViews() {
		periodEditTxt = (TextView) findViewById(R.id.periodEditTxt);
		pregnantEndTime = (RelativeLayout) findViewById(R.id.pregnantEndTime);
		pregnantEndTime.setOnClickListener(this);
	}

}
