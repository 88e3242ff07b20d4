/*
 * Shows the drink-water reminders and lets the user change the time of any row except position 8.
 * The list is loaded from AlarmWarningLogic with one extra blank AlarmModel appended, and the
 * adapter uses that same list. Tapping a row presets a pop-up hour/minute picker to the row's
 * time. Closing the pop-up with its back button, a tap on it, or the back key calls saveAlarmTime.
 * That method rejects a time already used by another row; otherwise it stores and persists the new
 * time, and reschedules only when the row is enabled.
 */
package com.obnolio.ubaby.activity.alarm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.model.alarm.AlarmModel;
import com.obnolio.ubaby.model.alarm.WaterAdapter;
import com.obnolio.ubaby.views.menu.MenuPopView;

import java.util.ArrayList;

public class AlarmWaterActivity extends Main {
	RollingWheelView hourWheel;
	RollingWheelView minuteWheel;

	private MenuPopView timePopView;
	private ListView listView;
	/**
	 * Static, so the value is shared by every instance of this activity. It is written on a row
	 * tap and read by showTimePicker and saveAlarmTime.
	 */
	static int selectedPosition = -1;

	private WaterAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle(true, Misc.getString(R.string.activity_alarm_water_title));

		alarmList = AlarmWarningLogic.getInstance().getWaterWarnings();
		// 容错
		alarmList.add(new AlarmModel());

		listView = (ListView) findViewById(R.id.listView);
		adapter = new WaterAdapter(alarmList, AlarmWaterActivity.this);
		listView.setAdapter(adapter);

		/**
		 * 为弹出的view创建滚轮
		 */
		initTimePicker();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on position 8 never open the picker, so that row's time can't be changed
				// here.
				if (position != 8) {
					selectedPosition = position;
					showTimePicker();
				}
			}

		});

	}

	/**
	 * 显示时间选择器
	 */
	private void showTimePicker() {
		// Splits the stored minutes into wheel positions; for example 450 becomes hour 7 and
		// minute 30, because item indexes equal the hour and minute values.
		AlarmModel model = adapter.getItem(selectedPosition);
		int time = model.getTime();
		hourWheel.setCurrentItem(time / 60);// 设置当前的时间
		minuteWheel.setCurrentItem(time % 60);
		timePopView.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the pop-up is open, back commits the picked time and consumes the key instead of
		// leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && timePopView != null && timePopView.isShown()) {
			saveAlarmTime();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 为弹出的VIEW创建滚轮
	 */
	private void initTimePicker() {
		// The pop-up is added as a child of the R.id.mainFrame layout, so that layout must be a
		// RelativeLayout present in the content view.
		timePopView = new MenuPopView(getBaseContext());
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainFrame);
		relativeLayout.addView(timePopView);
		timePopView.setContent(R.layout.popview_time_picker);
		timePopView.getBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAlarmTime();
			}
		});

		timePopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAlarmTime();
			}
		});

		hourWheel = (RollingWheelView) timePopView.findViewById(R.id.hour);
		minuteWheel = (RollingWheelView) timePopView.findViewById(R.id.minute);

		// 小时
		hourWheel.setCyclic(true);
		NumericWheelAdapter ad = new NumericWheelAdapter(AlarmWaterActivity.this, 0, 23, "%02d时");
		hourWheel.setViewAdapter(ad);

		// 分钟
		minuteWheel.setCyclic(true);
		NumericWheelAdapter ad2 = new NumericWheelAdapter(AlarmWaterActivity.this, 0, 59, "%02d分");
		minuteWheel.setViewAdapter(ad2);

		// Initial position is 07:30; showTimePicker overwrites it with the tapped row's time
		// before the pop-up is shown.
		hourWheel.setCurrentItem(7);
		minuteWheel.setCurrentItem(30);
	}

	/**
	 * 保存闹钟时间设置
	 */
	private void saveAlarmTime() {

		// Converts the wheels back to minutes; for example hour 8 and minute 15 give 15 + 8 * 60 =
		// 495.
		int time = minuteWheel.getCurrentItem() + hourWheel.getCurrentItem() * 60;
		int size = alarmList.size();
		boolean isChange = true;
		for (int i = 0; i < size; i++) {
			// The tapped row is skipped, so saving its own unchanged time is never treated as a
			// duplicate.
			if (AlarmWaterActivity.selectedPosition != i) {
				int o = alarmList.get(i).getTime();
				if (o == time) {
					isChange = false;
					break;
				}
			}
		}

		if (isChange) {
			// 改变提醒的时间
			adapter.getItem(selectedPosition).setTime(time);
			timePopView.hide();
			adapter.notifyDataSetChanged();
			// Persists by list index, so indexes in alarmList must line up with the stored water
			// warnings.
			AlarmWarningLogic.getInstance().updateWaterWarning(selectedPosition, alarmList.get(selectedPosition));

			// 如果开启了需要通知系统修改
			if (adapter.getItem(selectedPosition).isAble()) {
				AlarmWarningLogic.getInstance().scheduleWaterWarning();
			}
		} else {
			// 错误提示
			Misc.showToast((Object) "亲，这个时间的喝水提醒已经设置了哦！");
		}
	}

	/**
	 * This is the list shown by the adapter, including the appended blank entry, so adapter
	 * positions and list indexes match.
	 */
	private ArrayList<AlarmModel> alarmList;
}
