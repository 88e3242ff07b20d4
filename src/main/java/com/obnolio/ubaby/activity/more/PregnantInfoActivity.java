/*
 * Lets the user view and edit pregnancy details: age, a due date, and a count of days derived from
 * cycle data. Cycle info is loaded on a worker thread, and the shared handler applies it on the
 * main thread to fill conceptionDate, lastPeriodDate and the labels. Taps open a shared pop-up
 * menu holding either an age wheel or a date picker, and their confirm listeners write back into
 * the labels and fields. Saving checks the shown due date, stores it as a pregnancy event, starts
 * a background sync and closes the screen.
 */
package com.obnolio.ubaby.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.menu.MenuPopView;

import java.sql.Date;

/**
 * The activity is its own click listener; onClick tells the tapped views apart by their resource
 * id.
 */
public class PregnantInfoActivity extends Main implements View.OnClickListener {
	private RelativeLayout userAgeLayout;
	private RelativeLayout startLayout;
	private Button saveButton;
	private LinearLayout pregnantRoot;
	private Button changeIdentityButton;
	private TextView endPregnantTxt;

	private RelativeLayout calculatedLayout;
	private TextView calculatedTxt;

	private View pickerView;
	private LocalDatePicker datePicker;
	private MenuPopView menuPopView;
	private View.OnClickListener ageSelectListener;
	private View.OnClickListener dateSelectListener;
	private TextView userAgeTxt;
	private TextView startPregnantTxt;

	private View popMenuView;
	private RollingWheelView ageWheel;
	/**
	 * Holds a yyyyMMdd day value. It is filled from cycle info, or derived from the due date when
	 * still unset.
	 */
	private long conceptionDate = 0;
	/**
	 * The chosen due date as a yyyyMMdd number, e.g. 20240315.
	 */
	private long selectedDate = 0;
	private long lastPeriodDate = 0;
	private boolean isPregnant = false;
	/**
	 * Epoch milliseconds of the due date shown at start, unlike the yyyyMMdd fields above. It also
	 * seeds the date picker when positive.
	 */
	private long savedStartDate = 0;
	private TextView babyBirthdayTxt;

