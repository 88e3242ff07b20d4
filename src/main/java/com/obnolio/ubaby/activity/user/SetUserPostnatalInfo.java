/*
 * Collects postnatal details in two steps and uploads them. Step one records yes/no answers for
 * caesarean birth, breast milk and complications, plus optional complication tags; step two
 * records the baby's birthday, sex, name, an optional avatar and weight and height. Pickers share
 * one MenuPopView, and each confirm listener writes a field and its label. Submitting runs network
 * calls in a fixed chain: baby info (multipart with avatar, or plain), then user info, then local
 * prefs, calendar events, syncs and a birthday update, then the activity finishes with a result
 * code.
 */
package com.obnolio.ubaby.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Subscriber;

import com.obnolio.controller.analytics.TokenUploader;
import com.obnolio.controller.analytics.TokenUploader.EventType;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.ModifyHeadPopMenu;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.app.ActivityStack;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.service.FWService;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.menu.MenuPopView;
import com.obnolio.ubaby.views.tabs.TabIndexPageView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补充完善产后信息
 */
public class SetUserPostnatalInfo extends Main implements OnClickListener {
	private TextView leftButton;
	private View leftIcon;
	private TextView titleView;
	private TextView lastInfoButton;
	private TextView nextInfoButton;
	private TextView birthdayText;
	private TextView nameText;
	private View birthdayPickerView;
	private TextView completeButton;
	private TextView sexText;
	private ImageView caesareanNoIcon;
	private ImageView caesareanYesIcon;
	private ImageView milkNoIcon;
	private ImageView milkYesIcon;
	private ImageView symptomNoIcon;
	private ImageView symptomYesIcon;
	private TextView fetalDistressOption;
	private TextView breechOption;
	private TextView difficultBirthOption;
	private TextView cordAroundNeckOption;
	private TextView pregnancyHypertensionOption;
	private TextView gestationalDiabetesOption;
	private View firstOptionRow;
	private View secondOptionRow;
	private View optionDivider;
	private View nameDialogView;
	private CustomViewDialog nameDialog;
	private ImageView babyIcon;

	/**
	 * Pair from CalendarRangeCache: first becomes startTime and second becomes expectedDate.
	 */
	Pair<Long, Long> dateRange;
	LinearLayout nextStepLayout;
	LinearLayout lastStepLayout;
	TextView pageDescView;
	TextView pageDescTitle;

	LoadingHelper loadingHelper;
	String avatarPath;

	private MenuPopView menuPopView;
	private View weightPickerView;
	private View heightPickerView;
	private View sexPickerView;
	private RollingWheelView weightIntWheel;
	private RollingWheelView weightDecimalWheel;
	private RollingWheelView heightWheel;
	private RollingWheelView sexWheel;
	/**
	 * weightKg, heightCm, babySex and birthday start at 0 or -1, meaning "not chosen";
	 * validateBabyFields rejects birthday below 1 and babySex of -1.
	 */
	private float weightKg;
	private int heightCm;
	private int babySex;
	private long birthday;
	private LocalDatePicker birthdayPicker;

	/**
	 * The index order matches the option views wired in findViews; each label is both the text
	 * shown and the key stored in complicationMap.
	 */
	String[] complicationNames = { "胎儿宫内窘迫", "臀位剖宫产", "难产", "脐带绕颈", "妊娠期高血压", "妊娠期糖尿病" };
	/**
	 * -1 means unanswered, 0 no, 1 yes; validatePostnatalFields requires all three to be 0 or 1
	 * before step two opens.
	 */
	private int caesarean;
	private int breastMilk;
	private int symptom;
	private long startTime;
	private long expectedDate;
	/**
	 * Used as a set, with each label mapped to itself; the keys are joined with "||" for the
	 * server and prefs and split on "||" when reloaded.
	 */
	private HashMap<String, String> complicationMap;
	/**
	 * True only when refreshRange returned a range. When false, the birthday listener derives
	 * startTime from the birthday, and saveLocalPrefs inserts a pregnancy start event.
	 */
	private boolean hasCachedRange;
	private boolean fromOtherPage;
	/**
	 * Cleared when the intent carries "need_init"; finishWithResult then returns 51 whatever the
	 * outcome.
	 */
	private boolean initialSetup;
	final String[] babySexNames = { "小王子", "小公主" };
	/**
	 * Set by the clear-range dialog buttons; read by the birthday listener straight after the
	 * dialog is shown.
	 */
	boolean clearConfirmed;

	/**
	 * Read by onKeyDown; the back key leaves the screen only while this is true.
	 */
	private boolean onFirstStep;

	public SetUserPostnatalInfo() {
		weightKg = 0.0f;
		heightCm = 0;
		babySex = -1;
		birthday = 0;
		caesarean = -1;
		breastMilk = -1;
		symptom = -1;
		startTime = 0;
		expectedDate = 0;
		complicationMap = new HashMap<String, String>();
		hasCachedRange = false;
		fromOtherPage = false;
		initialSetup = true;
		clearConfirmed = false;
		onFirstStep = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViews must come before loadSavedData and the "from" branch, because both use views
		// it looks up (leftButton, leftIcon, the pickers' targets).
		super.onCreate(savedInstanceState);

		findViews();

		Intent intent = getIntent();
		// The extra's value is not read; only its presence matters.
		if (intent != null && intent.hasExtra("need_init")) {
			initialSetup = false;
		}

		loadSavedData();

		// When opened from another page the back controls are hidden, and finishWithResult later
		// launches HomePageActivity.
		if (intent != null && intent.hasExtra("from")) {
			leftButton.setVisibility(View.GONE);
			leftIcon.setVisibility(View.GONE);
			fromOtherPage = true;
		} else {
			leftButton.setVisibility(View.VISIBLE);
			leftIcon.setVisibility(View.VISIBLE);
			fromOtherPage = false;
		}
	}

