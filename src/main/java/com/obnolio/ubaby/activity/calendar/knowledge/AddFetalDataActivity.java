/*
 * Back-fills one fetal-movement record. A time dialog picks a date plus hour and minute, and a
 * count dialog picks a number from 0 to 12. Saving writes the record through EventRecordWriter and
 * starts a sync on a new thread. Two text watchers enable the save button only while both
 * dateTimeText and countText are non-empty. The time dialog's OK handler checks the choice and
 * then sets selectedDateline and selectedOffset, and the count dialog sets fetalCount. Both
 * dialogs are built on first open and then reused.
 */
package com.obnolio.ubaby.activity.calendar.knowledge;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.fetal.FetalMovementRecords;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 胎动输入
 */
public class AddFetalDataActivity extends Main implements View.OnClickListener {

    /**
     * Seconds after the start of the chosen day, equal to h*3600 + m*60 from the wheels.
     */
    private long selectedOffset;// 时间偏移量
    /**
     * A number made by joining the year with the zero-padded month and day, then converted by
     * CalendarLogic20.datelineToSeconds wherever seconds are needed.
     */
    private long selectedDateline;// 活动日期Dateline
    /**
     * Start of the last range from getPregnancyRanges; it stays 0 when there are no ranges.
     */
    private long pregnancyStart;// 怀孕日期

    private int fetalCount = 0;// 胎动次数
    /**
     * Replaced when the time dialog is first built, so this starting value is not used by the
     * wheels.
     */
    private long elapsedSeconds = 14 * 60;// 初始化时间

    TextView saveButton;
    TextView dateTimeText;
    TextView countText;
    private CustomViewDialog timeDialog;
    private CustomViewDialog countDialog;

