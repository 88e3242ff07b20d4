/*
 * Edits one ovulation test-strip entry: a time of day in half-hour steps and one of five results,
 * of which at most one can be checked. Intent extras fill the form through loadExtras, which binds
 * the views first and then turns a seconds-since-midnight title into the hour and minute shown.
 * Saving checks both inputs and converts the time back to seconds and the result to a key from 1
 * to 5. With a source extra it records the event asynchronously and sets result code 17; otherwise
 * it returns a JSON info extra with code 24. Back and the left title button return the loaded
 * values unchanged when both were supplied.
 */
package com.obnolio.ubaby.activity.calendar.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.EventStripHelper;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import org.json.JSONObject;

/**
 * Also the click listener for the five result rows registered in bindViews.
 */
public class AddTestPaper extends Main implements View.OnClickListener {
	private String title, content;
	private RelativeLayout addResultLayout;
	private TextView timeResultView;
	private CustomViewDialog timePickerDialog;
	private RollingWheelView hourWheel, minuteWheel;
	private RelativeLayout negativeLayout, positiveLayout, positiveWeakLayout, positiveStrongLayout, invalidLayout;
	private CheckBox negativeCheckBox, positiveCheckBox, positiveWeakCheckBox, positiveStrongCheckBox, invalidCheckBox;

	/**
	 * Today's date as a packed number, read each time the picker opens; the picker splits it by
	 * 10000 and 100 into year, month and day.
	 */
	private long todayDateline;
	private DateCalendar calendarDay;
	/**
	 * dayTime starts as the selected day's start time, is replaced by the loaded time-of-day
	 * seconds in loadExtras, and is reset to 0 whenever a picker time is confirmed.
	 */
	private long selectedTime, dayTime;
	
	/**
	 * position defaults to "-1" when no extra supplies it and is passed back untouched; keys holds
	 * existing entries that the picker checks for a repeated time; lastData is rebuilt as
	 * seconds||key on each sourced save.
	 */
	private String lastData,
		source = null,	//结果Intent的来源标记
		position = "-1", 
		keys
		;
	/**
	 * Loaded hour and minute; the picker treats an hour of 0 as unset when choosing its starting
	 * items.
	 */
	private int selectedHour = 0, selectedMinute = 0;
	
	/**
	 * Shared by saveResult, so its info extra holds whatever was written last.
	 */
	Intent resultIntent = new Intent();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initTitleBar(true, MiscUtils.getStringResource(R.string.activity_editor_test_paper_title));
		
		// getExtras() must be non-null here; the day extra itself may be missing, which leaves
		// dayTime at 0.
		calendarDay = (DateCalendar) getIntent().getExtras().get("calendar_selected_day");
		if(calendarDay != null)
			dayTime = calendarDay.getDayStartTime();
		// A non-empty source makes sendResult write the event itself and set code 17 instead of
		// returning code 24 info.
		source = getIntent().getStringExtra("editor_testpaper_source");
		