	/**
	 * The first element becomes conceptionDate and the second becomes lastPeriodDate in handler
	 * case 0; it stays null until the worker thread returns.
	 */
	Pair<Long, Long> cycleInfo = null;
	private boolean loading = true;
	long pregnancyDays = 0L;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTitle(true, MiscUtils.getString(R.string.activity_pregnant_info_title));
		// The caller decides the pregnant state through the "ispregnant" extra, defaulting to
		// false. refreshPregnantState reads it when findViews runs.
		isPregnant = getIntent().getBooleanExtra("ispregnant",false);
		loading = false;
		loadCycleInfo();
		initView();
	}
	
	private void loadCycleInfo(){
		// getCycleInfo runs off the main thread. The result reaches the UI only through handler
		// message 0, which runs on the thread that built the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cycleInfo = CalendarLogic20.getCycleInfo();
				loading = false;
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// initViews
		findViews();
		showStartDate();
		initMenus();

		// Back goes through handleBack, so an open pop-up closes before the activity does.
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		//历史
		setRightButton("历史", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ME_PREGNANTINF_HISTORYPREGNANT.toKey()});
				Intent i = new Intent(getContext(), PregnantHistory.class);
				// Request 0x30 makes onActivityResult reread the pregnant flag from the history
				// screen's result.
				PregnantInfoActivity.this.startActivityForResult(i, 0x30);
			}
		});
	}
	
	/**
	 * 返回键
	 */
	protected void handleBack() {
		// The pop-up menu sits inside this layout, so back must hide it first instead of leaving
		// the screen.
		if(menuPopView.shown){
			menuPopView.hide();
		}else{
			finish();
		}
	}
	
	/**
	 * 保存怀孕信息
	 */
	private void savePregnantInfo() {
		String dateString = startPregnantTxt.getText().toString();
		if(TextUtils.isEmpty(dateString)){
			MiscUtils.logMessage(MiscUtils.getString(R.string.pregnant_77));
		}else{
			// Turns the shown "yyyy-MM-dd" text into a yyyyMMdd number, e.g. "2024-03-15" gives
			// 20240315. The text must hold at least 10 characters for the substrings; a failed
			// parse yields 0.
			selectedDate = MiscUtils.parseLongOr(MiscUtils.concatValues(dateString.substring(0, 4), dateString.substring(5, 7), dateString.substring(8, 10)), 0);
			// Zero (or anything below 1) means no conception day came from cycle info, so one is
			// derived 280 days before the due date.
			if(conceptionDate<1){
				//如无有性交与排卵，根据怀孕日期计算受孕日期
				conceptionDate = CalendarLogic20.addDays(selectedDate, -280);
			}
			// The checks run in order and the first failure shows its message and stops. The due
			// date must be after today, must not overlap a pregnancy from the day after
			// lastPeriodDate, and must be at most 365 days from conception.
			if (selectedDate <= CalendarLogic20.getTodayDateline()) {
				MiscUtils.logMessage(MiscUtils.getString(R.string.pregnant_46));
			} else if(PregnancyEvents.overlapsPeriod(CalendarLogic20.addDays(lastPeriodDate, 1L), selectedDate)){
				MiscUtils.logMessage(MiscUtils.getString(R.string.pregnant_54));
			} else if(CalendarLogic20.daysBetween(conceptionDate, selectedDate) > 365){
				MiscUtils.logMessage(MiscUtils.getString(R.string.pregnant_69));
			}else {
				if (savedStartDate != selectedDate
						|| lastPeriodDate != selectedDate) {
					// The due date is written both to preferences and as a pregnancy-start event
					// spanning conceptionDate to selectedDate.
					PrefsHelper.put("info_yuchan", selectedDate);
					EventRecordWriter.saveEventAt(PeriodData.PeriodType.PREGNANT_ST.getId(), "1",conceptionDate,selectedDate);
					// The sync reset and run happen on a new thread so saving does not wait on it.
					// finish() below runs right away.
					new Thread(new Runnable() {
						public void run() {
							SyncManager.getInstance().reset();
							SyncManager.getInstance().sync(true, false);
						}
					}).start();
				}
				MiscUtils.logMessage(MiscUtils.getString(R.string.aplacation_alert45));
				finish();
			}
		}
		
	}

	/**
	 * 初始化界面中的文字
	 */
	private void showStartDate() {
		// user age
		userAgeTxt.setText("" + UserInfoConfig.getInfoAge());

		// pregnant start date
		String sdate = PeriodInfo.getDueDate();
		// The second element of cycle info overrides the stored due date whenever cycle info
		// exists.
		Pair<Long, Long> result = CalendarLogic20.getCycleInfo();
		if (result != null) {
			sdate = result.second + "";
		}
		String showdate = null;
		try {
			if (TextUtils.isEmpty(sdate)) {
				showdate = "";
			} else {
				// Turns yyyyMMdd into yyyy-MM-dd, e.g. "20240315" gives "2024-03-15". A string
				// shorter than 8 characters throws and is swallowed, leaving the label as it was.
				showdate = sdate.substring(0, 4) + "-" + sdate.substring(4, 6)
						+ "-" + sdate.substring(6, 8);
				savedStartDate = BabyDateUtils.parseMillis(showdate, "yyyy-MM-dd");
			}
			startPregnantTxt.setText(Html.fromHtml("<font color=\"#40d9df\">"
					+ showdate + "</font>"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * 初始化菜单
	 */
	private void initMenus() {
		// One MenuPopView is shared by both pickers. Each onClick branch swaps in its content and
		// rebinds the confirm button.
		menuPopView = new MenuPopView(getBaseContext());
		((RelativeLayout) findViewById(R.id.mainFrame)).addView(menuPopView);
		popMenuView = LayoutInflater.from(this).inflate(
				R.layout.ex_mode_pop_menu_info, null);
		ageWheel = (RollingWheelView) popMenuView
				.findViewById(R.id.number_st);
		ageSelectListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopView.hide();
				// The wheel index counts from age 7, so index 18 shows 25.
				userAgeTxt.setText(""+(ageWheel.getCurrentItem() + 7));

			}
		};
		dateSelectListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopView.hide();
				int selectedYear = datePicker.getYear();
				int selectedMonth = datePicker.getMonth() + 1;
				int selectedDay = datePicker.getDay();
				// Month and day are zero-padded so the digits form a valid yyyyMMdd number. For
				// example, 2024, month index 2 and day 7 give "20240307", since getMonth is
				// zero-based and gets +1.
				String ymd = MiscUtils.concatValues(selectedYear,
						(selectedMonth < 10 ? "0" + selectedMonth
								: "" + selectedMonth),
						(selectedDay < 10 ? "0" + selectedDay : "" + selectedDay));
				String showText = "<font color=\"#40d9df\">" + selectedYear
						+ "-" + ((selectedMonth < 10) ? "0" + selectedMonth : selectedMonth)
						+ "-" + ((selectedDay < 10) ? "0" + selectedDay : selectedDay)
						+ "</font>";
				startPregnantTxt.setText(Html.fromHtml(showText));
				selectedDate = Long.parseLong(ymd);
				if(conceptionDate == 0){
					//如无有性交与排卵，根据怀孕日期计算受孕日期
					conceptionDate = CalendarLogic20.addDays(selectedDate, -280);
				}
				Message msg = new Message();
				msg.obj = selectedDate;
				msg.what = 1;
				// Message 1 recomputes the day count for the new date without touching the other
				// fields.
				handler.sendMessage(msg);
				
			}
		};
	}

	/**
	 * 界面中的按钮单击事件监听
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.userAgePart) {
			menuPopView.setContent(popMenuView);
			menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(
					ageSelectListener);
			ageWheel.setCyclic(true);
			// The wheel covers ages 7 to 55, matching the +7 and −7 offsets used when reading and
			// setting the index.
			ageWheel.setViewAdapter(new NumericWheelAdapter(getBaseContext(),
					7, 55, "%02d岁"));
			String ageYrs = userAgeTxt.getText().toString();
			if(ageYrs == null || "".equals(ageYrs)){
				// With no age shown, the wheel starts at index 18, i.e. age 25.
				ageWheel.setCurrentItem( 18);				
			}else {
				ageWheel.setCurrentItem( Integer.parseInt(ageYrs) - 7);
			}
			menuPopView.show();
		} else if (viewId == R.id.startPart || viewId == R.id.calculatedTxt) {
			PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ME_PREGNANTINFO_CALCUATECONFINEMENT.toKey()});
			pickerView = MiscUtils
					.inflateView(R.layout.ex_mode_data_picker);
			datePicker = (LocalDatePicker)pickerView.findViewById(R.id.txtLastPeriod);
			menuPopView.setContent(pickerView);
			menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(
					dateSelectListener);
			if (savedStartDate > 0) {
				Time t = new Time();
				t.set(savedStartDate);
				// Time.month is zero-based, which is the same convention the picker reports
				// through getMonth.
				datePicker.setDate(t.year, t.month, t.monthDay,null);
			} else {
				//怀孕预产期
				Date d = new Date(System.currentTimeMillis()+24192000000L);
				datePicker.setDate(d.getYear()+1900, d.getMonth(), d.getDate(),null);
			}

			menuPopView.show();
		} else if (viewId == R.id.saveInfoBtn) {
			savePregnantInfo();
		} else if (viewId == R.id.changeIdentityBtn) {
			PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ME_PREGNANTINFO_HAVEPREGNANT.toKey()});
			Intent i = new Intent(this, PredictPeriodActivity.class);
			startActivityForResult(i, 0x20);
		} else if (viewId == R.id.endPregnantTime) {
			startActivityForResult(new Intent(this, EndPregnantActivity.class), 0x20);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Both follow-up screens started with 0x20 end this screen whatever their result code.
		if (requestCode == 0x20) {
			finish();
			return;
		}else if(requestCode == 0x30){
			// Cycle info is reloaded only when the history screen reports a pregnancy. The
			// visibility switch runs either way.
			isPregnant = data.getBooleanExtra("ispregnant", false);
			if(isPregnant == true){
				loadCycleInfo();
			}
			refreshPregnantState();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 绑定界面中的控件
	 */
	private void findViews() {
		userAgeLayout = (RelativeLayout) findViewById(R.id.userAgePart);
		startLayout = (RelativeLayout) findViewById(R.id.startPart);
		userAgeTxt = (TextView) findViewById(R.id.userAge);
		startPregnantTxt = (TextView) findViewById(R.id.startPregnantTime);
		saveButton = (Button) findViewById(R.id.saveInfoBtn);
		userAgeLayout.setOnClickListener(this);
		startLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		pregnantRoot = (LinearLayout) findViewById(R.id.pregnantRoot);
		
		endPregnantTxt = (TextView) findViewById(R.id.endPregnantTime);
		changeIdentityButton = (Button) findViewById(R.id.changeIdentityBtn);
		babyBirthdayTxt = (TextView) findViewById(R.id.babyBirthdayTxt);
		calculatedTxt = (TextView) findViewById(R.id.calculatedTxt);
		calculatedLayout = (RelativeLayout) findViewById(R.id.calculatedRl);
	
		// Visibility is set only after every view above is found, since refreshPregnantState
		// touches four of them.
		refreshPregnantState();
		
		endPregnantTxt.setOnClickListener(this);
		changeIdentityButton.setOnClickListener(this);
		calculatedTxt.setOnClickListener(this);
	
	}
	
	private void refreshPregnantState(){
		// Pregnant mode shows the pregnancy section, the calculation row and save, and hides the
		// identity-change button; the other mode does the reverse.
		if(isPregnant == true){
			changeIdentityButton.setVisibility(View.GONE);
			pregnantRoot.setVisibility(View.VISIBLE);
			calculatedLayout.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
		}else{
			changeIdentityButton.setVisibility(View.VISIBLE);
			pregnantRoot.setVisibility(View.GONE);
			calculatedLayout.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
		}
	}
	
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Stops early until the worker thread has stored a non-null cycleInfo.
				if(loading==true || cycleInfo== null){
					return true;
				}
				long curTime = CalendarLogic20.getTodayDateline();
				conceptionDate = cycleInfo.first;
				lastPeriodDate = cycleInfo.second;
				// Days from today to lastPeriodDate, floored at 0 so a past date shows 0.
				pregnancyDays = CalendarLogic20.daysBetween(curTime, lastPeriodDate);
				if(pregnancyDays<0){
					pregnancyDays=0;
				}
				babyBirthdayTxt.setText(Html.fromHtml(String.format(MiscUtils.getString(R.string.pregnant_73), "<font color=\"#40d9df\">"+pregnancyDays+"</font>")));
				String sdate = "";
				if (lastPeriodDate < 1) {
					sdate = PeriodInfo.getDueDate();
				} else {
					sdate = lastPeriodDate + "";
				}
				String showdate123 = startPregnantTxt.getText().toString();
				// Rewrites the label whenever sdate is non-empty and the label text is not exactly
				// the raw sdate digits.
				if((TextUtils.isEmpty(showdate123) && !TextUtils.isEmpty(sdate))||
				   (!TextUtils.isEmpty(sdate) && sdate.equals(showdate123) == false)){
					showdate123 = sdate.substring(0, 4)+"-"+sdate.substring(4, 6)+"-"+sdate.substring(6, 8);
					startPregnantTxt.setText(Html.fromHtml("<font color=\"#40d9df\">"
							+ showdate123 + "</font>"));
				}
				// When the second cycle value is today, the due date locks: the edit controls and
				// save are hidden and the start row stops responding to taps.
				if(cycleInfo.second ==curTime){
					calculatedTxt.setVisibility(View.GONE);
					endPregnantTxt.setVisibility(View.GONE);
					saveButton.setVisibility(View.GONE);
					startLayout.setOnClickListener(null);
				}else{
					calculatedTxt.setVisibility(View.VISIBLE);
					endPregnantTxt.setVisibility(View.VISIBLE);
					saveButton.setVisibility(View.VISIBLE);
					startLayout.setOnClickListener(PregnantInfoActivity.this);
				}
				break;
			case 1:
				long curdTime = CalendarLogic20.getTodayDateline();
				if(msg.obj != null){
					// msg.obj holds a boxed yyyyMMdd long. It is parsed back through its text,
					// falling back to 0.
					long inputDate = MiscUtils.parseLongOr(msg.obj.toString(), 0);
					pregnancyDays = CalendarLogic20.daysBetween(curdTime, inputDate);
					if(pregnancyDays<0){
						pregnancyDays=0;
					}
					babyBirthdayTxt.setText(Html.fromHtml(String.format(MiscUtils.getString(R.string.pregnant_73), "<font color=\"#40d9df\">"+pregnancyDays+"</font>")));
				}
				break;

			default:
				break;
			}
			return true;
		}
	});
}