	/**
	 * Builds the pickers, then loads the pregnancy range. With a fresh range it also restores
	 * saved answers from prefs; otherwise it falls back to the cached range without restoring
	 * answers.
	 */
	private void loadSavedData() {
		createMenuView();
		initPickers();
		dateRange = CalendarRangeCache.refreshRange(false);
		if (dateRange != null) {
			hasCachedRange = true;
			startTime = dateRange.first;
			expectedDate = dateRange.second;
			String infoYuchan = PrefsHelper.getString("info_yuchan");
			if (!TextUtils.isEmpty(infoYuchan)) {
				// The stored "info_yuchan" caps expectedDate when it is nonzero and earlier; a
				// value that fails to parse becomes 0 and is ignored.
				long yuchanLimit = MiscUtils.parseLongOr(infoYuchan, 0);
				if (0 != yuchanLimit && expectedDate > yuchanLimit) {
					expectedDate = yuchanLimit;
				}
			}

			String complicationsRaw = PrefsHelper.getString("user_comp");
			if (!TextUtils.isEmpty(complicationsRaw)) {
				// split takes a regex, so the pipes are escaped to split on the literal "||".
				for (String complication : complicationsRaw.split("\\|\\|")) {
					complicationMap.put(complication, complication);
				}
			}
			caesarean = PrefsHelper.getInt("user_cesarean", -1);
			breastMilk = PrefsHelper.getInt("user_breast_milk", -1);
			heightCm = PrefsHelper.getInt("user_baby_height", -1);
			weightKg = PrefsHelper.getInt("user_baby_weight", -1);
			String birthdayString = PrefsHelper.getString("user_baby_birthday");
			if (!TextUtils.isEmpty(birthdayString)) {
				birthday = MiscUtils.parseLongOr(birthdayString, 0);
			}
		} else {
			hasCachedRange = false;
			// hasCachedRange stays false on this path even when a cached range is found, so a
			// later birthday pick still recomputes startTime.
			dateRange = CalendarRangeCache.getCachedRange();
			if (dateRange != null) {
				startTime = dateRange.first;
				expectedDate = dateRange.second;
			}
		}

		if (initialSetup) {
			onInitialDataReady();
		}
	}

	private void onInitialDataReady() {
	}

