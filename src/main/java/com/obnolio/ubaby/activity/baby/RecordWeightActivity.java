/*
 * Records one baby weight entry, either as a new record or as an edit of an existing one, and
 * saves it through FeedRecordLogic. onCreate reads the intent to pick the mode, the date and the
 * starting weight, then setupViews and setupWheel find the views and wire the horizontal wheel,
 * which writes the weight field as it turns. In add mode with more than one baby, a drop-down
 * popup in the title lets the user switch which baby the record belongs to. saveRecord stores the
 * value, returns the result code 33 with mode-specific extras, and leaves through closeActivity so
 * the exit transition runs.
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
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.components.TuneHorizontalWheel;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 有宝记录体重页
 * 
 */
public class RecordWeightActivity extends SampleBase implements OnClickListener {

	
	private TuneHorizontalWheel tuneWheel;
	private TextView weightValueView;
	private View timePickerView;
	private TextView subTitleView;
	private View saveView;
	private CustomViewDialog dateDialog;
	private LocalDatePicker datePicker;
	private long recordDateline;
	/**
	 * Default weight, used whenever no usable previous or stored value is found.
	 */
	private float weight = 5F;
	/**
	 * True when the intent carried record_weight_date; in that mode the date cannot be changed and
	 * the result intent carries only the new value.
	 */
	private boolean editMode = false;

	private View popupFrame;
	private View containerView;
	private PopupWindow popupWindow;
	private RecyclerView recyclerView;
	private BabyInfoAdapter babyInfoAdapter;
	private ImageView topBarIcon;
	private TextView titleTextView;

	protected long babyBirthday = 0;// 宝宝的出生日期

	private int babyId;// 宝宝id
	private String babyNick;// 宝宝昵称
	/**
	 * Sorted by BabyBirthdayComparator before the popup is built when there is more than one baby;
	 * positions in the popup adapter index into this list.
	 */
	ArrayList<BabyInfoModel> babies;// 宝宝数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		babies = BabyStandards.getInstance().queryBabyInfos(null);
		final int count = countBabies();
		// A non-empty record_weight_date selects edit mode, and an empty or missing one selects
		// add mode.
		String strRecordDate = getIntent().getStringExtra("record_weight_date");
		// 添加事件
		if (TextUtils.isEmpty(strRecordDate)) {
			setTitleBar(true, "");
			String strRecordTime = getIntent().getStringExtra("record_dateline");
			if (TextUtils.isEmpty(strRecordTime)) {
				// 今天
				this.recordDateline = CalendarLogic20.getTodayDateline();
			} else {
				// An unparsable record_dateline becomes 0, which saveRecord later rejects because
				// it is below 1.
				this.recordDateline = MiscUtils.parseLongOr(strRecordTime, 0);
			}

			babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);//宝宝id
			babyNick = getIntent().getStringExtra("baby_nick");//宝宝名称
			babyBirthday = getIntent().getLongExtra("baby_birthday", 0);//宝宝出生日期

