/*
 * Creates or edits a user-defined reminder made of a title, a time in minutes since midnight, and
 * seven on/off repeat flags. Starting values come from the intent extras "time", "title" and
 * "week". An empty title means a new reminder with a working left button; otherwise the left
 * button is hidden. The time is picked in a pop-up with hour and minute wheels, and the repeat
 * days in a dialog of checkable rows. Saving through the right button, or through a key press that
 * is not handled by the open pop-up, validates the title and then stores and schedules the
 * reminder through AlarmWarningLogic.
 */
package com.obnolio.ubaby.activity.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.model.alarm.AlarmModel;
import com.obnolio.ubaby.model.alarm.WeekAdaper;
import com.obnolio.ubaby.views.menu.MenuPopView;

import java.util.Calendar;

import org.json.JSONArray;

public class SelfAlarmActivity extends Main implements View.OnClickListener {

	MenuPopView timePopView;
	EditText titleEdit = null;
	TextView timeView = null;
	TextView repeatView = null;
	Calendar c = null;
	JSONArray jsonArray = null;
	String title = "";
	/**
	 * 7 * 60 + 30 = 450 minutes, which is 07:30.
	 */
	int time = 7 * 60 + 30;
	/**
	 * Defaults to every day on; initViews may replace it with the intent's "week" array and then
	 * restores all-true if that extra is missing.
	 */
	boolean[] week = { true, true, true, true, true, true, true };
	Intent intent;
	CustomViewDialog repeatDialog;
	WeekAdaper weekAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle(true, Misc.getString(R.string.activity_self_alarm_title));
		initViews();
		initWeekDialog();
	}

	/**
	 * 创建界面
	 */
	private void initViews() {
		// Saves through validateAndSave; only on success does it hide the keyboard and close, so
		// an invalid title keeps the user here.
		setRightButton("保存", -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateAndSave()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
					SelfAlarmActivity.this.finish();
				}
			}

		});

		intent = getIntent();
		titleEdit = (EditText) findViewById(R.id.alarm_title);
		repeatView = (TextView) findViewById(R.id.alarm_repeat);
		timeView = (TextView) findViewById(R.id.alarm_time);

		timePopView = new MenuPopView(getBaseContext());
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainFrame);
		relativeLayout.addView(timePopView);
		timePopView.setContent(R.layout.popview_time_picker);

		timePopView.getBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelfAlarmActivity.this.updateTime();
			}
		});

		timePopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelfAlarmActivity.this.updateTime();
			}
		});

		RollingWheelView hourWheel = (RollingWheelView) timePopView.findViewById(R.id.hour);
		RollingWheelView minuteWheel = (RollingWheelView) timePopView.findViewById(R.id.minute);

		// 时
		hourWheel.setCyclic(true);
		NumericWheelAdapter ad = new NumericWheelAdapter(SelfAlarmActivity.this, 0, 23, "%02d时");
		hourWheel.setViewAdapter(ad);

		// 分
		minuteWheel.setCyclic(true);
		NumericWheelAdapter ad2 = new NumericWheelAdapter(SelfAlarmActivity.this, 0, 59, "%02d分");
		minuteWheel.setViewAdapter(ad2);

		if (intent != null) {
			// A missing "time" extra falls back to 450, which is 07:30.
			time = intent.getIntExtra("time", 7 * 60 + 30);
			title = intent.getStringExtra("title");
			// 新加提醒
			if (TextUtils.isEmpty(title)) {
				setLeftButtonVisibility(View.VISIBLE);
				setLeftButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
						SelfAlarmActivity.this.finish();
					}

				});

			} else {
				// For an existing reminder the left button is hidden and made unclickable, so
				// leaving goes through the save button or onKeyDown, and both validate first.
				setLeftButtonVisibility(View.INVISIBLE);
				findViewById(R.id.title_left_btn).setClickable(false);
			}

			// May be null if the extra is absent; that case is handled when the repeat label is
			// set below.
			week = intent.getBooleanArrayExtra("week");
		}
		hourWheel.setCurrentItem(time / 60);
		minuteWheel.setCurrentItem(time % 60);
		int hour = time / 60;
		int min = time % 60;
		// Pads to two digits; for example 450 gives hour 7 and minute 30, shown as "07:30".
		String hourStr = hour < 10 ? "0" + hour : "" + hour;
		String minStr = min < 10 ? "0" + min : "" + min;
		String timeStr = hourStr + ":" + minStr;

		timeView.setText(timeStr);
		if (title != null) {
			titleEdit.setText(title);
			titleEdit.setSelection(title.length());
		} else {
			titleEdit.setText("");
		}

		if (week != null) {
			repeatView.setText(AlarmWarningLogic.getInstance().weekToString(week));
		} else {
			// A missing week is replaced by an all-true array, matching the all-seven-days label
			// set next.
			week = new boolean[7];
			for (int i = 0; i < 7; i++) {
				week[i] = true;
			}
			repeatView.setText("日 一 二 三 四 五 六");

		}

		c = Calendar.getInstance();
		timeView.setOnClickListener(this);
		timeView.setFocusable(false);
		repeatView.setOnClickListener(this);
		repeatView.setFocusable(false);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.alarm_time:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			timePopView.show();
			break;

		case R.id.alarm_repeat:
			repeatDialog.show();
			break;

		default:
			break;
		}

	}

	/**
	 * 创建重复弹框
	 */
	private void initWeekDialog() {
		View contentView = Misc.inflate(R.layout.dialogweek);
		// Needs week to be non-null, which is why onCreate calls initViews before this method.
		weekAdapter = new WeekAdaper(week);
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setAdapter(weekAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.content);
				// The row's check state is toggled first and then copied into the adapter's array
				// at the same position.
				textView.toggle();
				weekAdapter.getWeek()[position] = textView.isChecked();
			}
		});
		repeatDialog = new CustomViewDialog(this, contentView, "选择重复", "确定", true, true);
		repeatDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The chosen days are taken only when the dialog is confirmed; the label is
				// rebuilt from them.
				SelfAlarmActivity.this.week = weekAdapter.getWeek();
				repeatView.setText(AlarmWarningLogic.getInstance().weekToString(week));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the time pop-up is open, back only commits the wheels' time and closes the pop-up.
		if (keyCode == KeyEvent.KEYCODE_BACK && timePopView != null && timePopView.isShown()) {
			updateTime();
			return true;
		}
		// Every other key press runs validateAndSave; if it fails, the key is consumed so the
		// screen stays open. For example, back with an empty title shows a toast and does not
		// leave.
		if (validateAndSave()) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 验证并做出保存提醒设置的动作
	 */
	private boolean validateAndSave() {
		// The title is trimmed first, so a title of only spaces counts as empty, and a title
		// longer than 10 characters is rejected.
		title = titleEdit.getText().toString().trim();
		if (title != null && !"".equals(title)) {
			// 标题字数超过10字
			if (title.length() > 10) {
				Misc.showToast((Object) Misc.getString(R.string.self_alarm_title_unlegal));
				return false;
			} else {
				// The reminder is always saved enabled, with the current time and week values.
				AlarmModel model = new AlarmModel(title, time, true, week);

				AlarmWarningLogic.getInstance().saveSelfWarning(model);
				AlarmWarningLogic.getInstance().scheduleSelfWarning();
				return true;
			}
		} else {
			Misc.showToast((Object) Misc.getString(R.string.self_alarm_title_non));
			return false;
		}
	}

	/**
	 * 更新选择的时间
	 */
	private void updateTime() {
		// The wheels are local variables in initViews, so they are looked up again from the pop-up
		// here.
		int hour = ((RollingWheelView) timePopView.findViewById(R.id.hour)).getCurrentItem();
		int minute = ((RollingWheelView) timePopView.findViewById(R.id.minute)).getCurrentItem();
		String hourStr = hour < 10 ? "0" + hour : "" + hour;
		String minStr = minute < 10 ? "0" + minute : "" + minute;
		// Stored in minutes; validateAndSave reads this value when it builds the model.
		time = hour * 60 + minute;

		String timeStr = hourStr + ":" + minStr;
		timeView.setText(timeStr);
		timePopView.hide();
	}

}