	private void createMenuView() {
		// The popup is added to the root RelativeLayout so every picker can share it through
		// setContent.
		menuPopView = new MenuPopView(this.getBaseContext());
		RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.mainFrame);
		mainFrame.addView(menuPopView);
	}

	/**
	 * Repeats for as long as a cached range exists and the given span overlaps a recorded
	 * pregnancy. Each pass deletes that range's events and drops the cache before the next lookup.
	 */
	private void restoreDateRange(long startDateline, long endDateline) {
		Pair<Long, Long> pair = CalendarRangeCache.getCachedRange();
		if (pair != null && PregnancyEvents.overlapsPeriod(startDateline, endDateline)) {
			startTime = pair.first;
			expectedDate = pair.second;
			PregnancyEvents.deletePregnancyEventsAndMark(startTime, expectedDate);
			CalendarRangeCache.cachedRange = null;
			restoreDateRange(startDateline, endDateline);
		}
	}

	/**
	 * Inflates the weight, height, sex and birthday pickers once and creates their confirm
	 * listeners. onClick later only swaps content, sets the title and attaches the matching
	 * listener.
	 */
	private void initPickers() {
		weightPickerView = MiscUtils.inflateView(R.layout.calendar_event_weight);
		weightIntWheel = (RollingWheelView) weightPickerView.findViewById(R.id.bbtPicker1);
		// The integer wheel covers 0 to 5 kg and the second wheel covers tenths 0 to 9, so weights
		// from 0.0 to 5.9 kg can be chosen.
		NumericWheelAdapter startTempShengAdapter = new NumericWheelAdapter(this.getContext(), 0, 5, "%d");
		weightIntWheel.setViewAdapter(startTempShengAdapter);
		weightIntWheel.setCyclic(true);

		weightDecimalWheel = (RollingWheelView) weightPickerView.findViewById(R.id.bbtPicker2);
		NumericWheelAdapter startTempGeAdapter = new NumericWheelAdapter(this.getContext(), 0, 9);
		weightDecimalWheel.setViewAdapter(startTempGeAdapter);
		weightDecimalWheel.setCyclic(true);

		// The default selection reads 3.2 kg.
		weightIntWheel.setCurrentItem(3);
		weightDecimalWheel.setCurrentItem(2);

		heightPickerView = MiscUtils.inflateView(R.layout.calendar_event_height);
		sexPickerView = MiscUtils.inflateView(R.layout.calendar_event_txt_data);
		heightWheel = (RollingWheelView) heightPickerView.findViewById(R.id.heightPicker);
		sexWheel = (RollingWheelView) sexPickerView.findViewById(R.id.dataPicker);

		birthdayPickerView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
		birthdayPicker = (LocalDatePicker) birthdayPickerView.findViewById(R.id.txtBirthdayPeriod);
		long todayDateline = CalendarLogic20.getTodayDateline();
		// Datelines are yyyyMMdd integers: dividing by 10000 gives the year, the remainder divided
		// by 100 gives the month, and modulo 100 gives the day.
		int today_year = (int) (todayDateline / 10000);
		int today_month = (int) (todayDateline % 10000 / 100);
		int today_day = (int) (todayDateline % 100);
		Time time = new Time();
		// The month and day are not zero-padded here; the parse with the "yyyy-MM-dd" pattern must
		// accept that before Time splits the result back into picker fields.
		time.set(BabyDateUtils.parseMillis(today_year + "-" + today_month + "-" + today_day, "yyyy-MM-dd"));
		birthdayPicker.setDate(time.year, time.month, time.monthDay, null);

		weightConfirmListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, wheel items 3 and 7 give 3 + 7/10 = 3.7 kg.
				float weight = weightIntWheel.getCurrentItem() + ((float) weightDecimalWheel.getCurrentItem()) / 10f;
				// A 0.0 pick is ignored and leaves any earlier weight in place, but the popup
				// still closes.
				if (weight > 0) {
					weightKg = weight;
					weightText.setText(weightKg + "kg");
					weightText.setSelected(true);
				}
				menuPopView.hide();
			}
		};

		heightConfirmListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wheel index 0 is 30 cm, matching the 30 to 70 adapter set in onClick.
				int height = heightWheel.getCurrentItem() + 30;
				if (height > 0) {
					heightCm = height;
					heightText.setText(MiscUtils.parseIntOr(height + "", 0) + "CM");
					heightText.setSelected(true);
				}
				menuPopView.hide();
			}
		};
		
		birthdayConfirmListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Time time = new Time();
				// Time.set takes day, month and year in that order; toMillis divided by 1000 gives
				// Unix seconds to compare with the limits below.
				time.set(birthdayPicker.getDay(), birthdayPicker.getMonth(), birthdayPicker.getYear());
				long selectedUnix = time.toMillis(false) / 1000;
				// Reset first, so any rejected pick leaves birthday unset and validateBabyFields
				// fails until a valid date is confirmed.
				birthday = -1;
				// startTime is a dateline, so it is converted to seconds before comparing; a
				// birthday before the pregnancy start is refused.
				long minDateline = CalendarLogic20.toUnixSeconds(startTime);
				if (selectedUnix < 1) {
					MiscUtils.logResource(R.string.setinfo_error_tip_9);
				} else if (selectedUnix > DateCalendar.getTodayStartTime()) {
					MiscUtils.logResource(R.string.setinfo_error_tip_12);
				} else if (selectedUnix < minDateline) {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_56));
				} else {
					// Without a fresh range, conception is taken as 280 days before the birthday,
					// and that becomes the new startTime.
					if (!hasCachedRange) {
						long today = CalendarLogic20.getTodayDateline();
						final long selectedDateline = CalendarLogic20.toDateline(selectedUnix);
						final long conceptionDateline = CalendarLogic20.addDays(selectedDateline, -280);
						// Birthdays more than 3650 days before today are refused.
						if (CalendarLogic20.daysBetween(selectedDateline, today) > 365*10) {
							MiscUtils.logMessage("时间错误");
							return;
						}
						// If the derived pregnancy span overlaps recorded pregnancy events and an
						// expected date is known, the user is asked to clear them first.
						if (PregnancyEvents.overlapsPeriod(conceptionDateline, selectedDateline)) {
							if (expectedDate > 0) {
								clearConfirmed = false;
								View remindView = MiscUtils.inflateView(R.layout.calendar_event_today_remind);
								TextView title1View = (TextView) remindView.findViewById(R.id.title1);
								TextView title2View = (TextView) remindView.findViewById(R.id.title2);
								TextView content1View = (TextView) remindView.findViewById(R.id.content1);
								TextView content2View = (TextView) remindView.findViewById(R.id.content2);
								title1View.setVisibility(View.GONE);
								content1View.setText(MiscUtils.getStringResource(R.string.pregnant_58) + ":" + expectedDate);
								title2View.setText("");
								content2View.setVisibility(View.GONE);

								final HtmlDialog dialog = new HtmlDialog(getContext(), remindView, MiscUtils.getStringResource(R.string.pregnant_16),
										"清除?");
								dialog.show();
								dialog.setPositiveListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										PregnancyEvents.deletePregnancyEventsAndMark(startTime, expectedDate);
										restoreDateRange(conceptionDateline, selectedDateline);
										startTime = 0;
										expectedDate = 0;
										clearConfirmed = true;
										dialog.dismiss();
									}
								});
								dialog.setNegativeListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										clearConfirmed = false;
										dialog.dismiss();
									}
								});
								// show() returns without waiting for a button, and clearConfirmed
								// was just set to false, so this pick ends here with birthday
								// still -1; the user confirms the date again after answering the
								// dialog.
								if (!clearConfirmed) {
									return;
								}
								startTime = conceptionDateline;
							}
						} else {
							startTime = conceptionDateline;
						}
					}

					int year = birthdayPicker.getYear();
					// Picker months are zero-based, so 1 is added; month 3 and day 5 are padded to
					// "03" and "05".
					int month = birthdayPicker.getMonth() + 1;
					int day = birthdayPicker.getDay();
					String dateText = year + "/" + (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day;
					// Stored as Unix seconds; uploadBabyInfo and saveUserInfo pass it through
					// CalendarLogic20.toDateline.
					birthday = selectedUnix;
					birthdayText.setText(dateText);
					birthdayText.setSelected(true);
					menuPopView.hide();
				}
			}
		};

		sexConfirmListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int sex = sexWheel.getCurrentItem();
				boolean hasAvatarPath = true;
				// Only when no avatar has been picked does the sex choice replace the baby icon
				// with a default boy or girl image.
				if (TextUtils.isEmpty(avatarPath)) {
					hasAvatarPath = false;
				}
				// Item 0 and item 1 follow the order of babySexNames; babySex is set even if the
				// index were out of range, but only 0 and 1 update the label.
				babySex = sex;
				if (sex == 0) {
					sexText.setText("小王子");
					sexText.setSelected(true);
					if (!hasAvatarPath) {
						babyIcon.setBackgroundResource(R.drawable.add_icon_boy);
					}
				} else if (sex == 1) {
					sexText.setText("小公主");
					sexText.setSelected(true);
					if (!hasAvatarPath) {
						babyIcon.setBackgroundResource(R.drawable.add_icon_girl);
					}
				}
				menuPopView.hide();
			}
		};

		nameDialogView = MiscUtils.inflateView(R.layout.dialog_editext);
		nameDialog = new CustomViewDialog(this.getContext(), nameDialogView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils
				.getStringResource(R.string.setubaby_2), "请输入宝宝昵称", false, false);
	}

	/**
	 * Gate for leaving step one; all three missing-answer cases show the same message, checked in
	 * the order caesarean, milk, symptom.
	 */
	private boolean validatePostnatalFields() {
		boolean valid = false;
		if (caesarean < 0) {
			MiscUtils.logResource(R.string.setinfo_error_tip_13);
		} else if (breastMilk < 0) {
			MiscUtils.logResource(R.string.setinfo_error_tip_13);
		} else if (symptom < 0) {
			MiscUtils.logResource(R.string.setinfo_error_tip_13);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Gate for submitting step two: birthday, sex and the displayed name must all be set, and the
	 * name must equal babyName.
	 */
	private boolean validateBabyFields() {
		boolean valid = false;
		if (birthday < 1) {
			MiscUtils.logResource(R.string.setinfo_error_tip_13);
		} else if (babySex == -1) {
			MiscUtils.logResource(R.string.setinfo_error_tip_13);
		} else if (!nameText.getText().equals(babyName)) {
			MiscUtils.logResource(R.string.setinfo_error_tip_13);
		} else {
			valid = true;
		}
		return valid;
	}

	private void findViews() {
		nextStepLayout = (LinearLayout) findViewById(R.id.nextStep);
		lastStepLayout = (LinearLayout) findViewById(R.id.lastStep);

		leftButton = (TextView) findViewById(R.id.left_btn);
		leftIcon = findViewById(R.id.iv_left_icon);
		titleView = (TextView) findViewById(R.id.activityTitle);
		
		lastInfoButton = (TextView) findViewById(R.id.lastInfoBtn);
		nextInfoButton = (TextView) findViewById(R.id.nextInfoBtn);
		completeButton = (TextView) findViewById(R.id.completeBtn);

		pageDescView = (TextView) findViewById(R.id.pageDescView);
		pageDescTitle = (TextView) findViewById(R.id.pageDescTitle);

		leftButton.setOnClickListener(this);
		leftIcon.setOnClickListener(this);
		lastInfoButton.setOnClickListener(this);
		nextInfoButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		
		titleView.setText("分娩信息");
		pageDescTitle.setText("让我们了解一下你分娩过程中遇到的情况吧");
		nextStepLayout.setVisibility(View.VISIBLE);
		lastStepLayout.setVisibility(View.GONE);

		//以下为第二步(填充宝宝生日，体重等信息)
		
		birthdayText = (TextView) findViewById(R.id.userBirthday);
		weightText = (TextView) findViewById(R.id.userBirthdayWeight);
		heightText = (TextView) findViewById(R.id.userBirthdayHeight);
		nameText = (TextView) findViewById(R.id.userBirthdayName);
		birthdayText.setOnClickListener(this);
		weightText.setOnClickListener(this);
		heightText.setOnClickListener(this);
		nameText.setOnClickListener(this);

		//以下为第一步(填充剖腹产，哺乳情况， 是否患有胎儿宫内窘迫 脐带绕颈等信息)
		caesareanNoIcon = (ImageView) findViewById(R.id.caesarean_iv_no);
		caesareanYesIcon = (ImageView) findViewById(R.id.caesarean_iv_yes);
		milkNoIcon = (ImageView) findViewById(R.id.milk_iv_no);
		milkYesIcon = (ImageView) findViewById(R.id.milk_iv_yes);
		symptomNoIcon = (ImageView) findViewById(R.id.sym_iv_no);
		symptomYesIcon = (ImageView) findViewById(R.id.sym_iv_yes);

		sexText = (TextView) findViewById(R.id.userBabySex);
		sexText.setOnClickListener(this);

		caesareanNoIcon.setOnClickListener(this);
		caesareanYesIcon.setOnClickListener(this);
		milkNoIcon.setOnClickListener(this);
		milkYesIcon.setOnClickListener(this);
		symptomNoIcon.setOnClickListener(this);
		symptomYesIcon.setOnClickListener(this);

		firstOptionRow = findViewById(R.id.view_show1);
		secondOptionRow = findViewById(R.id.view_show2);
		optionDivider = findViewById(R.id.view_divider);
		// In the second row the slot ids are assigned out of order (tv_show3, tv_show1, tv_show2);
		// each view's text and map key still come from the same label.
		fetalDistressOption = (TextView) firstOptionRow.findViewById(R.id.tv_show1);
		breechOption = (TextView) firstOptionRow.findViewById(R.id.tv_show2);
		difficultBirthOption = (TextView) firstOptionRow.findViewById(R.id.tv_show3);

		cordAroundNeckOption = (TextView) secondOptionRow.findViewById(R.id.tv_show3);
		pregnancyHypertensionOption = (TextView) secondOptionRow.findViewById(R.id.tv_show1);
		gestationalDiabetesOption = (TextView) secondOptionRow.findViewById(R.id.tv_show2);
		// The fourth slot in each row is hidden, which leaves exactly six complication options.
		secondOptionRow.findViewById(R.id.tv_show4).setVisibility(View.INVISIBLE);
		firstOptionRow.findViewById(R.id.tv_show4).setVisibility(View.INVISIBLE);
		
		fetalDistressOption.setText(complicationNames[0]);
		breechOption.setText(complicationNames[1]);
		difficultBirthOption.setText(complicationNames[2]);

		cordAroundNeckOption.setText(complicationNames[3]);
		pregnancyHypertensionOption.setText(complicationNames[4]);
		gestationalDiabetesOption.setText(complicationNames[5]);

		// Each option toggles its selected state and adds or removes its label in complicationMap,
		// so the two always agree.
		fetalDistressOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fetalDistressOption.isSelected()) {
					fetalDistressOption.setSelected(false);
					complicationMap.remove("胎儿宫内窘迫");
				} else {
					fetalDistressOption.setSelected(true);
					complicationMap.put("胎儿宫内窘迫", "胎儿宫内窘迫");
				}
			}
		});

		breechOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (breechOption.isSelected()) {
					breechOption.setSelected(false);
					complicationMap.remove("臀位剖宫产");
				} else {
					breechOption.setSelected(true);
					complicationMap.put("臀位剖宫产", "臀位剖宫产");
				}
			}
		});

		difficultBirthOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (difficultBirthOption.isSelected()) {
					difficultBirthOption.setSelected(false);
					complicationMap.remove("难产");
				} else {
					difficultBirthOption.setSelected(true);
					complicationMap.put("难产", "难产");
				}
			}
		});

		cordAroundNeckOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cordAroundNeckOption.isSelected()) {
					cordAroundNeckOption.setSelected(false);
					complicationMap.remove("脐带绕颈");
				} else {
					cordAroundNeckOption.setSelected(true);
					complicationMap.put("脐带绕颈", "脐带绕颈");
				}
			}
		});

		pregnancyHypertensionOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pregnancyHypertensionOption.isSelected()) {
					pregnancyHypertensionOption.setSelected(false);
					complicationMap.remove("妊娠期高血压");
				} else {
					pregnancyHypertensionOption.setSelected(true);
					complicationMap.put("妊娠期高血压", "妊娠期高血压");
				}
			}
		});

		gestationalDiabetesOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gestationalDiabetesOption.isSelected()) {
					gestationalDiabetesOption.setSelected(false);
					complicationMap.remove("妊娠期糖尿病");
				} else {
					gestationalDiabetesOption.setSelected(true);
					complicationMap.put("妊娠期糖尿病", "妊娠期糖尿病");
				}
			}
		});

		findViewById(R.id.headIcon).setOnClickListener(this);
		babyIcon = (ImageView) findViewById(R.id.babyIcon);

		// The complication rows stay hidden until "yes" is chosen for symptoms.
		hideOptionRows();
	}

	private void showNameDialog() {
		// Prefills the stored name only once babyName is set. A name that is empty or longer than
		// 8 characters keeps the dialog open with an error.
		final EditText nickInput = (EditText) nameDialogView.findViewById(R.id.nick);
		if (!TextUtils.isEmpty(babyName)) {
			nickInput.setText(PrefsHelper.getString("user_babyname"));
			nickInput.setSelection(PrefsHelper.getString("user_babyname").length());
		}
		nameDialog.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String nick = nickInput.getText().toString();
				if (TextUtils.isEmpty(nick)) {
					MiscUtils.logResourceDetail(R.string.setubaby_nick_error_2);
				} else if (nick.length() > 8) {
					MiscUtils.logResourceDetail(R.string.setubaby_nick_error_1);
				} else {
					babyName = nick;
					updateNameText();
					dialog.cancel();
				}
			}
		});
		nameDialog.show();
	}

	/**
	 * With no name, the field goes back to the "choose" prompt and is marked unselected.
	 */
	private void updateNameText() {
		if (!TextUtils.isEmpty(babyName)) {
			nameText.setText(babyName);
			nameText.setSelected(true);
		} else {
			nameText.setText(R.string.other_button_choose);
			nameText.setSelected(false);
		}
	}

	private void showOptionRows() {
		optionDivider.setVisibility(View.VISIBLE);
		firstOptionRow.setVisibility(View.VISIBLE);
		secondOptionRow.setVisibility(View.VISIBLE);
	}

	private void hideOptionRows() {
		optionDivider.setVisibility(View.GONE);
		firstOptionRow.setVisibility(View.GONE);
		secondOptionRow.setVisibility(View.GONE);
	}

	/**
	 * Reverses the step-two setup: step-two fields stop responding, the symptom icons respond
	 * again, and the layouts swap with animation.
	 */
	private void showFirstStep() {
		heightText.setClickable(false);
		weightText.setClickable(false);
		birthdayText.setClickable(false);
		sexText.setClickable(false);
		nameText.setClickable(false);
		symptomNoIcon.setClickable(true);
		symptomYesIcon.setClickable(true);
		leftButton.setVisibility(View.VISIBLE);
		leftIcon.setVisibility(View.VISIBLE);
		nextInfoButton.setVisibility(View.VISIBLE);
		lastInfoButton.setVisibility(View.GONE);
		completeButton.setVisibility(View.GONE);
		titleView.setText("分娩信息");
		pageDescTitle.setText("让我们了解一下你分娩过程中遇到的情况");
		pageDescView.setText("1/2");
		ActivityLayoutHelper.animateView(lastStepLayout, false);
		lastStepLayout.setVisibility(View.GONE);
		nextStepLayout.setVisibility(View.VISIBLE);
		ActivityLayoutHelper.animateView(nextStepLayout);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_btn) {
			goBack();
		} else if (id == R.id.iv_left_icon) {
			goBack();
		} else if (id == R.id.lastInfoBtn) {
			onFirstStep = true;
			showFirstStep();
		} else if (id == R.id.nextInfoBtn) {
			// Moving on hides the back controls, so from step two only lastInfoBtn returns to step
			// one.
			if (validatePostnatalFields()) {
				titleView.setText("宝宝信息");
				pageDescTitle.setText(MiscUtils.getStringResource(R.string.setinfo_postnatal_desc_top));
				onFirstStep = false;
				heightText.setClickable(false);
				weightText.setClickable(false);
				symptomNoIcon.setClickable(false);
				symptomYesIcon.setClickable(false);
				birthdayText.setClickable(true);
				sexText.setClickable(true);
				nameText.setClickable(true);
				leftButton.setVisibility(View.GONE);
				leftIcon.setVisibility(View.GONE);
				nextInfoButton.setVisibility(View.GONE);
				lastInfoButton.setVisibility(View.VISIBLE);
				completeButton.setVisibility(View.VISIBLE);
				pageDescView.setText("2/2");
				ActivityLayoutHelper.animateView(nextStepLayout, false);
				nextStepLayout.setVisibility(View.GONE);
				lastStepLayout.setVisibility(View.VISIBLE);
				ActivityLayoutHelper.animateView(lastStepLayout);
			}
		} else if (id == R.id.completeBtn) {
			submitInfo();
		} else if (id == R.id.userBirthdayHeight) {
			menuPopView.setContent(heightPickerView);
			TextView title = (TextView) menuPopView.findViewById(R.id.menu_line);
			title.setText("请输入身高");
			View confirmButton = menuPopView.findViewById(R.id.menu_back_btn);
			confirmButton.setOnClickListener(heightConfirmListener);
			heightWheel.setCyclic(true);
			// 41 items (30 to 70 cm) with zero-padded labels; with no saved height, index 20
			// preselects 50 cm.
			NumericWheelAdapter rule = new NumericWheelAdapter(this.getBaseContext(), 30, 70, "%03d");
			heightWheel.setViewAdapter(rule);
			if (heightCm > 0) {
				heightWheel.setCurrentItem(heightCm - 30);
			} else {
				heightWheel.setCurrentItem(20);
			}
			menuPopView.show();
		} else if (id == R.id.userBirthdayWeight) {
			menuPopView.setContent(weightPickerView);
			TextView title = (TextView) menuPopView.findViewById(R.id.menu_line);
			title.setText("请输入体重");
			View confirmButton = menuPopView.findViewById(R.id.menu_back_btn);
			confirmButton.setOnClickListener(weightConfirmListener);
			if (weightKg > 0) {
				// A saved 3.7 kg preselects integer item 3 and tenth (int)(37) % 10 = 7.
				weightIntWheel.setCurrentItem((int) (weightKg / 1));
				weightDecimalWheel.setCurrentItem(((int) (weightKg * 10)) % 10);
			} else {
				weightIntWheel.setCurrentItem(3);
				weightDecimalWheel.setCurrentItem(2);
			}
			menuPopView.show();
		} else if (id == R.id.userBirthday) {
			menuPopView.setContent(birthdayPickerView);
			TextView title = (TextView) menuPopView.findViewById(R.id.menu_line);
			title.setText("请输入生日");
			View confirmButton = menuPopView.findViewById(R.id.menu_back_btn);
			confirmButton.setOnClickListener(birthdayConfirmListener);
			// A positive dateline other than 19700101 is shown in the picker; otherwise
			// setPickerDate(0, ...) falls back to today.
			if (birthday > 0 && 19700101 != birthday) {
				Time time = new Time();
				time.set(CalendarLogic20.toUnixSeconds(birthday) * 1000L);
				birthdayPicker.setDate(time.year, time.month, time.monthDay, null);
			} else {
				setPickerDate(0, birthdayPicker);
			}
			menuPopView.show();
		} else if (id == R.id.caesarean_iv_no) {
			caesareanNoIcon.setSelected(true);
			caesareanYesIcon.setSelected(false);
			caesarean = 0;
		} else if (id == R.id.caesarean_iv_yes) {
			caesareanNoIcon.setSelected(false);
			caesareanYesIcon.setSelected(true);
			caesarean = 1;
		} else if (id == R.id.milk_iv_no) {
			milkNoIcon.setSelected(true);
			milkYesIcon.setSelected(false);
			breastMilk = 0;
		} else if (id == R.id.milk_iv_yes) {
			milkNoIcon.setSelected(false);
			milkYesIcon.setSelected(true);
			breastMilk = 1;
		} else if (id == R.id.sym_iv_no) {
			symptomNoIcon.setSelected(true);
			symptomYesIcon.setSelected(false);
			symptom = 0;
			hideOptionRows();
		} else if (id == R.id.sym_iv_yes) {
			symptom = 1;
			symptomNoIcon.setSelected(false);
			symptomYesIcon.setSelected(true);
			showOptionRows();
		} else if (id == R.id.userBabySex) {
			menuPopView.setContent(sexPickerView);
			TextView title = (TextView) menuPopView.findViewById(R.id.menu_line);
			title.setText("请选择宝宝性别");
			View confirmButton = menuPopView.findViewById(R.id.menu_back_btn);
			confirmButton.setOnClickListener(sexConfirmListener);
			sexWheel.setCyclic(false);
			ArrayWheelAdapter sexAdapter = new ArrayWheelAdapter(this, babySexNames);
			sexWheel.setViewAdapter(sexAdapter);
			// An unset sex (-1) preselects item 0.
			sexWheel.setCurrentItem(babySex > 0 ? babySex : 0);
			menuPopView.show();
		} else if (id == R.id.userBirthdayName) {
			showNameDialog();
		} else if (id == R.id.headIcon) {
			// 选择头像
			pickHeadIcon();
		}
	}

	private void setPickerDate(long dateline, LocalDatePicker datePicker) {
		// Any dateline below 1 means today.
		long startDate = 1 > dateline ? CalendarLogic20.getTodayDateline() : dateline;
		Time time = new Time();
		time.set(CalendarLogic20.toUnixSeconds(startDate) * 1000L);
		datePicker.setDate(time.year, time.month, time.monthDay, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is always consumed; on step two it does nothing, so the user has to use
		// lastInfoBtn.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (onFirstStep) {
				goBack();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void goBack() {
		// Back closes an open picker popup before it closes the activity.
		if (menuPopView != null && menuPopView.shown) {
			menuPopView.hide();
		} else {
			finish();
		}
	}

	/**
	 * Message 1 shows progress before the network check, and is taken back when no network is
	 * available. Message 2 follows only when one is.
	 */
	private void submitInfo() {
		if (validateBabyFields()) {
			messageHandler.sendEmptyMessage(1);
			if (!NetworkUtils.isActiveNetworkAvailable()) {
				messageHandler.removeMessages(1);
				MiscUtils.logResource(R.string.public_call_interface_failure);
			} else {
				messageHandler.sendEmptyMessage(2);
				uploadBabyInfo();
			}
		}
	}

	private void uploadBabyInfo() {
		// The baby's start time, birthday, sex and name go either through ForumApi with the avatar
		// file or through the addBabyInfo call; both paths continue to saveUserInfo on success.
		final long birthdayDateline = CalendarLogic20.toDateline(birthday);
		if (!TextUtils.isEmpty(avatarPath)) {
			Subscriber subscriber = new Subscriber() {

				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					// On failure the chain stops here and the loading dialog is closed, so the
					// user can submit again.
					MiscUtils.logObjectDetail("上传失败,请重试!");
					getLoadingHelper().showResult("");
				}

				@Override
				public void onNext(Object t) {
					handleSuccess((JSONObject) t);
				}

				public void handleSuccess(JSONObject data) {
					saveUserInfo();
				}

			};
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("startTime", String.valueOf(startTime));
			map.put("babyBirthday", String.valueOf(birthdayDateline));
			map.put("babySex", String.valueOf(babySex));
			map.put("babyName", babyName);
			ForumApi.getInstance().postContent(subscriber, map, avatarPath);
		} else {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("startTime", String.valueOf(startTime)));
			params.add(new BasicNameValuePair("babyBirthday", String.valueOf(birthdayDateline)));
			params.add(new BasicNameValuePair("babySex", String.valueOf(babySex)));
			params.add(new BasicNameValuePair("babyName", babyName));
			ApiClient.getInstance().requestAsync("calapi@babyInfo", "addBabyInfo", params, new JsonCallback() {

				@Override
				public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
						InstantiationException, IllegalAccessException, InvocationTargetException {
					// saveUserInfo runs only when the reply carries "bid", which is stored as the
					// baby id first.
					if (result != null && result.has("bid")) {
						PrefsHelper.putValue("user_babyid", result.getString("bid"));
						saveUserInfo();
					}
				}

				@Override
				public void onError(JSONObject errorObject, ErrorInfo errorInfo) {
					if (errorObject != null) {
						try {
							String errorDescription = errorObject.getString("errdesc");
							if (!TextUtils.isEmpty(errorDescription)) {
								MiscUtils.logObjectDetail(errorDescription);
							}
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}

	private void saveUserInfo() {
		// Adds the "has complications" marker when symptoms is yes; otherwise it drops every
		// selected tag and sends only the "no complications" marker.
		if (symptom == 1) {
			complicationMap.remove("无妊娠或分娩并发症");
			complicationMap.put("有妊娠或分娩并发症", "有妊娠或分娩并发症");
		} else {
			complicationMap.clear();
			complicationMap.put("无妊娠或分娩并发症", "无妊娠或分娩并发症");
		}
		final long birthdayDateline = CalendarLogic20.toDateline(birthday);
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("is_cesarean", "" + caesarean));
		params.add(new BasicNameValuePair("is_breast_milk", "" + breastMilk));
		params.add(new BasicNameValuePair("baby_birthday", "" + birthdayDateline));
		// HashMap keys have no fixed order, so the joined tags may come out in any order.
		params.add(new BasicNameValuePair("is_comp", MiscUtils.joinWith(complicationMap.keySet().toArray(), "||")));
		params.add(new BasicNameValuePair("baby_weight", "" + weightKg));
		params.add(new BasicNameValuePair("baby_height", "" + MiscUtils.parseIntOr(heightCm + "", 0)));
		params.add(new BasicNameValuePair("active_date", "" + startTime));
		// The birthday dateline doubles as the inactive date and the client date in this request.
		params.add(new BasicNameValuePair("inactive_date", "" + birthdayDateline));
		params.add(new BasicNameValuePair("module", "3"));
		params.add(new BasicNameValuePair("cur_client_date", "" + birthdayDateline));
		params.add(new BasicNameValuePair("dateline", "" + CalendarLogic20.getTodayDateline()));
		ApiClient.getInstance().requestAsync("user@user", "modifyAll", params, new JsonCallback() {

			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {
				// Runs in order: switch mode and start syncs, write prefs and calendar events,
				// send the birthday change with the old expected date, store any returned tips,
				// show the alert, then finish.
				updateModeStatus();
				saveLocalPrefs();

				//上传宝宝生日信息
				HashMap<String, String> map = new HashMap<String, String>();
				JSONArray jArray = new JSONArray();
				JSONObject jo = new JSONObject();
				jo.put("babyBirthday", String.valueOf(birthdayDateline));
				jo.put("oldBabyBirthday", String.valueOf(expectedDate));
				jArray.put(jo);
				map.put("babyBirthInfoList", jArray.toString());
				// Sent with no callback, so its outcome does not affect finishing.
				ApiClient.getInstance().requestAsync("user@babyPhotos", "modifyBabyBirthday", map, null);

				TokenUploader.uploadToken(EventType.E_SwitchMode);
				JSONArray jsonArray = null;
				boolean hasData = false;
				if (result.has("datalist")) {
					jsonArray = result.getJSONArray("datalist");
					if (jsonArray != null && jsonArray.length() > 0) {
						TipLogic.getInstance().saveTips(jsonArray);
						PrefsHelper.putValue("feed_fack_data", jsonArray.toString());
						hasData = true;
					}
				}
				messageHandler.sendEmptyMessage(4);
				// A missing or empty "datalist" passes null, so no result_data extra is added.
				if (hasData) {
					finishWithResult(hasData, jsonArray);
				} else {
					finishWithResult(false, (JSONArray) null);
				}
			}

			@Override
			public void onError(JSONObject errorObject, ErrorInfo errorInfo) {
				MiscUtils.logMessage("数据上传失败, 请重试!");
				getLoadingHelper().showResult("");
			}
		});
	}

	private void updateModeStatus() {
		HashMap<String, Object> proMap = new HashMap<String, Object>();
		// The stored mode is parsed with a default of 1 and sent plus one as old_status;
		// new_status is always 4.
		proMap.put("old_status", MiscUtils.parseIntOr(PostUtil.getUbabyMode(), 1) + 1);
		proMap.put("new_status", 4);
		SensorsTracker.getInstance().track2(proMap, "ChangeStatus");

		PrefsHelper.putValue("ubaby_info_mode", "chanhou");
		JSONObject jo = new JSONObject();
		try {
			jo.put("value", "chanhou");
			jo.put("time", "0");
			PrefsHelper.putValue("key_ubaby_info_mode", jo.toString());
		} catch (JSONException e) {
		}
		// Clearing "info_yuchan" stops loadSavedData from capping expectedDate on later visits.
		PrefsHelper.putValue("info_yuchan", "");
		// Three syncs run in order on a new background thread, while SyncManager2 and the alarm
		// reschedule run on the calling thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SyncManager.getInstance().syncAll();
				SyncManager.getInstance().syncKnowledge(false);
				SyncManager.getInstance().syncBabyInfo(false, false);
			}
		}).start();
		SyncManager2.getInstance().syncBabyAndKnowledge(true);
		AlarmWarningLogic.getInstance().rescheduleAll();
	}

	private void finishWithResult(boolean allValid, JSONArray jsonArray) {
		// When opened from another page, closes the login screen if it is on the stack and opens
		// the home page with any tip data.
		if (fromOtherPage) {
			try {
				ActivityStack.getInstance().finishActivity(LoginAndReg.class);
			} catch (Exception e) {
			}
			Intent intent = new Intent(SetUserPostnatalInfo.this, HomePageActivity.class);
			if (jsonArray != null) {
				intent.putExtra("result_data", jsonArray.toString());
			}
			PrefsHelper.putValue("feed_back", "yes");
			startActivity(intent);
		}
		// Result code 51 when "need_init" was given; otherwise 34 when tip data came back and 35
		// when it did not.
		if (!initialSetup) {
			setResult(51);
			TabIndexPageView.forceUpdate = true;
		} else if (allValid) {
			setResult(34);
		} else {
			setResult(35);
		}
		getLoadingHelper().showResult("");
		finish();
	}

	private void saveLocalPrefs() {
		// saveUserInfo has already added this marker, and putting the same key again leaves the
		// map unchanged.
		if (symptom == 1) {
			complicationMap.put("有妊娠或分娩并发症", "有妊娠或分娩并发症");
		} else {
			complicationMap.put("无妊娠或分娩并发症", "无妊娠或分娩并发症");
		}
		final long birthdayDateline = CalendarLogic20.toDateline(birthday);
		// A start event is inserted only when the range was derived from the birthday here; the
		// end event is always set at the birthday.
		if (!hasCachedRange && startTime > 0) {
			PregnancyEvents.insertEvent(PeriodType.PREGNANT_ST.getId(), "1", startTime);
		}
		PregnancyEvents.insertEvent(PeriodType.PREGNANT_END.getId(), "1", birthdayDateline);
		PrefsHelper.putValue("user_babysex", babySex);
		PrefsHelper.putValue("user_baby_birthday", birthdayDateline);
		PrefsHelper.putValue("user_cesarean", caesarean);
		PrefsHelper.putValue("user_breast_milk", breastMilk);
		PrefsHelper.putValue("user_comp", MiscUtils.joinWith(complicationMap.keySet().toArray(), "||"));
		Intent intent = new Intent(this, FWService.class);
		this.stopService(intent);
	}

	/**
	 * Created on first use, so the dialog binds to whichever activity Base reports as current at
	 * that moment.
	 */
	private LoadingHelper getLoadingHelper() {
		if (loadingHelper == null) {
			loadingHelper = new LoadingHelper();
		}
		return loadingHelper;
	}

	Handler messageHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// What 1 and 2 show progress text, 3 does nothing and 4 shows the completion alert.
			// Returning false lets the Handler's own handleMessage run too.
			if (msg.what == 1) {
				showProgress(MiscUtils.getStringResource(R.string.other_436));
			} else if (msg.what == 2) {
				showProgress(MiscUtils.getStringResource(R.string.other_427));
			} else if (msg.what == 3) {
			} else if (msg.what == 4) {
				showAlert(MiscUtils.getStringResource(R.string.aplacation_alert45), null, null);
			}
			return false;
		}
	});

	void showProgress(String message) {
		getLoadingHelper().showMessage(message);
	}

	void showAlert(Object result, String title, String msg) {
		// The returned flag is not used, and failures from showResult are ignored.
		if (getLoadingHelper().handleResultDetail(result, title, msg)) {
		}
		try {
			getLoadingHelper().showResult(result);
		} catch (Exception e) {
		}
	}

	/**
	 * These are null until initPickers assigns them, and onClick attaches them to the shared
	 * popup's confirm button.
	 */
	private OnClickListener heightConfirmListener;
	private OnClickListener sexConfirmListener;
	private OnClickListener weightConfirmListener;
	private OnClickListener birthdayConfirmListener;
	/**
	 * Stays null until the name dialog accepts a nickname of 1 to 8 characters.
	 */
	private String babyName;
	private TextView weightText;
	private TextView heightText;

	private void pickHeadIcon() {
		int netState = NetworkUtils.getNetworkState(getContext());
		// A state of -1 is treated as no network and blocks the avatar picker.
		if (netState == -1) {
			MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.setubaby_74));
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ModifyHeadPopMenu.class);
			intent.putExtra("exUpload", "exUpload");
			startActivityForResultDirect(intent, 34);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 34) {
			// Result 8 carries the picked path. An empty path reloads the previous avatar, but
			// avatarPath is still overwritten, so uploadBabyInfo then takes the no-avatar request.
			if (resultCode == 8) {
				String iocnPath = data.getStringExtra("iocnPath");
				ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true)
						.placeholder(R.drawable.group_default_avatar).build();
				if (TextUtils.isEmpty(iocnPath)) {
					GlideImageLoader.load(babyIcon, avatarPath, options, null);
				} else {
					GlideImageLoader.load(babyIcon, new File(iocnPath), options, null);
				}
				avatarPath = iocnPath;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Wraps SyncDialogHelper with a fixed default message; the override only delegates to the
	 * parent.
	 */
	public class LoadingHelper extends SyncDialogHelper {
		public LoadingHelper() {
			super(MiscUtils.getStringResource(R.string.other_435), Base.getCurrentActivity());
		}

		@Override
		public boolean handleResultDetail(Object result, String title, String msg) {
			return super.handleResultDetail(result, title, msg);
		}
	}
}
