/*
 * Records a baby's height for one day, either as a new entry or by reopening the stored entry for
 * a date passed in the launch intent. onCreate chooses the mode from the intent, sets the baby,
 * date and starting height, then lays out the views and configures the vertical wheel. Wheel
 * movement updates heightValue and the on-screen value, the date dialog changes recordDateline for
 * new entries only, and saveRecord stores the event and returns result code 33 with extras that
 * depend on the mode. With more than one baby, the title opens a popup list that switches the baby
 * being recorded.
 */
package com.obnolio.ubaby.activity.baby;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.DateTextUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.components.TuneVerticalWheel;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RecordHeightActivity extends SampleBase implements OnClickListener{
	private TextView babySwitcher;
	private ImageView arrowIcon;
	private TextView subTitleView;
	private TextView weightValueView;
	private LocalDatePicker datePicker;
	private CustomViewDialog datePickerDialog;
	private TuneVerticalWheel heightWheel;
	/**
	 * Starting wheel value, used when no usable stored or standard height is found.
	 */
	private float heightValue=90;
	/**
	 * Day key of the record; the date dialog builds it as year digits followed by a two-digit
	 * month and a two-digit day.
	 */
	private long recordDateline;
	private View saveView;
	private View timePickerView;
	private int babyId;
	private String babyNick;
	/**
	 * True when the activity was opened for a stored record; the date then cannot be changed and
	 * the result carries only the new value.
	 */
	private boolean isExistingRecord = false;
	protected long babyBirthday = 0;
	
	private RecyclerView recyclerView;
	private BabyInfoAdapter babyAdapter;
	private PopupWindow popupWindow;
	private View popupContentView;
	ArrayList<BabyInfoModel> babies;
	private View popupContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before the mode is chosen because the baby count decides whether the title
		// becomes a baby switcher.
		babies=BabyStandards.getInstance().queryBabyInfos(null);
		int count=getBabyCount();
		
		String recordDateText = getIntent().getStringExtra("record_height_date");
		// An empty record_height_date means a new record; otherwise the date identifies the stored
		// height to edit.
		if(TextUtils.isEmpty(recordDateText)){
			setTitleBar(true,"");
			String dategineText = getIntent().getStringExtra("record_dateline");
			if(TextUtils.isEmpty(dategineText)){
				// With no dateline in the intent, the record defaults to today.
				this.recordDateline = CalendarLogic20.getTodayDateline();
			}else{
				this.recordDateline = MiscUtils.parseLongOr(dategineText, 0);	
			}
			this.babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
			this.babyNick = getIntent().getStringExtra("baby_nick");
			this.babyBirthday = getIntent().getLongExtra("baby_birthday", 0);
			
			String lastRecordValue = getIntent().getStringExtra("lastRecordValue");
			float height = MiscUtils.parseFloatOr(lastRecordValue, 0);
			      // A missing or unparsable last value parses to 0, so the standard value for the
			      // baby's birthday is used instead.
			      if(height==0){
			    	  height=BabyStandards.getInstance().getStandardValue(1, babyBirthday);
			      }
			heightValue=height>0?150-height:90;			
			
			// The switcher is built only when there are at least two babies; with one or none the
			// title stays as set above.
			if(count>1){
				Collections.sort(babies, new BabyBirthdayComparator());
				arrowIcon = this.getTopBarIcon();
				babySwitcher=this.getTitleTextView();
				arrowIcon.setImageResource(R.drawable.buy_popup_arrow);
				initPopup();
				babySwitcher.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the title toggles the popup: a second tap dismisses it, which
						// runs hidePopup through the dismiss listener.
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}else{
							showPopup();
						}
						
					};
				});
				if(!TextUtils.isEmpty(babyNick) ){
					setTitle(babyNick);
				}
				
			}
			
			
		}else{
			this.babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
			this.babyNick = getIntent().getStringExtra("baby_nick");
			isExistingRecord = true;
			// With a single baby the nickname is not shown in the title.
			if(TextUtils.isEmpty(babyNick)||count==1){
				
				setTitleBar(true,"");
			}else{
				setTitleBar(true,babyNick);
			}
			this.recordDateline = MiscUtils.parseLongOr(recordDateText, 0);
			
			HashMap<String, String> heightMap = FeedRecordLogic.defaultBabyFilter().queryEventMap(EventType.EVENT_HEIGHT.getCode(), recordDateline, String.valueOf(this.babyId));
			// If no stored event is found, heightValue keeps its default of 90.
			if(heightMap!=null){
				float height = MiscUtils.parseFloatOr(heightMap.get("data"),0);
			     heightValue=height>0?150-height:90;			
			}
		}
		// setupViews runs before initWheel, so the layout helper is applied before the views are
		// bound and resized.
		setupViews();
		initWheel();
	}
	private int getBabyCount(){
		// Returns 0 for both a null and an empty list, so callers need no null check.
		return  babies==null||babies.size()==0?0:babies.size();
	}
	
	private void initWheel() {
		// Must come first: resetWheel writes to subTitleView and the listener writes to
		// weightValueView, both assigned in bindViews.
		bindViews();
		heightWheel.setPaintColor(Color.WHITE, Color.WHITE, 0xffffb71d);
		heightWheel.setValueChangeListener(new TuneVerticalWheel.ValueChangeListener() {
			
			@Override
			public void onValueChanged(float value) {
				// The wheel reports an offset above 40, so a wheel value of 35.5 gives a height of
				// 75.5, which is shown as "75.5".
				heightValue=40+value;
				weightValueView.setText(""+heightValue);
			}
		});
		
		// The right title button leaves through the same exit animation as Back, without saving.
		setRightButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playExitAnimation();
			}
		});
		resetWheel();
	}
	
	private void resetWheel(){
		
		// Shows the current record date as the subtitle.
		registerPush(DateTextUtils.formatDateText(recordDateline, ""));
		heightWheel.setScaleType(TuneVerticalWheel.ScaleMode.SCALE_TEN,40);
		
		// The current height is passed multiplied by ten and rounded, so 90 becomes 900.
		heightWheel.configure( Math.round(heightValue * 10), 1100, 10);
	}
	
	private CustomViewDialog getDatePickerDialog(){
		// The dialog and its picker are built once and reused; datePicker is null until this first
		// call.
		if(datePickerDialog==null){
			 View datePickerView = MiscUtils.inflateView(R.layout.ex_dialog_date_picker);
		     datePickerDialog = new CustomViewDialog(getContext(), datePickerView, 
		    		 MiscUtils.getStringResource(R.string.other_button_ok), MiscUtils.getStringResource(R.string.other_button_cancle), 
		    		 						"请选择记录时间:", false); 
		     datePicker = (LocalDatePicker)datePickerView.findViewById(R.id.txtLastPeriod);
		     datePickerDialog.setPositiveListener(new DialogInterface.OnClickListener() {
		    	 
		    	 @Override
		    	 public void onClick(DialogInterface dialog, int which) {
		    		 Time t = new Time();
		    		 // Time.set takes day, month and year in that order; the picker month is
		    		 // zero-based here and gets 1 added below for the text key.
		    		 t.set(datePicker.getDay(), datePicker.getMonth(), datePicker.getYear());
		    		 long needle = t.toMillis(false)/1000;
		    		 // A time that is not positive resets the picker to today and shows a message,
		    		 // leaving recordDateline unchanged.
		    		 if(needle<1){
		    			 setPickerDate(0);
		 				 MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49)); 
		    		 }else if(needle>DateCalendar.getTodayStartTime()){
		    			 MiscUtils.logMessage(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error)); 
		    		 }else{
		    			int year = datePicker.getYear();
			  			int month = datePicker.getMonth()+1;
			  			int monthOfYear = datePicker.getDay();
			  			String monthStr = null;
			  			String monthOfYearStr = null;
			  			// Month and day are padded to two digits so the concatenated key always
			  			// has a fixed width; month 3 and day 5 become "03" and "05".
			  			if(month<10){
			  				monthStr = "0"+month;
			  			}else{
			  				monthStr = month+"";
			  			}
			  			if(monthOfYear<10){
			  				monthOfYearStr = "0"+monthOfYear;
			  			}else{
			  				monthOfYearStr = monthOfYear+"";
			  			}
			  			// The padded parts are concatenated and parsed as one number, which
			  			// becomes the new recordDateline.
			  			long dateline = Long.parseLong(MiscUtils.concatValues(year,monthStr,monthOfYearStr));
			  			recordDateline = dateline;	 
			  			String dateTitle = (year+"-"+monthStr+"-"+monthOfYearStr);
			  			registerPush(dateTitle);
			  			
		    		 }
				    	
		    	 }
			});
		}
		return datePickerDialog;
	}
	
	
	
	/**
	 * 保存身高记录，并把结果返回给调用方
	 */
	private void saveRecord() {
		// Both checks only show a message and keep the screen open, so nothing is saved or
		// returned.
		if (recordDateline < 1) {
			MiscUtils.logObjectDetail("亲,还没有告诉我你的时间呢哦~");
		} else if(heightValue<1){
			MiscUtils.logObjectDetail("亲,还没有告诉我你的身高呢哦~");
		}else{
			// The height is stored as text under the chosen date and baby id.
			FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_HEIGHT.getCode(), String.valueOf(heightValue), recordDateline, String.valueOf(babyId));
			Intent i = new Intent();
			// An edited record returns only the new value; a new record returns the date and the
			// baby fields, which can differ from the launch values after a switch in the popup.
			if(isExistingRecord){
				i.putExtra("growth_data_value", String.valueOf(heightValue));
				
			}else{
				i.putExtra("growth_date", String.valueOf(recordDateline));
				i.putExtra("baby_birthday", babyBirthday);
				i.putExtra("baby_id", String.valueOf(babyId));
				i.putExtra("baby_nick", babyNick);
			}
			setResult(33, i);
			playExitAnimation();
		}
		
		
	}
	/**
	 * Only sets the subtitle text to the given date string.
	 */
	private void registerPush(String text){
        subTitleView.setText(text);
        return;
    }
	private void showDatePicker() {
		CustomViewDialog dialog= getDatePickerDialog();
		dialog.show();
	}
	private void setPickerDate(long dateline) {
		// A dateline of 0 falls back to today before conversion to seconds.
		long time = 0L == dateline ? CalendarLogic20.getTodayDateline() : dateline;
		Time t = new Time();
		t.set(CalendarLogic20.datelineToSeconds(time)*1000L);
		datePicker.setDate(t.year, t.month, t.monthDay,null);
	}
	
	/**
	 * Looks up the views, attaches this activity as their click handler and sizes the layout from
	 * the screen width.
	 */
	private void bindViews() {
		timePickerView =  findViewById(R.id.timePicker);
		subTitleView =  (TextView)findViewById(R.id.subTitle);
		weightValueView =  (TextView)findViewById(R.id.weight_value);
		heightWheel = (TuneVerticalWheel)findViewById(R.id.tuneWheel);
		saveView = findViewById(R.id.save);
		timePickerView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		
		//////////Modify layout ////////////////////////////
		RelativeLayout.LayoutParams childLayoutParams = null;
		int screenWidth = MiscUtils.getScreenWidth();
		int topHeight = 0;
		int topWidth = 0;
		childLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.weightContent).getLayoutParams();
		if(childLayoutParams != null){
			// Sizes are scaled from a 480-wide design: at a screen width of 480 the content is 170
			// wide and 570 tall.
			topWidth = (screenWidth * 170/480);
			childLayoutParams.width = topWidth;
			topHeight = (screenWidth * 170/480) * 570/170;
			childLayoutParams.height = topHeight;
		}
		// childLayoutParams is reused; if weightContent had no params, topHeight stays 0 and the
		// bottom margin becomes 0.
		childLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.resultRoot).getLayoutParams();
		if(childLayoutParams != null){
			// Half the content height, 285 at a screen width of 480.
			childLayoutParams.bottomMargin = topHeight/2;
		}
		// The wheel is resized only when the content was resized; 118 at a screen width of 480.
		if (topWidth != 0){
			childLayoutParams = (RelativeLayout.LayoutParams)heightWheel.getLayoutParams();
			childLayoutParams.width = screenWidth * 118/480;
		}
		//////////Modify layout ////////////////////////////
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timePicker:
			// The tap is tracked before the edit check, so it is counted even when editing is
			// refused.
			PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),PageTracker.TrackEvent.BabyGrow_Height_ModifyDate.toKey()});
			if(isExistingRecord){
				MiscUtils.logMessage("时间不可以编辑哦~");
			}else{
				showDatePicker();
			}
			
			break;
		case R.id.save:
			saveRecord();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and plays the exit animation, the same path as the title button and a
		// successful save.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			playExitAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setupViews() {
		ActivityLayoutHelper.apply(this, false, LayoutConfig.defaultConfig());
	}
	public void playExitAnimation() {
		ActivityLayoutHelper.restore(this, true, LayoutConfig.defaultConfig());
	}
	private void initPopup(){
		// The popup and adapter are created once; later calls only refresh the adapter's items.
		if(babyAdapter==null){
			popupContainer=findViewById(R.id.fl_popup_fc);
			View myView =MiscUtils.inflateView(R.layout.babylist_popup_window);
			recyclerView = (RecyclerView)myView.findViewById(R.id.recycler_view);
			popupContentView = myView.findViewById(R.id.containerView);
			babyAdapter = new BabyInfoAdapter();
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(babyAdapter);
			popupWindow = new PopupWindow(myView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			// A background drawable is set on the focusable popup so it can be dismissed by
			// touches outside it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					hidePopup();
				}
			});
			popupContentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
			babyAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View itemView, int position) {
					// Switching baby changes id, nickname and birthday but leaves the wheel and
					// heightValue as they were.
					babyId=babies.get(position).bid;
					babyNick=babies.get(position).babyName;
					babyBirthday = babies.get(position).babyBirthday;
					if(!TextUtils.isEmpty(babyNick) ){
						setTitle(babyNick);
					}
					popupWindow.dismiss();
				}
			});
		}
		// Reloads the list if it was never loaded, before handing it to the adapter.
		if(babies==null){
			babies=BabyStandards.getInstance().queryBabyInfos(null);
		}
		babyAdapter.setItems(babies);
		
	}
	private void hidePopup(){
		AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(1.0f, 0.0f, 300l, false, 0);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The container is hidden only once the 300 ms fade-out ends, so the fade stays
				// visible.
				popupContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		popupContainer.startAnimation(animation);
		rotateArrow(false);
		
	}
	private void showPopup(){
		// Only the entry whose bid matches the current baby is marked selected before the list is
		// redrawn.
		for(BabyInfoModel model:babies){
			if(model.bid==babyId){
				model.isSelected=true;
				
			}else{
				model.isSelected=false;
			}
		}
		babyAdapter.notifyDataSetChanged();
		rotateArrow(true);
		popupWindow.setAnimationStyle(R.style.popup_animation);
		// The popup drops down from the left title button while the dimming container fades in
		// over 500 ms.
		popupWindow.showAsDropDown(findViewById(R.id.title_left_btn), 0,0);
		popupContainer.setVisibility(View.VISIBLE);
		 AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(0.0f, 1.0f, 500l, false, 0);
		 popupContainer.startAnimation(animation);
		
	}
	private void rotateArrow(boolean show){
		if(show){
			RotateAnimation rotate = AnimationFactory.getInstance().createRotateAnimation(0f, 180f, 300l, true, 0);
			arrowIcon.startAnimation(rotate);
		}else{
			// Turning from 180 to 360 degrees returns the arrow to the orientation it started in.
			RotateAnimation rotate = AnimationFactory.getInstance().createRotateAnimation(180f, 360f, 300l, true, 0);
			arrowIcon.startAnimation(rotate);
		}
		
	}
}
