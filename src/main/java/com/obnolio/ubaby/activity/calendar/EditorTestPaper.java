/*
 * Edits one ovulation test-paper entry: a time of day, picked on hour and half-hour wheels, plus
 * one of five result codes "1" to "5" chosen through mutually exclusive check rows. Intent extras
 * can prefill an entry being edited: "title" holds seconds since midnight and "content" holds the
 * code. "keys" lists times already taken. Without an "editor_testpaper_source" extra, saving
 * returns a JSON "info" extra with result code 24. With that extra, saving returns code 17 with
 * "lastdata" and a JSON keyed by time, and writes the event on a background thread. The left
 * button passes back the entry and sets code 24 only when neither the time nor the result changed.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class EditorTestPaper extends Main implements OnClickListener {
	private RelativeLayout addResultLayout;
	/** 阴性 */
	private RelativeLayout negativeLayout;
	/** 阳性 */
	private RelativeLayout positiveLayout;
	/** 弱阳性 */
	private RelativeLayout positiveWeakLayout;
	/** 强阳性 */
	private RelativeLayout positiveStrongLayout;
	/** 无效 */
	private RelativeLayout invalidLayout;

	private CheckBox checkNegative;
	private CheckBox checkPositive;
	private CheckBox checkPositiveWeak;
	private CheckBox checkPositiveStrong;
	private CheckBox checkInvalid;
	/**
	 * Current result code; empty means no row is checked. onClick and readIntentExtras set it.
	 */
	private String resultContent = "";
	private long todayDateline;
	private CustomViewDialog timeDialog;
	private RollingWheelView hourWheel;
	private RollingWheelView minuteWheel;
	/**
	 * Holds the shown time as "HH:mm"; it is reused and cleared by each picker confirmation.
	 */
	private StringBuilder timeBuilder = new StringBuilder();
	private TextView timeView;
	private String lastData;
	/**
	 * Times already used on this day, as seconds-since-midnight strings joined by "||".
	 */
	private String keys;
	/**
	 * Seconds since midnight of the chosen time; 0 after a rejected duplicate.
	 */
	private long testTime; //显示的时间，重要。
	private long timeMillis; //当天的时间值。影响testTime
	private DateCalendar calendarDay;
	/**
	 * Shared by saveResultAndExit and putResultExtra. On the save path the later putResultExtra
	 * overwrites the "info" extra.
	 */
	Intent resultIntent=new Intent();
	/**
	 * Stays "-1" unless the intent carries a "position" extra. It is echoed back unchanged in the
	 * result JSON.
	 */
	private String position="-1";
	private int hour=0;
	private int minute=0;
	private String source = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(true, MiscUtils.getStringResource(R.string.activity_editor_test_paper_title));
		// calendarDay may be absent. When present it gives timeMillis and is the day the
		// background save writes to.
		calendarDay = (DateCalendar) this.getIntent().getExtras().get("calendar_selected_day");
		if(calendarDay != null){
			timeMillis = calendarDay.getDayStartTime();
		}
		source = this.getIntent().getStringExtra("editor_testpaper_source");
		setupViews();
	}
	
	/**
	 * bindViews must run first because readIntentExtras writes to timeView and the check boxes.
	 */
	private void setupViews(){
		bindViews();
		setLeftButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveResultAndExit();
				finish();
			}
		});
		setRightButton(R.drawable.titlebar_btn_preservation_selector,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty or missing source selects the code-24 return path, and a
						// non-empty one selects the code-17 path that also saves the event.
						if (TextUtils.isEmpty(source)) {
							if(validateInput()){
								saveResultAndExit();
								putResultExtra();
								setResult(24, resultIntent);
								finish();
							}
						} else {
							if (validateInput()) {
								submitTestPaper();
							}
						}
			}
		});
		addResultLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker();
				timeDialog.show();
			}
		});
		readIntentExtras();
	}
	
	/**
	 * 校验输入
	 */
	private boolean validateInput() {
		// Time is checked before result, so only the first missing item is reported. The method
		// returns true only when both are set.
		if (TextUtils.isEmpty(timeView.getText().toString())) {
			MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.testpaper_no_time));
		} else if (TextUtils.isEmpty(resultContent)) {
			MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.testpaper_no_result));
		} else {
			return true;
		}
		return false;
	}
	
	
  
	/**
	 * Builds a new dialog on each tap. The hour wheel spans 0..23 with two-digit labels. The
	 * minute wheel has two entries, and index × 30 gives minutes. A prefilled hour of 0 is treated
	 * like no prefill, so the wheels start at 08:00.
	 */
	private void showTimePicker() {
		todayDateline = CalendarLogic20.getTodayDateline();
		View dictimeView = MiscUtils.inflateView(R.layout.calendar_event_testpaper);
		timeDialog = new CustomViewDialog(getContext(), dictimeView,MiscUtils.getStringResource(R.string.other_button_ok),
				MiscUtils.getStringResource(R.string.other_button_cancle),"排卵时间",false);
		
		hourWheel = (RollingWheelView) dictimeView.findViewById(R.id.bbtPicker1);
		hourWheel.setCyclic(true);
		minuteWheel = (RollingWheelView) dictimeView.findViewById(R.id.bbtPicker2);
		minuteWheel.setCyclic(true);
		hourWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23, "%02d"));
		minuteWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), new String[] { "00", "30" }));
		if(hour>0){
			hourWheel.setCurrentItem(hour);
			minuteWheel.setCurrentItem(minute/30);
		}else{
			hourWheel.setCurrentItem(8);
			minuteWheel.setCurrentItem(0);
		}
		timeDialog.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(timeMillis<1){
					long year=todayDateline / 10000;
					long month=(todayDateline % 10000) / 100;
					long day=todayDateline % 100;
					timeMillis = parseDateToMillis(year+"-"+month+"-"+day,"yyyy-MM-dd")/1000;
				}
				// Rebuilds the "HH:mm" text from the wheels. Hour 7 with the second minute entry
				// gives "07:30" and testTime 7*3600 + 30*60 = 27000.
				timeBuilder.delete(0, timeBuilder.length());
				int hour = hourWheel.getCurrentItem();
				int minute = minuteWheel.getCurrentItem()*30;
				if(hour<10){
					timeBuilder.append("0");
				}
				timeBuilder.append(hour).append(":");
				if(minute<10){
					timeBuilder.append("0");
				}
				timeBuilder.append(minute);
				timeMillis = 0;
				testTime = hour*60*60+minute*60+timeMillis;
				// A time already in keys is refused. Clearing testTime and timeView makes
				// validateInput fail until another time is picked.
				if(!isNewKey(testTime+"")){
					//防止用户选择一个已经选择过的时间 
					testTime = 0;
					timeView.setText("");
					MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.pailuan_alter_1));
				}else
					timeView.setText(timeBuilder.toString()); // 显示在界面
			}
		});
		timeDialog.setNegativeListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
	}
	
	/**
	 *判断选择的时间是否是有效的（已经选择过的时间是无效的）
	 * @param k
	 */
	private boolean isNewKey(String k){
		// Returns false only on an exact string match. For example, keys "28800||30600" with k
		// "30600" gives false. Empty or null keys accept any time.
		if(!TextUtils.isEmpty(keys)){
			String[] arrs =  keys.split("\\|\\|");
			for (int i = 0; i < arrs.length; i++) {
				if(k.equals(arrs[i])){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 读取Intent传值
	 */
	private void readIntentExtras(){
		// "title" is parsed as seconds since midnight and split into hour and minute. For example,
		// 30600 leaves 1800 after removing whole hours, so hour 8 and minute 30, shown as "08:30".
		// An unparsable title yields 0.
		Intent intent = getIntent();
		String title = "";
		String content ="";
		if(intent.hasExtra("title")){
			title = intent.getStringExtra("title");
			timeMillis = MiscUtils.parseLongOr(title, 0L);
			if(timeMillis>0){
				hour = (int)((timeMillis-timeMillis%3600)/3600);
				minute = (int)(timeMillis%3600/60);
			}
			testTime = timeMillis;
		}
		if(intent.hasExtra("content")){
			content = intent.getStringExtra("content");
			resultContent = content;
		}
		if(intent.hasExtra("position")){
			position = intent.getStringExtra("position");
		}
		if(intent.hasExtra("keys")){
			keys = intent.getStringExtra("keys");
			if(!TextUtils.isEmpty(keys)){
			}
		}
		
		// Only when both title and content are present is the entry treated as an edit. The time
		// text and the matching check box are then restored.
		if(!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(content)){
			//编辑，要把当前的时间，当前的结果显示出来
			try {
				String l_hour = hour<10?"0"+hour:""+hour;
				String l_minute = minute==0?"00":""+minute;
				timeView.setText(l_hour+":"+l_minute);
				timeBuilder.append(l_hour).append(":").append(l_minute);
				
				if("2".equals(content)){//阴性
					checkNegative.setChecked(true);
				}else if("3".equals(content)){ //阳性
					checkPositive.setChecked(true);
				}else if("4".equals(content)){//弱阳性
					checkPositiveWeak.setChecked(true);
				}else if("5".equals(content)){//强阳性
					checkPositiveStrong.setChecked(true);
				}else if("1".equals(content)){//无效
					checkInvalid.setChecked(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 结果未改变时回传数据并退出页面
	 */
	private void saveResultAndExit(){
		// Converts the shown "HH:mm" back to seconds, so "08:30" becomes "30600", for an exact
		// string match with the original title. The new code comes from the first checked box,
		// tested in the order 2, 3, 4, 5, 1. Only when both time and code match the originals does
		// it set code 24 with the original position and finish.
		Intent intent = getIntent();
		String oldTitle = "";
		String oldContent ="";
		String oldPosition = "";
		if(intent!=null){
			if(intent.hasExtra("title")){
				oldTitle = intent.getStringExtra("title");
			}
			if(intent.hasExtra("content")){
				oldContent = intent.getStringExtra("content");
			}
			if(intent.hasExtra("position")){
				oldPosition = intent.getStringExtra("position");
			}
			String newTime = timeView.getText().toString();
			String newContent = "";
			if(newTime!=null&&!"".equals(newTime)){
				int index = newTime.indexOf(":");
				int len = newTime.length();
				if( index>0){
					int h = MiscUtils.parseIntOr(newTime.substring(0, index), 0);
					int m = MiscUtils.parseIntOr(newTime.substring(index+1, len), 0);
					newTime = h*60*60 + m*60+"";
				}
			}
			
			if(checkNegative.isChecked()){//阴性
				newContent = "2";
			}else if(checkPositive.isChecked()){ //阳性
				newContent = "3";
			}else if(checkPositiveWeak.isChecked()){//弱阳性
				newContent = "4";
			}else if(checkPositiveStrong.isChecked()){//强阳性
				newContent = "5";
			}else if(checkInvalid.isChecked()){//无效
				newContent = "1";
			}
			if(oldTitle.equals(newTime)&&oldContent.equals(newContent)){
				try {
					JSONObject obj = new JSONObject();
					obj.put("test_result", newContent);
					obj.put("detail_time", newTime+"");
					obj.put("position", oldPosition);
					resultIntent.putExtra("info", obj.toString());
					setResult(24, resultIntent);
				} catch (Exception e) {
				}
				finish();
			}
		}
	}
	
	/**
	 * Packs the current code, testTime in seconds and position into the "info" JSON string on
	 * resultIntent. The caller then sets code 24.
	 */
	private void putResultExtra(){

		if(!TextUtils.isEmpty(resultContent)&&!TextUtils.isEmpty(testTime+"")){
			try {
				JSONObject obj = new JSONObject();
				obj.put("test_result", resultContent);
				obj.put("detail_time", testTime+"");
				obj.put("position", position);
				resultIntent.putExtra("info", obj.toString());
			} catch (Exception e) {
			}
		}
	
	}
	
	private void submitTestPaper(){
		// timeBuilder is filled by the picker's OK button or by the time prefilled from the
		// intent.
		if(TextUtils.isEmpty(resultContent)||TextUtils.isEmpty(timeBuilder.toString())){
			return;
		}else{
			// Joins the displayed time and code with "||", e.g. "08:30||3".
			lastData = timeBuilder+"||"+resultContent;
			Intent i = new Intent();
			i.putExtra("lastdata",lastData);
			String resultStr = buildResultJson();
			i.putExtra("info", resultStr);
			saveTestPaper();
			setResult(17,i);
			this.finish();
		}
		
	}
	
	/**
	 * 构造一份json
	 */
	private String buildResultJson(){
		// Hand-builds a one-entry object keyed by testTime, with the code as an unquoted number.
		// testTime 30600 with code "3" gives {"30600":{"type":3}}, and an empty code gives
		// {"30600":{}}.
		StringBuilder builder = new StringBuilder();
		builder.delete(0, builder.length());
		builder.append("{");
		builder.append("\"");
		builder.append(testTime);
		builder.append("\":{");
		if(!TextUtils.isEmpty(resultContent)){
			builder.append("\"type\":").append(resultContent);
		}
		builder.append("}");
		builder.append("}");
		return builder.toString();
	}
	
	/**
	 * 后台写入排卵测试数据
	 */
	private void saveTestPaper(){
		// buildResultJson runs when the task executes, so it reads testTime and resultContent at
		// that moment. calendarDay may be null here.
		ThreadManager.getBackgroundExecutor().execute(new Runnable() {
			@Override
			public void run() {
				EventRecordWriter.saveEvent(PeriodData.PeriodType.OVULATION_TEST.getId(),
						buildResultJson(), calendarDay);
			}
		});
	}

	/**
	 * 字符串日期转换为为Date类
	 * 
	 * @param date
	 *            判断的字符串时间
	 * @param dateformat
	 *            字符串时间格式
	 * @throws ParseException
	 */
	public Date parseDate(String date, String dateformat) throws ParseException {
		// Uses a SimpleDateFormat with the default locale and time zone, and throws ParseException
		// when the text does not match.
		return new SimpleDateFormat(dateformat).parse(date);
	}
	
	/**
	 * 字符串日期转换为为date的long类型
	 * @param date 判断的字符串时间
	 * @param dateformat 字符串时间格式
	 */
	public long parseDateToMillis(String date,String dateformat){
		// Returns epoch milliseconds for the parsed date, or 0 if parsing fails.
		long millis = 0;
		try {
			Date d = parseDate(date,dateformat);
			if(d!=null){
				millis = dateToMillis(d);
			}
		} catch (Exception e) {
		}
		return millis;
	}
	
	/***
	 * 日期转化为毫秒
	 * @param date
	 */
	public long dateToMillis(Date date){
		return date.getTime();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * Each row toggles its own box. Checking one unchecks the other four and sets the code:
	 * negative 2, positive 3, weak 4, strong 5, invalid 1. Unchecking clears resultContent, so at
	 * most one result is ever selected.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.resultNegativeRl){//阴性
			checkNegative.toggle();
			if(checkNegative.isChecked()){
				resultContent = "2";
				checkPositive.setChecked(false);
				checkPositiveWeak.setChecked(false);
				checkPositiveStrong.setChecked(false);
				checkInvalid.setChecked(false);
			}else{
				resultContent = "";
			}
		}else if(id == R.id.resultPositiveRl){ //阳性
			checkPositive.toggle();
			if(checkPositive.isChecked()){
				resultContent = "3";
				checkNegative.setChecked(false);
				checkPositiveWeak.setChecked(false);
				checkPositiveStrong.setChecked(false);
				checkInvalid.setChecked(false);
			}else{
				resultContent = "";
			}
		}else if(id == R.id.resultPositiveWeakRl){ //弱阳性
			checkPositiveWeak.toggle();
			if(checkPositiveWeak.isChecked()){
				resultContent = "4";
				checkPositive.setChecked(false);
				checkNegative.setChecked(false);
				checkPositiveStrong.setChecked(false);
				checkInvalid.setChecked(false);
			}else{
				resultContent = "";
			}
		}else if(id == R.id.resultPositiveStrongRl){//强阳性
			checkPositiveStrong.toggle();
			if(checkPositiveStrong.isChecked()){
				resultContent = "5";
				checkPositive.setChecked(false);
				checkPositiveWeak.setChecked(false);
				checkNegative.setChecked(false);
				checkInvalid.setChecked(false);
			}else{
				resultContent = "";
			}
		}else if(id == R.id.resultInvalidRl){//无效
			checkInvalid.toggle();
			if(checkInvalid.isChecked()){
				resultContent = "1";
				checkPositive.setChecked(false);
				checkPositiveWeak.setChecked(false);
				checkPositiveStrong.setChecked(false);
				checkNegative.setChecked(false);
			}else{
				resultContent = "";
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Finds the layout rows and boxes, then registers this activity as the click listener of the
	 * five result rows. The add-time row gets its own listener in setupViews.
	 */
	private void bindViews(){
		addResultLayout = (RelativeLayout) findViewById(R.id.addTestResult);
		negativeLayout = (RelativeLayout) findViewById(R.id.resultNegativeRl);
		positiveLayout = (RelativeLayout) findViewById(R.id.resultPositiveRl);
		positiveWeakLayout = (RelativeLayout) findViewById(R.id.resultPositiveWeakRl);
		positiveStrongLayout = (RelativeLayout) findViewById(R.id.resultPositiveStrongRl);
		invalidLayout = (RelativeLayout) findViewById(R.id.resultInvalidRl);

		timeView = (TextView) findViewById(R.id.timeResult);
		checkNegative = (CheckBox) findViewById(R.id.checkbox1);// 阴性
		checkPositive = (CheckBox) findViewById(R.id.checkbox2);// 阳性
		checkPositiveWeak = (CheckBox) findViewById(R.id.checkbox3);// 弱阳性
		checkPositiveStrong = (CheckBox) findViewById(R.id.checkbox4);// 强阳性
		checkInvalid = (CheckBox) findViewById(R.id.checkbox5);// 无效
		
		negativeLayout.setOnClickListener(this);
		positiveLayout.setOnClickListener(this);
		positiveWeakLayout.setOnClickListener(this);
		positiveStrongLayout.setOnClickListener(this);
		invalidLayout.setOnClickListener(this);
	}
}