    private LocalDatePicker datePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initTitleBar(true, "录入胎动信息");
	initViews();
    }

    /**
     * 绑定视图
     */
    private void initViews() {
	saveButton = (TextView) findViewById(R.id.bind);
	dateTimeText = (TextView) findViewById(R.id.address_edit_name);
	countText = (TextView) findViewById(R.id.address_edit_number);

	findViewById(R.id.address_receiver).setOnClickListener(this);
	findViewById(R.id.address_phonenumber).setOnClickListener(this);
	saveButton.setOnClickListener(this);
	countText.setOnClickListener(this);
	// Disabled at first because both fields start empty.
	saveButton.setEnabled(false);

	dateTimeText.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
		if (TextUtils.isEmpty(s)) {
		    saveButton.setEnabled(false);
		} else {
		    if (TextUtils.isEmpty(countText.getText())) {
			saveButton.setEnabled(false);
		    } else {
			saveButton.setEnabled(true);
		    }
		}
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	});

	countText.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
		if (TextUtils.isEmpty(s)) {
		    saveButton.setEnabled(false);
		} else {
		    if (TextUtils.isEmpty(dateTimeText.getText())) {
			saveButton.setEnabled(false);
		    } else {
			saveButton.setEnabled(true);
		    }
		}
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	});

	ArrayList<Pair<Long, Long>> list = CalendarLogic20.getPregnancyRanges();
	if (list != null && list.size() > 0) {
	    // Only the last range is used.
	    pregnancyStart = list.get(list.size() - 1).first;
	}

    }

    private CustomViewDialog getTimeDialog() {
	if (timeDialog == null) {
	    View view = MiscUtils.inflateView(R.layout.ex_dialog_date_hs_picker);
	    timeDialog = new CustomViewDialog(getActivityContext(), view,
		    MiscUtils.getStringResource(R.string.other_button_ok),
		    MiscUtils.getStringResource(R.string.other_button_cancle),
		    "请选择开始时间:", false);
	    datePicker = (LocalDatePicker) view.findViewById(R.id.txtLastPeriod);
	    datePicker.setShowSixf(false);
	    final RollingWheelView hourWheel = (RollingWheelView) view
		    .findViewById(R.id.hour);
	    final RollingWheelView minuteWheel = (RollingWheelView) view
		    .findViewById(R.id.minute);
	    timeDialog.setPositiveListener(new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    Time time = new Time();
		    int h = hourWheel.getCurrentItem();
		    int m = minuteWheel.getCurrentItem();
		    int date_vir_code = datePicker.getDay();
		    int date_vir_month = datePicker.getMonth();
		    int date_vir_year = datePicker.getYear();

		    // Time.set takes day, zero-based month and year, and sets midnight, so
		    // toMillis(false)/1000 gives the start of that day in seconds.
		    time.set(date_vir_code, date_vir_month, date_vir_year);
		    long datelineDate = time.toMillis(false) / 1000;// 通过选择的日期获得Dateline,精确到天的Dateline
		    long pregnancyStart = CalendarLogic20
			    .datelineToSeconds(AddFetalDataActivity.this.pregnancyStart);// 怀孕日期
		    // Checks run in order: an invalid date, a day after today, a day before pregnancy
		    // start (message only, picker kept), and finally a time later than now.
		    if (datelineDate < 1) {
			setDatePicker(0);
			MiscUtils
				.logObjectDetail(MiscUtils
					.getStringResource(R.string.pregnant_49));
		    } else if (datelineDate > DateCalendar.getTodayStartTime()) {
			setDatePicker(0);
			MiscUtils
				.logObjectDetail(MiscUtils
					.getStringResource(R.string.calendar_baby_event_time_error));
		    } else if (datelineDate < pregnancyStart) {
			MiscUtils.logObjectDetail("亲,记录日期早于怀孕日期了,请仔细检查哦~");
		    } else {
			long time_off_sec = h * 60 * 60 + m * 60;
			if (datelineDate + time_off_sec
				    - System.currentTimeMillis() / 1000 > 0) {
			    setDatePicker(0);
			    MiscUtils
				    .logObjectDetail(MiscUtils
					    .getStringResource(R.string.calendar_baby_event_time_error));
			} else {
			    selectedOffset = time_off_sec;
			    int year = datePicker.getYear();
			    // The picker's month is zero-based, so 1 is added for display and for the stored
			    // dateline.
			    int month = datePicker.getMonth() + 1;
			    int day = datePicker.getDay();
			    String monthStr;
			    String dayStr;
			    if (month < 10) {
				monthStr = "0" + month;
			    } else {
				monthStr = month + "";
			    }

			    if (day < 10) {
				dayStr = "0" + day;
			    } else {
				dayStr = day + "";
			    }

			    long chooseDateline = Long
				    .parseLong(MiscUtils.concatValues(year,
					    monthStr, dayStr));
			    selectedDateline = chooseDateline;// 记录Dateline

			    String dateTimeStrDay = year + "-" + monthStr
				    + "-" + dayStr;// 重新拼接日期
			    // Because m is below 60 these equal h and m; for example, h=9 and m=5 give 545, so
			    // 9 and 5, shown as "09:05".
			    int hours = (h * 60 + m) / 60;// 获得时
			    int mins = (h * 60 + m) % 60;// 获得分
			    String dateTimeStrTime = "";
			    if (hours < 10) {
				dateTimeStrTime = "0" + hours;
			    } else {
				dateTimeStrTime = hours + "";
			    }

			    if (mins < 10) {
				dateTimeStrTime = dateTimeStrTime + ":" + "0"
					+ mins;
			    } else {
				dateTimeStrTime = dateTimeStrTime + ":" + mins;
			    }

			    dateTimeText.setText(dateTimeStrDay + "  "
				    + dateTimeStrTime);
			}
		    }
		}
	    });
	    setDatePicker(selectedDateline);
	    // Seconds since today's start, rounded to the minute; past one hour, an hour is taken off
	    // so the wheels default to an hour earlier; for example, 14:20 gives 51600, then 48000,
	    // which is 13:20.
	    elapsedSeconds = BabyDateUtils.roundToMinute(System
		    .currentTimeMillis()
		    / 1000
		    - CalendarLogic20.datelineToSeconds(CalendarLogic20
			    .getTodayDateline()));
	    if (elapsedSeconds > 3600) {
		elapsedSeconds = elapsedSeconds - 3600;// 超过一个小时则减去一个小时
	    }
	    setWheelValues(hourWheel, minuteWheel, (int) elapsedSeconds);
	}
	return timeDialog;
    }

    private CustomViewDialog getCountDialog() {
	if (countDialog == null) {
	    View view = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
	    final RollingWheelView countWheel = (RollingWheelView) view
		    .findViewById(R.id.number_st);
	    countDialog = new CustomViewDialog(getActivityContext(), view,
		    MiscUtils.getStringResource(R.string.setubaby_1),
		    MiscUtils.getStringResource(R.string.other_button_clear),
		    "胎动次数", false);
	    countWheel.setCyclic(true);
	    // The adapter starts at 0, so a wheel index equals the count; index 3 shows 3.
	    countWheel.setViewAdapter(new NumericWheelAdapter(getActivityContext(), 0, 12, "%d"));
	    countWheel.setCurrentItem(3);

	    countDialog.setPositiveListener(new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		    int i = countWheel.getCurrentItem();
		    fetalCount = i;
		    countText.setText(fetalCount + "次");
		}
	    });
	    countDialog.setNegativeListener(new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		    // Clearing sets the count to -1 and empties the text, which makes the watcher disable
		    // saving.
		    fetalCount = -1;
		    countText.setText("");
		}
	    });
	}
	return countDialog;
    }

    /**
     * 初始化日期选择器，0 表示今天
     */
    private void setDatePicker(long seconds) {
	// 0 selects today's dateline; either value goes through datelineToSeconds before Time can use
	// it.
	long currentAt = (0 == seconds) ? CalendarLogic20.getTodayDateline()
		: seconds;
	Time time = new Time();
	time.set(CalendarLogic20.datelineToSeconds(currentAt) * 1000L);
	datePicker.setDate(time.year, time.month, time.monthDay, null);
    }

    /**
     * 初始化视图 小时、分钟的两个滚轮 滚动到的位置
     */

    private void setWheelValues(final RollingWheelView hours,
	    final RollingWheelView mins, int initSeconds) {
	hours.setCyclic(true);
	hours.setViewAdapter(new NumericWheelAdapter(getActivityContext(), 0, 23, "%02d"));// 24小时

	mins.setCyclic(true);
	mins.setViewAdapter(new NumericWheelAdapter(getActivityContext(), 0, 59, "%02d"));// 60分钟
	// For example, 48000 seconds gives hour index 13 and minute index 1200/60 = 20.
	hours.setCurrentItem((initSeconds - initSeconds % 3600) / 3600);
	mins.setCurrentItem(initSeconds % 3600 / 60);

    }

    /**
     * 保存补录数据
     */

    private void saveFetalData(final long time_off, long count) {
	// Saving, clearing the fields, the message, the sync and finish all happen only when
	// mergeMovementJson returns non-null; otherwise nothing changes.
	String s = FetalMovementRecords.mergeMovementJson(time_off + "", count
		+ "", count + "", time_off, 60 * 60, selectedDateline + "");
	// The day passed to the writer is built from selectedDateline converted to seconds.
	DateCalendar selectedDay = new DateCalendar(
		CalendarLogic20.datelineToSeconds(selectedDateline));
	Map<Long, String> params = Collections
		.synchronizedMap(new HashMap<Long, String>());
	if (s != null) {
	    params.put(PeriodData.PeriodType.FETAL_MOVEMENT.getId(), s);
	    EventRecordWriter.saveEvents(params, selectedDay);
	    dateTimeText.setText("");
	    countText.setText("");
	    MiscUtils.logObjectDetail("胎动数据补录成功，点击明细就可以看到哦~");
	    // The sync runs on its own thread so finish does not wait for it.
	    new Thread(new Runnable() {
		@Override
		public void run() {
		    SyncManager.getInstance().sync(true, false);// 同步数据
		}
	    }).start();
	    finish();
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.address_receiver:
	    getTimeDialog().show();
	    break;
	case R.id.address_phonenumber:
	// The count row and the count text both open the same dialog.
	case R.id.address_edit_number:
	    getCountDialog().show();
	    break;
	case R.id.bind: {
	    HashMap<String, Object> jsonProperties = new HashMap<String, Object>();
	    jsonProperties.put("element_name", "胎动次数录入-保存的点击");
	    SensorsTracker.getInstance().track2(jsonProperties, "ClickButton");
	    // Uses the values the dialogs last set; the button is enabled only when both texts are
	    // filled.
	    saveFetalData(selectedOffset, fetalCount);
	    break;
	}
	default:
	    break;
	}

    }
}
