/*
 * Runs a settings screen that lists account, pregnancy and delivery fields as rows and edits each
 * one through a dialog with a wheel, date picker or text box. The pregnancy and delivery values
 * live in three holder objects. onCreate fills them from preferences and snapshots their toString
 * values, and queryUserInfo may then overwrite them from the server. Each row reads the holders or
 * preferences to draw itself and writes the user's choice back. Leaving through the back key or
 * the title-bar button goes to submitAndExit, which finishes at once when all three snapshots
 * still match. Otherwise it posts everything to the server and, only on success, writes the values
 * back to preferences before finishing.
 */
package com.obnolio.ubaby.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.dayima.v2.activity.forum.ModifyHeadPopMenu;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.calendar.event.ChooseComplicationActivity;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event2.AccountLogic;
import com.obnolio.ubaby.logic.event2.BabyRecordCache;
import com.obnolio.ubaby.logic.event2.BabyRecordCache.BabyRecords.BabyProfile;
import com.obnolio.ubaby.logic.event2.BabyRecordCache.BabyRecords.DeliveryInfo;
import com.obnolio.ubaby.logic.event2.BabyRecordCache.BabyRecords.PregnancyInfo;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.setting.SettingAdapter;
import com.obnolio.ubaby.model.setting.SettingItem;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户与孕期信息设置
 */
public class AfterSetAccountActivity extends Main {

	// 编辑内容
	/** 宝宝信息 */
	private BabyProfile babyInfo;
	/** 分娩信息 */
	private DeliveryInfo deliveryInfo;
	/** 宝宝信息的初始值 */
	private String savedBabyInfo = "";
	/** 分娩信息的初始值 */
	private String savedDeliveryInfo = "";
	/** 怀孕信息的初始值 */
	private String savedPregnancyInfo = "";
	// 编辑控件
	private View heightView;
	/**
	 * Dialog content views are inflated once in initDialogs and reused each time their dialog
	 * opens, so a wheel keeps its last position between openings unless a row's setView moves it.
	 */
	private View nickEditView;
	private View weightView;
	private View pregnantWayView;
	private View previousPregnancyView;
	private View cesareanPickerView;
	private View breastMilkPickerView;

	/** 修改昵称对话框 */
	private CustomViewDialog nickDialog;
	/** 修改生日对话框 */
	private CustomViewDialog birthdayDialog;
	/**
	 * Holds birthdayPicker; the birthday dialog's positive listener reads the chosen year, month
	 * and day back from that picker.
	 */
	private View birthdayPickerView;
	private LocalDatePicker birthdayPicker;
	/** 修改身高对话框 */
	private CustomViewDialog heightDialog;
	/** 修改体重对话框 */
	private CustomViewDialog weightDialog;
	/** 体重编辑器——整数部分拨轮 */
	private RollingWheelView weightIntegerPicker;
	/** 体重编辑器——小数部分 */
	private RollingWheelView weightDecimalPicker;
	/** 选择受孕方式对话框 */
	private CustomViewDialog pregnantWayDialog;
	/**
	 * The wheel index is zero-based, while the stored fertilizationMode is one-based: index 0 is
	 * saved as "1" and "1" is shown as pregnantWayOptions[0].
	 */
	private RollingWheelView pregnantWayPicker;
	/** 选择之前是否流过产 */
	private CustomViewDialog previousPregnancyDialog;
	/**
	 * The wheel index is stored unchanged as pregnancyInfo.abortion, so index 0 is "0" (没有) and
	 * index 1 is "1" (有).
	 */
	private RollingWheelView previousPregnancyPicker;
	/** 选择是否剖腹产 */
	private CustomViewDialog cesareanDialog;
	/**
	 * The index is stored unchanged as deliveryInfo.cesarean, indexing yesNoOptions: "0" is 否 and
	 * "1" is 是.
	 */
	private RollingWheelView cesareanPicker;
	/** 选择是否母乳喂养 */
	private CustomViewDialog breastMilkDialog;
	/**
	 * The index is stored unchanged as deliveryInfo.breastMilk, using the same 0/1 mapping into
	 * yesNoOptions as the cesarean wheel.
	 */
	private RollingWheelView breastMilkPicker;
	/** 身高编辑器拨轮 */
	private RollingWheelView heightPicker;
	/** 提示对话框 */
	private ConfirmDialog loadingDialog;
	/** 加载对话框 */
	LoadingDialog progressHelper;
	/** 日历会用到的起止点 */
	Pair<Long, Long> dateRange;
	/**
	 * Looked up lazily by getListView, so the first call must come after the activity's content
	 * view exists.
	 */
	private ListView listView = null;
	private SettingAdapter settingAdapter = null;

	/**
	 * Backing rows for the list, in display order. buildSettingItems fills it once in onCreate,
	 * and the list is passed to SettingAdapter when the adapter is first created.
	 */
	private ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();
	/** 受孕方式的选择列表 */
	private String[] pregnantWayOptions = { "自然受孕", "试管婴儿", "人工授精", "单精子注射" };
	/** 是否选择的列表 */
	private String[] previousPregnancyOptions = { "没有", "有" };
	/** 是否选择的列表 */
	private String[] yesNoOptions = { "否", "是" };
	/**
	 * Field initializers run in order, so currentDate takes rangeEnd's starting value of 0.
	 * onCreate overwrites all three from dateRange, and currentDate gets its real value only at
	 * the end of onCreate.
	 */
	private long rangeStart = 0, rangeEnd = 0, currentDate = rangeEnd;
	private PregnancyInfo pregnancyInfo;


