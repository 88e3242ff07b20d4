/*
 * Builds a form for asking a doctor a question. It inflates one layout with up to six label and
 * value rows, and fills those rows to suit the chosen department. Each value is picked in a dialog
 * holding a wheel or a date picker. The starting department and values come from stored
 * preferences read in applyMode, and setRoom swaps which rows are visible and resets their values.
 * onClick sends each row tap to the picker that fits the department held in the static
 * currentRoom. On submit, the symptom text and department are checked, a background thread posts
 * the question and any attached images through ApiClient, and messageHandler handles the reply by
 * opening either a doctor-choice screen or a web page and then calling the two listeners.
 */
package com.obnolio.ubaby.activity.doctor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.libcore.cache.DrawableCache;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.core.LoginActivity;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.logic.BabyInfoLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 自定义提问控件
 */
public class AskDoctorView extends ViewGroup implements View.OnClickListener, View.OnTouchListener {
	//当前科室 默认是请选择
	private static String currentRoom = "请选择";
	//记录上一条的提交的时间
	private static long lastSubmitTime;
	//科室对应选中的位置
	private int roomIndex;
	//状态对应选中的位置
	private int statusIndex = 0;
	//宝宝尊称对应选中的位置
	private int babySexIndex = 0;
	//月经周期
	private String cycleDays;
	//受孕方式对应选中的位置
	private int pregnancyWayIndex;
	//性别尊称
	private String babySex;
	//末次月经是否显示默认的时间
	private boolean lastPeriodDefault = true;
	//妊娠次数选中的位置
	private int pregnancyCountIndex;
	//分娩次数根据选中的位置
	private int birthCountIndex;
	//月经天数
	private String menstrualDays;
	//备孕时长的月数，默认是一
	private int monthIndex = 1;
	//用户的生日
	String userBirthday;
	//末次月经
	private String lastPeriodDate;
	//预产期
	private String yuchanDate;
	//宝宝生日
	private String babyBirthday;
	//用户输入使用的
	private Time userBirthdayTime;
	/**
	 * Set to true only after a birthday passes the checks in the user-birthday dialog; from then
	 * on that picker reopens on userBirthdayTime instead of the stored or default date.
	 */
	private boolean userBirthdaySet;
	/**
	 * Rebuilt from the picker on every confirm press in the baby-birthday dialog, before the date
	 * checks run.
	 */
	private Time babyBirthdayTime;
	/**
	 * Read back when lastPeriodDefault is false; it is set on every confirm press in the
	 * last-period dialog, even one that the date checks then reject.
	 */
	private Time lastPeriodTime;
	//记录第一个文本下面的值
	private TextView firstValueText;
	//记录第二个文本下面的值
	private TextView secondValueText;
	//记录第三个文本下面的值
	private TextView thirdValueText;
	//记录第四个文本下面的值
	private TextView fourthValueText;
	//记录第五个文本下面的值
	private TextView fifthValueText;
	//记录第六个文本下面的值
	private TextView sixthValueText;
	//记录第一个文本描述
	private TextView firstLabelText;
	//记录第二个文本描述
	private TextView secondLabelText;
	//记录第三个文本描述
	private TextView thirdLabelText;
	//记录第四个文本描述
	private TextView fourthLabelText;
	//记录第五个文本描述
	private TextView fifthLabelText;
	//记录第六个文本描述
	private TextView sixthLabelText;
	//科室选择的布局
	private LinearLayout roomSelectLayout;
	/**
	 * Shows the chosen department name, and submit reads it back through toDepartmentCode, so its
	 * text must be one of the five department names for a question to go out.
	 */
	private TextView roomText;
	private View babyBirthdayView;
	private View departmentView;
	/**
	 * Each picker below is a content view, a wheel or date picker found inside it, and a
	 * CustomViewDialog wrapping that view; all are built once in initDialogs and reused, and their
	 * confirm listener is replaced every time one is shown.
	 */
	private RollingWheelView departmentWheel;
	private CustomViewDialog departmentDialog;
	private View statusView;
	private View menstrualDaysView;
	private CustomViewDialog menstrualDaysDialog;
	private RollingWheelView statusWheel;
	private CustomViewDialog statusDialog;
	private RollingWheelView menstrualDaysWheel;
	private View userBirthdayView;
	private CustomViewDialog userBirthdayDialog;
	//第一个时间选择控件
	private LocalDatePicker userBirthdayPicker;
	private LocalDatePicker babyBirthdayPicker;
	private CustomViewDialog babyBirthdayDialog;
	//周期天数选择控件
	private View cycleView;
	private RollingWheelView cycleWheel;
	private CustomViewDialog cycleDialog;
	//末次月经时间选择控件
	private LocalDatePicker lastPeriodPicker;
	private View lastPeriodView;
	private CustomViewDialog lastPeriodDialog;
	//分娩次数选择
	private RollingWheelView birthCountWheel;
	private CustomViewDialog birthCountDialog;
	private View birthCountView;
	//妊娠次数选择
	private RollingWheelView pregnancyCountWheel;
	private CustomViewDialog pregnancyCountDialog;
	private View pregnancyCountView;
	private RollingWheelView pregnancyWayWheel;
	private View pregnancyWayView;
	private CustomViewDialog pregnancyWayDialog;
	private RollingWheelView pregnancyDurationWheel;
	private CustomViewDialog pregnancyDurationDialog;
	private View pregnancyDurationView;
	private View babySexView;
	private CustomViewDialog babySexDialog;
	private RollingWheelView babySexWheel;
	private LinearLayout helpLayout;
	private ImageView photoButton;
	/**
	 * Edittext组件
	 */
	public EditText symptomEdit;
	/**
	 * A tap on this runs the login check, the throttle, validation and then the background submit
	 * in onClick.
	 */
	private TextView submitText;
	/**
	 * Laid out horizontally in initViews and handed to the host through getRecyclerView, which
	 * fills it.
	 */
	private RecyclerView photoRecyclerView;
	private LinearLayout photoScrollLayout;
	//上下文
	private Context context;
	private boolean initialized = true;
	//选中图片的集合
	private ArrayList<ImageInfo> imageList;
	/**
	 * Both listeners are called without a null check when a reply carries an id, so they must be
	 * set before a submit completes.
	 */
	private SuccessListener successListener;
	private CommitListener commitListener;
	/**
	 * When both questionType and doctorId are non-empty, a reply opens the web page path in
	 * messageHandler instead of the doctor-choice screen.
	 */
	private String questionType;
	private String doctorId;
	private String doctorDepartment;
	private View deleteAllButton;
	/**
	 * Created lazily by getLoadingDialog; always reach it through that method.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Set by showLoading and cleared by dismissLoading, so the delayed timeout message closes the
	 * dialog only while a load is still flagged.
	 */
	private boolean loading;
	/**
	 * roomIndex indexes this array, so the values 3, 0 and 2 set in applyMode select 备孕, 产科 and
	 * 儿科; toDepartmentCode maps names, not positions, so a reorder must be matched in applyMode.
	 */
	private String[] departments = {"产科", "妇科", "儿科", "备孕", "心理科"};
	/**
	 * Index 0 matches the stored babySex value "0" read in applyMode, and babySexIndex is a
	 * position in this array.
	 */
	final String[] babySexOptions = {"小王子", "小公主"};
	/**
	 * setRoom sets statusIndex to 1 for 产科 and 2 for 妇科, so the status wheel opens on 孕期 or 产后 for
	 * those rooms.
	 */
	final String[] statusOptions = {"备孕", "孕期", "产后"};
	/**
	 * The wheel position chosen in showPregnancyWayPicker is used directly as an index here, and
	 * likewise for the two count arrays below.
	 */
	private String[] pregnancyWayOptions = {"自然受孕", "试管婴儿", "人工授精", "单精子注射"};
	private String[] pregnancyCountOptions = {"没怀过", "1次", "2次", "3次及以上"};
	private String[] birthCountOptions = {"没生过", "1次", "2次", "3次及以上"};

