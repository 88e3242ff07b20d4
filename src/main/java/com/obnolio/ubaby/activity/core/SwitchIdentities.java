/*
 * Runs a two-page setup screen where the user picks either a trying-to-conceive profile (stored as
 * mode "beiyun") or a pregnancy profile (mode "huaiyun"), then fills in the matching form.
 * onCreate first sends users with an existing event record straight to the home page, then
 * inflates both pager pages, binds their views and wires each field to one shared MenuPopView that
 * shows a numeric wheel or a date picker. Stored profile values are read on a background executor
 * and posted back to the UI thread. Listeners fill shared fields (lastPeriodTime in epoch seconds;
 * edcTime, pregnancyStart, conceptionDate, pregnancyDueDate and manualLastPeriod as packed
 * yyyyMMdd numbers), which the submit methods read. Submitting validates the input, writes
 * preferences and period or pregnancy events, starts a sync thread, opens the home page and
 * finishes with result 32.
 */
package com.obnolio.ubaby.activity.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.utils.DateParser;
import com.obnolio.ubaby.utils.calc.AgeUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.utils.extend.ResizeLayout;
import com.obnolio.ubaby.views.components.SubViewPager;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.menu.MenuPopView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 身份切换页面: 备孕模式与怀孕模式
 */
public class SwitchIdentities extends Main implements OnClickListener{
	/**
	 * Back button on the first page; setHeaderBackVisible decides whether it shows, based on
	 * whether a source page was passed in.
	 */
	private ImageView headerBackButton;// 头部切换页面的返回按钮
	// ----------------------------   ViewPager相关   ----------------------------
	private ArrayList<View> pageViews;
	/**
	 * Adapter over pageViews; index 0 is the identity choice page and index 1 is the form page.
	 */
	ViewPagerAdapter pagerAdapter;
	protected boolean pagerEnabled = true;
	private SubViewPager modePager;
	private LinearLayout pageIndicatorLayout;
	private ArrayList<ImageView> pageIndicators;
	/**
	 * Drawable for an unselected indicator dot; selectPageIndicator swaps between this and
	 * selectedDotRes.
	 */
	protected int unselectedDotRes = R.drawable.login_icon_point_real_gray;
	protected int selectedDotRes = R.drawable.login_icon_point_real;
	/**
	 * Read from the "mode_page_source" intent extra; null or empty means no source page.
	 */
	private String sourcePage = null;
	private boolean hasSourcePage = false;// 是否存在原始页面

	View mainPageView;	//第一个VIEW
	View childPageView; //第二个VIEW

	// ----------------------------   第一层页面   ----------------------------
	private LinearLayout identityType1Layout;// 选择身份
	private LinearLayout identityType2Layout;// 选择身份

	// ----------------------------   第二层页面  ----------------------------

	private ImageView childBackButton;// 第二层页面的返回按钮
	private LinearLayout nextStepLayout1;// 准备怀孕（或）已备孕时，下一步的布局
	private LinearLayout nextStepLayout2;// 孕期身份，下一步的布局
	private LinearLayout modeType1Layout;
	private LinearLayout modeType2Layout;
	private TextView calculateText;// 推算预产期
	// ----------------------------   怀孕模式   ----------------------------
	private TextView pregnantCycleText; // 周期信息
	private TextView pregnantAgeText;// 年龄信息
	private TextView edcText;// 预产期
	// ----------------------------   备孕模式   ----------------------------
	private TextView ageText;// 年龄信息
	private TextView cycleLengthText; // 周期信息
	private TextView periodLengthText;// 经期信息
	private TextView periodDateText;// 上次生理期时间
	// ----------------------------   PopView   ----------------------------
	private MenuPopView popMenu;

	/**
	 * 0 while the identity page is showing and 1 on the form page; onKeyDown reads it to decide
	 * whether Back returns to page 0 or finishes.
	 */
	private int pageIndex = 0; // 2个页面之间切换
	/**
	 * Cycle length as loaded from preferences; submitNormalMode compares the submitted value with
	 * it to decide whether to start a sync.
	 */
	private long savedCycleLength;// 存储周期长度,用于比较是否有变化

	/**
	 * Period length as loaded from preferences; it takes part in the same sync decision as
	 * savedCycleLength.
	 */
	private long savedPeriodLength;// 存储经期长度,用于比较是否有变化

	// 菜单布局
	private View ageInputView, lastPeriodInputView;
	private View edcInputView;

	// 点击事件声明
	private OnClickListener periodDaysListener, cycleDaysListener, pregnantCycleListener, lastPeriodConfirmListener;
	private SwitchIdentities.AgeTextListener ageListener, pregnantAgeListener; // 选择年龄的菜单监听
	private OnClickListener lastPeriodSaveListener, edcSaveListener;
	/**
	 * The single wheel inside ageInputView, shared by the age, period-days and cycle-days popups;
	 * each popup resets its adapter and range before showing it.
	 */
	private RollingWheelView wheelView;
	private LocalDatePicker lastPeriodPicker, edcPicker; // 选择时间的轮盘
	private CustomViewDialog edcDialog;// 确认预产期的对话框
	private View edcDialogView; // 对话框布局文件
	/**
	 * Last period start in epoch seconds, which differs from the packed yyyyMMdd fields below;
	 * both submit methods write it to "info_last_period".
	 */
	private long lastPeriodTime = 0; // 上次生理期时间
	/**
	 * 1 when the last period date came from CalendarLogic20 date ranges and 0 when it was derived
	 * from recent events; passed as the mode to setEdcDialogText to pick the title style.
	 */
	private int cycleSource = 0;// 最后生理日期的来源, 决定对话框标题的样式
	/**
	 * Packed yyyyMMdd result of calculatePregnancyDate; it is written on the worker thread and
	 * read in the UI runnable it posts.
	 */
	private long calculatedLastPeriod = 0;// 推算得到的上次经期时间
	/**
	 * Due date as a packed yyyyMMdd number, e.g. 20150310.
	 */
	private long edcTime = 0; // 预产期
	/**
	 * True when the calculation is started from the calculate link (result goes to the confirm
	 * dialog); false when started from the due-date field (result pre-fills the picker).
	 */
	private boolean calculateMode = false; // 是否处于推算模式,
	/**
	 * Packed yyyyMMdd date chosen in lastPeriodConfirmListener; when positive it overrides any
	 * derived date in calculatePregnancyDate, and loadStoredInfo resets it to 0.
	 */
	private long manualLastPeriod = 0; // 手动修改的时间
	/**
	 * Packed due date that submitPregnantMode writes to "info_yuchan"; every assignment shown sets
	 * it equal to the due date.
	 */
	private long pregnancyStart = 0; // 保存为预产期信息的日期
	/**
	 * Packed start of the pregnancy span saved with the pregnancy event; hasPregnancyDates needs
	 * this and the two fields beside it to be positive.
	 */
	private long conceptionDate = 0; // 孕期开始日期
	private long pregnancyDueDate = 0; // 预产期
	/**
	 * Cycle length in days; the calculation paths set it clamped to 20..45, but submitPregnantMode
	 * overwrites it with the raw field value.
	 */
	private int cycleDays = 0; // 周期, 天

	// ----------------------------   继承方法   ----------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The redirect check runs before any view setup; calling finish() there does not stop
		// onCreate, so setupViews still runs.
		super.onCreate(savedInstanceState);
		redirectIfConfigured();