	/**
	 * Refreshes the list before the base class resumes, so rows redraw with values changed while
	 * another screen, such as the address or complication chooser, was on top.
	 */
	@Override
	protected void onResume() {
		getSettingAdapter().notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: the dialogs and pickers must exist before the rows are built,
		// because row setView methods move those pickers.
		super.onCreate(savedInstanceState);
		progressHelper = new LoadingDialog(this);
		// This confirm dialog serves as the loading dialog; the handler dismisses it for messages
		// whose arg1 is 1 or 7.
		loadingDialog = new ConfirmDialog("", MiscUtils.getStringResource(R.string.setubaby_1),
				MiscUtils.getStringResource(R.string.setubaby_2), "",
				true, this);
		setTitleBar(true, MiscUtils.getStringResource(R.string.setubaby_3));
		// Creates every dialog and wheel before any row can be drawn or clicked; setView for the
		// abortion, cesarean and breast-milk rows calls setCurrentItem on these wheels.
		initDialogs();
		bindListView();

		// Asks for a fresh calendar range first and falls back to the cached one when the refresh
		// returns null; the start and end become the request dates used by the server calls.
		dateRange = CalendarRangeCache.refreshRange(true);
		if (dateRange == null) {
			dateRange = CalendarRangeCache.getCachedRange();
		}
		rangeStart = (Long) dateRange.first;
		rangeEnd = (Long) dateRange.second;
		// On a fresh instance these fields are null, so empty holders are created here and then
		// filled from preferences below.
		if (babyInfo == null) {
			babyInfo = new BabyProfile();
		}
		if (deliveryInfo == null) {
			deliveryInfo = new DeliveryInfo();
		}
		if(pregnancyInfo == null){
			pregnancyInfo = new BabyRecordCache.BabyRecords.PregnancyInfo();
		}
		// 先从服务器得到用户信息
		queryUserInfo(rangeEnd + "", 3);
		// 从缓存中得到用户信息
		BabyRecordCache.clearCache();// 清除缓存
		// The holders are filled from preferences synchronously. The queryUserInfo request started
		// just above is asynchronous, and its reply may later overwrite the pregnancy and delivery
		// fields.
		babyInfo.babyHeight = PrefsHelper.getString("user_baby_height"); // 宝宝身高
		babyInfo.babyWeight = PrefsHelper.getString("user_baby_weight"); // 宝宝体重
		deliveryInfo.cesarean = PrefsHelper.getString("user_cesarean");
		deliveryInfo.breastMilk = PrefsHelper.getString("user_breast_milk");
		deliveryInfo.complications = PrefsHelper.getString("user_comp");
		pregnancyInfo.weight = PrefsHelper.getString("user_pre_weight");
		pregnancyInfo.abortion = PrefsHelper.getString("user_abortion");
		pregnancyInfo.fertilizationMode = PrefsHelper.getString("user_fertilization_mode");
		// babyTerm is only loaded here and sent back in submitAndExit; no row on this screen edits
		// it.
		babyInfo.babyTerm = PrefsHelper.getString("user_babyterm"); // 怀孕信息

		// 记录初始值，退出时用来判断是否有修改
		savedBabyInfo = babyInfo.toString();
		// These snapshots are what submitAndExit compares against. They capture the preference
		// values, not anything the server reply sets afterwards.
		savedDeliveryInfo = deliveryInfo.toString();
		savedPregnancyInfo = pregnancyInfo.toString();

		// Called only here. It appends to settingItems, so a second call would add every row
		// twice.
		buildSettingItems();
		getSettingAdapter().notifyDataSetChanged();
		// Tells the sync manager off the main thread that settings are open; submitAndExit makes
		// the matching exitSettings call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SyncManager.getInstance().enterSettings();
			}
		}).start();

		// The title-bar back button follows the same exit path as the hardware back key in
		// onKeyDown.
		setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitAndExit();
			}
		});
		// The end of the calendar range is used as the client date and as the inactive_date in
		// submitAndExit.
		currentDate = rangeEnd;
	}

	/** 初始化所有对话框 */
	private void initDialogs() {
		// The nick dialog's positive listener is attached each time the nick row is clicked, not
		// here.
		nickEditView = MiscUtils.inflateView(R.layout.dialog_editext);
		nickDialog = new CustomViewDialog(getContext(),
				nickEditView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2), "修改昵称",
				false, false);
		birthdayPickerView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
		birthdayPicker = (LocalDatePicker) birthdayPickerView.findViewById(R.id.txtBirthdayPeriod);
		birthdayDialog = new CustomViewDialog(getContext(),
				birthdayPickerView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的生日",
				false, false);
		heightView = MiscUtils.inflateView(R.layout.calendar_event_height);
		heightPicker = (RollingWheelView) heightView.findViewById(R.id.heightPicker);
		heightDialog = new CustomViewDialog(getContext(),
				heightView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的身高",
				false, false);
		// The height wheel runs from 50 to 255, so the index is height minus 50; for example, 150
		// cm sits at index 100. The height row relies on this offset in both directions.
		heightPicker.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 50, 255, "%03d"));

		weightView = MiscUtils.inflateView(R.layout.calendar_event_weight);
		// 计算默认值
		int zerof = (int) PeriodData.getLowestChartValue();
		// The integer wheel's lower bound comes from the lowest chart value, and the weight row
		// repeats the same offset when it reads the wheel.
		int defaultInt, defaultDec;
		// The highest chart value becomes the integer wheel's upper bound.
		int l = (int) PeriodData.getHighestChartValue();
		float t = 0;
			if (0 > 0) {
				t = 0;
			} else {
				// The starting weight comes from PeriodData and positions both wheels below.
				t = PeriodData.getWeightIfAvailable(true);
			}
		// Splits the weight into a whole part and a first decimal digit; for example, 52.5 gives
		// defaultInt 52 and (int)525.0 % 10 = 5 for defaultDec.
		defaultInt = (int) (t / 1);
		defaultDec = (int) (t * 10.0f) % 10;
		// 设置默认值
		weightIntegerPicker = (RollingWheelView) weightView.findViewById(R.id.bbtPicker1);
		weightIntegerPicker.setViewAdapter(new NumericWheelAdapter(getContext(), zerof, l, "%03d"));
		weightDecimalPicker = (RollingWheelView) weightView.findViewById(R.id.bbtPicker2);
		weightDecimalPicker.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 9));
		// The integer wheel starts at zerof, so its index is the weight minus zerof; with zerof 30
		// and a weight of 52, the index is 22. The decimal wheel runs 0 to 9, so its index is the
		// digit itself.
		weightIntegerPicker.setCurrentItem(defaultInt - zerof);
		weightDecimalPicker.setCurrentItem(defaultDec);
		weightDialog = new CustomViewDialog(getContext(),
				weightView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的体重",
				false, false);

		pregnantWayView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
		pregnantWayPicker = (RollingWheelView) pregnantWayView.findViewById(R.id.pregnant_way_st);
		pregnantWayDialog = new CustomViewDialog(getContext(),
				pregnantWayView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的受孕方式",
				false, false);
		// The option array's order defines the stored code; changing the order changes what each
		// saved fertilizationMode value means.
		pregnantWayPicker.setViewAdapter(new ArrayWheelAdapter(getContext(), pregnantWayOptions));
		pregnantWayPicker.setCurrentItem(0);

		previousPregnancyView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
		previousPregnancyPicker = (RollingWheelView) previousPregnancyView.findViewById(R.id.pregnant_way_st);
		previousPregnancyDialog = new CustomViewDialog(getContext(),
				previousPregnancyView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2), "您是否流过产",
				false, false);
		previousPregnancyPicker.setViewAdapter(new ArrayWheelAdapter(getContext(), previousPregnancyOptions));
		// This starting index only lasts until the abortion row's setView moves the wheel to the
		// stored value.
		previousPregnancyPicker.setCurrentItem(1);

		cesareanPickerView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
		cesareanPicker = (RollingWheelView) cesareanPickerView.findViewById(R.id.pregnant_way_st);
		cesareanDialog = new CustomViewDialog(getContext(),
				cesareanPickerView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2), "是否是剖腹产",
				false, false);
		cesareanPicker.setViewAdapter(new ArrayWheelAdapter(getContext(), yesNoOptions));
		// As with the abortion wheel, the cesarean row's setView replaces this default with the
		// stored value.
		cesareanPicker.setCurrentItem(1);

		breastMilkPickerView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
		breastMilkPicker = (RollingWheelView) breastMilkPickerView.findViewById(R.id.pregnant_way_st);
		breastMilkDialog = new CustomViewDialog(getContext(),
				breastMilkPickerView, MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2), "是否打算母乳喂养",
				false, false);
		breastMilkPicker.setViewAdapter(new ArrayWheelAdapter(getContext(), yesNoOptions));
		// The breast-milk row's setView likewise moves this wheel to the stored value.
		breastMilkPicker.setCurrentItem(1);
	}

	/**
	 * 取得列表
	 */
	public ListView getListView() {
		// Caches the ListView on first use so later calls skip findViewById.
		if (null == listView) {
			listView = (ListView) findViewById(R.id.listView);
		}
		return listView;
	}

	/**
	 * Created lazily over settingItems; onResume, the handler and bindListView all use this one
	 * adapter instance.
	 */
	private SettingAdapter getSettingAdapter() {
		if (null == settingAdapter) {
			settingAdapter = new SettingAdapter(this.settingItems, this);
		}
		return settingAdapter;
	}

	/**
	 * 构造设置列表
	 * 
	 */
	private void buildSettingItems() {
		// Rows are added in display order, and the second argument counts up from 0 to 28
		// alongside that order. Title rows use a third argument of 0, editable rows 1, and empty
		// spacer rows 2 or 3.
		this.settingItems.add(new SettingItem("账户信息", 0, 0));
		this.settingItems.add(new SettingItem("", 1, 3));

		// For an anonymous user a click opens the login screen. Otherwise it checks the network,
		// and with a connection the handler starts ModifyHeadPopMenu with request code 1.
		this.settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_4), 2, 6) {
			@Override
			public void onClick(View view) {
				// The same anonymous-user check guards the nick row below, with identical login
				// extras.
				if (User.isAnonymouse()) {
					Intent intent = new Intent();
					intent.setClass(getContext(), LoginAndReg.class);
					intent.putExtra("login_page_source", "la");
					intent.putExtra("need_show_back_btn", true);
					MiscUtils.startNewTask(intent);
				} else {
					// Goes through the handler rather than starting the activity directly, so the
					// no-network case and the open case share one message path.
					checkNetworkThenPost(msgOpenMenu);
				}
				super.onClick(view);
			}
		});
		// 分隔符
		this.settingItems.add(new SettingItem("", 3, 2));

		// 添加昵称栏目
		this.settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_5), "", 4, 1) {

			@Override
			public void setView(Context context, View view) {
				// Only a saved nick is shown; when the key is unset, the row keeps the empty right
				// text it was built with.
				if (!PrefsHelper.isUnset("user_nick")) {
					setRightContent(PrefsHelper.getString("user_nick"));
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				if (User.isAnonymouse()) {
					Intent intent = new Intent();
					intent.setClass(getContext(), LoginAndReg.class);
					intent.putExtra("login_page_source", "la");
					intent.putExtra("need_show_back_btn", true);
					MiscUtils.startNewTask(intent);
				} else {
					// Prefills the box with the saved nick and puts the cursor after its last
					// character, using the string's length as the selection index.
					final EditText nickEdit = (EditText) nickEditView.findViewById(R.id.nick);
					nickEdit.setText(PrefsHelper.getString("user_nick"));
					nickEdit.setSelection(PrefsHelper.getString("user_nick").length());// 设置光标位置
					nickDialog.setPositiveListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, int which) {
							// An empty nick only logs a message and leaves the dialog open so the
							// user can retry.
							String nick = nickEdit.getText().toString();
							if (TextUtils.isEmpty(nick)) {
								MiscUtils.logObjectDetail("昵称不能为空");
							} else {
								// 本地是否修改
								if (getRightContent().equals(nick)) {
									// When the text equals what the row shows, the dialog closes
									// without any request.
									dialog.cancel();
								} else {
									// 同步到服务端
									new AccountLogic(new AccountLogic.UiView() {

										@Override
										public boolean handleResultDetail(Object data, String url, String method) {
											// On success the row shows the value the callback
											// passes as url, redraws, and closes the dialog.
											MiscUtils.logObjectDetail("修改成功");
											setRightContent(url);
											setView(getContext(), view);
											dialog.cancel();
											return true;
										}

										@Override
										public boolean handleResult(Object data) {
											// On failure any non-empty data is toasted and the
											// dialog closes. Returning false here, against true on
											// success, is how the two callbacks differ for
											// AccountLogic.
											if (null != data && !data.equals("")) {
												Base.toastOnUiThread(data);
											}
											dialog.cancel();
											return false;
										}

										@Override
										public void showMessage(String message) {

										}

										@Override
										public void showResult(Object result) {

										}

									}).updateNickAsync(nick);
								}
							}
						}
					});
					// The listener above is replaced on every click, so it always captures the
					// current row view.
					nickDialog.show();
				}
				super.onClick(view);
			}
		});
		this.settingItems.add(new SettingItem("", 5, 2));

		// 添加生日栏目
		this.settingItems.add(new SettingItem("生日", 6, 1) {

			@Override
			public void setView(Context context, View view) {
				// The birthday is stored as epoch seconds in text form, and it is shown only when
				// it parses to a positive number.
				String t = PrefsHelper.getString("info_age");// 取已保存的生日
				if ((!TextUtils.isEmpty(t)) && (MiscUtils.parseLongOr(t, 0L) > 0)) {
					setRightContent(MiscUtils.formatDateCompact(PrefsHelper.getLong("info_age")));
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				// A missing or non-positive value falls into the default branch below.
				long age = PrefsHelper.getLong("info_age");// 取已保存的生日

				// The default is today's month and day, 25 years earlier.
				if (age < 1) {
					// 设置默认值为今天 - 25年
					long todayDateline = CalendarLogic20.getTodayDateline();
					// todayDateline packs a date as year*10000 + month*100 + day. Dividing by
					// 10000 gives the year, the remainder divided by 100 gives the month, and the
					// value modulo 100 gives the day.
					int todayMinus25Year = (int) (todayDateline / 10000L - 25L);

					int nowYear = todayMinus25Year;
					int nowMonth = (int) (todayDateline % 10000L / 100L);
					int nowDay = (int) (todayDateline % 100L);

					Time t = new Time();
					// The month in the built string is one-based, but Time.month is zero-based
					// after parsing. That matches the zero-based Calendar.MONTH passed in the else
					// branch.
					t.set(BabyDateUtils.parseMillis(nowYear + "-" + nowMonth + "-" + nowDay, "yyyy-MM-dd"));

					birthdayPicker.setDate(Integer.valueOf(t.year),
							t.month, Integer.valueOf(t.monthDay),
							null);
				} else {
					Calendar calendar = Calendar.getInstance();
					// The stored value is in seconds, so it is multiplied by 1000 for Calendar.
					calendar.setTimeInMillis(age * 1000L);

					birthdayPicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
							null);
				}
				birthdayDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 原始值
						@SuppressWarnings("unused")
						long babyAgeTimeOld = PrefsHelper.getLong("info_age");
						// 用户选择值
						Time time = new Time();
						// Time.set takes day, month and year in that order; the picker's month is
						// passed straight through as Time's zero-based month.
						time.set(birthdayPicker.getDay(),
								birthdayPicker.getMonth(),
								birthdayPicker.getYear());

						// Converted to seconds so it matches the unit used when the birthday is
						// read and displayed.
						long ageOfNew = time.toMillis(false) / 1000L;// 用户选择值，单位秒
						// A date after the start of today only logs a message and keeps the dialog
						// open, and a non-positive result is ignored silently.
						if (ageOfNew >= 1) {
							if (ageOfNew > DateCalendar.getTodayStartTime()) {// 不能晚于今天
								MiscUtils.logMessage("您选择的生日大于今天了哦~");
							} else {
								// Written straight to preferences. The birthday is not in any of
								// the three holders, so it never makes submitAndExit detect a
								// change.
								PrefsHelper.putValue("info_age", ageOfNew + "");// 保存生日
								setRightContent(MiscUtils.formatDateCompact(ageOfNew));
								setView(getContext(), view);
								dialog.cancel();
							}
						}
					}
				});
				// Runs the base click first, then shows the dialog with the date and listener
				// already set.
				super.onClick(view);
				birthdayDialog.show();
			}
		});
		this.settingItems.add(new SettingItem("", 7, 2));

		// 添加身高栏目
		this.settingItems.add(new SettingItem("身高", 8, 1) {

			@Override
			public void setView(Context context, View view) {
				// Falls back to a prompt when the height is unset or empty; otherwise it appends
				// "cm" to the stored value.
				if (!PrefsHelper.isUnset("info_height")) {// 取已保存的身高
					if (TextUtils.isEmpty(PrefsHelper.getString("info_height"))) {
						setRightContent("请填写你的身高");
					} else {
						setRightContent(PrefsHelper.getString("info_height") + "cm");
					}
				} else {
					setRightContent("请填写你的身高");
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				// Uses 150 when nothing is saved, which is index 100 under the 50-based wheel.
				heightPicker.setCurrentItem(PrefsHelper.getInt("info_height", 150) - 50);
				heightDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reverses the 50 offset; for example, index 110 becomes 160 cm.
						int height = heightPicker.getCurrentItem() + 50;
						// Stored both in the holder, which submitAndExit sends only when it is
						// above 0, and directly in preferences.
						pregnancyInfo.height = height;
						PrefsHelper.putValue("info_height", Integer.valueOf(height));// 保存到本地
						setView(getContext(), view);
						dialog.cancel();
					}
				});
				super.onClick(view);
				heightDialog.show();
			}
		});
		this.settingItems.add(new SettingItem("", 9, 2));

		// 添加体重栏目
		this.settingItems.add(new SettingItem("怀孕前体重", 10, 1) {

			@Override
			public void setView(Context context, View view) {
				// The row shows the holder's weight with "kg", so a weight chosen in the dialog
				// appears before anything is saved.
				if(pregnancyInfo!=null && !TextUtils.isEmpty(pregnancyInfo.weight)){
					setRightContent(pregnancyInfo.weight + "kg");
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				// The listener is set right after show(), before the user can press the positive
				// button.
				super.onClick(view);
				weightDialog.show();
				weightDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds the weight with the same lower bound the integer wheel uses;
						// for example, bound 30, index 22 and decimal 5 give 52.5.
						int defaultInt = (int) PeriodData.getLowestChartValue();
						float weight = defaultInt + weightIntegerPicker.getCurrentItem() + weightDecimalPicker.getCurrentItem() / 10.0f;
						// Kept as the float's string form, such as "52.5", and sent as-is in the
						// weight argument.
						pregnancyInfo.weight =weight+"";
						setView(getContext(), view);
						weightDialog.cancel();
					}
				});
			}
		});
		this.settingItems.add(new SettingItem("", 11, 2));

		// 添加地址栏目
		this.settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setonlinecategory_address), "填写收货地址", 12, 1) {

			@Override
			public void onClick(View view) {
				// Opens the address screen; its result is not read here.
				Intent intent = new Intent(AfterSetAccountActivity.this, SetReceiveAddress.class);
				startActivity(intent);
				super.onClick(view);
			}
		});

		/*******************************************************************************************/
		this.settingItems.add(new SettingItem("", 13, 3));
		// Spacer and section-title rows have no click or setView override of their own.
		this.settingItems.add(new SettingItem("", 14, 3));
		this.settingItems.add(new SettingItem("怀孕信息", 15, 0));
		this.settingItems.add(new SettingItem("", 16, 3));
		// 添加受孕方式栏目
		this.settingItems.add(new SettingItem("受孕方式", 17, 1) {

			@Override
			public void setView(Context context, View view) {
			if(pregnancyInfo!=null){
				// An unparseable or missing code defaults to 1, the first option. Stored codes run
				// 1 to 4 and index the array at pos - 1.
				int pos = MiscUtils.parseIntOr(pregnancyInfo.fertilizationMode, 1);
				setRightContent(pregnantWayOptions[pos - 1]);
			}
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				super.onClick(view);
				pregnantWayDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Adds 1 back to turn the wheel index into the one-based stored code.
						int value = pregnantWayPicker.getCurrentItem() + 1;
						pregnancyInfo.fertilizationMode = value + "";
						setView(getContext(), view);
						pregnantWayDialog.cancel();
					}
				});
				pregnantWayDialog.show();
			}
		});
		this.settingItems.add(new SettingItem("", 18, 2));

		// 添加流产栏目
		this.settingItems.add(new SettingItem("此前是否有过流产", 19, 1) {

			@Override
			public void setView(Context context, View view) {
				if(pregnancyInfo!=null){
					// Also moves the wheel to the stored value on every redraw, so the dialog
					// opens at the current answer; a missing value counts as 0.
					int value = MiscUtils.parseIntOr(pregnancyInfo.abortion, 0);
					previousPregnancyPicker.setCurrentItem(value);
					setRightContent(previousPregnancyOptions[value]);
				}
				
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				previousPregnancyDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The zero-based index is stored unchanged as the answer code.
						int value = previousPregnancyPicker.getCurrentItem();
						pregnancyInfo.abortion = value + "";
						setView(getContext(), view);
						previousPregnancyDialog.cancel();
					}
				});
				previousPregnancyDialog.show();
				super.onClick(view);
			}
		});
		this.settingItems.add(new SettingItem("", 20, 3));
		/*******************************************************************************************/
		this.settingItems.add(new SettingItem("分娩信息", 21, 0));
		this.settingItems.add(new SettingItem("", 22, 3));
		// 添加是否剖腹产栏目
		this.settingItems.add(new SettingItem("是否剖腹产", 23, 1) {

			@Override
			public void setView(Context context, View view) {
				if(deliveryInfo!=null){
					// A missing value shows 否 and also moves the wheel back to index 0.
					int value = MiscUtils.parseIntOr(deliveryInfo.cesarean, 0);
					setRightContent(yesNoOptions[value]);
					cesareanPicker.setCurrentItem(value);
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				cesareanDialog.show();
				cesareanDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 获取并映射
						setRightContent(yesNoOptions[cesareanPicker.getCurrentItem()]);
						// The holder is changed only here; preferences are updated only after a
						// successful upload in submitAndExit.
						deliveryInfo.cesarean = cesareanPicker.getCurrentItem() + "";
						setView(getContext(), view);
						cesareanDialog.cancel();
					}
				});
				super.onClick(view);
			}
		});
		this.settingItems.add(new SettingItem("", 24, 2));

		// 添加是否母乳喂养栏目
		this.settingItems.add(new SettingItem("是否打算母乳喂养", 25, 1) {

			@Override
			public void setView(Context context, View view) {
				if(deliveryInfo!=null){
					// Uses the same 0/1 handling as the cesarean row, keeping the wheel and the
					// displayed text in step.
					int value = MiscUtils.parseIntOr(deliveryInfo.breastMilk, 0);
					setRightContent(yesNoOptions[value]);
					breastMilkPicker.setCurrentItem(value);
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				breastMilkDialog.show();
				breastMilkDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 获取并映射
						setRightContent(yesNoOptions[breastMilkPicker.getCurrentItem()]);
						// As with the cesarean row, only the holder changes until submitAndExit's
						// upload succeeds.
						deliveryInfo.breastMilk = breastMilkPicker.getCurrentItem() + "";
						setView(getContext(), view);
						breastMilkDialog.cancel();
					}
				});
				super.onClick(view);
			}
		});
		this.settingItems.add(new SettingItem("", 26, 2));
		// 添加是否有妊娠或分娩并发症
		this.settingItems.add(new SettingItem("是否有妊娠或分娩并发症", 27, 1) {

			@Override
			public void setView(Context context, View view) {
				if(deliveryInfo!=null){
					// The text is matched by substring; a value with neither phrase leaves the
					// row's right text unchanged.
					String value = deliveryInfo.complications ;
					if(!TextUtils.isEmpty(value)){
						if(value.contains("有妊娠或分娩并发症")){
							setRightContent("是");
						}
						else if(value.contains("无妊娠或分娩并发症")){
							setRightContent("否");
						}
					}
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				// Passes the current complication text to the chooser under request code 100;
				// onActivityResult reads the reply.
				Intent iComp = new Intent(AfterSetAccountActivity.this, ChooseComplicationActivity.class);
				iComp.putExtra("complication_choose", deliveryInfo.complications);
				MiscUtils.startActivityForResultSafe(iComp, 100); 
				super.onClick(view);
			}
		});
		this.settingItems.add(new SettingItem("", 28, 3));
	}

	/**
	 * 绑定列表
	 */
	private void bindListView() {
		// Binds the adapter while settingItems is still empty; onCreate notifies the adapter after
		// the rows are added.
		getListView().setAdapter(getSettingAdapter());
		// 设置各项点击事件
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts header views so the list position maps to an index in settingItems.
				getSettingAdapter().getItem(position - getListView().getHeaderViewsCount()).onClick(view);
			}
		});
	}

	/**
	 * 同步进度对话框
	 */
	private SyncDialogHelper progressDialog = null;

	/**
	 * Builds the sync dialog lazily for the current activity. If the constructor throws, the
	 * exception is swallowed and the method returns null.
	 */
	private SyncDialogHelper getProgressDialog() {
		if (null == progressDialog) {
			try {
				progressDialog = new SyncDialogHelper(MiscUtils.getStringResource(R.string.setubaby_27),
						Base.getCurrentActivity());
			} catch (Exception e) {
			}
		}
		return progressDialog;
	}

	/** 消息相关常量 */
	private final int msgNoNetwork = 17, msgOpenMenu = 18;
	/** 消息队列 */
	Handler handler = new Handler(new Handler.Callback() {
		// 具体的实现
		@Override
		public boolean handleMessage(Message msg) {
			// Dispatch checks arg1 first. A message from sendEmptyMessage(292) has arg1 0, matches
			// none of those branches, and reaches the what check, which refreshes the list.
			if (msg.arg1 == 1) {// 进度条
				loadingDialog.dismiss();
				return true;
			} else if (msg.arg1 == 7) {// 进度完成
				SyncDialogHelper sldh = getProgressDialog();
				sldh.handleResult(MiscUtils.getStringResource(R.string.setubaby_74));
				// 调显示结果的方法。这个方法可重写
				sldh.showResult(null);
				loadingDialog.dismiss();
			} else if (msg.arg1 == msgNoNetwork) {
				MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.setubaby_74));
			} else if (msg.arg1 == msgOpenMenu) {
				Intent intent = new Intent();
				intent.setClass(AfterSetAccountActivity.this, ModifyHeadPopMenu.class);
				// Starts the menu screen with request code 1; onActivityResult reacts only to
				// result code 100.
				startActivityForResultDirect(intent, 1);
			} else if (msg.what == 292) {
				getSettingAdapter().notifyDataSetChanged();
			}

			// Returns true only for arg1 == 1; every other case returns false after handling.
			return false;
		}
	});

	/**
	 * A network state of -1 means no connection. Both what and arg1 are set because the handler
	 * dispatches on arg1.
	 */
	private void checkNetworkThenPost(int what) {
		if (NetworkUtils.getNetworkState(getContext()) == -1) {
			// 无网络
			Message msg = handler.obtainMessage();
			msg.what = msgNoNetwork;
			msg.arg1 = msgNoNetwork;
			handler.sendMessage(msg);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = msgOpenMenu;
			msg.arg1 = msgOpenMenu;
			handler.sendMessage(msg);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 copies the chosen complication text back. Any other result leaves
		// deliveryInfo.complications unchanged.
		if (resultCode == 100) {
			// Replaces only the holder's text; it reaches preferences only after a successful
			// upload.
			String completions = data.getStringExtra("complication_choose");
			deliveryInfo.complications = completions;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, and submitAndExit alone decides whether the screen
		// finishes; after a failed upload it stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			submitAndExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 提交操作并退出缓存更新
	 */
	private void submitAndExit() {
		// exitSettings is called on a background thread each time this method runs, whether or not
		// anything is uploaded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SyncManager.getInstance().exitSettings(false);
			}
		}).start();
		// 与缓存中的值一样的时候直接退出
			if (savedBabyInfo.toString().equals(babyInfo.toString())
					&& savedDeliveryInfo.toString().equals(deliveryInfo.toString())
					&& savedPregnancyInfo.toString().equals(pregnancyInfo.toString())) {
				// With no change in any of the three holders, the screen finishes with result 0
				// and makes no network call.
				setResult(0);
				finish();
				return;
			}
		// 提交有用的post设置到服务器

		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		// 宝宝身高
		if (MiscUtils.parseIntFromString(babyInfo.babyHeight, 0) > 0) {
			// Baby height is sent only when it parses to a positive integer, and it is sent in
			// parsed form.
			args.add(new BasicNameValuePair("baby_height", MiscUtils.parseIntFromString(babyInfo.babyHeight, 0) + ""));
		}
		// 宝宝体重
		if (!TextUtils.isEmpty(babyInfo.babyWeight)) {
			// Baby weight is skipped when empty. The remaining holder fields below are sent even
			// when empty or null.
			args.add(new BasicNameValuePair("baby_weight", babyInfo.babyWeight));
		}
		// 怀孕信息
		args.add(new BasicNameValuePair("baby_term", babyInfo.babyTerm));
		// 受孕方式
		args.add(new BasicNameValuePair("fertilization_mode", pregnancyInfo.fertilizationMode));
		// 身高
		if (pregnancyInfo.height > 0) {
			// Height is sent only after the height dialog has set it above 0 on this screen;
			// onCreate does not load it into the holder.
			args.add(new BasicNameValuePair("height", pregnancyInfo.height + ""));
		}
		// 孕前体重
		args.add(new BasicNameValuePair("weight", pregnancyInfo.weight));
		// 流产信息
		args.add(new BasicNameValuePair("is_abortion", pregnancyInfo.abortion));
		// 剖腹产信息
		args.add(new BasicNameValuePair("is_cesarean", deliveryInfo.cesarean));
		// 母乳喂养信息
		args.add(new BasicNameValuePair("is_breast_milk", deliveryInfo.breastMilk));
		// 并发症信息
		args.add(new BasicNameValuePair("is_comp", deliveryInfo.complications));
		
		// 设置开始的时间
		// 取得日历的开始日期
		args.add(new BasicNameValuePair("active_date", rangeStart + ""));
		// 设置结束时间（即当前被修改数据的时间）
		args.add(new BasicNameValuePair("inactive_date", currentDate + ""));
		// The same module number 3 that onCreate passes to queryUserInfo.
		args.add(new BasicNameValuePair("module", "3"));
		// 当前操作日期
		args.add(new BasicNameValuePair("cur_client_date", currentDate + ""));

		// Runs asynchronously. Only onSuccess writes preferences and finishes, so a failure leaves
		// the user on the screen with the edits still in memory.
		ApiClient.getInstance().requestAsync("user@user", "modifyAll", args, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// Only pregnancy and delivery fields are written back. Height and the baby fields
				// are not stored again here.
				PrefsHelper.putValue("user_fertilization_mode", pregnancyInfo.fertilizationMode); // 怀孕信息
				PrefsHelper.putValue("user_abortion", pregnancyInfo.abortion); // 怀孕信息
				PrefsHelper.putValue("user_pre_weight", pregnancyInfo.weight); // 怀孕信息
				PrefsHelper.putValue("user_cesarean", deliveryInfo.cesarean);
				PrefsHelper.putValue("user_breast_milk", deliveryInfo.breastMilk);
				PrefsHelper.putValue("user_comp", deliveryInfo.complications);
					setResult(0);
					finish();
			}

			@Override
			public void onError(JSONObject errData, ErrorInfo errInfo) {
				// A null errData means the call itself failed; otherwise the server answered with
				// an error, and a retry message is logged instead.
				if (null == errData) {
					MiscUtils.logResource(R.string.public_call_interface_failure);
				} else {
					MiscUtils.logMessage("数据上传失败, 请重试!");
				}
			}
		});
	}

	/**
	 * 请求用户信息
	 * 
	 * @param date
	 *            请求日期
	 * @param module
	 *            模块
	 */
	private void queryUserInfo(String date, int module) {
		// 请求参数
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		// The query date is the end of the calendar range, passed in as text.
		args.add(new BasicNameValuePair("querydate", date));
		args.add(new BasicNameValuePair("module", module + ""));
		// Results update both preferences and the holders. onError does nothing, so a failed query
		// leaves the values loaded from preferences.
		ApiClient.getInstance().requestAsync("user@user", "queryUserInfo", args, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// A null result leaves everything unchanged and sends no refresh message.
				if (null != result) {
					// 按当前数据填充
					JSONObject pregnancyInfoObj = result.getJSONObject("pregnancy_info");
					// With org.json, getJSONObject throws JSONException when the key is absent, so
					// this length check is what skips an empty object.
					if (pregnancyInfoObj != null && pregnancyInfoObj.length() > 0) {
						String fertilization_mode = pregnancyInfoObj.getString("fertilization_mode");// 受孕方式
						String is_abortion = pregnancyInfoObj.getString("is_abortion");// 是否有过流产
						String weight = pregnancyInfoObj.getString("weight");// 体重
						
						// Preferences and holders get the same server values, so the rows and the
						// next screen open agree.
						PrefsHelper.putValue("user_fertilization_mode", fertilization_mode);
						PrefsHelper.putValue("user_abortion", is_abortion);
						PrefsHelper.putValue("user_pre_weight", weight);
						pregnancyInfo.fertilizationMode = fertilization_mode;
						pregnancyInfo.weight = weight;
						pregnancyInfo.abortion = is_abortion;
					}
					
					JSONObject deliveryInfoObj = result.getJSONObject("deliver_info");
					if (deliveryInfoObj != null && deliveryInfoObj.length() > 0) {
						// getString also throws when a key is missing, which ends the callback
						// before the refresh message is sent.
						String is_cesarean = deliveryInfoObj.getString("is_cesarean");// 是否剖腹产
						String is_breast_milk = deliveryInfoObj.getString("is_breast_milk");// 是否母乳喂养信息
						String is_comp_milk = deliveryInfoObj.getString("is_comp");// 是否有并发症信息
						PrefsHelper.putValue("user_cesarean", is_cesarean);
						PrefsHelper.putValue("user_breast_milk", is_breast_milk);
						PrefsHelper.putValue("user_comp", is_comp_milk);
						deliveryInfo.cesarean = is_cesarean;
						deliveryInfo.breastMilk = is_breast_milk;
						deliveryInfo.complications = is_comp_milk;
					}
					// Posts message 292 so the list refresh runs on the thread that created the
					// handler.
					handler.sendEmptyMessage(292);
				}
			}

			@Override
			public void onError(JSONObject errData, ErrorInfo errInfo) {
			}
		});
	}
	
}