	/**
	 * Built without a Looper, so it runs on the thread that constructs the view; submitQuestion
	 * runs on a worker thread and hands every result back through it. Codes used: 1 is a server
	 * reply, 102 a failed request, 101 a network error, and 10086 the delayed timeout.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: //服务端返回提问后的逻辑
					dismissLoading();
					// msg.obj is the JSONObject returned by requestSync; optString gives an empty
					// string for a missing key, so a reply without an id only hides the loading
					// dialog.
					JSONObject jobj = (JSONObject) msg.obj;
					String clinic_id = jobj.optString("clinic_id");
					String id = jobj.optString("id");
					if (!TextUtils.isEmpty(id)) {
						Intent intent;
						// With no target doctor, the question goes to the doctor-choice screen and
						// the form is reset: loadInfoMode re-reads the stored mode, the text is
						// cleared, the shared image list is emptied in place, and onCommit(1) is
						// called.
						if (TextUtils.isEmpty(questionType) || TextUtils.isEmpty(doctorId)) {
							intent = new Intent();
							intent.setClass(context, ChooseDoctorActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("clinic_id", clinic_id);
							loadInfoMode();
							symptomEdit.setText("");
							if (imageList != null) {
								imageList.clear();
							}
							successListener.onSuccess();
							commitListener.onCommit(1);
						} else {
							// With a target doctor, opens a web page whose base is chosen by
							// ApiClient.isTestEnv and which carries the doctor, question type and
							// new question id; the form is kept, the clear button is shown, and
							// onCommit(0) is called.
							intent = new WebIntent(context);
							StringBuffer buffer = new StringBuffer();
							if (ApiClient.isTestEnv()) {
								buffer.append("http://openapi.test.service.example/askDoctor/updateQuestion?");
							} else {
								buffer.append("https://openapi.service.example/askDoctor/updateQuestion?");
							}
							buffer.append("doctorId=").append(doctorId)
									.append("&questionType=").append(questionType)
									.append("&questionId=").append(id)
									.append("&notparsehtm=1").append("&againask=1");
							((WebIntent) intent).setTagUrl(buffer.toString());
							deleteAllButton.setVisibility(VISIBLE);
							successListener.onSuccess();
							commitListener.onCommit(0);
						}
						// Either intent is started through MiscUtils.startActivityForResultSafe
						// with request code 0.
						MiscUtils.startActivityForResultSafe(intent, 0);
					}
					break;
				case 102:
					//提示网络异常
					MiscUtils.logResource(R.string.public_refresh_net_err);
					dismissLoading();
					break;
				// Shows the loading dialog, shows the network error toast, then hides the dialog
				// again.
				case 101:
					showLoading();
					//提示网络异常
					MiscUtils.logResource(R.string.public_refresh_net_err);
					dismissLoading();
					break;
				// Sent by submitQuestion 120000 ms after each request that returns without an
				// exception.
				case 10086:
					if (loading) {
						dismissLoading();
					}
					break;
				default:
					break;

			}
		}
	};
	public static boolean sEnabled = false;

	/**
	 * 构造函数（上下文）
	 *
	 * @param context 上下文
	 */
	public AskDoctorView(Context context) {
		// Order matters: the views must exist before listeners and dialogs are attached to them,
		// and loadInfoMode calls setRoom, which reads the row views and also babySexWheel, which
		// initDialogs builds.
		super(context);
		this.context = context;
		initViews();
		initListeners();
		initDialogs();
		loadInfoMode();
	}

	private void initViews() {
		//加载Layout布局
		View view = LayoutInflater.from(context).inflate(R.layout.item_ask_doctor_page, this, true);
		photoRecyclerView = (RecyclerView) view.findViewById(R.id.recy_photo);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		// The photo strip scrolls sideways.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		photoRecyclerView.setLayoutManager(layoutManager);
		photoButton = (ImageView) view.findViewById(R.id.iv_photo);
		photoScrollLayout = (LinearLayout) view.findViewById(R.id.scroll_photo);
		roomSelectLayout = (LinearLayout) view.findViewById(R.id.ll_select_room);
		helpLayout = (LinearLayout) view.findViewById(R.id.ll_help);
		roomText = (TextView) view.findViewById(R.id.tv_room);
		symptomEdit = (EditText) view.findViewById(R.id.et_symptom);
		submitText = (TextView) view.findViewById(R.id.tv_submmit_question);
		firstValueText = (TextView) view.findViewById(R.id.tv_num_one);
		secondValueText = (TextView) view.findViewById(R.id.tv_num_two);
		thirdValueText = (TextView) view.findViewById(R.id.tv_num_three);
		fourthValueText = (TextView) view.findViewById(R.id.tv_num_four);
		fifthValueText = (TextView) view.findViewById(R.id.tv_num_five);
		sixthValueText = (TextView) view.findViewById(R.id.tv_num_six);
		//描述文字初始化
		firstLabelText = (TextView) view.findViewById(R.id.tv_one);
		secondLabelText = (TextView) view.findViewById(R.id.tv_two);
		thirdLabelText = (TextView) view.findViewById(R.id.tv_three);
		fourthLabelText = (TextView) view.findViewById(R.id.tv_four);
		fifthLabelText = (TextView) view.findViewById(R.id.tv_five);
		sixthLabelText = (TextView) view.findViewById(R.id.tv_six);
		deleteAllButton = view.findViewById(R.id.deleteAllBtn);
	}

	/**
	 * 初始化上监听事件
	 */
	private void initListeners() {
		// A single onClick handles every one of these taps and dispatches on the view id.
		roomSelectLayout.setOnClickListener(this);
		symptomEdit.setOnClickListener(this);
		firstValueText.setOnClickListener(this);
		secondValueText.setOnClickListener(this);
		thirdValueText.setOnClickListener(this);
		fourthValueText.setOnClickListener(this);
		fifthValueText.setOnClickListener(this);
		sixthValueText.setOnClickListener(this);
		submitText.setOnClickListener(this);
		deleteAllButton.setOnClickListener(this);
		//判读是否登录了，登录了设置添加监听事件，没登录去登录
		symptomEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (BabyInfoLogic.isLoggedIn()) {
						addTextWatcher();
					} else {
						//没有登录，跳到登录界面
						Intent intent = new Intent(context, LoginAndReg.class);
						MiscUtils.startNewTask(intent);
						symptomEdit.clearFocus();
					}
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.et_symptom) {
			if (symptomEdit.canScrollVertically(-1) || symptomEdit.canScrollVertically(0)) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		return false;
	}