		setupViews();
		
	}

	/**
	 * The order matters: initPager inflates both pages, bindViews looks up fields inside them, and
	 * only then can listeners, the popup and loaded values reference those fields.
	 */
	private void setupViews() {
		sourcePage = this.getIntent().getStringExtra("mode_page_source");
		initPager();
		bindViews();			//绑定各种View

		bindFieldListeners();	//绑定字段相关的事件

		setupPopMenu();			//设置点击事件

		// A shrinking root height is taken as the soft keyboard opening; hideKeyboard only toggles
		// the keyboard when this flag is set.
		ResizeLayout resizeLayout = (ResizeLayout) findViewById(R.id.rl_root);
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldW, int oldH) {
				if( h<oldH ){
					keyboardShown=true;
				}else{
					keyboardShown=false;
				}
			}
		});

		this.loadStoredInfo();

		// An empty extra counts the same as a missing one.
		hasSourcePage = sourcePage != null && !"".equals(sourcePage);// 是否存在来源页面
		setHeaderBackVisible(!hasSourcePage);// 如果有来源页面, 那么显示返回按钮, 否则隐藏
	}

	/**
	 * Loads age, cycle, period length, last period and due date off the UI thread, then fills only
	 * the text fields whose values are positive.
	 */
	private void loadStoredInfo() {
		manualLastPeriod = 0;

		// 耗时操作放到线程池里
		ThreadManager.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				final int age = UserInfoConfig.getInfoAge(); // 获取年龄
				final long cycleLength = PrefsHelper.getNumber("info_cycle");
				final long periodLength = PrefsHelper.getNumber("info_period");
				final long edc = PrefsHelper.getLong("info_yuchan"); // 怀孕预产期信息

				// 最后生理期
				long lastPeriodFromProfile = UserInfoConfig.getInfoPeriodLast();
				long lastPeriodFromPeriod = PeriodInfo.getLastPeriodDate();
				// A profile value below 40000000 is a yyyyMMdd number such as 20150310 and is
				// converted to seconds; larger values are already seconds and pass through.
				if (lastPeriodFromProfile < 40000000) {// 小于40000000的值为yyyyMMdd格式, 转换为秒
					lastPeriodFromProfile = DateParser.parseToMillis(lastPeriodFromProfile + "", "yyyyMMdd") / 1000L;
				}
				if (lastPeriodFromPeriod > 0) {// yyyyMMdd格式, 转换为秒
					lastPeriodFromPeriod = DateParser.parseToMillis(lastPeriodFromPeriod + "", "yyyyMMdd") / 1000L;
				}
				// The later of the profile date and the period-record date wins, both now in
				// seconds.
				long lastPeriod = lastPeriodFromProfile >= lastPeriodFromPeriod ? lastPeriodFromProfile : lastPeriodFromPeriod;


				// Written from the worker thread; submitNormalMode compares against these values.
				SwitchIdentities.this.savedCycleLength = cycleLength;
				SwitchIdentities.this.savedPeriodLength = periodLength;

				Time now = new Time();
				now.setToNow();

				long manualLastPeriodTime = lastPeriod;
				SwitchIdentities.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Runs on the UI thread because it touches views; the captured values are
						// effectively final locals from the worker.
						if (age > 0) {
							ageText.setText(age + ""); // 年龄
							pregnantAgeText.setText(age + ""); // 年龄
						}
						if (cycleLength > 0) {
							cycleLengthText.setText(cycleLength + ""); // 周期长度
							pregnantCycleText.setText(cycleLength + "");
						}
						if (periodLength > 0) {
							periodLengthText.setText(periodLength + ""); // 经期长度
						}
						// Rebuilds lastPeriodTime through Time so it holds the same seconds value
						// the picker listeners would produce, then shows it as year, two-digit
						// month and two-digit day joined by localized unit strings.
						if (manualLastPeriodTime > 0) {// 如果上次生理日期有效
							Time time = new Time();
							time.set(1000L * manualLastPeriodTime);
							lastPeriodTime = time.toMillis(false) / 1000L;
							int yearPart = time.year;
							int monthPart = time.month + 1;
							int dayPart = time.monthDay;
							String monthLabel = monthPart < 10 ? "0" + monthPart : monthPart + "";
							String dayLabel = dayPart < 10 ? "0" + dayPart : dayPart + "";
							String formattedDate = yearPart + MiscUtils.getString(R.string.year) + monthLabel + MiscUtils.getString(R.string.month) + dayLabel + MiscUtils.getString(R.string.day_1);
							periodDateText.setText(formattedDate);
						}
						// The stored due date is packed yyyyMMdd and is split arithmetically:
						// 20150310 / 10000 = 2015, (20150310 % 10000) / 100 = 3, 20150310 % 100 =
						// 10, and month and day below 10 get a leading zero.
						if (edc > 0) {// 如果存在预产期
							edcTime = edc;
							// Seeding pregnancyStart here lets an unchanged stored due date count
							// once the other two pregnancy fields are set.
							pregnancyStart = edcTime;
							long yearEdc = edcTime / 10000L;
							long monthEdc = (edcTime % 10000) / 100L;
							long dayEdc = edcTime % 100L;
							String edcDateStr = new StringBuilder()
									.append(MiscUtils.formatValue(yearEdc < 10L ? (Object) ("0" + yearEdc) : (Object) Long.valueOf(yearEdc)))
									.append(MiscUtils.getString(R.string.year))
									.append(MiscUtils.formatValue(monthEdc < 10L ? (Object) ("0" + monthEdc) : (Object) Long.valueOf(monthEdc)))
									.append(MiscUtils.getString(R.string.month))
									.append(MiscUtils.formatValue(dayEdc < 10L ? (Object) ("0" + dayEdc) : (Object) Long.valueOf(dayEdc)))
									.append(MiscUtils.getString(R.string.day_1)).toString();
							edcText.setText(edcDateStr);
						}
					}
				});
			}
		});
	}

	/**
	 * 初始化PopMenu
	 */
	private void setupPopMenu() {
		// One popup is added to mainFrame and reused; each field swaps its content view, title and
		// confirm listener before showing it.
		popMenu = new MenuPopView(this.getBaseContext());
		((RelativeLayout) findViewById(R.id.mainFrame)).addView(popMenu);

		// 初始化布局
		LayoutInflater inflt = LayoutInflater.from(SwitchIdentities.this);
		// The wheel layout is inflated once and reused for age, period days and cycle days.
		ageInputView = inflt.inflate(R.layout.ex_mode_pop_menu_info, null);
		wheelView = (RollingWheelView) ageInputView.findViewById(R.id.number_st);

		// Built after bindViews has run, so ageText and pregnantAgeText are non-null here.
		ageListener = new AgeTextListener(ageText);
		pregnantAgeListener = new AgeTextListener(pregnantAgeText);

		// Wheel index 0 maps to 1 day, matching the 1..15 adapter set in the period-length popup.
		periodDaysListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenu.hide();
				periodLengthText.setText("" + (wheelView.getCurrentItem() + 1));
				popMenu.hide();
			}
		};

		// Index plus 15 matches the 15..90 cycle adapter, e.g. index 13 gives 28 days.
		cycleDaysListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.hide();
				cycleLengthText.setText("" + (wheelView.getCurrentItem() + 15));
				popMenu.hide();
			}
		};

		pregnantCycleListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenu.hide();
				pregnantCycleText.setText("" + (wheelView.getCurrentItem() + 15));
				popMenu.hide();
			}
		};

		// The same picker layout is inflated twice so the due-date popup and the last-period popup
		// each keep their own picker state.
		edcInputView = inflt.inflate(R.layout.ex_mode_data_picker, null);
		edcPicker = (LocalDatePicker) edcInputView.findViewById(R.id.txtLastPeriod);

		lastPeriodInputView = inflt.inflate(R.layout.ex_mode_data_picker, null);
		lastPeriodPicker = (LocalDatePicker) lastPeriodInputView.findViewById(R.id.txtLastPeriod);
		//启动线程, 读取原来的最后生理期
		ThreadManager.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				long lastPeriodFromProfile = UserInfoConfig.getInfoPeriodLast();
				long lastPeriodFromPeriod = PeriodInfo.getLastPeriodDate();
				if (lastPeriodFromProfile < 40000000) {// 小于40000000的值为yyyyMMdd格式, 转换为秒
					lastPeriodFromProfile = DateParser.parseToMillis(lastPeriodFromProfile + "", "yyyyMMdd") / 1000L;
				}
				if (lastPeriodFromPeriod > 0) {// yyyyMMdd格式, 转换为秒
					lastPeriodFromPeriod = DateParser.parseToMillis(lastPeriodFromPeriod + "", "yyyyMMdd") / 1000L;
				}
				final long lastPeriod = lastPeriodFromProfile >= lastPeriodFromPeriod ? lastPeriodFromProfile : lastPeriodFromPeriod;
				SwitchIdentities.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (lastPeriod > 0) {
							Time time = new Time();
							// lastPeriod is in seconds, so it is scaled to milliseconds for Time.
							time.set(lastPeriod * 1000);
							lastPeriodPicker.setDate(time.year, time.month, time.monthDay, null);
						} else {// 默认设置为15天前
							// java.sql.Date years count from 1900 and months from 0, hence the
							// +1900 while the month passes through unchanged, matching Time.month.
							Date today = new Date(System.currentTimeMillis() -  15 * 86400000);
							lastPeriodPicker.setDate(today.getYear() + 1900, today.getMonth(), today.getDate(), null);
						}
					}
				});
			}
		});

		// 正常模式下, 选择上次月经日期的事件监听
		lastPeriodSaveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Time.set(day, month, year) takes a 0-based month; toMillis(false) / 1000 gives
				// the local midnight of the chosen day in seconds.
				Time tempTime = new Time();
				tempTime.set(lastPeriodPicker.getDay(), lastPeriodPicker.getMonth(), lastPeriodPicker.getYear());
				long setLastPeriodTime = tempTime.toMillis(false) / 1000L;
				if (setLastPeriodTime < 1) {
					MiscUtils.showToast(MiscUtils.getString(R.string.aplacation_alert46));
				} else if (setLastPeriodTime > DateCalendar.getTodayStartTime()) {// 如果时间大于今日
					MiscUtils.showToast(MiscUtils.getString(R.string.aplacation_alert47));
				} else {
					// Only a valid date reaches lastPeriodTime and the displayed text; on a
					// refusal the popup stays open.
					lastPeriodTime = setLastPeriodTime;
					int year = lastPeriodPicker.getYear();
					int month = lastPeriodPicker.getMonth() + 1;
					int day = lastPeriodPicker.getDay();
					String monthStr = month < 10 ? "0" + month : month + "";
					String dayStr = day < 10 ? "0" + day : day + "";
					String displayText = year + MiscUtils.getString(R.string.year) + monthStr + MiscUtils.getString(R.string.month) + dayStr + MiscUtils.getString(R.string.day_1);
					periodDateText.setText(displayText);
					popMenu.hide();
				}
			}
		};

		// 更新预产期
		edcSaveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Today as a packed yyyyMMdd number, compared directly with the packed due date
				// below.
				long currentDate = CalendarLogic20.getTodayDateline();
				Time tempTime = new Time();
				tempTime.set(edcPicker.getDay(), edcPicker.getMonth(), edcPicker.getYear());
				long selectedDate = tempTime.toMillis(false) / 1000L;
				if (selectedDate < 1) {
					MiscUtils.showToast(MiscUtils.getString(R.string.pregnant_49));
				} else {
					int year = edcPicker.getYear();
					int month = edcPicker.getMonth() + 1;
					int day = edcPicker.getDay();
					String monthStr = month < 10 ? "0" + month : month + "";
					String dayStr = day < 10 ? "0" + day : day + "";
					String displayText = year + MiscUtils.getString(R.string.year) + monthStr + MiscUtils.getString(R.string.month) + dayStr + MiscUtils.getString(R.string.day_1);
					// The due date is stored as a packed yyyyMMdd number, and the pregnancy is
					// taken to start 280 days earlier. A due date before today, one whose span
					// overlaps a recorded pregnancy, or one more than 280 days ahead (start after
					// today) is rejected.
					long edc = Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));
					long startOfPregnancy = CalendarLogic20.addDays(edc, -280);
					if (edc < currentDate) {// 不能选择今日以前的日期
						MiscUtils.showToast(MiscUtils.getString(R.string.pregnant_46));
					} else if (PregnancyEvents.overlapsPeriod(startOfPregnancy, edc)) {
						MiscUtils.showToast(MiscUtils.getString(R.string.pregnant_68));
					} else if ((startOfPregnancy > currentDate)) {
						MiscUtils.showToast(MiscUtils.getString(R.string.pregnant_53));
					} else {
						// The start and due fields both get the chosen due date and the conception
						// field gets the date 280 days earlier, so hasPregnancyDates becomes true.
						pregnancyStart = edc;
						conceptionDate = startOfPregnancy;
						pregnancyDueDate = edc;
						edcText.setText(displayText);
						popMenu.hide();
					}
				}
			}
		};

		// Confirms a last period date and derives a due date from it; used by showLastPeriodPicker
		// in calculate mode or after the confirm dialog's negative button.
		lastPeriodConfirmListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final long currentDate = CalendarLogic20.getTodayDateline();
				Time time = new Time();
				time.set(lastPeriodPicker.getDay(), lastPeriodPicker.getMonth(), lastPeriodPicker.getYear());
				final long selectedPeriodTime = time.toMillis(false) / 1000L;
				if (selectedPeriodTime < 1) {
					MiscUtils.showToast(MiscUtils.getString(R.string.aplacation_alert46));
				} else if (selectedPeriodTime > DateCalendar.getTodayStartTime()) {
					MiscUtils.showToast(MiscUtils.getString(R.string.aplacation_alert47));
				} else {
					lastPeriodTime = selectedPeriodTime;
					int year = lastPeriodPicker.getYear();
					int month = lastPeriodPicker.getMonth() + 1;
					int day = lastPeriodPicker.getDay();
					String monthStr = month < 10 ? "0" + month : month + "";
					String dayStr = day < 10 ? "0" + day : day + "";
					String displayText = year + MiscUtils.getString(R.string.year) + monthStr + MiscUtils.getString(R.string.month) + dayStr + MiscUtils.getString(R.string.day_1);
					// Same packed yyyyMMdd value as startPeriod below, e.g. 2015, "03", "05" gives
					// 20150305.
					long selectedDate = Long.parseLong(year + monthStr + dayStr);// yyyyMMdd格式的

					long startPeriod = Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));

					// Stored before the 280-day check, so a later calculatePregnancyDate call uses
					// this date even when the check here rejects it.
					manualLastPeriod = startPeriod;

					// Rejects a last period more than 280 days before today, since that pregnancy
					// span would already be over.
					if (CalendarLogic20.daysBetween(startPeriod, currentDate) > 280) { // 修改日期不能大于280天
						MiscUtils.showToast(MiscUtils.getString(R.string.pregnant_47));
					} else {
						// Blank or unparsable text gives 0, which the clamp raises to 20; 90 is
						// lowered to 45.
						int cycleLength = MiscUtils.parseIntOr(pregnantCycleText.getText().toString(), 0);// 周期长
						if (cycleLength > 45) {
							cycleLength = 45;
						} else if (cycleLength < 20) {
							cycleLength = 20;
						}
						// The clamped cycle goes to preferences at once, before any submit.
						PrefsHelper.put("info_cycle", Integer.valueOf(cycleLength));
						// 预产期
						if (cycleLength != 0) {
							// Shifts the standard 280 days by how far the cycle differs from 28: a
							// 32-day cycle adds 284 days, a 28-day cycle exactly 280.
							edcTime = CalendarLogic20.addDays(selectedDate, cycleLength - 28 + 280);
						} else {
							edcTime = CalendarLogic20.addDays(selectedDate, 280);
						}
						cycleDays = cycleLength; // 周期
						// Refused when the span from last period to due date overlaps a recorded
						// pregnancy.
						if (PregnancyEvents.overlapsPeriod(startPeriod, edcTime) == true) {
							MiscUtils.showToast(MiscUtils.getString(R.string.pregnant_68));
						} else {
							if (edcTime < CalendarLogic20.getTodayDateline()) {// 预产期不能小于今日
								MiscUtils.showToast(MiscUtils.getString(R.string.pregnant_67));
							} else {
								long yearEdc = edcTime / 10000L;
								long monthEdc = (edcTime % 10000) / 100L;
								long dayEdc = edcTime % 100L;
								String edcDateStr = new StringBuilder()
										.append(MiscUtils.formatValue(yearEdc < 10L ? (Object) ("0" + yearEdc) : (Object) Long.valueOf(yearEdc)))
										.append(MiscUtils.getString(R.string.year))
										.append(MiscUtils.formatValue(monthEdc < 10L ? (Object) ("0" + monthEdc) : (Object) Long.valueOf(monthEdc)))
										.append(MiscUtils.getString(R.string.month))
										.append(MiscUtils.formatValue(dayEdc < 10L ? (Object) ("0" + dayEdc) : (Object) Long.valueOf(dayEdc)))
										.append(MiscUtils.getString(R.string.day_1)).toString();
								popMenu.hide();
								// 显示对话框
								showEdcDialog();
								setEdcDialogText(displayText, edcDateStr, 0);
								// The pregnancy fields are set before the dialog shows; its
								// negative button clears them again.
								pregnancyStart = edcTime;
								conceptionDate = selectedDate;
								pregnancyDueDate = edcTime;
								edcDialog.show();
							}
						}
					}
				}
			}
		};
	}

	private void bindFieldListeners() {
		// Fields are made non-focusable so a tap opens the popup instead of the keyboard.
		ageText.setFocusable(false);
		ageText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				popMenu.setContent(ageInputView);
				((TextView) popMenu.findViewById(R.id.menu_line)).setText("请输入年龄");
				popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(ageListener);
				wheelView.setCyclic(true);
				// The age adapter runs from 14 to 55, so the wheel index is the age minus 14.
				wheelView.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 14, 55, "%02d岁"));
				String ageTextValue = ageText.getText().toString();
				if (ageTextValue == null || "".equals(ageTextValue)) {
					// Index 11 corresponds to 14 + 11 = 25.
					wheelView.setCurrentItem(14 - 3);// 默认选中为25岁
				} else {
					// Assumes the text holds a whole number of years, as written by
					// AgeTextListener or loadStoredInfo.
					wheelView.setCurrentItem(Integer.parseInt(ageTextValue) - 14);
				}
				popMenu.show();
			}
		});

		// 上次生理日到计算
		periodDateText.setFocusable(false);
		periodDateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				popMenu.setContent(lastPeriodInputView);
				((TextView) popMenu.findViewById(R.id.menu_line)).setText("请输入上次月经时间");
				// Uses the plain save listener, which only records lastPeriodTime and does not
				// derive a due date.
				popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(lastPeriodSaveListener);
				popMenu.show();
			}
		});

		periodLengthText.setFocusable(false);
		periodLengthText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				popMenu.setContent(ageInputView);
				((TextView) popMenu.findViewById(R.id.menu_line)).setText("请输入经期天数");
				popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(periodDaysListener);
				wheelView.setCyclic(true);
				wheelView.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 1, 15, "%02d天"));
				String periodLengthTextValue = periodLengthText.getText().toString();
				if (periodLengthTextValue == null || "".equals(periodLengthTextValue)) {
					// Index 4 maps to 4 + 1 = 5 days in the 1..15 adapter.
					wheelView.setCurrentItem(5 - 1);// 默认选中为5天
				} else {
					wheelView.setCurrentItem(Integer.parseInt(periodLengthTextValue) - 1);
				}
				popMenu.show();

			}
		});

		// 备孕资料库周期天数
		cycleLengthText.setFocusable(false);
		cycleLengthText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				popMenu.setContent(ageInputView);
				((TextView) popMenu.findViewById(R.id.menu_line)).setText("请输入周期天数");
				popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(cycleDaysListener);
				wheelView.setCyclic(true);
				wheelView.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 15, 90, "%02d天"));
				String cycleLengthTextValue = cycleLengthText.getText().toString();
				if (cycleLengthTextValue == null || "".equals(cycleLengthTextValue)) {
					// Index 13 maps to 13 + 15 = 28 in the 15..90 adapter.
					wheelView.setCurrentItem(15 - 2);// 默认选中为28天
				} else {
					wheelView.setCurrentItem(Integer.parseInt(cycleLengthTextValue) - 15);
				}
				popMenu.show();
			}
		});

		//孕期资料库周期天数
		pregnantCycleText.setFocusable(false);
		pregnantCycleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				popMenu.setContent(ageInputView);
				((TextView) popMenu.findViewById(R.id.menu_line)).setText("请输入周期天数");
				popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(pregnantCycleListener);
				wheelView.setCyclic(true);
				wheelView.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 15, 90, "%02d天"));
				String pregnantValue = pregnantCycleText.getText().toString();
				if (pregnantValue == null || "".equals(pregnantValue)) {
					// Same 15..90 range and default index as the trying-to-conceive cycle field.
					wheelView.setCurrentItem(15 - 2);// 默认选中为28天
				} else {
					wheelView.setCurrentItem(Integer.parseInt(pregnantValue) - 15);
				}
				popMenu.show();

			}
		});

		// 孕期资料库年龄
		pregnantAgeText.setFocusable(false);
		pregnantAgeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				popMenu.setContent(ageInputView);
				((TextView) popMenu.findViewById(R.id.menu_line)).setText("请输入年龄");
				popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(pregnantAgeListener);
				wheelView.setCyclic(true);
				wheelView.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 14, 55, "%02d岁"));
				String ageTextValue = pregnantAgeText.getText().toString();
				if (ageTextValue == null || "".equals(ageTextValue)) {
					wheelView.setCurrentItem(14 - 3);// 默认选中为25岁
				} else {
					wheelView.setCurrentItem(Integer.parseInt(ageTextValue) - 14);
				}
				popMenu.show();

			}
		});

		// 孕期资料库预产期
		edcText.setFocusable(false);
		edcText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Clearing calculateMode makes calculatePregnancyDate pre-fill the due-date picker
				// and show the popup instead of the confirm dialog.
				calculateMode = false;
				popMenu.setContent(edcInputView);
				((TextView) popMenu.findViewById(R.id.menu_line)).setText("请输入预产期");
				popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(edcSaveListener);
				// The popup is shown from calculatePregnancyDate once the suggested date is ready.
				calculatePregnancyDate();

			}
		});

	}

	@SuppressLint("UseSparseArrays")
	private void submitNormalMode() {
		// 获取存储的信息
		int age;
		long cycleLength, periodLength;
		String periodDate;
		try {
			age = MiscUtils.parseIntOr(ageText.getText().toString(), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		try {
			cycleLength = MiscUtils.parseIntOr(cycleLengthText.getText().toString(), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		try {
			periodLength = MiscUtils.parseIntOr(periodLengthText.getText().toString(), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		periodDate = periodDateText.getText().toString();
		// Each failed check overwrites msg, so only the message of the last failing check in this
		// order is shown.
		boolean isAlert = false;
		String msg = "";

		if (age < 1) {
			msg = "忘填年龄啦~";
			isAlert = true;
		} else if (age > 130) {
			msg = "";
			isAlert = true;
		}

		if (cycleLength < 15) {
			msg = "多久来一次月经呢？";
			isAlert = true;
		} else if (cycleLength > 100) {
			msg = "请输入合理周期";
			isAlert = true;
		}

		if (periodLength < 1) {
			msg = "经期天数还没填哦~";
			isAlert = true;
		} else if (periodLength > 20) {
			msg = "请输入合理经期";
			isAlert = true;
		}
		// Only the displayed date text is checked; lastPeriodTime itself is not compared with 0
		// here.
		if (periodDate == null || periodDate.length() < 1) {
			msg = "请填写上次月经时间~";
			isAlert = true;
		}

		if (isAlert) {
			this.scrollToTop();
			this.showToast(msg);
		} else {
			keyboardShown = false;

			// 周期或经期有变化, 或尚未设置模式时进行同步
			if (savedCycleLength != cycleLength || savedPeriodLength != periodLength || TextUtils.isEmpty(PrefsHelper.getString("ubaby_info_mode"))) {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// 开始进行同步
						SyncManager.getInstance().syncData();
					}
				});
				thread.start();
			}
			// Age is stored as a string of AgeUtils.convertAge's result, not as the raw years.
			PrefsHelper.put("info_age", "" + AgeUtils.convertAge(age));
			PrefsHelper.put("info_cycle", cycleLength);
			PrefsHelper.put("info_period", periodLength);
			PrefsHelper.put("info_last_period", lastPeriodTime);

			PrefsHelper.put("ubaby_info_mode", "beiyun");

			// 同步最后生理日
			PeriodInfo.refreshLastPeriod();
			// 保存上次生理期开始时间
			Map<Long, String> stMap = Collections.synchronizedMap(new HashMap<Long, String>());
			stMap.put(PeriodData.PeriodType.PERIOD_ST.getId(), "1");
			EventRecordWriter.saveEvents(stMap, new DateCalendar(lastPeriodTime));
			//如果现在不处于经期,记录经期结束日
			if (DateCalendar.now().compareTo(new DateCalendar(lastPeriodTime + periodLength * 24 * 3600)) != -1) {
				Map<Long, String> endMap = Collections.synchronizedMap(new HashMap<Long, String>());
				endMap.put(PeriodData.PeriodType.PERIOD_END.getId(), "1");
				EventRecordWriter.saveEvents(endMap, new DateCalendar(lastPeriodTime + (periodLength - 1) * 24 * 3600));
			}

			//跳转到主页
			Intent intent = new Intent(SwitchIdentities.this, HomePageActivity.class);//启动一个新的Activity的方法
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			AlarmWarningLogic.getInstance().rescheduleAll();

			setResult(32);
			finish();
		}
	}

	/**
	 * Validates the pregnancy form; the date and event writes happen only when all three pregnancy
	 * fields are set, but the mode switch and navigation happen either way.
	 */
	private void submitPregnantMode() {
		boolean isAlert = false;
		int age = 0;
		// 获取存储的信息
		try {
			age = MiscUtils.parseIntOr(pregnantAgeText.getText().toString(), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		try {
			// Replaces any clamped cycleDays from the calculation paths with the raw field value,
			// which is what gets stored.
			cycleDays = MiscUtils.parseIntOr(pregnantCycleText.getText().toString(), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		String edDate = edcText.getText().toString();

		String msg = "";
		if (age < 1) {
			isAlert = true;
			msg = "忘填年龄啦~";
		} else if (age > 130) {
			isAlert = true;
			msg = "请输入合理年龄";
		}

		if (cycleDays < 15) {
			isAlert = true;
			msg = "多久来一次月经呢？";
		} else if (cycleDays > 100) {
			isAlert = true;
			msg = "请输入合理周期";
		}

		// Only the displayed due date text is checked here; hasPregnancyDates decides whether the
		// dates get saved.
		if (edDate == null || edDate.length() < 1) {
			isAlert = true;
			msg = "需要填写预产期哟~";
		}

		if (isAlert) {
			this.scrollToTop();
			this.showToast(msg);
		} else {
			if (hasPregnancyDates()) {// 有关预产期的信息
				// lastPeriodTime is positive once loadStoredInfo found a date or a picker listener
				// accepted one.
				if (lastPeriodTime > 0) {// 需要保存最后生理期信息
					PrefsHelper.put("info_last_period", lastPeriodTime);// 保存本地信息

					PeriodInfo.refreshLastPeriod(); // 刷新最后生理期

					Map<Long, String> st = Collections.synchronizedMap(new HashMap<Long, String>());
					st.put(PeriodData.PeriodType.PERIOD_ST.getId(), "1");
					EventRecordWriter.saveEvents(st, new DateCalendar(lastPeriodTime));

					// The stored cycle, clamped to 20..45, is used as the span after which a
					// period end event is written.
					int period = UserInfoConfig.getInfoCycle();// 保存一次生理期的结束信息
					if (period > 45) {
						period = 45;
					} else if (period < 20) {
						period = 20;
					}
					if (DateCalendar.now().compareTo(new DateCalendar(lastPeriodTime + period * 24 * 60 * 60)) != -1) {
						Map<Long, String> endMap = Collections.synchronizedMap(new HashMap<Long, String>());
						endMap.put(PeriodData.PeriodType.PERIOD_END.getId(), "1");
						// The pre-decrement puts the end event on the last day: start + (period -
						// 1) days.
						EventRecordWriter.saveEvents(endMap, new DateCalendar(lastPeriodTime + (--period) * 24 * 60 * 60));
					}
				}

				// 开始更新个人信息
				PrefsHelper.put("info_age", "" + AgeUtils.convertAge(age));
				PrefsHelper.put("info_yuchan", pregnancyStart);
				PrefsHelper.put("info_cycle", cycleDays);

				// 保存怀孕事件
				EventRecordWriter.saveEventAt(PeriodData.PeriodType.PREGNANT_ST.getId(), "1", conceptionDate, pregnancyDueDate);
				// 在后台线程同步
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// 开始同步信息
						SyncManager.getInstance().syncData();
						// Data refresh runs after the sync, both on a new thread so the page can
						// finish without waiting.
						SyncManager.getInstance().refreshData(true, false);
					}
				});
				thread.start();
			}
			keyboardShown = false;
			// 跳转到主页
			PrefsHelper.put("ubaby_info_mode", "huaiyun");
			Intent intent = new Intent(this, HomePageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			AlarmWarningLogic.getInstance().rescheduleAll();

			setResult(32);
			finish();
		}

	}

	// 显示确认预产期的对话框
	private void showEdcDialog() {
		// 设置对话框显示的布局文件
		if (edcDialog == null) {
			// The dialog and its layout are created once and reused; the listeners below are
			// attached again on each call.
			edcDialogView = LayoutInflater.from(this).inflate(R.layout.ex_dialog_edc, null);
			edcDialog = new CustomViewDialog(this, edcDialogView, MiscUtils.getString(R.string.other_button_ok), MiscUtils.getString(R.string.pregnant_14), MiscUtils.getString(R.string.pregnant_2), true);
		}
		if (edcDialog != null) {
			// 设置对话框事件
			edcDialog.setPositiveListener(new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Confirming copies the due date text shown in the dialog into the form field.
					edcText.setText(((TextView) edcDialogView.findViewById(R.id.edcMessage)).getText().toString());
				}
			});

			edcDialog.setNegativeListener(new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Rejecting clears all pregnancy fields and cycleDays, so hasPregnancyDates is
					// false until a new date is confirmed.
					edcDialog.dismiss();
					pregnancyStart = 0;
					conceptionDate = 0;
					pregnancyDueDate = 0;
					cycleDays = 0;

					// Repeats the stored last-period lookup so the picker starts from the stored
					// date rather than the rejected one.
					long lastPeriodFromProfile = UserInfoConfig.getInfoPeriodLast();
					long lastPeriodFromPeriod = PeriodInfo.getLastPeriodDate();
					if (lastPeriodFromProfile < 40000000) {// 小于40000000的值为yyyyMMdd格式, 转换为秒
						lastPeriodFromProfile = DateParser.parseToMillis(lastPeriodFromProfile + "", "yyyyMMdd") / 1000L;
					}
					if (lastPeriodFromPeriod > 0) {// yyyyMMdd格式, 转换为秒
						lastPeriodFromPeriod = DateParser.parseToMillis(lastPeriodFromPeriod + "", "yyyyMMdd") / 1000L;
					}

					final long lastPeriod = lastPeriodFromProfile >= lastPeriodFromPeriod ? lastPeriodFromProfile : lastPeriodFromPeriod;
					// Called on the UI thread, so runOnUiThread runs this at once and the picker
					// is set before showLastPeriodPicker opens it.
					SwitchIdentities.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (lastPeriod > 0) {
								Time time = new Time();
								time.set(lastPeriod * 1000);
								lastPeriodPicker.setDate(time.year, time.month, time.monthDay, null);
							} else {
								Date today = new Date(System.currentTimeMillis() -  15 * 86400000);
								lastPeriodPicker.setDate(today.getYear() + 1900, today.getMonth(), today.getDate(), null);
							}
						}
					});
					showLastPeriodPicker();
				}
			});
		}

	}

	/**
	 * Mode 0 uses a grey highlight and one title text, mode 1 a pink highlight and another; any
	 * other mode leaves the title unchanged but still sets the message.
	 */
	private void setEdcDialogText(String displayDate, String edcText, int mode) {
		if (mode == 0) {
			((TextView) edcDialogView.findViewById(R.id.edcTitle)).setText(Html.fromHtml(MiscUtils.getString(R.string.pregnant_22) + "<font color='#666666' size='30'>" + displayDate
					+ "</font>" + MiscUtils.getString(R.string.pregnant_23)));
		} else if (mode == 1) {
			((TextView) edcDialogView.findViewById(R.id.edcTitle)).setText(Html.fromHtml(MiscUtils.getString(R.string.pregnant_58) + "<font color='#ee6cb9' size='30'>" + displayDate
					+ "</font>" + MiscUtils.getString(R.string.pregnant_23)));
		}
		((TextView) edcDialogView.findViewById(R.id.edcMessage)).setText(edcText);
	}

	@Override
	public void onClick(View v) {
		// Page tracking for both submit buttons fires after the submit call, including when
		// validation fails.
		int viewId = v.getId();
		if (viewId == R.id.nextStepView1) {//提交备孕的数据
			submitNormalMode();
			PageTracker.getInstance().track(new String[] { getClass().getSimpleName(), PageTracker.TrackEvent.LOGIN_CHOOSEMODE_PREPAREMODE.toKey() });
		} else if (viewId == R.id.nextStepView2) {//提交怀孕的数据
			submitPregnantMode();
			PageTracker.getInstance().track(new String[] { getClass().getSimpleName(), PageTracker.TrackEvent.LOGIN_CHOOSEMODE_PREGNANTMODE.toKey() });
		} else if (viewId == R.id.calculatedTxt) {// 推算预产期
			PageTracker.getInstance().track(new String[] { getClass().getSimpleName(), PageTracker.TrackEvent.LOGIN_CHOOSEMODE_CALCUATECONFINEMENT.toKey() });

			int cycleLength;
			try {
				cycleLength = MiscUtils.parseIntOr(pregnantCycleText.getText().toString(), 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Blank text parses as 0, so an empty cycle field stops the calculation.
			if (cycleLength < 1) {
				MiscUtils.showMessage("推算预产期需要填写周期哟~");
			} else {
				calculateMode = true;
				calculatePregnancyDate();
			}
		} else if (viewId == R.id.identityType1) {// 切换到选择准备怀孕
			long cycleStr = 0;
			long periodTime = 0;
			// A user whose stored cycle and period are both positive skips the form and switches
			// straight to trying-to-conceive mode.
			cycleStr = PrefsHelper.getNumber("info_cycle");
			periodTime = PrefsHelper.getNumber("info_period");
			if (cycleStr > 0 && periodTime > 0) {
				PrefsHelper.put("ubaby_info_mode", "beiyun");
				Intent intent = new Intent(this, HomePageActivity.class); //启动一个新的Activity的方法
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				AlarmWarningLogic.getInstance().rescheduleAll();

				setResult(32);
				finish();
			} else {
				pageIndex = 1;
				// Only one of the two form sections on page 1 is visible at a time.
				modeType1Layout.setVisibility(View.VISIBLE);
				modeType2Layout.setVisibility(View.GONE);
				modePager.setCurrentItem(1);
				selectPageIndicator(1);
			}
		} else if (viewId == R.id.identityType2) {// 切换到预产期

			pageIndex = 1;
			modeType1Layout.setVisibility(View.GONE);
			modeType2Layout.setVisibility(View.VISIBLE);
			modePager.setCurrentItem(1);
			selectPageIndicator(1);
		}
	}

	/**
	 * 推算预产期
	 */
	private void calculatePregnancyDate() {

		// 开始计算最后生理期
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Chooses a last period date in the background, then on the UI thread derives the
				// due date and either shows the confirm dialog or fills the due-date picker.
				long derivedPeriod = 0;
				long zeroDate = 0;

				long currentDate = CalendarLogic20.getTodayDateline();
				ArrayList<Pair<Long, Long>> dates = CalendarLogic20.getDateRanges();
				long latestPeriod = 0;
				if (dates != null && dates.size() > 0) {// 如果已有记录
					// The second element of the last pair from getDateRanges is the first
					// candidate and sets cycleSource to 1.
					latestPeriod = dates.get(dates.size() - 1).second;
					cycleSource = 1;
				}

				// Looks for a period start within the last 120 days; if it is later than the range
				// candidate it replaces it and cycleSource becomes 0.
				derivedPeriod = PregnancyEvents.getLatestPeriodStartBeforeToday(CalendarLogic20.queryRange(CalendarLogic20.addDays(currentDate, -120), currentDate));
				derivedPeriod = CalendarLogic20.toDateline(derivedPeriod);
				if (derivedPeriod > latestPeriod) {// 取较晚的日期
					cycleSource = 0;
					latestPeriod = derivedPeriod;
				}

				// A date the user confirmed by hand takes precedence over both candidates.
				if (manualLastPeriod > 0) {
					latestPeriod = manualLastPeriod;
				}

				// 比较与今日的距离, 如果距离大于280天，那么不推算了
				if ((CalendarLogic20.daysBetween(latestPeriod, currentDate)) > 280) {
					// More than 280 days back yields 0, which leads to the no-date branch below.
					latestPeriod = zeroDate;
				}
				final long finalLastPeriod = latestPeriod;
				calculatedLastPeriod = finalLastPeriod;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// calculatedLastPeriod and cycleSource are read after the worker wrote
						// them, since this runnable is posted afterwards.
						long lastPeriod = calculatedLastPeriod;
						int source = cycleSource;
						if (lastPeriod > 0) {// 计算得到生理期开始日期
							String calculatedLastPeriodStr = MiscUtils.concatValues(calculatedLastPeriod / 10000, "年", (calculatedLastPeriod % 10000) / 100, "月", calculatedLastPeriod % 100, "日");
							int period = 0;
							try {
								String input = pregnantCycleText.getText().toString();
								period = MiscUtils.parseIntOr(input, 0);
							} catch (Exception e) {
								// A parse failure gives -1, which the clamp below raises to 20.
								period = -1;
							}
							if (period > 45) {
								period = 45;
							} else if (period < 20) {
								period = 20;
							}
							cycleDays = period; // 周期
							if (period != 0) {
								// Same rule as the confirm listener: 280 days plus the cycle's
								// offset from 28, e.g. a 35-day cycle gives 287 days.
								edcTime = CalendarLogic20.addDays(lastPeriod, period - 28 + 280);
							} else {
								edcTime = CalendarLogic20.addDays(lastPeriod, 280);
							}
							if (PregnancyEvents.overlapsPeriod(lastPeriod, edcTime) == true) {
								MiscUtils.showToast(MiscUtils.getString(R.string.pregnant_68));
								// In field mode the popup still opens so the user can pick a due
								// date by hand.
								if (!calculateMode) {
									popMenu.show();
								}
							} else {
								if (edcTime < CalendarLogic20.getTodayDateline()) {
									MiscUtils.showToast(MiscUtils.getString(R.string.pregnant_67));
									if (!calculateMode) {
										popMenu.show();
									}
								} else {
									long yearEdc = edcTime / 10000L;
									long monthEdc = (edcTime % 10000) / 100L;
									long dayEdc = edcTime % 100L;
									String edcDateStr = new StringBuilder()
											.append(MiscUtils.formatValue(yearEdc < 10L ? (Object) ("0" + yearEdc) : (Object) Long.valueOf(yearEdc)))
											.append(MiscUtils.getString(R.string.year))
											.append(MiscUtils.formatValue(monthEdc < 10L ? (Object) ("0" + monthEdc) : (Object) Long.valueOf(monthEdc)))
											.append(MiscUtils.getString(R.string.month))
											.append(MiscUtils.formatValue(dayEdc < 10L ? (Object) ("0" + dayEdc) : (Object) Long.valueOf(dayEdc)))
											.append(MiscUtils.getString(R.string.day_1)).toString();
									if (calculateMode) { // 推算模式的
										// Calculate mode: the dialog shows the last period and due
										// date, and the pregnancy fields are filled now but
										// cleared again by the negative button.
										showEdcDialog();
										setEdcDialogText(calculatedLastPeriodStr, edcDateStr, source);
										pregnancyStart = edcTime;
										conceptionDate = lastPeriod;
										pregnancyDueDate = edcTime;
										edcDialog.show();
									} else {
										Time time = new Time();
										// The packed parts are rebuilt as a yyyy-MM-dd string to
										// get milliseconds for the picker.
										time.set(DateParser.parseToMillis(yearEdc + "-" + monthEdc + "-" + dayEdc, "yyyy-MM-dd"));
										edcPicker.setDate(time.year, time.month, time.monthDay, null);
										popMenu.show();
									}
								}
							}
						} else {
							// In calculate mode the user is asked for the last period, whose
							// confirm listener derives the due date.
							if (calculateMode) {
								showLastPeriodPicker();
							} else {
								// 提供一个40周后的默认选择时间
								Date today = new Date(System.currentTimeMillis() + 280 * 24 * 3600000L);
								edcPicker.setDate(today.getYear() + 1900, today.getMonth(), today.getDate(), null);
								popMenu.show();
							}
						}
					}
				});
			}
		}).start();
	}

	// 显示选择月经开始日期的对话框
	private void showLastPeriodPicker() {
		// Uses the confirming listener, not the plain save listener, so choosing a date here also
		// derives a due date.
		popMenu.setContent(lastPeriodInputView);
		((TextView) popMenu.findViewById(R.id.menu_line)).setText("请输入上次月经开始时期");
		popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(lastPeriodConfirmListener);
		popMenu.show();
	}

	private void showToast(String msg) {
		MiscUtils.showToast(msg);
	}

	private void hideKeyboard() {
		// Acts only when the resize listener saw the layout shrink, because toggleSoftInput would
		// otherwise open the keyboard.
		if (keyboardShown) {
			InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Hides the keyboard, then waits 100 ms on the executor before scrolling to the top on the UI
	 * thread.
	 */
	private void scrollToTop() {
		hideKeyboard();
		ThreadManager.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SwitchIdentities.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((ScrollView) findViewById(R.id.sv_scroll_root)).scrollTo(0, 0);
					}
				});
			}
		});
	}

	private void exitPage() {
		finish();
	}

	/**
	 * Passing true hides the button and false shows it; setupViews passes the negation of
	 * hasSourcePage.
	 */
	private void setHeaderBackVisible(boolean value) {
		if (value) {
			headerBackButton.setVisibility(View.GONE);
		} else {
			headerBackButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击输入框后, 弹出菜单的点击事件监听
	 */
	private class AgeTextListener implements View.OnClickListener {

		/**
		 * The field that receives the chosen age.
		 */
		private TextView targetText;

		public AgeTextListener(TextView target) {
			targetText = target;
		}

		@Override
		public void onClick(View v) {
			// Adding 14 matches the 14..55 age adapter, e.g. index 11 gives 25.
			popMenu.hide();
			targetText.setText("" + (wheelView.getCurrentItem() + 14));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back closes an open popup first, then returns from the form page to the identity page,
		// and only then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popMenu != null && popMenu.shown) {
				popMenu.hide();
			} else if (pageIndex > 0) {
				pageIndex = 0;
				modePager.setCurrentItem(0);
				selectPageIndicator(0);
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 判断是否有关于预产期的信息
	 */
	private boolean hasPregnancyDates() {
		// True only after a due date was accepted, from the field picker or the confirm listener,
		// or after a calculation reached the dialog, or after a stored due date combined with
		// later-set conception fields.
		return pregnancyStart > 0 && conceptionDate > 0 && pregnancyDueDate > 0;
	}

	/**
	 * 初始化界面
	 */
	private void initPager() {
		// Views must be added before indicators, since one dot is created per page in pageViews.
		initPagerViews();
		initPageIndicators();
	}

	private void initPagerViews() {
		modePager = (SubViewPager) findViewById(R.id.vp_contains);
		pageIndicatorLayout = (LinearLayout) findViewById(R.id.iv_image);

		pageViews = new ArrayList<View>();
		pagerAdapter = new ViewPagerAdapter(pageViews);

		// Both pages are inflated once and kept in pageViews, so their views survive paging.
		mainPageView = MiscUtils.inflateView(R.layout.choose_mode_main);
		childPageView = MiscUtils.inflateView(R.layout.choose_mode_child);
		pageViews.add(mainPageView);
		pageViews.add(childPageView);
		modePager.setAdapter(pagerAdapter);
	}

	/**
	 * One 8 dp dot per page with 10 px side margins; the first starts selected to match the
	 * initial page.
	 */
	private void initPageIndicators() {
		// ----------------------------  初始化页面指示器View
		pageIndicators = new ArrayList<ImageView>();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView indicatorImageView = new ImageView(this);
			indicatorImageView.setBackgroundResource(unselectedDotRes);
			LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			indicatorLayoutParams.leftMargin = 10;
			indicatorLayoutParams.rightMargin = 10;
			indicatorLayoutParams.width = MiscUtils.dpToPx(8.0F);
			indicatorLayoutParams.height = MiscUtils.dpToPx(8.0F);
			pageIndicatorLayout.addView(indicatorImageView, indicatorLayoutParams);
			if (i == 0) {
				// 默认选中第一张图片
				indicatorImageView.setBackgroundResource(selectedDotRes);
			}
			pageIndicators.add(indicatorImageView);
		}
	}

	/**
	 * 选中选择指示器
	 */
	public void selectPageIndicator(int selectedPage) {
		// ---------------------------- 设置选中的ImageView
		for (int i = 0; i < pageIndicators.size(); i++) {
			// Exactly one dot is selected; callers pass the page index they just moved to.
			if (selectedPage == i) {
				pageIndicators.get(i).setBackgroundResource(selectedDotRes);
			} else {
				pageIndicators.get(i).setBackgroundResource(unselectedDotRes);
			}
		}
	}

	/**
	 * 绑定两个页面中的 View
	 */
	private void bindViews() {
		// Both pages have a view with id left_btn; looking each up in its own page tree keeps them
		// apart.
		if (mainPageView != null) {// -------------- 第一层页面
			identityType1Layout = (LinearLayout) mainPageView.findViewById(R.id.identityType1);
			identityType2Layout = (LinearLayout) mainPageView.findViewById(R.id.identityType2);
			headerBackButton = (ImageView) mainPageView.findViewById(R.id.left_btn);

			identityType1Layout.setOnClickListener(this);
			identityType2Layout.setOnClickListener(this);
			headerBackButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SwitchIdentities.this.exitPage();

				}
			});
		}

		if (childPageView != null) {// --------------- 第二层页面
			modeType1Layout = (LinearLayout) childPageView.findViewById(R.id.modeType1);
			modeType2Layout = (LinearLayout) childPageView.findViewById(R.id.modeType2);
			calculateText = (TextView) childPageView.findViewById(R.id.calculatedTxt);
			nextStepLayout2 = ((LinearLayout) childPageView.findViewById(R.id.nextStepView2));
			pregnantCycleText = ((TextView) childPageView.findViewById(R.id.txtCycle2));
			// The calculate link shows as underlined text.
			calculateText.setText(Html.fromHtml("<u>推算预产期</u>"));
			calculateText.setOnClickListener(this);
			nextStepLayout2.setOnClickListener(this);
			pregnantAgeText = ((TextView) childPageView.findViewById(R.id.txtAge2));
			edcText = ((TextView) childPageView.findViewById(R.id.txtEdc));

			nextStepLayout1 = ((LinearLayout) childPageView.findViewById(R.id.nextStepView1));
			ageText = ((TextView) childPageView.findViewById(R.id.txtAge));
			cycleLengthText = ((TextView) childPageView.findViewById(R.id.txtCycle));
			periodLengthText = ((TextView) childPageView.findViewById(R.id.txtPeriod));
			periodDateText = ((TextView) childPageView.findViewById(R.id.txtPeriodDate));

			nextStepLayout1.setOnClickListener(this);
			childBackButton = ((ImageView) childPageView.findViewById(R.id.left_btn));
			childBackButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Returns to the identity page and keeps pageIndex and the dots in step with
					// the pager.
					pageIndex = 0;
					modePager.setCurrentItem(0);
					selectPageIndicator(0);
				}
			});
		}
	}

	/**
	 * 检测已经配置过的用户
	 */
	private void redirectIfConfigured() {
		// A non-null event query result means the user already has records, so the screen switches
		// to pregnancy mode and opens the home page.
		EventManager.init();
		if (new EventManager().queryEvent() != null) {// 已存在记录, 直接进入怀孕模式
			SwitchIdentities.this.keyboardShown = false;
			// 跳转到主页
			PrefsHelper.put("ubaby_info_mode", "huaiyun");
			Intent intent = new Intent(this, HomePageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			AlarmWarningLogic.getInstance().rescheduleAll();

			setResult(32);
			finish();
		}
	}

	/**
	 * Pager adapter over a fixed list of already inflated views; each page object is the view
	 * itself.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		public ViewPagerAdapter(List<View> pages) {
			this.pageViews = pages;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Counts down the getItemPosition calls still to answer with POSITION_NONE after
		 * notifyDataSetChanged.
		 */
		private int refreshPageCount = 0;

		@Override
		public void notifyDataSetChanged() {
			// For the next getCount() calls getItemPosition answers POSITION_NONE, so the pager
			// rebuilds every page.
			refreshPageCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			int result = 0;
			if (refreshPageCount > 0) {
				refreshPageCount--;
				result = POSITION_NONE;
			} else {
				result = super.getItemPosition(object);
			}
			return result;
		}

		/**
		 * Pages are removed by position from the shared list.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// Measures and lays out the page right after it is added, before it is returned to the
			// pager.
			pageViews.get(position).measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.AT_MOST));
			pageViews.get(position).layout(0, 0, pageViews.get(position).getMeasuredWidth(), pageViews.get(position).getMeasuredHeight());
			return pageViews.get(position);
		}
	}

}