			float lastRecordValue = MiscUtils.parseFloatOr(getIntent().getStringExtra("lastRecordValue"), 0);
			// No previous value was passed, so the standard value for type 2 at the baby's
			// birthday is used as the starting point.
			if (0 == lastRecordValue) {
				lastRecordValue = BabyStandards.getInstance().getStandardValue(2,
				        this.babyBirthday);
			}
			// Values of 0.9 or less, including a standard value of 0, fall back to 5, so the wheel
			// never starts below 1.
			this.weight = lastRecordValue > 0.9 ? lastRecordValue : 5F;//大于0.9取该值，否则取5F
			// The baby switcher is only set up when more than one baby exists; with zero or one
			// baby, topBarIcon and popupWindow stay null.
			if(count>1){
				Collections.sort(babies, new BabyBirthdayComparator());
				topBarIcon = this.getTopBarIcon();
				titleTextView = getTitleTextView();
				topBarIcon.setImageResource(R.drawable.buy_popup_arrow);
				setupPopup();//准备adapter
				titleTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							showPopup();
						}
					}
				});
				if(!TextUtils.isEmpty(babyNick)){
					setTitle(babyNick);
				}
			}
		} else {// 修改, 根据时间去查询
			babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
			babyNick = getIntent().getStringExtra("baby_nick");
			this.editMode = true;
			// The nickname goes in the title only when there is not exactly one baby; a single
			// baby gets an empty title.
			if(!TextUtils.isEmpty(babyNick) && count!=1){
				setTitleBar(true, babyNick);
			}else{
				setTitleBar(true,"");
			}
			recordDateline = MiscUtils.parseLongOr(strRecordDate, 0);
			// Looks up the stored weight event for this date and baby; if none exists, the weight
			// stays at its default of 5.
			HashMap<String, String> loadEventValue = FeedRecordLogic.defaultBabyFilter().loadEventValue(BabyEventDb.EventType.EVENT_WEIGHT.getCode(),
			        this.recordDateline,String.valueOf(babyId));
			if (loadEventValue != null) {
				float parseFloatOr = MiscUtils.parseFloatOr(loadEventValue.get("data"), 0);
				// A stored value that is missing, unparsable or not positive falls back to 5.
				this.weight = parseFloatOr > 0 ? parseFloatOr : 5;
			}
		}

		// setupWheel must run after the layout is in place, because initViewRefs inside it looks
		// up the views that the wheel and subtitle code use.
		setupViews();
		this.setupWheel();
	}

	/**
	 * Returns 0 for both a null list and an empty one, so callers need no null check.
	 */
	private int countBabies() {
		if (babies ==null || babies.size()==0) {
			return 0;
		} else {
			return babies.size();
		}
	}

	/**
	 * 设置下拉滚轴
	 */
	private void setupWheel() {
		// The view fields are assigned here, so every use of tuneWheel, subTitleView or
		// weightValueView must come after this call.
		initViewRefs();

		tuneWheel.setScaleType(TuneHorizontalWheel.ScaleType.SCALE_TEN, 1);//设置滚轴类型,分“整数,一位小数”
		tuneWheel.setPaintColor(Color.WHITE, Color.WHITE, 0xfffa86b6);
		tuneWheel.setValueChangeListener(new TuneHorizontalWheel.ValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				// The wheel value is in tenths above 1 kg: a value of 40 gives 40 / 10 + 1 = 5.0,
				// and 0 gives 1.0.
				weight = value / 10.0F + 1.0F;//滚轴值改变，更新weight
				weightValueView.setText(weight + "");
			}
		});

		// The right title button discards the entry and leaves without saving.
		this.setRightButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordWeightActivity.this.closeActivity();
			}
		});

		updateWeightDisplay();//更新weight控件
	}

	private void updateWeightDisplay() {
		setSubTitle(BabyDateUtils.formatDisplayDate(recordDateline, ""));
		// The first argument is (weight - 1) * 10, the inverse of the listener's conversion: a
		// weight of 5 gives 40. By that conversion, 490 corresponds to 50.0.
		tuneWheel.setRange((int) (this.weight * 10) - 10, 490, 10);//滚轴范围取决于当前体重
	}

	/**
	 * Builds the dialog only once and reuses it; datePicker is assigned only here, so
	 * setPickerDate works only after this has run.
	 */
	private CustomViewDialog getDateDialog() {
		if (this.dateDialog == null) {
			final View view = MiscUtils.inflateView(R.layout.ex_dialog_date_picker);

			dateDialog = new CustomViewDialog(this.getContext(), view, MiscUtils.getStringResource(R.string.other_button_ok),
			        MiscUtils.getStringResource(R.string.other_button_cancle), "请选择记录时间:", false);

			datePicker = (LocalDatePicker) view.findViewById(R.id.txtLastPeriod);
			dateDialog.setPositiveListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 日期有效性检验
					Time t = new Time();
					// Time.set takes the day of the month first, then the month (zero-based) and
					// then the year; the millisecond result is divided by 1000 to compare in
					// seconds.
					t.set(datePicker.getDay(), datePicker.getMonth(), datePicker.getYear());
					long dateVal = t.toMillis(false) / 1000;
					// A result below 1 second resets the picker to today and keeps the dialog's
					// value from being applied.
					if (dateVal < 1) {
						setPickerDate(0);
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
						return;
					} else if (dateVal > DateCalendar.getTodayStartTime()) {
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error));
						return;
					}

					int year = datePicker.getYear();
					int month = datePicker.getMonth() + 1;
					int day = datePicker.getDay();

					String strMonth = month < 10 ? "0" + month : month + "";
					String strDay = day < 10 ? "0" + day : day + "";
					// The record date is stored as the digits of the year, the zero-padded month
					// and the zero-padded day joined into one number, so month 3 and day 7 end in
					// 0307; it is not a seconds value.
					long recordDate = Long.parseLong(MiscUtils.concatValues(year, strMonth, strDay));
					RecordWeightActivity.this.recordDateline = recordDate;

					String dateStr = year + "-" + strMonth + "-" + strDay;

					setSubTitle(dateStr);
				}
			});
		}
		return this.dateDialog;
	}

	/**
	 * 保存
	 */
	private void saveRecord() {
		// Saving is refused for a date below 1 or a weight below 1; the wheel's lowest value of
		// 1.0 passes the weight check.
		if (this.recordDateline < 1) {
			MiscUtils.logObjectDetail("亲,还没有告诉我你的时间呢哦~");
			return;
		} else if (this.weight < 1) {
			MiscUtils.logObjectDetail("亲,还没有告诉我你的体重呢哦~");
			return;
		}
		FeedRecordLogic.defaultBabyFilter().saveEventValue(BabyEventDb.EventType.EVENT_WEIGHT.getCode(), String.valueOf(weight),
		        recordDateline,String.valueOf(babyId));
		Intent intent = new Intent();

		// An edit returns only the new value, because the caller already knows the date and the
		// baby; an add returns the date and the baby details chosen on this page.
		if (editMode) {
			intent.putExtra("growth_data_value", String.valueOf(weight));
		} else {
			intent.putExtra("growth_date", String.valueOf(recordDateline));
			intent.putExtra("baby_birthday", this.babyBirthday);
			intent.putExtra("baby_id", String.valueOf(babyId));
			intent.putExtra("baby_nick", babyNick);
		}
		this.setResult(33, intent);
		this.closeActivity();
	}

	private void setPickerDate(long date) {
		// Zero means today; any other value goes through getDayStartSeconds, and the result is
		// multiplied by 1000 because Time.set expects milliseconds.
		date = (0 == date) ? CalendarLogic20.getTodayDateline() : date;
		Time time = new Time();
		time.set(CalendarLogic20.getDayStartSeconds(date) * 1000L);
		datePicker.setDate(time.year, time.month, time.monthDay, null);
	}

	/**
	 * 显示日期选择框
	 */
	private void showDatePicker() {
		this.getDateDialog().show();
	}

	/**
	 * 设置页面时间
	 * 
	 * 格式:yyyy-MM-dd
	 * 
	 * @param subTitle
	 */
	private void setSubTitle(String subTitle) {
		subTitleView.setText(subTitle);
	}

	/**
	 * 初始化页面控件
	 */
	private void initViewRefs() {
		timePickerView = findViewById(R.id.timePicker);
		subTitleView = (TextView) findViewById(R.id.subTitle);
		weightValueView = (TextView) findViewById(R.id.weight_value);
		tuneWheel = (TuneHorizontalWheel) findViewById(R.id.tuneWheel);
		saveView = findViewById(R.id.save);

		timePickerView.setOnClickListener(this);
		saveView.setOnClickListener(this);

		//根据屏幕大小动态设置 体重模块大小
		View weightContent = findViewById(R.id.weightContent);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) weightContent.getLayoutParams();
		int mScreenWidth = MiscUtils.getScreenWidth();
		if (params != null) {
			// The weight panel keeps a 480:526 width-to-height ratio; a 1080-pixel-wide screen
			// gives 1080 * 526 / 480 = 1183 after integer division.
			params.height = mScreenWidth * 526 / 480;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timePicker:
			// The tap is tracked even in edit mode, where the date stays locked and only a message
			// is shown.
			PageTracker.getInstance().trackEvent(
			        new String[] { this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.BabyGrow_Weight_ModifyDate.toKey() });
			if (editMode) {
				MiscUtils.logMessage("时间不可以编辑哦~");
			} else {
				this.showDatePicker();
			}
			break;
		case R.id.save:
			this.saveRecord();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through closeActivity so that leaving this way plays the same exit
		// transition as the other exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setupViews() {
		ActivityLayoutHelper.applyEnter(this, false, LayoutConfig.defaultConfig());
	}

	public void closeActivity() {
		ActivityLayoutHelper.applyExit(this, true, LayoutConfig.defaultConfig());
	}

	/**
	 * 准备baby选择列表
	 */
	private void setupPopup() {
		// The popup, its list and its listeners are created only on the first call; later calls
		// only refresh the adapter items.
		if (babyInfoAdapter == null) {
			popupFrame = findViewById(R.id.fl_popup_fc);
			View view = MiscUtils.inflateView(R.layout.babylist_popup_window);
			recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
			containerView = view.findViewById(R.id.containerView);

			babyInfoAdapter = new BabyInfoAdapter();

			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(babyInfoAdapter);

			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			// A background drawable is set so that the focusable popup closes on outside touches
			// and on the back key.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					onPopupDismiss();
				}
			});

			containerView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			babyInfoAdapter.setOnItemClickListener(new com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter.OnItemClickListener() {
				
				@Override
				public void onItemClick(View view, int position) {
					// Choosing a baby changes the id, nickname and birthday used for the record,
					// but not the weight that is already shown.
					babyId = babies.get(position).bid;
					babyNick = babies.get(position).babyName;
					babyBirthday = babies.get(position).babyBirthday;
					if(!TextUtils.isEmpty(babyNick)){
						setTitle(babyNick);
					}
					popupWindow.dismiss();
				}
			});
		}

		// Queries again only when the list is still null; an empty list is kept as it is.
		if (babies == null) {
			babies = BabyStandards.getInstance().queryBabyInfos(null);
		}
		babyInfoAdapter.setItems(babies);
	}

	private void onPopupDismiss() {
		// Fades the dimming frame out over 300 ms and hides it only when the animation ends, so
		// the fade stays visible.
		AlphaAnimation alphaAnim = AnimationFactory.getInstance().createAlphaAnimation(1.0f, 0f, 300, false, 0);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(android.view.animation.Animation animation) {
			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation animation) {
			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation animation) {
				popupFrame.setVisibility(View.GONE);
			}
		});
		popupFrame.startAnimation(alphaAnim);
		animateArrow(false);
	}

	private void showPopup() {

		for (BabyInfoModel model : babies) {
			// Exactly the entries whose bid matches the current babyId are marked as selected
			// before the list is redrawn.
			model.isSelected = babyId == model.bid ? true : false;//标记当前选中的宝宝
		}
		babyInfoAdapter.notifyDataSetChanged();
		animateArrow(true);
		popupWindow.setAnimationStyle(R.style.popup_animation);
		// The popup is anchored below the title's left button, and the frame fades in over 500 ms
		// while the popup is shown.
		popupWindow.showAsDropDown(findViewById(R.id.title_left_btn), 0, 0);
		popupFrame.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnim = AnimationFactory.getInstance().createAlphaAnimation(0f, 1.0f, 500, false, 0);
		popupFrame.startAnimation(alphaAnim);
	}
	
    /**
     * The arrow turns 0 to 180 degrees when the list opens and 180 to 360 when it closes, so each
     * open-and-close cycle ends on a full turn.
     */
    private void animateArrow(boolean expanded){
		if (expanded) {
			RotateAnimation rotateAnim = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
			topBarIcon.startAnimation(rotateAnim);
		} else {
			RotateAnimation rotateAnim = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);
			topBarIcon.startAnimation(rotateAnim);
		}
	}

}