		setupListeners();
	}
	
	@Override
	protected View createContentView(View contentView) {
		contentView = MiscUtils.inflateView(R.layout.editortestpaper);
		return super.createContentView(contentView);
	}
	
	private void setupListeners() {
		// Must run before the listeners below are attached, because it binds addResultLayout and
		// the other views they use.
		loadExtras();
		
		setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the values loaded from the intent, not the current form.
				submitResult();
			}
		});
		
		setRightButton(R.drawable.titlebar_btn_preservation_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved and the screen stays open until both a time and a result are
				// present.
				if(validateInput()) {
					sendResult();
					AddTestPaper.this.finish();
				}
			}
		});
		
		addResultLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog and new wheels are built on every tap, seeded from the current
				// selectedHour and selectedMinute.
				showTimePicker();
				timePickerDialog.show();
			}
		});
	}
	
	private void submitResult() {
		saveResult(title, content, position);
		AddTestPaper.this.finish();
	}
	/**
	 * Sets result 24 only when both title and content are non-empty; otherwise the activity result
	 * is left as it was. JSON errors are swallowed.
	 */
	private void saveResult(String title, String content, String pos) {
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
			try {
				JSONObject object = new JSONObject();
				object.put("test_result", content);
				object.put("detail_time", title);
				object.put("position", pos);
				resultIntent.putExtra("info", object.toString());
				setResult(24, resultIntent);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Nests the key under the time: time "30600" with key "3" gives {"30600":{"type":"3"}}.
	 * Returns null if building fails.
	 */
	private String buildTypeJson(String lastdata, String key) {
		String result = null;
		try {
			JSONObject obj = new JSONObject();
			JSONObject content = new JSONObject();
			content.put("type", key);
			obj.put(lastdata, content);
			result = obj.toString();
		} catch (Exception e) {
		}
		return result;	
	}
	
	private void sendResult(){
		// Converts the shown HH:MM into seconds since midnight, e.g. "08:30" gives 8*3600 + 30*60
		// = 30600; text with no colon after its first character is kept as it is.
		String time = timeResultView.getText().toString();
		if (time != null && !"".equals(time)) {
			int start = time.indexOf(":");
			int end = time.length();
			if (start > 0) {
				String m = time.substring(0, start);
				String n = time.substring(start + 1, end);
				int t1 = MiscUtils.parseIntOr(m, 0) * 60 * 60;
				int t2 = MiscUtils.parseIntOr(n, 0) * 60;
				time = (t1 + t2) + "";
			}
		}
		String key = ""; 
		// Result keys: negative 2, positive 3, weak positive 4, strong positive 5, invalid 1; the
		// first checked box in this order wins.
		if (negativeCheckBox.isChecked()) {
			key = "2";
		} else if (positiveCheckBox.isChecked()) {
			key = "3";
		} else if (positiveWeakCheckBox.isChecked()) {
			key = "4";
		} else if(positiveStrongCheckBox.isChecked()){
			key = "5";
		} else if (invalidCheckBox.isChecked()) {
			key = "1";
		}
		if (!TextUtils.isEmpty(source)) {
			// For example "30600||3".
			lastData = time + "||" + key;
			final String json = buildTypeJson(time, key);
			Intent intent = new Intent();
			intent.putExtra("lastdata", lastData);
			intent.putExtra("info", json);
			
			// The write runs off the UI thread and is not awaited; the activity finishes as soon
			// as sendResult returns.
			TaskExecutor.executeAsync(new Runnable() {

				@Override
				public void run() {
					EventRecordWriter.saveEvent(PeriodData.PeriodType.OVULATION_TEST.getId(), json, calendarDay);
					
				}
			});
			
			setResult(17, intent);
		} else {
			// Without a source, the seconds become detail_time and the key becomes test_result in
			// the code 24 JSON.
			saveResult(time, key, position);
		}
		
	}
	
	/**
	 * Repeats the key mapping of sendResult only to test that some box is checked; each failure
	 * passes a string resource to MiscUtils.logObjectDetail.
	 */
	private boolean validateInput() {
		// 验证时间
		if(TextUtils.isEmpty(timeResultView.getText().toString())) {
			MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.testpaper_no_time));
			return false;
		}
		
		// 验证结果选中
		String key = null;
		if (negativeCheckBox.isChecked()) {
			key = "2";
		} else if (positiveCheckBox.isChecked()) {
			key = "3";
		} else if (positiveWeakCheckBox.isChecked()) {
			key = "4";
		} else if(positiveStrongCheckBox.isChecked()){
			key = "5";
		} else if (invalidCheckBox.isChecked()) {
			key = "1";
		}
		
		if(TextUtils.isEmpty(key)) {
			MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.testpaper_no_result));
			return false;
		}
		
		return true;
	}
	
	private void loadExtras() {
		// Views must be bound before the text and checkboxes are set below.
		bindViews();
		Intent intent = getIntent();
		String titleStr = "";
		String contentStr = "";
		if (intent.hasExtra("title")) {
			titleStr = intent.getStringExtra("title");
			// The title extra holds seconds since midnight; a value that does not parse leaves
			// dayTime 0 and the default hour and minute.
			dayTime = MiscUtils.parseLongOr(titleStr, 0L);
			if (dayTime > 0) {
				long hour = 0, min = 0;
				// Example: 30600 % 3600 = 1800, so hour = (30600 - 1800) / 3600 = 8 and minute =
				// 1800 / 60 = 30.
				hour = (dayTime - dayTime % 3600) / 3600;
				min = dayTime % 3600 / 60;
				selectedHour = (int) hour;
				selectedMinute = (int) min;
			}
			selectedTime = dayTime;
			title = titleStr;
		}
		if (intent.hasExtra("content")) {
			contentStr = intent.getStringExtra("content");
			content = contentStr;
		}
		if (intent.hasExtra("position")) {
				position = intent.getStringExtra("position");
		}
		if (intent.hasExtra("keys")) {
			keys = intent.getStringExtra("keys");
		}
		// The form is filled only when both title and content were supplied; content is a result
		// key from 1 to 5, matched to its checkbox.
		if (!TextUtils.isEmpty(titleStr) && !TextUtils.isEmpty(contentStr)) {
			try {
				// The hour is zero-padded; the minute is padded only when it is 0, which covers
				// the 0 and 30 values the picker produces.
				String hour = selectedHour < 10 ? "0" + selectedHour : "" + selectedHour;
				String minute = selectedMinute == 0 ? "00" : "" + selectedMinute;
				timeResultView.setText(hour + ":" + minute);
				if ("2".equals(contentStr)) {
					negativeCheckBox.setChecked(true);
				} else if ("3".equals(contentStr)) {
					positiveCheckBox.setChecked(true);
				} else if ("4".equals(contentStr)) {
					positiveWeakCheckBox.setChecked(true);
				} else if("5".equals(contentStr)) {
					positiveStrongCheckBox.setChecked(true);
				} else if ("1".equals(contentStr)) {
					invalidCheckBox.setChecked(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 时间选择
	 */
	private void showTimePicker() {
		todayDateline = CalendarLogic20.getTodayDateline();
		View viewBBTTimePicker = MiscUtils.inflateView(R.layout.calendar_event_testpaper);
		timePickerDialog = new CustomViewDialog(this.getActivityContext(), viewBBTTimePicker, MiscUtils.getStringResource(R.string.other_button_ok),
												MiscUtils.getStringResource(R.string.other_button_cancle),
												"排卵时间",false);
		
		hourWheel = (RollingWheelView) viewBBTTimePicker.findViewById(R.id.bbtPicker1);
		hourWheel.setCyclic(true);
		minuteWheel = (RollingWheelView) viewBBTTimePicker.findViewById(R.id.bbtPicker2);
		minuteWheel.setCyclic(true);
		
		// Hours 0 to 23 shown as two digits; the minute wheel holds only 00 and 30, so its item
		// index times 30 gives the minutes.
		hourWheel.setViewAdapter(new NumericWheelAdapter(this.getActivityContext(), 0, 23, "%02d"));
		minuteWheel.setViewAdapter(new ArrayWheelAdapter(this.getActivityContext(), new String[]{"00", "30"}));
		
		// A loaded 08:30 starts on hour item 8 and minute item 30 / 30 = 1; with no loaded hour,
		// or an hour of 0, the wheels start at 08:00.
		if (selectedHour > 0) {
			hourWheel.setCurrentItem(selectedHour);
			minuteWheel.setCurrentItem(selectedMinute / 30);
		} else {
			hourWheel.setCurrentItem(8);
			minuteWheel.setCurrentItem(0);
		}
		
		timePickerDialog.setPositiveListener(new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// When no day time is known, today's packed date is split into year, month and day
				// and parsed into epoch seconds.
				if (dayTime < 1) {
					long year = todayDateline / 10000;
					long month = todayDateline % 10000 / 100;
					long day = todayDateline % 100;
					dayTime = BabyDateUtils.parseMillis(year+"-"+month+"-"+day, "yyyy-MM-dd")/1000;
				}
				
				StringBuilder result = new StringBuilder();
				result.delete(0, result.length());
				int h = hourWheel.getCurrentItem();
				int m = minuteWheel.getCurrentItem() * 30;
				
				if(h < 10){
					result.append("0");
				}
				
				result.append(h);
				result.append(":");
				
				if(m < 10){
					result.append("0");
				}
				
				result.append(m);
				// Clearing dayTime first makes selectedTime plain seconds since midnight, e.g.
				// 08:30 gives 8*3600 + 30*60 = 30600, the same format sendResult writes.
				dayTime=0;
				selectedTime = dayTime + h * 60 * 60 + m * 60;
				
				String time = selectedTime+"";
				// Midnight is compared as "00000" rather than "0".
				if ("0".equals(time)) {
					time += "0000";
				}
				// If keys already has an entry that starts with this time and "||", the form
				// lastData uses, the time is cleared and a string resource goes to
				// logObjectDetail; otherwise the HH:MM text is shown.
				if(EventStripHelper.containsText(time + "||", keys)){
					selectedTime = 0L;
					timeResultView.setText("");
					MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.pailuan_alter_1));
				}else{
					timeResultView.setText(result.toString());
				}
				
			}
		});
		
		timePickerDialog.setNegativeListener(new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
	}
	
	/**
	 * Only the row layouts get click listeners; their checkboxes are toggled from onClick.
	 */
	private void bindViews() {
		addResultLayout = (RelativeLayout) findViewById(R.id.addTestResult);
		negativeLayout = (RelativeLayout) findViewById(R.id.resultNegativeRl);
		positiveLayout = (RelativeLayout) findViewById(R.id.resultPositiveRl);
		positiveWeakLayout = (RelativeLayout) findViewById(R.id.resultPositiveWeakRl);
		positiveStrongLayout = (RelativeLayout) findViewById(R.id.resultPositiveStrongRl);
		invalidLayout = (RelativeLayout) findViewById(R.id.resultInvalidRl);
		timeResultView = (TextView) findViewById(R.id.timeResult);
		negativeCheckBox = (CheckBox) findViewById(R.id.checkbox1);
		positiveCheckBox = (CheckBox) findViewById(R.id.checkbox2);
		positiveWeakCheckBox = (CheckBox) findViewById(R.id.checkbox3);
		positiveStrongCheckBox = (CheckBox)findViewById(R.id.checkbox4);
		invalidCheckBox = (CheckBox) findViewById(R.id.checkbox5);
		
		negativeLayout.setOnClickListener(this);
		positiveLayout.setOnClickListener(this);
		positiveWeakLayout.setOnClickListener(this);
		positiveStrongLayout.setOnClickListener(this);
		invalidLayout.setOnClickListener(this);
	}

	/**
	 * Each row toggles its own checkbox and, if that leaves it checked, clears the other four, so
	 * at most one result is checked; unchecking leaves none, and validateInput then rejects the
	 * save.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resultNegativeRl:
			negativeCheckBox.toggle();
			if (negativeCheckBox.isChecked()) {
				positiveCheckBox.setChecked(false);
				positiveWeakCheckBox.setChecked(false);
				positiveStrongCheckBox.setChecked(false);
				invalidCheckBox.setChecked(false);
			}
			break;

			case R.id.resultPositiveRl:
				positiveCheckBox.toggle();
				if (positiveCheckBox.isChecked()) {
					negativeCheckBox.setChecked(false);
					positiveWeakCheckBox.setChecked(false);
					positiveStrongCheckBox.setChecked(false);
					invalidCheckBox.setChecked(false);
				}
			break;

			case R.id.resultPositiveWeakRl:
				positiveWeakCheckBox.toggle();
				if (positiveWeakCheckBox.isChecked()) {
					positiveCheckBox.setChecked(false);
					negativeCheckBox.setChecked(false);
					positiveStrongCheckBox.setChecked(false);
					invalidCheckBox.setChecked(false);
				}
			break;

			case R.id.resultPositiveStrongRl:
				positiveStrongCheckBox.toggle();
				if (positiveStrongCheckBox.isChecked()) {
					positiveCheckBox.setChecked(false);
					positiveWeakCheckBox.setChecked(false);
					negativeCheckBox.setChecked(false);
					invalidCheckBox.setChecked(false);
				}
			break;

			case R.id.resultInvalidRl:
				invalidCheckBox.toggle();
				if (invalidCheckBox.isChecked()) {
					positiveCheckBox.setChecked(false);
					positiveWeakCheckBox.setChecked(false);
					positiveStrongCheckBox.setChecked(false);
					negativeCheckBox.setChecked(false);
				}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void finish() {
		super.finish();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and acts like the left title button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			submitResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
