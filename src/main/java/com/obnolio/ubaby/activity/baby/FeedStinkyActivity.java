/*
 * Records a new stinky (diaper) entry for a baby, or edits an existing one, at a chosen day and
 * minute, and writes that day's whole set of entries back through FeedRecordLogic. onCreate reads
 * the intent extras to choose add mode (defaults to the current time of day) or edit mode
 * (restores day, time key, shape and color), then loadEvents binds the grids and loads the stored
 * entries. Grid clicks update the selected shape and color, and the date/time dialog updates
 * selectedDateline and sleepTimeKey. save puts currentModel into dayEvents under its time key and
 * serializes the map to JSON; an edit that moves the entry to another day first rewrites the
 * original day with the old entry marked. With more than one baby, a popup list switches babyId
 * and reloads that baby's entries.
 */
package com.obnolio.ubaby.activity.baby;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.adapter.FeedStinkyAdapter;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.model.baby.FeedStinkyModel;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.utils.imageutil.ImageUtils;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedStinkyActivity extends SampleBase{
	
	/**
	 * All babies, queried in onCreate and sorted by birthday when there is more than one; popup
	 * positions index into this list.
	 */
	ArrayList<BabyInfoModel> babies = null;

	/**
	 * Indexed by color grid position (colorIndex - 1) to set the preview image and each color
	 * item's icon.
	 */
	private static int[] colorDrawables = new int[] { 
	};

	
	/**
	 * 1-based grid positions of the selected shape and color, defaulting to 1 and 3; colorIndex is
	 * a grid position, not the stored code, because codes 5 and 7 sit at grid positions 4 and 5.
	 */
	private int shapeIndex = 1, colorIndex = 3;
	/**
	 * Values read by buildEventsJson; kept equal to the indices after each grid click and after
	 * restoring from extras.
	 */
	private int shapeValue = 1,colorValue = 3;
	private CustomViewDialog datePickerDialog;
	/**
	 * One model instance reused for the entry being saved; buildEventsJson overwrites its shape
	 * and color before storing it.
	 */
	private FeedStinkyModel currentModel = new FeedStinkyModel();
	private LocalDatePicker datePicker;
	/**
	 * selectedDateline is the day to save to, changed by the dialog; recordDateline is the day the
	 * screen opened on, and save compares the two to decide whether the entry moves. A dateline is
	 * year, two-digit month and two-digit day concatenated into one number.
	 */
	private long selectedDateline, recordDateline;
	/**
	 * Set in save when an edit keeps the same day.
	 */
	private boolean sameDay;//时间轴是否同一天
	private int babyId;
	private String babyNick;
	/**
	 * Seconds since the start of the day, built as hour*3600 + minute*60 (14:30 gives 52200); used
	 * as the key in dayEvents.
	 */
	private long sleepTimeKey;//记录发生时间，精确到小时分钟
	/**
	 * Time key of the entry being edited, kept so save can mark the old slot even after
	 * sleepTimeKey changes.
	 */
	private long originalTimeKey;
	
	private TextView subTitleView, shapeLabel;
	private ImageView colorPreview;
	private GridView colorGrid,shapeGrid;
	private FeedStinkyAdapter shapeAdapter,colorAdapter;
	
	/**
	 * Entries for selectedDateline keyed by time key; this is the map buildEventsJson serializes.
	 */
	private TreeMap<Long, FeedStinkyModel> dayEvents = new TreeMap<Long, FeedStinkyModel>();
	/**
	 * Edit mode only: entries of the original day, with the edited entry's shape set to -1,
	 * written back when the entry moves to another day.
	 */
	private TreeMap<Long, FeedStinkyModel> originalEvents = new TreeMap<Long, FeedStinkyModel>();
	
	private String[] shapeNames = new String[] { "","","","","","" };
	private String[] colorNames = new String[] { "","","","","",""};
	private List<ShapeItem> shapeItems = new ArrayList<ShapeItem>();
	private List<ShapeItem> colorItems = new ArrayList<ShapeItem>();
	private RecyclerView recyclerView;
	private BabyInfoAdapter babyListAdapter;
	private View containerView;
	/** 弹出框 */
    private PopupWindow popupWindow;
    /** 旋转箭头图标 */
    private ImageView arrowView;
    private View popupContainer;
    /** 宝宝昵称 */
    private TextView babyTitleView;
    
    /**
     * True when the intent carries record_sleep_date.
     */
    private boolean isEditing = false;
    
    /**
     * One grid cell: selection flag, label, and an icon resource that only color items use.
     */
    public class ShapeItem{
    	public boolean selected;
    	public String label;
    	public int colorIcon;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Queried before anything else because the baby count decides the title and whether the
		// popup is built.
		babies = BabyStandards.getInstance().queryBabyInfos(null);
		int babySize = countBabies();
				
		// The presence of this extra selects edit mode.
		String sleepedDate = getIntent().getStringExtra("record_sleep_date");
		if (TextUtils.isEmpty(sleepedDate)) {
			this.setTitleBar(true, "臭臭");
			String dateline = getIntent().getStringExtra("record_dateline");
			if(TextUtils.isEmpty(dateline)){
				recordDateline = CalendarLogic20.getTodayDateline();
				// Time of day now: current epoch seconds minus today's start, passed through
				// roundToMinute.
				sleepTimeKey = BabyDateUtils.roundToMinute(System.currentTimeMillis()/1000 - CalendarLogic20.datelineToSeconds(recordDateline));
			}else{
				recordDateline = MiscUtils.parseLongOr(dateline, 0L);
				// Even when a dateline is passed in, the time key is taken from the current clock
				// against today's start, so it is the current time of day.
				sleepTimeKey = BabyDateUtils.roundToMinute(System.currentTimeMillis()/1000 - CalendarLogic20.datelineToSeconds(CalendarLogic20.getTodayDateline()));
			}
			selectedDateline = recordDateline;
			// parseIntOr falls back to 0 when the extra is missing or not a number.
			this.babyId = MiscUtils.parseIntOr(this.getIntent().getStringExtra("baby_id"), 0);
			this.babyNick = getIntent().getStringExtra("baby_nick");
			
			//宝宝数大于1的初始化操作
			if(babySize > 1){
				// The popup, arrow and title click listener exist only in this branch, so
				// popupWindow stays null with zero or one baby.
				Collections.sort(babies, new BabyBirthdayComparator());
				arrowView = getTopBarIcon();
				babyTitleView = this.getTitleTextView();
				arrowView.setImageResource(R.drawable.buy_popup_arrow);
				initBabyPopup();
				babyTitleView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}else{
							showBabyPopup();
						}
					}
				});
				
				if(!TextUtils.isEmpty(babyNick)){
					setTitle(babyNick);
				}
			}
		} else {
			//editing
			this.babyId = MiscUtils.parseIntOr(this.getIntent().getStringExtra("baby_id"), 0);
			this.babyNick = getIntent().getStringExtra("baby_nick");
			// Shows the nick in the title unless there is exactly one baby.
			if(!TextUtils.isEmpty(babyNick) && babySize != 1){
				this.setTitleBar(true, babyNick);
			}else{
				this.setTitleBar(true, "");
			}
			
			isEditing = true;
			recordDateline = MiscUtils.parseLongOr(sleepedDate, 0L);
			selectedDateline = recordDateline;
			sleepTimeKey = MiscUtils.parseLongOr(getIntent().getStringExtra("baby_sleep_timekey"), 0L);
			originalTimeKey = sleepTimeKey;
			sameDay = false;
			
			// Expected as "shape,color"; color code 7 maps back to grid position 5 and code 5 to
			// position 4, the reverse of buildEventsJson. For example, "2,7" gives shapeIndex 2
			// and colorIndex 5.
			String stinkyresult = getIntent().getStringExtra("feed_stinkyresult");
			if (!TextUtils.isEmpty(stinkyresult) && stinkyresult.contains(",")) {
				String[] results = stinkyresult.split(",");
				if(results.length > 1){
					shapeIndex = MiscUtils.parseIntOr(results[0], 1);
					if(MiscUtils.parseIntOr(results[1], 3) == 7){
						colorIndex = 5;
					}else if(MiscUtils.parseIntOr(results[1], 3) == 5){
						colorIndex = 4;
					}else{
						colorIndex = MiscUtils.parseIntOr(results[1], 3);
					}
				}
				// Reached only when the string holds a comma, so otherwise the defaults 1 and 3
				// stay.
				colorValue = colorIndex;
				shapeValue = shapeIndex;
			}
		}
		// loadEvents also runs setupViews, so views are bound here, after the indices are final.
		loadEvents();
		showProgress();
	}
	
	/**
	 * Null and empty lists both count as 0.
	 */
	private int countBabies() {
		if (babies == null || babies.size() == 0) {
			return 0;
		} else {
			return babies.size();
		}
	}

	public void setupViews() {
		subTitleView = (TextView) findViewById(R.id.subTitleData);
		colorPreview = (ImageView)findViewById(R.id.iv_changeColor);
		shapeLabel = (TextView) findViewById(R.id.character_change);
		shapeGrid = (GridView)findViewById(R.id.shape_graview);
		colorGrid = (GridView)findViewById(R.id.color_gridview);
		shapeAdapter = new FeedStinkyAdapter(shapeItems,FeedStinkyActivity.this,1);
		colorAdapter = new FeedStinkyAdapter(colorItems,FeedStinkyActivity.this,2);
		shapeGrid.setAdapter(shapeAdapter);
		colorGrid.setAdapter(colorAdapter);	
		shapeGrid.setVerticalSpacing(MiscUtils.dpToPx(10.0F));
		shapeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click on the current selection does nothing; otherwise the flag moves and the
				// 1-based index is stored, so position 2 gives shapeIndex 3.
				if (position != shapeIndex-1) {
					shapeItems.get(shapeIndex-1).selected = false;
					shapeItems.get(position).selected = true;
					shapeLabel.setText(shapeNames[position]);
					shapeIndex = position+1;
					shapeAdapter.notifyDataSetChanged();
					shapeValue = shapeIndex;
				
				}
			}

		});
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != colorIndex-1) {
					colorItems.get(colorIndex-1).selected = false;
					colorItems.get(position).selected = true;
					ImageUtils.setImageDrawable(colorPreview, getResources().getDrawable(colorDrawables[position]));
					colorIndex = position+1;
					colorAdapter.notifyDataSetChanged();
					colorValue = colorIndex;
				}
			}
			
		});
		// Six shape cells are built after the adapters; the cell at shapeIndex - 1 starts selected
		// so restored edits show their shape.
		for (int i = 0; i < 6; i++) {
			ShapeItem item = new ShapeItem();
			item.label = shapeNames[i];
			if(i == (shapeIndex - 1)){
				item.selected = true;
			}
			shapeLabel.setText(shapeNames[shapeIndex-1]);
			shapeItems.add(item);
		}
		// Six color cells, with the preview set to the restored color's drawable.
		for (int i = 0; i < 6; i++) {
			ShapeItem item = new ShapeItem();
			if(i == (colorIndex - 1)){
				item.selected = true;
			}
			item.label = colorNames[i];
			item.colorIcon = colorDrawables[i];
			ImageUtils.setImageDrawable(colorPreview, getResources().getDrawable(colorDrawables[colorIndex-1]));
			colorItems.add(item);
		}
		// The title-bar right button only hides the progress overlay.
		setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideProgress();
			}
		});
	}

	private void showPicker() {
		CustomViewDialog dialog = getDatePickerDialog();
		dialog.show();
	}

	private void setSubTitle(String text) {
		subTitleView.setText(text);
	}

	/**
	 * Picker 设定时间
	 * @param dateline 日期，0 表示今天
	 */
	private void setPickerDate(long dateline) {
		if (0 == dateline) {
			dateline = CalendarLogic20.getTodayDateline();
		}
		// The dateline is converted to seconds and then milliseconds, and Time splits it into
		// year, 0-based month and day for the picker.
		Time time = new Time();
		time.set(CalendarLogic20.datelineToSeconds(dateline) * 1000L);
		this.datePicker.setDate(time.year, time.month, time.monthDay, null);
	}
	
	
	private CustomViewDialog getDatePickerDialog() {
		// The dialog is built once; the wheels are positioned from sleepTimeKey only at this first
		// build, so reopening keeps the last wheel positions.
		if (datePickerDialog == null) {
			View dialogLayout = MiscUtils.inflateView(R.layout.ex_dialog_date_hs_picker);
			datePickerDialog = new CustomViewDialog(getContext(), dialogLayout,
					MiscUtils.getStringResource(R.string.other_button_ok),
					MiscUtils.getStringResource(R.string.other_button_cancle),"请选择结束时间:", false); 
			datePicker = (LocalDatePicker) dialogLayout.findViewById(R.id.txtLastPeriod);
			datePicker.setShowSixf(false);
			
			final RollingWheelView hourWheel = (RollingWheelView) dialogLayout.findViewById(R.id.hour);
			final RollingWheelView minuteWheel = (RollingWheelView) dialogLayout.findViewById(R.id.minute);
			
			
			
			datePickerDialog.setPositiveListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Time time = new Time();
					
					int hour = hourWheel.getCurrentItem();
					int minute = minuteWheel.getCurrentItem();
					
					// Time.set takes day, month, year in that order; toMillis(false)/1000 gives
					// local midnight of the picked day in seconds.
					time.set(datePicker.getDay(), datePicker.getMonth(),datePicker.getYear());
					long pickerDatetine = time.toMillis(false) / 1000;
					// A non-positive result means no valid date, so the picker is reset to today.
					if (pickerDatetine < 1) {
						setPickerDate(0);
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
					} else if (pickerDatetine > DateCalendar.getTodayStartTime()) {
						setPickerDate(0);
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert47));
					} else {
						// A picked time of 14:30 gives 50400 + 1800 = 52200 seconds.
						long pickerTimeInSecond = hour * 60 * 60 + minute * 60;
						 //选择的时间大于当前时间
						if(pickerTimeInSecond + pickerDatetine > System.currentTimeMillis()/1000){
							setDateOnPicker(0,datePicker);
					        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error));
						}else{
						   sleepTimeKey = pickerTimeInSecond;
						   
						   int year = datePicker.getYear();
						   // Picker months are 0-based, so 1 is added; padding month and day to
						   // two digits makes the concatenated number a fixed-width day key.
						   int month = datePicker.getMonth() + 1;
						   int day = datePicker.getDay();
						   String sm = month < 10 ? "0" + month : "" + month;
						   String sd = day < 10 ? "0" + day : "" + day;
						   long dateline = Long.parseLong(MiscUtils.concatValues(year, sm, sd));
						   selectedDateline = dateline;
						   String textDate = year +"-"+sm+"-"+sd;
						   
						   // Rebuilds hour and minute from total minutes; because the wheels stop
						   // at 23 and 59, these equal hour and minute.
						   int OpenHour = (hour*60+minute)/60;
						   int OpenMinu = (hour*60+minute)%60;
						   String OpenHourData = OpenHour < 10 ? "0" + OpenHour : "" + OpenHour;
						   String OpenMinuData = OpenMinu < 10 ? "0" + OpenMinu : "" + OpenMinu;
						   String textTime = OpenHourData+":"+OpenMinuData;
						   
						   setSubTitle(textDate +"  "+textTime);
					}
				}
			}
		}	);
			
			setupWheels(hourWheel, minuteWheel,(int)sleepTimeKey);
		}
		return datePickerDialog;
	}
	
	private void setDateOnPicker(long dateline, LocalDatePicker mPicker) {
		if (0 == dateline) {
			dateline = CalendarLogic20.getTodayDateline();
		}
		Time time = new Time();
		time.set(CalendarLogic20.datelineToSeconds(dateline) * 1000L);
		mPicker.setDate(time.year, time.month, time.monthDay, null);
	}
	
	private void setupWheels(RollingWheelView hourWheel, RollingWheelView minuteWheel, int second) {
		hourWheel.setCyclic(true);
		hourWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23, ""));

		minuteWheel.setCyclic(true);
		minuteWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, ""));

		// For 52200 seconds: h = (52200 - 1800) / 3600 = 14 and m = 1800 / 60 = 30.
		int h = (second - second % 3600) / 3600;
		hourWheel.setCurrentItem(h);

		int m = second % 3600 / 60;
		minuteWheel.setCurrentItem(m);

	}
	
	private void loadEvents() {
		this.setupViews();
		this.setSubTitle(BabyDateUtils.formatDateText(selectedDateline, "") + " " + BabyDateUtils.formatClock(sleepTimeKey));
		// In edit mode the day goes into originalEvents, and the entry at sleepTimeKey (still
		// equal to originalTimeKey here) is marked with shape -1; add mode fills dayEvents
		// directly.
		if(isEditing){
			FeedRecordLogic.getInstance().loadStinkyFeeds(originalEvents, selectedDateline, String.valueOf(babyId));
			if(originalEvents.size() > 0 && originalEvents.containsKey(sleepTimeKey)){
				originalEvents.get(sleepTimeKey).stinkyShape = -1;
			}
		}else{
			FeedRecordLogic.getInstance().loadStinkyFeeds(dayEvents, selectedDateline,String.valueOf(babyId));
		}
	}
	
	private void save(){
		// A record day below 1 means the extras could not be parsed, so nothing is saved.
		if(recordDateline < 1){
			MiscUtils.logObjectDetail("");
			return;
		}
		if(isEditing){
		   // A moved edit first rewrites the original day, where the edited entry is already
		   // marked with -1.
		   if(selectedDateline != recordDateline){
		   	  //修改日期，移动位置
			  saveOriginalEvents();
		   }else{
			   //未修改日期
			   sameDay = true;
		   }
			// The target day is reloaded fresh so entries edited elsewhere are not lost.
			dayEvents.clear();
			FeedRecordLogic.getInstance().loadStinkyFeeds(dayEvents, selectedDateline,String.valueOf(babyId));
			// For a same-day edit the old slot is marked -1; if the time did not change,
			// buildEventsJson then replaces that slot with the new model.
			if(sameDay){
			   //未修改日期，此时需要重置原记录项
			   dayEvents.get(originalTimeKey).stinkyShape = -1;
			}
			String eventData = buildEventsJson();
			if(!TextUtils.isEmpty(eventData)){
			  FeedRecordLogic.getInstance().saveEvent(BabyEventDb.EventType.EVENT_MUCID.getCode(), eventData, selectedDateline,String.valueOf(babyId));
			}
		    Intent intent = new Intent();
		    intent.putExtra("growth_data_value", "editor");
			// Edit mode returns result code 1; add mode below returns 66 with the day, baby id and
			// nick.
			setResult(1, intent);
			
		}else{
			// dayEvents already holds recordDateline's entries, or the switched baby's, so it is
			// reloaded only when the dialog picked another day.
			if(selectedDateline != recordDateline){
				//移动位置至新选时间轴
			   dayEvents.clear();
			   FeedRecordLogic.getInstance().loadStinkyFeeds(dayEvents, selectedDateline,String.valueOf(babyId));
			}
			String eventData = buildEventsJson();
			if(!TextUtils.isEmpty(eventData)){
			  FeedRecordLogic.getInstance().saveEvent(BabyEventDb.EventType.EVENT_MUCID.getCode(), eventData, selectedDateline,String.valueOf(babyId));
			  MiscUtils.logResourceDetail(com.obnolio.ubaby.R.string.add_events_success_text);
			  Intent intent = new Intent();
			  intent.putExtra("growth_date",String.valueOf(selectedDateline));
			  intent.putExtra("baby_id",String.valueOf(babyId));
			  intent.putExtra("baby_nick",babyNick);
			  setResult(66, intent);
			}
		}
		FeedStinkyActivity.this.hideProgress();
	}
	
	private String buildEventsJson() {
		long timeKey = sleepTimeKey;
		// Converts grid position back to the stored code: position 4 stores 5, position 5 stores
		// 7, others pass through, so colorValue 5 saves color 7.
		if(colorValue == 4){
			currentModel.stinkyColor = 5;
		}else if(colorValue == 5){
			currentModel.stinkyColor = 7;
		}else{
			currentModel.stinkyColor = colorValue;
		}
		currentModel.stinkyShape = shapeValue;
		
		// Every branch ends with currentModel at timeKey, replacing any entry already at that
		// minute.
		if(dayEvents.size() > 0){
			if(dayEvents.containsKey(timeKey)){
				dayEvents.remove(timeKey);
				dayEvents.put(timeKey, currentModel);
			}else{
				dayEvents.put(timeKey, currentModel);
			}
		}else{
			dayEvents.put(timeKey, currentModel);
		}
		JSONObject json = new JSONObject();
		// Each value is the model's JSON as a string under the time-key string; TreeMap order
		// writes keys in ascending time, and entries that throw JSONException are skipped.
		for (Map.Entry<Long, FeedStinkyModel> entry : dayEvents.entrySet()) {
			try {
				json.put(entry.getKey().toString(), entry.getValue().toJson().toString());
			} catch (JSONException e) {
			}
		}
		return json.toString();
	}
	
	/**
	 * 保存原轴上的数据
	 */
	private void saveOriginalEvents(){
		// Written to recordDateline, the day the edited entry came from.
		JSONObject json = new JSONObject();
		for (Map.Entry<Long, FeedStinkyModel> entry : originalEvents.entrySet()) {
			try {
				json.put(entry.getKey().toString(), entry.getValue().toJson().toString());
			} catch (JSONException e) {
			}
		}
		FeedRecordLogic.getInstance().saveEvent(BabyEventDb.EventType.EVENT_MUCID.getCode(), json.toString(), recordDateline,String.valueOf(babyId));
	}
	public void showProgress(){
		ActivityLayoutHelper.show(this, false, LayoutConfig.defaultConfig());
	}
	
	public void hideProgress(){
		ActivityLayoutHelper.hide(this, true, LayoutConfig.defaultConfig());
		
	}
	/**
	 * Routes clicks by view id to the date/time dialog or to save.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.timePicker:
				showPicker();
				break;
			case R.id.save:
			    save();
				break;
		}
	}
	/**
	 * 初始化宝宝浮窗数据
	 */
	private void initBabyPopup() {
        // Built once; the adapter null check guards against rebuilding on later calls.
        if (babyListAdapter == null) {
            popupContainer = this.findViewById(R.id.fl_popup_fc);
            View popupFlView = MiscUtils.inflateView(R.layout.babylist_popup_window);
            recyclerView = (RecyclerView) popupFlView.findViewById(R.id.recycler_view);
            containerView = popupFlView.findViewById(R.id.containerView);
            babyListAdapter = new BabyInfoAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(babyListAdapter);
            // Full-width popup; focusable with a background drawable so touches outside dismiss
            // it.
            popupWindow = new PopupWindow(popupFlView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Any dismissal fades the overlay and turns the arrow back.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hidePopupAnimated();
                }
            });
            // Tapping the popup's container area closes it.
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            
            babyListAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // The position indexes babies, the same sorted list handed to the adapter, so
                    // positions match. The reload uses recordDateline, not the dialog's
                    // selectedDateline.
                    babyId = babies.get(position).bid;
                    // 换宝宝后取新宝宝当天的记录
                    dayEvents.clear();
                    FeedRecordLogic.getInstance().loadStinkyFeeds(dayEvents, recordDateline, String.valueOf(babyId));
                    babyNick = babies.get(position).babyName;
                    if(!TextUtils.isEmpty(babyNick)){
                    	setTitle(babyNick);
                    }
                    popupWindow.dismiss();
                }
            });
        }
        // Queries again if the list was never loaded.
        if (babies == null) {
        	babies = BabyStandards.getInstance().queryBabyInfos(null);
		}
		babyListAdapter.setItems(babies);
	}
	
	/**
     * 显示弹出层
     */
    private void showBabyPopup() {
        // Marks only the current baby as selected before the list is redrawn.
        for (BabyInfoModel model : this.babies) {
            if (model.bid == babyId) {
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }
        }
        
        babyListAdapter.notifyDataSetChanged();
        rotateArrow(true);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        // Anchored below the left title button; the overlay fades in over 500 ms.
        popupWindow.showAsDropDown(this.findViewById(R.id.title_left_btn), 0, 0);
        popupContainer.setVisibility(View.VISIBLE);
        popupContainer.startAnimation(AnimationFactory.getInstance().createAlphaAnimation(0f, 1f, 500, false, 0));
    }
    
    /**
     * 隐藏弹出层，伴随透明动画
     */
    private void hidePopupAnimated() {
        //设置半透明为隐藏的动画
        AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(1f, 0f, 300, false, 0);
        // The overlay is set to GONE only when the 300 ms fade ends, so it stays visible during
        // the fade.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                popupContainer.setVisibility(View.GONE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupContainer.startAnimation(alphaAnimation);
        rotateArrow(false);
    }
    
    /**
     * 旋转箭头，向上或向下
     */
    private void rotateArrow(boolean isUp) {
        // Up turns 0 to 180 degrees and down turns 180 to 360, so after a full cycle the arrow
        // faces its starting direction.
        if (isUp) {
            RotateAnimation up = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
            arrowView.startAnimation(up);
        } else {
            RotateAnimation down = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);
            arrowView.startAnimation(down);
        }
    }

}