	// 不拦截子视图的触摸事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return false;
	}

	/**
	 * Called on a reply that carries an id, before the next screen is started.
	 */
	public void setOnSuccessListener(SuccessListener listener) {
		this.successListener = listener;
	}

	/**
	 * The action passed is 1 for the doctor-choice path and 0 for the web page path.
	 */
	public void setOnCommitListener(CommitListener listener) {
		this.commitListener = listener;
	}

	/**
	 * 开始监听文字输入栏的变化
	 */
	private void addTextWatcher() {
		//实现文本监听器
		symptomEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	//进行页面的初始化
	private void loadInfoMode() {
		//info_mode为生理模式的记录值，获取值进行判断
		String info_mode = PrefsHelper.getString("ubaby_info_mode");
		applyMode(info_mode);
	}


	/**
	 * All dialogs share the same two button strings from resources. Number wheels map an item to
	 * its value by adding the range start, and the pickers use that offset in both directions.
	 */
	private void initDialogs() {
		//出生日期选择
		userBirthdayView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
		userBirthdayPicker = (LocalDatePicker) userBirthdayView.findViewById(R.id.txtBirthdayPeriod);
		userBirthdayDialog = new CustomViewDialog(getContext(), userBirthdayView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您的生日", false, false);
		//宝宝生日选择
		babyBirthdayView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
		babyBirthdayPicker = (LocalDatePicker) babyBirthdayView.findViewById(R.id.txtBirthdayPeriod);
		babyBirthdayDialog = new CustomViewDialog(getContext(), babyBirthdayView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您宝宝的生日", false, false);
		//状态选择
		statusView = MiscUtils.inflateView(R.layout.calendar_event_txt_data);
		statusDialog = new CustomViewDialog(getContext(), statusView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您的状态", false, false);
		statusWheel = (RollingWheelView) statusView.findViewById(R.id.dataPicker);
		statusWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), statusOptions));
		statusWheel.setCyclic(false);
		//宝宝性别选择
		babySexView = MiscUtils.inflateView(R.layout.calendar_event_txt_data);
		babySexDialog = new CustomViewDialog(getContext(), babySexView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您宝宝的性别", false, false);
		babySexWheel = (RollingWheelView) babySexView.findViewById(R.id.dataPicker);
		babySexWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), babySexOptions));
		babySexWheel.setCyclic(false);
		//月经天数选择
		menstrualDaysView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
		menstrualDaysWheel = (RollingWheelView) menstrualDaysView.findViewById(R.id.number_st);
		menstrualDaysDialog = new CustomViewDialog(getContext(), menstrualDaysView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您的经期天数", false, false);
		menstrualDaysWheel.setCyclic(true);
		// Item 0 is 1天 and item 14 is 15天, so a day count N sits at item N − 1.
		menstrualDaysWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 1, 15, "%d天"));
		//末次月经时间
		lastPeriodView = MiscUtils.inflateView(R.layout.ex_mode_data_picker);
		lastPeriodPicker = (LocalDatePicker) lastPeriodView.findViewById(R.id.txtLastPeriod);
		lastPeriodDialog = new CustomViewDialog(getContext(), lastPeriodView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请输入上次月经开始时期", false, false);
		//受孕方式选择
		pregnancyWayView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
		pregnancyWayWheel = (RollingWheelView) pregnancyWayView.findViewById(R.id.pregnant_way_st);
		pregnancyWayDialog = new CustomViewDialog(getContext(), pregnancyWayView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您的受孕方式", false, false);
		pregnancyWayWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), pregnancyWayOptions));
		pregnancyWayWheel.setCurrentItem(0);
		//周期天数选择
		cycleView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
		cycleWheel = (RollingWheelView) cycleView.findViewById(R.id.number_st);
		cycleDialog = new CustomViewDialog(getContext(), cycleView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您的周期", false, false);
		// Item 0 is 15天, so 28天, the fallback in showCyclePicker, sits at item 13.
		cycleWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 15, 90, "%d天"));
		//备孕时长的选择
		pregnancyDurationView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
		pregnancyDurationWheel = (RollingWheelView) pregnancyDurationView.findViewById(R.id.number_st);
		pregnancyDurationDialog = new CustomViewDialog(getContext(), pregnancyDurationView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您的备孕时长", false, false);
		pregnancyDurationWheel.setCyclic(true);
		// Item i shows i + 1 months, which matches monthIndex − 1 in showPregnancyDurationPicker.
		pregnancyDurationWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 1, 24, "%d月"));
		//妊娠次数选择
		pregnancyCountView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
		pregnancyCountWheel = (RollingWheelView) pregnancyCountView.findViewById(R.id.pregnant_way_st);
		pregnancyCountDialog = new CustomViewDialog(getContext(), pregnancyCountView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您的怀孕次数", false, false);
		pregnancyCountWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), pregnancyCountOptions));
		pregnancyCountWheel.setCurrentItem(0);
		//生产次数选择
		birthCountView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
		birthCountWheel = (RollingWheelView) birthCountView.findViewById(R.id.pregnant_way_st);
		birthCountDialog = new CustomViewDialog(getContext(), birthCountView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您的生产次数", false, false);
		birthCountWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), birthCountOptions));
		birthCountWheel.setCurrentItem(0);
		//科室选择
		departmentView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
		departmentWheel = (RollingWheelView) departmentView.findViewById(R.id.pregnant_way_st);
		departmentDialog = new CustomViewDialog(getContext(), departmentView,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2),
				"请选择您的科室", false, false);
		departmentWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), departments));
		departmentWheel.setCurrentItem(0);
	}

	/**
	 * Clears the flag before hiding, so a timeout message that arrives later does nothing; the
	 * call is harmless when no dialog is showing.
	 */
	public void dismissLoading() {
		loading = false;
		if (getLoadingDialog().isShowing()) {
			getLoadingDialog().cancel();
		}
	}

	/**
	 * Not cancelable, so the back key cannot close it while a submit is in progress.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage("正在提交..");
		}
		return loadingDialog;
	}

	public void showLoading() {
		loading = true;
		if (!getLoadingDialog().isShowing()) {
			getLoadingDialog().show();
		}
	}

	//根据生理模式进行页面的展示
	private void applyMode(String info_mode) {
		//获取需要的数据进行展示
		userBirthday = PrefsHelper.getString("info_age");
		yuchanDate = PrefsHelper.getString("info_yuchan");
		menstrualDays = PrefsHelper.getString("info_period");
		// The saved period and cycle are copied first because setRoom("备孕") runs
		// showPreparationFields, which overwrites menstrualDays with "5" and cycleDays with "28".
		String savedPeriod = menstrualDays;
		cycleDays = PrefsHelper.getString("info_cycle");
		String savedCycle = cycleDays;
		lastPeriodDate = PrefsHelper.getString("info_last_period");
		babySex = PrefsHelper.getString("user_babysex");//"0":"小王子", "1"
		babyBirthday = PrefsHelper.getString("user_baby_birthday");
		PrefsHelper.getString("user_fertilization_mode");
		if ("beiyun".equals(info_mode)) {
			// Position 3 in departments is 备孕, so the department wheel opens there.
			roomIndex = 3;
			setRoom("备孕");
			// A birthday stored as "0" or empty counts as unset and the row shows 请选择.
			if ("0".equals(userBirthday) || TextUtils.isEmpty(userBirthday)) {
				firstValueText.setText("请选择");
			} else {
				firstValueText.setText(MiscUtils.formatDate(MiscUtils.parseLongOr(userBirthday, 0)));
			}
			//月经天数，setRoom会重置为默认值，这里恢复为保存的值
			if (!TextUtils.isEmpty(savedPeriod)) {
				menstrualDays = "" + savedPeriod;
			}
			if (!TextUtils.isEmpty(savedCycle)) {
				cycleDays = "" + savedCycle;
			}
			secondValueText.setText("备孕");
			// The saved strings are shown as they are; for example, a stored period of "5" shows
			// 5天.
			thirdValueText.setText(savedPeriod + "天");
			fourthValueText.setText(savedCycle + "天");
			fifthValueText.setText("请选择");
		} else if ("huaiyun".equals(info_mode)) {
			// Position 0 in departments is 产科.
			roomIndex = 0;
			setRoom("产科");
			if ("0".equals(userBirthday) || TextUtils.isEmpty(userBirthday)) {
				firstValueText.setText("请选择");
			} else {
				//显示用户的生日
				firstValueText.setText(MiscUtils.formatDate(MiscUtils.parseLongOr(userBirthday, 0)));
			}
			secondValueText.setText("孕期");
			//根据预产期计算末次月经时间
			Calendar ccc = Calendar.getInstance();
			// The stored due date goes to a dateline and back to milliseconds, is formatted and
			// reparsed as yyyy-MM-dd to drop the time of day, and then steps back 280 days. The
			// default lenient Calendar rolls a negative day of year into the previous year. If
			// parsing fails, the due date itself is shown.
			long p = CalendarLogic20.toDateline(MiscUtils.parseLongOr(yuchanDate, 0));
			ccc.setTimeInMillis(CalendarLogic20.datelineToSeconds(p) * 1000);
			SimpleDateFormat ssf = new SimpleDateFormat("yyyy-MM-dd");
			int month = ccc.get(Calendar.MONTH) + 1;
			String dateString = String.valueOf(ccc.get(Calendar.YEAR)) + "-" + month + "-" + ccc.get(Calendar.DATE);
			try {
				Date date = ssf.parse(dateString);
				ccc.setTime(date);
				ccc.set(Calendar.DAY_OF_YEAR, ccc.get(Calendar.DAY_OF_YEAR) - 280);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int month2 = ccc.get(Calendar.MONTH) + 1;
			thirdValueText.setText(ccc.get(Calendar.YEAR) + "-" + month2 + "-" + ccc.get(Calendar.DATE));
			fourthValueText.setText("自然受孕");
			fifthValueText.setText("请选择");
			sixthValueText.setText("请选择");
		} else if ("chanhou".equals(info_mode)) {
			// Position 2 in departments is 儿科.
			roomIndex = 2;
			setRoom("儿科");
			firstValueText.setText(MiscUtils.formatDateDashed(babyBirthday));
			// Only "0" shows 小王子; any other stored value, including an empty one, shows 小公主 with
			// index 1.
			if ("0".equals(babySex)) {
				secondValueText.setText("小王子");
				babySexIndex = 0;
			} else {
				secondValueText.setText("小公主");
				babySexIndex = 1;
			}
		} else {
			// An empty or unknown mode reaches setRoom's default branch, which hides every row and
			// shows 请选择.
			roomIndex = 0;
			setRoom("");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child is measured with this view's own specs, so the single inflated layout gets
		// the same constraints as its parent.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Every child is placed at 0,0 and spans this view's full size; for example, bounds
			// from 0 to 1080 wide give a child 1080 px wide.
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_select_room://科室多次选择
				showDepartmentPicker();
				break;
			case R.id.deleteAllBtn:
				symptomEdit.setText("");
				deleteAllButton.setVisibility(GONE);
				break;
			case R.id.tv_num_one:
				// Rows mean different things per department: in 儿科 the first two rows are the
				// baby's birthday and sex, and elsewhere they are the user's birthday and status.
				if ("儿科".equals(currentRoom)) {
					showBabyBirthdayPicker();
				} else {
					showUserBirthdayPicker();
				}
				break;
			case R.id.tv_num_two:
				if ("儿科".equals(currentRoom)) {
					showBabySexPicker();
				} else {
					showStatusPicker();
				}
				break;
			case R.id.tv_num_three:
				// The third row is menstrual days only in 备孕; in every other room it opens the
				// last-period picker.
				if ("备孕".equals(currentRoom)) {
					showMenstrualDaysPicker();
				} else {
					showLastPeriodPicker();
				}
				break;
			case R.id.tv_num_four:
				// The fourth and fifth rows respond only in 产科 and 备孕; setRoom hides them in the
				// other rooms.
				if ("产科".equals(currentRoom)) {
					showPregnancyWayPicker();
				} else if ("备孕".equals(currentRoom)) {
					showCyclePicker();
				}
				break;
			case R.id.tv_num_five:
				if ("产科".equals(currentRoom)) {
					showPregnancyCountPicker();
				} else if ("备孕".equals(currentRoom)) {
					showPregnancyDurationPicker();
				}
				break;
			case R.id.tv_num_six:
				// The sixth row is shown only by showPregnantFields, so this tap can only happen
				// in 产科.
				showBirthCountPicker();
				break;
			case R.id.tv_submmit_question:
				if (BabyInfoLogic.isLoggedIn()) {
					//提交问答
					long thisSubmitTime = SystemClock.currentThreadTimeMillis();
					//判定时候间隔小于20毫秒就不能提交
					long dur = thisSubmitTime - lastSubmitTime;
					// A tap whose thread-time gap from the last accepted tap is above 0 and below
					// 20 ms is dropped with a toast. lastSubmitTime is static, so the gap is
					// measured across all instances.
					if (0 < dur && dur < 20) {
						MiscUtils.logMessage("点击的太快了");
						return;
					}
					lastSubmitTime = thisSubmitTime;
					//检测填写的症状内容是否合法，不合法就不进行下面的逻辑
					final String content = getETContext();
					if ("-1".equals(content)) {
						//不合法
						return;
					}
					if ("-1".equals(toDepartmentCode(roomText.getText()))) {
						return;
					}
					//检测网络
					//无网络
					if (!NetworkUtils.isActiveNetworkAvailable()) {
						MiscUtils.logResource(R.string.public_refresh_net_err);
						return;
					}

					//有网络
					new Thread(new Runnable() {
						@Override
						public void run() {
							//提交问答
							submitQuestion(content);
						}
					}).start();
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					MiscUtils.startNewTask(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 提交问答
	 *
	 * @param content 提问的内容
	 */
	private void submitQuestion(final String content) {
		// Uses the same name-to-code mapping that onClick has already checked; for example, 儿科
		// becomes "5".
		String clinic_id = toDepartmentCode(roomText.getText());
		String user_info = getUserInfo();
		//增加参数   科室ID ，内容，用户自动填写的信息，
		final List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("clinic_id", clinic_id));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("user_info", user_info));
		//增加图片
		final ArrayList<NetRequest> list = getFileInfoList();
		//开启上传图片的逻辑
		try {
			PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.AskDoctor_AskDoctor_Ask.toKey()});
			// Sends saveQuestion with the three form fields and the image parts, ignores progress,
			// and returns the parsed JSON reply.
			final JSONObject result = ApiClient.getInstance().requestSync("openapi@askDoctor", "saveQuestion", params, list, new NetConfig.ProgressListener() {
				@Override
				public void onProgress(long current, long total) {
				}
			});
			//将后台返回的结果交给Handler处理
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = result;
					messageHandler.sendMessage(msg);
				}
			});
			//发送超时信息
			messageHandler.sendEmptyMessageDelayed(10086, 20 * 6000);
		} catch (CacheException e) {
			e.printStackTrace();
			//上传发生异常，进行错误提示
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 102;
					messageHandler.sendMessage(msg);
				}
			});

		}
	}

	private String getUserInfo() {
		// The string is brace-wrapped and semicolon-separated, starting with department and
		// symptom. The label and value pairs pass through a HashMap, so their order in the output
		// is not fixed, and rows that share a label keep only the last value.
		Map<String, String> params = new HashMap<>();
		String user_info = "{科室:" + roomText.getText().toString() + ";症状:" + symptomEdit.getText().toString();
		//产科模式
		if ("产科".equals(roomText.getText())) {
			params.put(firstLabelText.getText().toString(), firstValueText.getText().toString());
			params.put(secondLabelText.getText().toString(), secondValueText.getText().toString());
			params.put(thirdLabelText.getText().toString(), thirdValueText.getText().toString());
			params.put(fourthLabelText.getText().toString(), fourthValueText.getText().toString());
			params.put(fifthLabelText.getText().toString(), fifthValueText.getText().toString());
			params.put(sixthLabelText.getText().toString(), sixthValueText.getText().toString());
		}
		//妇科
		if ("妇科".equals(roomText.getText())) {
			params.put(firstLabelText.getText().toString(), firstValueText.getText().toString());
			params.put(secondLabelText.getText().toString(), secondValueText.getText().toString());
			params.put(thirdLabelText.getText().toString(), thirdValueText.getText().toString());
		}
		//备孕
		if ("备孕".equals(roomText.getText())) {
			params.put(firstLabelText.getText().toString(), firstValueText.getText().toString());
			params.put(secondLabelText.getText().toString(), secondValueText.getText().toString());
			params.put(thirdLabelText.getText().toString(), thirdValueText.getText().toString());
			params.put(fourthLabelText.getText().toString(), fourthValueText.getText().toString());
			params.put(fifthLabelText.getText().toString(), fifthValueText.getText().toString());
		}
		//儿科
		if ("儿科".equals(roomText.getText())) {
			params.put(firstLabelText.getText().toString(), firstValueText.getText().toString());
			params.put(secondLabelText.getText().toString(), secondValueText.getText().toString());
			// For 儿科, the baby's birthday is added a second time under a 出生日期: key, beside the
			// 宝宝生日: row.
			params.put("出生日期:", firstValueText.getText().toString());
		}
		//心理科
		if ("心理科".equals(roomText.getText())) {
			params.put(firstLabelText.getText().toString(), firstValueText.getText().toString());
			params.put(secondLabelText.getText().toString(), secondValueText.getText().toString());
		}
		// Rows still showing 请选择 are left out; for example, 心理科 with only the birthday chosen
		// gives {科室:心理科;症状:<text>;出生日期:<date>;}. Labels end in a colon, so the key and value join
		// directly.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			//去掉没有选择的选项
			if (!"请选择".equals(entry.getValue())) {
				user_info += ";" + entry.getKey() + entry.getValue();
			}
		}
		user_info += ";}";
		return user_info;
	}

	/**
	 * 获取图片文件File集合
	 *
	 * @return 图片集合
	 */
	private ArrayList<NetRequest> getFileInfoList() {
		//清除缓存
		DrawableCache.getInstance().clearMemory();
		// The drawable memory cache is cleared first. Each image becomes one NetRequest whose
		// title is the local path and whose url is the shared part name pic[], marked secure; a
		// null or empty list gives an empty result.
		ArrayList<NetRequest> listInfo = new ArrayList<>();
		if (imageList != null) {
			for (int i = 0; i < imageList.size(); i++) {
				ImageInfo info = imageList.get(i);
				NetRequest item = new NetRequest();
				item.setTitle(info.imagePath);
				item.setUrl("pic[]");
				item.secure = true;
				listInfo.add(item);
			}
		}
		return listInfo;
	}

	/**
	 * 获取EditText的值
	 */
	private String getETContext() {
		// Length counts UTF-16 characters: 0 is empty, 1 to 9 is too short, and over 300 is too
		// long, so 10 to 300 pass; for example, 9 characters are rejected and 10 are accepted.
		// "-1" is the rejection signal the caller tests for.
		Editable content = symptomEdit.getText();
		if (content.length() <= 0) {
			dismissLoading();
			MiscUtils.logMessage("请填写问题描述");
			return "-1";
		} else if (content.length() > 0 && content.length() < 10) {
			dismissLoading();
			MiscUtils.logMessage("问题描述请至少输入10个汉字");
			return "-1";
		} else if (content.length() > 300) {
			dismissLoading();
			MiscUtils.logMessage("问题描述请最多输入300个汉字");
			return "-1";
		} else if (firstValueText.getText().toString().equals("请选择")) {
			MiscUtils.logMessage("还没有填写出生日期哦～");
			return "-1";
		}
		return symptomEdit.getText().toString();
	}

	/**
	 * 根据科室名称获取对应的科室Code。
	 *
	 * @param room 科室名称
	 * @return 科室代码Code
	 */
	private String toDepartmentCode(CharSequence room) {
		// The trimmed name maps as 备孕→1, 产科→2, 妇科→3, 心理科→4, 儿科→5; an empty or unknown name, such
		// as 请选择, returns "-1" and shows 请选择科室.
		String roomCode = "-1";
		if (!TextUtils.isEmpty(room)) {
			room = room.toString().trim();
			if ("备孕".equals(room)) {
				roomCode = "1";
			} else if ("产科".equals(room)) {
				roomCode = "2";
			} else if ("妇科".equals(room)) {
				roomCode = "3";
			} else if ("心理科".equals(room)) {
				roomCode = "4";
			} else if ("儿科".equals(room)) {
				roomCode = "5";
			} else {
				MiscUtils.logMessage("请选择科室");
			}
		} else {
			MiscUtils.logMessage("请选择科室");
		}
		return roomCode;
	}

	/**
	 * 显示分娩次数选择
	 */
	private void showBirthCountPicker() {
		// Opens on the last confirmed index; confirm stores the wheel position and writes the
		// matching option into the sixth row. Cancel leaves both unchanged.
		birthCountWheel.setCurrentItem(birthCountIndex);
		birthCountDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				birthCountIndex = birthCountWheel.getCurrentItem();
				sixthValueText.setText(birthCountOptions[birthCountIndex]);
				birthCountDialog.cancel();
			}
		});
		birthCountDialog.show();
	}

	/**
	 * 显示妊娠次数选择
	 */
	private void showPregnancyCountPicker() {
		// Same pattern as the birth count picker, for the fifth row in 产科; setRoom("产科") resets
		// the index to 0.
		pregnancyCountWheel.setCurrentItem(pregnancyCountIndex);
		pregnancyCountDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pregnancyCountIndex = pregnancyCountWheel.getCurrentItem();
				fifthValueText.setText(pregnancyCountOptions[pregnancyCountIndex]);
				pregnancyCountDialog.cancel();
			}
		});
		pregnancyCountDialog.show();
	}

	/**
	 * 显示备孕时长
	 */
	private void showPregnancyDurationPicker() {
		//如果没选择展示默认
		if (!"请选择".equals(fifthValueText.getText().toString())) {
			pregnancyDurationWheel.setCurrentItem(monthIndex - 1);
		} else {
			pregnancyDurationWheel.setCurrentItem(0);
		}
		pregnancyDurationDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The wheel position is converted back to months; for example, item 5 becomes
				// monthIndex 6 and the row shows 6月.
				monthIndex = pregnancyDurationWheel.getCurrentItem() + 1;
				fifthValueText.setText(monthIndex + "月");
				pregnancyDurationDialog.cancel();
			}
		});
		pregnancyDurationDialog.show();
	}

	/**
	 * 显示月经周期
	 */
	private void showCyclePicker() {
		// cycleDays comes from prefs or from setRoom's default "28". Item = value − 15, so "28"
		// opens item 13; a value below 15 falls back to item 13.
		int number = Integer.parseInt(cycleDays);
		int currentItem = number - 15;
		//数据从15开始定位的
		cycleWheel.setCurrentItem(currentItem < 0 ? 13 : currentItem);
		cycleDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item is converted back to days; for example, item 13 gives "28" and shows
				// 28天.
				cycleDays = cycleWheel.getCurrentItem() + 15 + "";
				fourthValueText.setText(cycleDays + "天");
				cycleDialog.cancel();
			}
		});
		cycleDialog.show();
	}

	/**
	 * 显示受孕方式(产科)
	 */
	private void showPregnancyWayPicker() {
		// setRoom("产科") resets pregnancyWayIndex to 0, which matches the 自然受孕 text that
		// showPregnantFields puts in the row.
		pregnancyWayWheel.setCurrentItem(pregnancyWayIndex);
		pregnancyWayDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pregnancyWayIndex = pregnancyWayWheel.getCurrentItem();
				fourthValueText.setText(pregnancyWayOptions[pregnancyWayIndex]);
				pregnancyWayDialog.cancel();
			}
		});
		pregnancyWayDialog.show();
	}

	/**
	 * 显示宝宝生日(儿科)
	 */
	private void showBabyBirthdayPicker() {
		Calendar calendar = Calendar.getInstance();
		// The picker opens on babyBirthday when the row shows a date and the stored value is not a
		// recognised unset form; in all other cases it opens on today.
		if (!"请选择".equals(firstValueText.getText().toString())) {
			//如果用户输入了就按照用户输入的值进行进行展示
			long birthdayMillis = MiscUtils.parseLongOr(babyBirthday, 0);
			long birthday = CalendarLogic20.toDateline(birthdayMillis);
			//判断是不是 19700101 就是没输入过的默认值
			if (1970 == birthday / 1000 || 0 == birthdayMillis || TextUtils.isEmpty(babyBirthday) || "19700101".equals(babyBirthday)) {
				calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(CalendarLogic20.getTodayDateline()) * 1000);
			} else
				calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(birthday) * 1000);
		} else {
			calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(CalendarLogic20.getTodayDateline()) * 1000);
		}
		//设置默认时间
		babyBirthdayPicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		babyBirthdayDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Time.set takes day, month and year in that order, with the picker's 0-based
				// month; toMillis(false) / 1000 gives seconds. A value below 1, or one later than
				// DateCalendar.getTodayStartTime(), is rejected, and the dialog stays open because
				// cancel runs only on success.
				babyBirthdayTime = new Time();
				babyBirthdayTime.set(babyBirthdayPicker.getDay(),
						babyBirthdayPicker.getMonth(), babyBirthdayPicker.getYear());
				long time = babyBirthdayTime.toMillis(false) / 1000;
				if (time < 1) {
					MiscUtils.logMessage("请选择合理的生日时间哦~");
				} else if (time > DateCalendar.getTodayStartTime()) {
					MiscUtils.logMessage("您选择的生日大于今天了哦~");
				} else {
					//显示格式化时间
					int year = babyBirthdayPicker.getYear();
					int month2 = babyBirthdayPicker.getMonth() + 1;
					int date2 = babyBirthdayPicker.getDay();
					// Month and day are zero-padded; for example, month 3 becomes "03" and day 7
					// becomes "07" before being joined into babyBirthday.
					String month_ = month2 < 10 ? "0" + month2 : month2 + "";
					String day_ = date2 < 10 ? "0" + date2 : date2 + "";
					babyBirthday = MiscUtils.concatValues(year, month_, day_);
					firstValueText.setText(babyBirthdayPicker.getYear() + "-" + month_ + "-" + day_);
					//格式化时间显示
					firstValueText.setText(MiscUtils.formatDate(time));
					babyBirthdayPicker.setDate(babyBirthdayTime.year,
							babyBirthdayTime.month, babyBirthdayTime.monthDay, null);
					dialog.cancel();
				}
			}
		});
		// Cancel closes the dialog without touching babyBirthday or the row.
		babyBirthdayDialog.setNegativeListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		babyBirthdayDialog.show();
	}

	/**
	 * 显示末次月经
	 */
	private void showLastPeriodPicker() {
		//判断查看过没有
		if (!"请选择".equals(thirdValueText.getText().toString())) {
			//如果用户设置过进行显示
			//如果没有选择过就显示默认的时间
			if (lastPeriodDefault) {
				//有预产期显示预计时间
				if (yuchanDate.length() > 0) {
					setYuchanDatePicker();
				} else {
					//没有预产期显示默认时间
					initLastPeriodDefault();
				}
			} else {
				lastPeriodPicker.setDate(lastPeriodTime.year,
						lastPeriodTime.month, lastPeriodTime.monthDay, null);
			}
		} else {
			initLastPeriodDefault();
		}

		lastPeriodDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cleared before the checks run, so a rejected choice still makes the next opening
				// use lastPeriodTime.
				lastPeriodDefault = false;
				lastPeriodTime = new Time();
				lastPeriodTime.set(lastPeriodPicker.getDay(),
						lastPeriodPicker.getMonth(), lastPeriodPicker.getYear());
				// Same seconds check as the birthday dialogs: a value below 1 or later than
				// today's start is rejected and the dialog stays open.
				long time = lastPeriodTime.toMillis(false) / 1000;
				if (time < 1) {
					MiscUtils.logMessage("您选择的时间不合理哦~");
				} else if (time > DateCalendar.getTodayStartTime()) {
					MiscUtils.logMessage("您选择的时间大于今天了哦~");
				} else {
					thirdValueText.setText(MiscUtils.formatDate(time));
					lastPeriodDialog.cancel();
				}
			}
		});
		lastPeriodDialog.show();
	}

	/**
	 * 默认按照今天往前15天显示
	 */
	private void initLastPeriodDefault() {
		Calendar calendar = Calendar.getInstance();
		CalendarLogic20.toDateline(MiscUtils.parseLongOr(yuchanDate, 0));
		// Starts from today's dateline, reparses it through yyyy-MM-dd to reach midnight, and
		// steps back 15 days; the lenient Calendar rolls an early-January result into the previous
		// year.
		calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(CalendarLogic20.getTodayDateline()) * 1000);
		SimpleDateFormat ssf = new SimpleDateFormat("yyyy-MM-dd");
		int month = calendar.get(Calendar.MONTH) + 1;
		String dateString = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + month + "-" + calendar.get(Calendar.DATE);
		try {
			Date date = ssf.parse(dateString);
			calendar.setTime(date);
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 15);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		lastPeriodPicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
	}

	/**
	 * 根据预产期设置末次月经的时间
	 */
	private void setYuchanDatePicker() {
		Calendar calendar = Calendar.getInstance();
		// An unset, zero or default due date falls back to today; otherwise the picker opens 280
		// days before the due date, computed the same way as in applyMode.
		long p = CalendarLogic20.toDateline(MiscUtils.parseLongOr(yuchanDate, 0));
		if (1970 == p / 1000 || 0 == p || TextUtils.isEmpty(yuchanDate) || "19700101".equals(yuchanDate)) {
			calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(CalendarLogic20.getTodayDateline()) * 1000);
		} else {
			calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(p) * 1000);
			SimpleDateFormat ssf = new SimpleDateFormat("yyyy-MM-dd");
			int month = calendar.get(Calendar.MONTH) + 1;
			String dateString = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + month + "-"
					+ calendar.get(Calendar.DATE);
			try {
				Date date = ssf.parse(dateString);
				calendar.setTime(date);
				calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 280);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		lastPeriodPicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
	}

	/**
	 * 显示月经天数选择（备孕）
	 */
	private void showMenstrualDaysPicker() {
		// menstrualDays comes from prefs or from setRoom's default "5". Item = value − 1, so "5"
		// opens item 4; a value below 1 falls back to item 5, which shows 6天.
		int number = Integer.parseInt(menstrualDays);
		int currentItem = number - 1;
		//数据从1开始定位的
		menstrualDaysWheel.setCurrentItem(currentItem < 0 ? 5 : currentItem);
		menstrualDaysDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item is converted back to days; for example, item 4 gives "5" and shows 5天.
				menstrualDays = menstrualDaysWheel.getCurrentItem() + 1 + "";
				thirdValueText.setText(menstrualDays + "天");
				menstrualDaysDialog.cancel();
			}
		});
		menstrualDaysDialog.show();
	}

	/**
	 * 显示宝宝性别选择
	 */
	private void showBabySexPicker() {
		// The last chosen sex is reused only when the row already shows one; showBabyFields sets
		// the row to 请选择, so each change to 儿科 reopens on 小王子.
		if (!"请选择".equals(secondValueText.getText().toString())) {
			babySexWheel.setCurrentItem(babySexIndex);
		} else {
			babySexWheel.setCurrentItem(0);
		}
		babySexDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				babySexIndex = babySexWheel.getCurrentItem();
				// There are only two options, so any position other than 0 shows 小公主.
				if (babySexIndex == 0) {
					secondValueText.setText(babySexOptions[0]);
				} else {
					secondValueText.setText(babySexOptions[1]);
				}
				secondValueText.setSelected(true);
				babySexDialog.cancel();
			}
		});
		babySexDialog.show();
	}

	/**
	 * 显示状态选择
	 */
	private void showStatusPicker() {
		// statusIndex is set by setRoom for each room, so the wheel opens on that room's status
		// until the user confirms another.
		statusWheel.setCurrentItem(statusIndex);
		statusDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				statusIndex = statusWheel.getCurrentItem();
				// A position outside 0 to 2 leaves the row text unchanged.
				if (statusIndex == 0) {
					secondValueText.setText(statusOptions[0]);
				} else if (statusIndex == 1) {
					secondValueText.setText(statusOptions[1]);
				} else if (statusIndex == 2) {
					secondValueText.setText(statusOptions[2]);
				}
				secondValueText.setSelected(true);
				statusDialog.cancel();
			}
		});
		statusDialog.show();
	}

	/**
	 * 显示用户生日
	 */
	private void showUserBirthdayPicker() {
		if (!"请选择".equals(firstValueText.getText().toString())) {
			// A confirmed birthday wins; otherwise the stored info_age, read as seconds, is used;
			// if that is below 1, or the row shows 请选择, the picker opens 26 years before today.
			if (userBirthdaySet) {
				userBirthdayPicker.setDate(userBirthdayTime.year,
						userBirthdayTime.month, userBirthdayTime.monthDay, null);
			} else {
				long age = PrefsHelper.getLong("info_age");
				if (age < 1) {
					long today = CalendarLogic20.getTodayDateline();
					// The dateline is split as an eight-digit year-month-day number: dividing by
					// 10000 gives the year, the middle two digits give the month, and the last two
					// give the day; taking 26 from the year gives the default start.
					int year = (int) (today / 10000 - 26);
					int month = (int) ((today % 10000) / 100);
					int day = (int) (today % 100);
					Time time = new Time();
					time.set(BabyDateUtils.parseMillis(year + "-" + month + "-" + day, "yyyy-MM-dd"));
					userBirthdayPicker.setDate(time.year,
							time.month, time.monthDay, null);
				} else {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(age * 1000);
					userBirthdayPicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
				}
			}
		} else {
			long today = CalendarLogic20.getTodayDateline();
			int year = (int) (today / 10000 - 26);
			int month = (int) ((today % 10000) / 100);
			int day = (int) (today % 100);
			Time time = new Time();
			time.set(BabyDateUtils.parseMillis(year + "-" + month + "-" + day, "yyyy-MM-dd"));
			userBirthdayPicker.setDate(time.year,
					time.month, time.monthDay, null);
		}
		userBirthdayDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				userBirthdayTime = new Time();
				userBirthdayTime.set(userBirthdayPicker.getDay(),
						userBirthdayPicker.getMonth(), userBirthdayPicker.getYear());
				// Same seconds check as the other date dialogs; only a date that passes is shown,
				// written back into the picker, and marked with userBirthdaySet.
				long time = userBirthdayTime.toMillis(false) / 1000;
				if (time < 1) {
					MiscUtils.logMessage("您选择的生日不合理哦~");
				} else if (time > DateCalendar.getTodayStartTime()) {
					MiscUtils.logMessage("您选择的生日大于今天了哦~");
				} else {
					firstValueText.setText(MiscUtils.formatDate(time));
					userBirthdayPicker.setDate(userBirthdayTime.year,
							userBirthdayTime.month, userBirthdayTime.monthDay, null);
					userBirthdaySet = true;
					dialog.cancel();
				}
			}
		});
		userBirthdayDialog.setNegativeListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		userBirthdayDialog.show();
	}

	/**
	 * 显示科室选择。
	 */
	private void showDepartmentPicker() {
		// Opens on roomIndex. Confirm stores the new position and calls setRoom, which resets
		// every row for that department and discards any earlier picks.
		departmentWheel.setCurrentItem(roomIndex);
		departmentDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				roomIndex = departmentWheel.getCurrentItem();
				roomText.setText(departments[roomIndex]);
				setRoom(departments[roomIndex]);
				departmentDialog.cancel();
			}
		});
		departmentDialog.show();
	}

	/**
	 * 设置展示的控件和内容
	 *
	 * @param text 当前选中的科室
	 */
	public void setRoom(String text) {
		// roomText shows any non-empty name, even an unknown one. currentRoom is static, so all
		// instances share it, and onClick reads it to route row taps.
		roomText.setText(TextUtils.isEmpty(text) ? "请选择" : text);
		// A switch on a String compares with equals; a name outside the five known ones falls to
		// the default branch.
		switch (text) {
			case "产科":
				currentRoom = "产科";
				statusIndex = 1;
				showPregnantFields();
				break;
			case "妇科":
				currentRoom = "妇科";
				statusIndex = 2;
				showPostpartumFields();
				break;
			case "儿科":
				currentRoom = "儿科";
				statusIndex = 0;
				showBabyFields();
				break;
			case "备孕":
				currentRoom = "备孕";
				statusIndex = 0;
				showPreparationFields();
				break;
			case "心理科":
				currentRoom = "心理科";
				statusIndex = 0;
				showPsychologyFields();
				break;
			default:
				// 如果没选择科室，隐藏所有字段
				currentRoom = "请选择";
				statusIndex = 0;
				hideAllFields();
				break;
		}
	}


	private void showPregnantFields() {
		// 产科 shows all six rows, fills the user's birthday when one is stored, and resets the
		// three count and method indexes to 0 so their pickers reopen on the first option.
		firstLabelText.setVisibility(VISIBLE);
		secondLabelText.setVisibility(VISIBLE);
		thirdLabelText.setVisibility(VISIBLE);
		fourthLabelText.setVisibility(VISIBLE);
		fifthLabelText.setVisibility(VISIBLE);
		sixthLabelText.setVisibility(VISIBLE);
		firstValueText.setVisibility(VISIBLE);
		secondValueText.setVisibility(VISIBLE);
		thirdValueText.setVisibility(VISIBLE);
		fourthValueText.setVisibility(VISIBLE);
		fifthValueText.setVisibility(VISIBLE);
		sixthValueText.setVisibility(VISIBLE);
		firstLabelText.setText("出生日期:");
		secondLabelText.setText("状态:");
		thirdLabelText.setText("末次月经:");
		fourthLabelText.setText("受孕方式:");
		fifthLabelText.setText("怀孕次数:");
		sixthLabelText.setText("生产次数:");
		//判断取值
		if ("0".equals(userBirthday) || TextUtils.isEmpty(userBirthday)) {
			firstValueText.setText("请选择");
		} else {
			//显示用户的生日
			firstValueText.setText(MiscUtils.formatDate(MiscUtils.parseLongOr(userBirthday, 0)));
		}
		secondValueText.setText("孕期");
		thirdValueText.setText("请选择");
		fourthValueText.setText("自然受孕");
		fifthValueText.setText("请选择");
		pregnancyCountIndex = 0;
		sixthValueText.setText("请选择");
		birthCountIndex = 0;
		pregnancyWayIndex = 0;
	}

	/**
	 * 根据妇科科室设置的页面模式。
	 */
	private void showPostpartumFields() {
		// 妇科 keeps three rows, and the status row shows 产后, which matches the statusIndex 2 that
		// setRoom sets for this room.
		firstLabelText.setVisibility(VISIBLE);
		secondLabelText.setVisibility(VISIBLE);
		thirdLabelText.setVisibility(VISIBLE);
		fourthLabelText.setVisibility(GONE);
		fifthLabelText.setVisibility(GONE);
		sixthLabelText.setVisibility(GONE);

		firstValueText.setVisibility(VISIBLE);
		secondValueText.setVisibility(VISIBLE);
		thirdValueText.setVisibility(VISIBLE);
		fourthValueText.setVisibility(GONE);
		fifthValueText.setVisibility(GONE);
		sixthValueText.setVisibility(GONE);

		firstLabelText.setText("出生日期:");
		secondLabelText.setText("状态:");
		thirdLabelText.setText("末次月经:");

		//判断取值
		if ("0".equals(userBirthday) || TextUtils.isEmpty(userBirthday)) {
			firstValueText.setText("请选择");
		} else {
			//显示用户的生日
			firstValueText.setText(MiscUtils.formatDate(MiscUtils.parseLongOr(userBirthday, 0)));
		}
		secondValueText.setText("产后");
		thirdValueText.setText("请选择");
	}

	/**
	 * 根据儿科科室设置的页面模式。
	 */
	private void showBabyFields() {
		// 儿科 keeps two rows for the baby's birthday and sex, and resets the sex wheel to its first
		// item.
		firstLabelText.setVisibility(VISIBLE);
		secondLabelText.setVisibility(VISIBLE);
		thirdLabelText.setVisibility(GONE);
		fourthLabelText.setVisibility(GONE);
		fifthLabelText.setVisibility(GONE);
		sixthLabelText.setVisibility(GONE);

		firstValueText.setVisibility(VISIBLE);
		secondValueText.setVisibility(VISIBLE);
		thirdValueText.setVisibility(GONE);
		fourthValueText.setVisibility(GONE);
		fifthValueText.setVisibility(GONE);
		sixthValueText.setVisibility(GONE);

		firstLabelText.setText("宝宝生日:");
		secondLabelText.setText("宝宝性别:");

		// babyBirthday holds the stored value or the last confirmed pick, and is shown dashed;
		// when empty, the row shows 请选择.
		if (!TextUtils.isEmpty(babyBirthday)) {
			firstValueText.setText(MiscUtils.formatDateDashed(babyBirthday));
		} else {
			firstValueText.setText("请选择");
		}
		secondValueText.setText("请选择");
		babySexWheel.setCurrentItem(0);
	}

	/**
	 * 根据备孕科室设置的页面模式。
	 */
	private void showPreparationFields() {
		// 备孕 uses five rows; the sixth, birth count, is hidden.
		firstLabelText.setVisibility(VISIBLE);
		secondLabelText.setVisibility(VISIBLE);
		thirdLabelText.setVisibility(VISIBLE);
		fourthLabelText.setVisibility(VISIBLE);
		fifthLabelText.setVisibility(VISIBLE);
		sixthLabelText.setVisibility(GONE);

		firstValueText.setVisibility(VISIBLE);
		secondValueText.setVisibility(VISIBLE);
		thirdValueText.setVisibility(VISIBLE);
		fourthValueText.setVisibility(VISIBLE);
		fifthValueText.setVisibility(VISIBLE);
		sixthValueText.setVisibility(GONE);

		firstLabelText.setText("出生日期:");
		secondLabelText.setText("状态:");
		thirdLabelText.setText("经期天数:");
		fourthLabelText.setText("周期天数:");
		fifthLabelText.setText("备孕时长:");

		//判断取值
		if ("0".equals(userBirthday) || TextUtils.isEmpty(userBirthday)) {
			firstValueText.setText("请选择");
		} else {
			//显示用户的生日
			firstValueText.setText(MiscUtils.formatDate(MiscUtils.parseLongOr(userBirthday, 0)));
		}
		secondValueText.setText("备孕");
		thirdValueText.setText("请选择");
		// These defaults are where the day pickers open; applyMode puts the saved values back
		// after this runs.
		menstrualDays = "5";//默认选择5天
		fourthValueText.setText("请选择");
		cycleDays = "28";//默认选择28天
		fifthValueText.setText("请选择");
	}

	/**
	 * 根据心理科科室设置的页面模式。
	 */
	private void showPsychologyFields() {
		// 心理科 keeps only the birthday and status rows, and the status row starts at 请选择 with the
		// wheel on position 0.
		firstLabelText.setVisibility(VISIBLE);
		secondLabelText.setVisibility(VISIBLE);
		thirdLabelText.setVisibility(GONE);
		fourthLabelText.setVisibility(GONE);
		fifthLabelText.setVisibility(GONE);
		sixthLabelText.setVisibility(GONE);

		firstValueText.setVisibility(VISIBLE);
		secondValueText.setVisibility(VISIBLE);
		thirdValueText.setVisibility(GONE);
		fourthValueText.setVisibility(GONE);
		fifthValueText.setVisibility(GONE);
		sixthValueText.setVisibility(GONE);

		firstLabelText.setText("出生日期:");
		secondLabelText.setText("状态:");

		//判断取值
		if ("0".equals(userBirthday) || TextUtils.isEmpty(userBirthday)) {
			firstValueText.setText("请选择");
		} else {
			//显示用户的生日
			firstValueText.setText(MiscUtils.formatDate(MiscUtils.parseLongOr(userBirthday, 0)));
		}
		secondValueText.setText("请选择");
	}

	/**
	 * 未选择科室，隐藏所有的选项
	 */
	private void hideAllFields() {
		// Used when no department is chosen; with the first row hidden, getETContext still reads
		// its last text.
		firstLabelText.setVisibility(GONE);
		secondLabelText.setVisibility(GONE);
		thirdLabelText.setVisibility(GONE);
		fourthLabelText.setVisibility(GONE);
		fifthLabelText.setVisibility(GONE);
		sixthLabelText.setVisibility(GONE);

		firstValueText.setVisibility(GONE);
		secondValueText.setVisibility(GONE);
		thirdValueText.setVisibility(GONE);
		fourthValueText.setVisibility(GONE);
		fifthValueText.setVisibility(GONE);
		sixthValueText.setVisibility(GONE);
	}

	public void setLocation(CustomViewDialog view) {
		// Moves the given dialog's window to the bottom of the screen and sizes its height to its
		// content.
		Window window = view.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	/**
	 * Exposes the symptom box; symptomEdit is also public.
	 */
	public EditText getET() {
		return symptomEdit;
	}

	/**
	 * Handed to the host so that it can wire up photo picking.
	 */
	public ImageView getPhotoBtn() {
		return photoButton;
	}

	public RecyclerView getRecyclerView() {
		return photoRecyclerView;
	}

	/**
	 * Keeps the caller's list itself, so when a doctor-choice reply clears imageList, the caller's
	 * list is emptied too.
	 */
	public void setData(ArrayList<ImageInfo> imageList) {
		this.imageList = imageList;
	}

	public void setDoctorInfo(String questionType, String doctorId, String doctorDepartment) {
		// All three values are stored, and a non-empty department is applied through setRoom; a
		// name outside the five known ones hides every row and later fails toDepartmentCode on
		// submit.
		this.questionType = questionType;
		this.doctorId = doctorId;
		this.doctorDepartment = doctorDepartment;
		if (!TextUtils.isEmpty(doctorDepartment)) {
			setRoom(doctorDepartment);
		}
	}

	/**
	 * The action passed is 1 when the question goes on to the doctor-choice screen and 0 when it
	 * opens the web page for a given doctor.
	 */
	public interface CommitListener {
		void onCommit(int action);
	}

	/**
	 * Called on any reply that carries a question id, before the next screen is started.
	 */
	public interface SuccessListener {
		void onSuccess();
	}
}
