/*
 * Records a baby's head circumference for one date and stores it as an EVENT_HS event through
 * FeedRecordLogic. onCreate picks one of two modes from the intent. With no record_head_date
 * extra, it starts a new record whose date can be changed in a date-picker dialog and, when more
 * than one baby exists, whose baby can be switched from a popup under the title. With that extra,
 * the date is fixed and the value is preloaded from the stored record. A horizontal wheel sets
 * headCircumference, which saveRecord checks, writes and returns to the caller with result code 33
 * before the exit animation runs.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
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
 * 记录头围
 */
public class RecordHeadCircumActivity extends SampleBase implements OnClickListener {

    private View timePickerView, saveView;
    private TextView subTitleView;
    private TextView weightValueView;
    private TuneHorizontalWheel tuneWheel;
    private CustomViewDialog datePickerDialog;
    private LocalDatePicker datePicker;
    /**
     * Date of the record, taken from the intent or built by the date picker as year, two-digit
     * month and two-digit day joined into one number; values below 1 make saveRecord refuse to
     * save.
     */
    private long recordDateline;// 记录的时间
    /**
     * Current value shown on and set by the wheel; 45 is the fallback when neither the intent nor
     * a stored record gives a positive value.
     */
    private float headCircumference = 45f;// 头围
    // 宝宝列表
    private TextView babySelector;
    private ImageView arrowImage;
    private RecyclerView recyclerView;
    private BabyInfoAdapter babyListAdapter;
    private PopupWindow popupWindow;
    private View popupContainerView;
    private View popupFrame;
    private int babyId;
    private String babyNick;
    /**
     * True in fixed-date mode: taps on the date area are refused, and saveRecord returns only the
     * value.
     */
    private boolean dateFixed = false; // 时间是否可编辑
    /**
     * Sorted by birthday when more than one baby exists; the popup adapter is given this same
     * list, so its item positions index it directly.
     */
    private ArrayList<BabyInfoModel> babyList;// 宝宝列表
    /**
     * Base of the wheel scale: a wheel reading f maps to f / 10 + 30, so the wheel counts tenths
     * above this value.
     */
    private final int defaultHeadCircumference = 30;// 头围
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the mode branches because the baby count decides the title text and
        // whether the baby popup exists.
        babyList = BabyStandards.getInstance().queryBabyInfos(null);
        int babyCount = getBabyCount();
        String headDateline = getIntent().getStringExtra("record_head_date");
        // An empty record_head_date means a new record; a present one means an existing record
        // whose date cannot change.
        if (TextUtils.isEmpty(headDateline)) {
            setTitleBar(true, "");
            String dateline = getIntent().getStringExtra("record_dateline");
            if (TextUtils.isEmpty(dateline)) {
                recordDateline = CalendarLogic20.getTodayDateline();
            } else {
                recordDateline = MiscUtils.parseLongOr(dateline, 0l);
            }
            babyId = MiscUtils.parseIntOr(
                    getIntent().getStringExtra("baby_id"), 0);
            babyNick = getIntent().getStringExtra("baby_nick");
            babyBirthday = getIntent().getLongExtra("baby_birthday",0l);
            float lastWeight = MiscUtils.parseFloatOr(
                    getIntent().getStringExtra("lastRecordValue"), 0);
            if (lastWeight == 0) {
                // 没有上次记录时取标准头围
                lastWeight = BabyStandards.getInstance().getStandardValue(3,
                        babyBirthday);
            }
            headCircumference = lastWeight > 0 ? lastWeight : 45f;
            // The baby selector is only wired up with two or more babies; otherwise the title
            // stays empty and popupWindow is never created.
            if (babyCount > 1) {
                // 排序
                Collections.sort(babyList, new BabyBirthdayComparator());
                // 初始化控件
                arrowImage = getTopBarIcon();
                babySelector = getTitleTextView();
                arrowImage.setImageResource(R.drawable.buy_popup_arrow);
                initPopup();
                babySelector.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The title acts as a toggle: a second tap closes the open popup.
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            showPopup();
                        }
                    }
                });
                if (!TextUtils.isEmpty(babyNick)) {
                    setTitle(babyNick);
                }
            }
        } else {
            babyId = MiscUtils.parseIntOr(
                    getIntent().getStringExtra("baby_id"), 0);
            babyNick = getIntent().getStringExtra("baby_nick");
            // Marks fixed-date mode; babyBirthday is not read from the intent here and keeps its
            // initial 0.
            dateFixed = true;
            // 传值了
            // 标题
            if (TextUtils.isEmpty(babyNick) || babyCount == 1) {
                setTitleBar(true, "");
            } else {
                setTitleBar(true, babyNick);
            }
            recordDateline = MiscUtils.parseLongOr(headDateline, 0);
            HashMap<String, String> record = FeedRecordLogic
                    .defaultBabyFilter().queryEventRecord(
                            BabyEventDb.EventType.EVENT_HS.getCode(),
                            recordDateline, String.valueOf(babyId));
            // When no record exists for that date and baby, headCircumference keeps its field
            // default of 45.
            if (record != null) {
                float lastHeadValue = MiscUtils.parseFloatOr(record.get("data"), 0);
                headCircumference = lastHeadValue > 0 ? lastHeadValue : 45f;
            }
        }

        // Order matters: all state fields are set above before setupViews2 reads headCircumference
        // and recordDateline to place the wheel and show the date.
        setupViews();
        setupViews2();
    }


    /**
     * 获得宝宝的个数
     */
    private int getBabyCount() {
        // Returns 0 for a null or empty list, otherwise the list size.
        return babyList == null || babyList.size() == 0 ? 0 : babyList.size();
    }

    private void setupViews2() {
        findViews();
        //刻度尺
        tuneWheel.setScaleType(TuneHorizontalWheel.ScaleType.SCALE_TEN, defaultHeadCircumference);
        tuneWheel.setPaintColor(Color.WHITE, Color.WHITE, 0xFF71D5FF);
        tuneWheel.setValueChangeListener(new TuneHorizontalWheel.ValueChangeListener() {
            @Override
            public void onValueChange(float f) {
                // Example: a wheel value of 150 gives 150 / 10 + 30 = 45.0, which is also written
                // to the value label.
                headCircumference = f / 10 + defaultHeadCircumference;
                weightValueView.setText("" + headCircumference);
            }
        });
        // 标题栏控件监听
        setRightButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyExitAnimation();
            }
        });
        // Must run after findViews, since it uses subTitleView and tuneWheel.
        updateWheelPosition();
    }

    private void updateWheelPosition() {
        registerPush(BabyDateUtils.formatDateline(recordDateline, ""));
        // The first argument inverts the listener mapping: 45.0 gives 450 - 300 = 150, and 150 /
        // 10 + 30 is 45.0 again. The int cast truncates, so 45.37 becomes 453 and reads back as
        // 45.3.
        tuneWheel.setRange((int) (headCircumference * 10) - 300, 300, 10);
    }

    private CustomViewDialog getDatePickerDialog() {
        // Built lazily once; datePicker is only assigned here, so setPickerDate can work only
        // after this dialog exists.
        if (datePickerDialog == null) {
            View view = MiscUtils.inflateView(R.layout.ex_dialog_date_picker);
            datePickerDialog = new CustomViewDialog(getContext(), view,
                    MiscUtils.getStringResource(R.string.other_button_ok),
                    MiscUtils.getStringResource(R.string.other_button_cancle),
                    "请选择记录时间:", false);
            datePicker = (LocalDatePicker) view
                    .findViewById(R.id.txtLastPeriod);
            datePickerDialog
                    .setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Time time = new Time();
                            // Time.set takes day, month, year in that order, with a zero-based
                            // month and the time at midnight.
                            time.set(datePicker.getDay(),
                                    datePicker.getMonth(), datePicker.getYear());
                            // Converted to seconds only for the range checks below; the stored
                            // dateline is built separately.
                            long dateline = time.toMillis(false) / 1000;
                            // A non-positive time resets the picker to today and shows a message,
                            // leaving recordDateline unchanged.
                            if (dateline < 1) {
                                setPickerDate(0);
                                MiscUtils
                                        .logMessage(MiscUtils
                                                .getStringResource(R.string.pregnant_49));
                            } else if (dateline > DateCalendar
                                    .getTodayStartTime()) {
                                MiscUtils
                                        .logMessage(MiscUtils
                                                .getStringResource(R.string.calendar_baby_event_time_error));
                            } else {
                                // 获取日期
                                int year = datePicker.getYear();
                                // Plus one because the picker month is zero-based, as passed to
                                // Time.set above.
                                int month = datePicker.getMonth() + 1;
                                int day = datePicker.getDay();
                                // 组装
                                String month_str = month < 10 ? "0" + month : month
                                        + "";
                                String day_str = day < 10 ? "0" + day : day + "";
                                String sdate = MiscUtils.concatValues(year,
                                        month_str, day_str);
                                // The joined digits become the new recordDateline; the same padded
                                // parts form the dashed text shown in the subtitle.
                                long date = Long.parseLong(sdate);
                                // 赋予到记录时间上
                                recordDateline = date;
                                // 把时间展现到页面上
                                String showDate = year + "-" + month_str + "-"
                                        + day_str;
                                // 推到时间选择区域
                                registerPush(showDate);
                            }
                        }
                    });
        }
        return datePickerDialog;
    }

    /**
     * 提交数据，将数据插入到数据库
     */
    private void saveRecord() {
        // 先校验数据
        if (recordDateline < 1) {
            // Nothing is written while no date is set; the method returns after the message.
            MiscUtils
                    .logObjectDetail("亲,还没有告诉我你的时间呢哦~");
            return;
        }
        // Values below 1 are refused the same way, before any database write.
        if (headCircumference < 1) {
                MiscUtils
                        .logObjectDetail("亲,还没有告诉我你的头围长度呢哦~");
                return;
        }
        // The value is stored as its string form, keyed by event type, record date and baby id.
        FeedRecordLogic.defaultBabyFilter().saveEventRecord(
                BabyEventDb.EventType.EVENT_HS.getCode(),
                String.valueOf(headCircumference), recordDateline, String.valueOf(babyId));
        Intent data = new Intent();
        // A fixed-date caller only needs the new value; a new-record caller also gets the date and
        // the identity of the baby, which the popup may have changed.
        if(dateFixed){
            data.putExtra("growth_data_value", String.valueOf(headCircumference));
        }else{
            data.putExtra("growth_date", String.valueOf(recordDateline));
            data.putExtra("baby_birthday", babyBirthday);
            data.putExtra("baby_id", String.valueOf(babyId));
            data.putExtra("baby_nick", babyNick);
        }
        // Result code 33 is set before the exit starts, so the caller gets it along with the data
        // above.
        setResult(33, data);
        applyExitAnimation();
    }

    /**
     * 将某个日期展现在datePicker上<br/>
     * 如果没有指定，则展现当前日期
     */
    private void setPickerDate(long dateline) {
        // A dateline of 0 means today.
        dateline = 0 == dateline ? CalendarLogic20.getTodayDateline() : dateline;
        Time time = new Time();
        // datelineToSeconds turns the dateline into epoch seconds, and multiplying by 1000L gives
        // the milliseconds Time.set expects.
        time.set(CalendarLogic20.datelineToSeconds(dateline) * 1000L);
        datePicker.setDate(time.year, time.month, time.monthDay, null);
    }

    /**
     * 弹出日期选择对话框
     */
    private void showDatePicker() {
        // The first call builds the dialog; later calls reuse it, and the picker keeps its last
        // date.
        getDatePickerDialog().show();
    }

    /**
     * 将效果推到时间选择区域
     */
    private void registerPush(String showDate) {
        // The single place where the visible date text is updated.
        subTitleView.setText(showDate);
    }

    private void findViews() {
        timePickerView = findViewById(R.id.timePicker);
        subTitleView = (TextView) findViewById(R.id.subTitle);
        weightValueView = (TextView) findViewById(R.id.weight_value);
        tuneWheel = (TuneHorizontalWheel) findViewById(R.id.tuneWheel);
        saveView = findViewById(R.id.save);

        timePickerView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        // The value area is made square, with its side equal to the screen width.
        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) this
                .findViewById(R.id.weightContent).getLayoutParams();
        int width = MiscUtils.getScreenWidth();
        if (lparam != null) {
            int height = width;
            lparam.height = height; // 能直接编辑的哦
        }

        lparam = (RelativeLayout.LayoutParams) tuneWheel.getLayoutParams();
        if (lparam != null) {
            // Example: a 1080 px wide screen gives 1080 * 105 / 480 = 236 px of wheel height.
            lparam.height = width * 105 / 480; // 能直接编辑的哦
        }

        lparam = (RelativeLayout.LayoutParams) this
                .findViewById(R.id.tuneScaleBg).getLayoutParams();
        if (lparam != null) {
            // Example: on a 1080 px screen the right margin is 540 px minus 24 dp in pixels.
            lparam.rightMargin = width / 2 - MiscUtils.dpToPx(24);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.timePicker) {
            // The tracking event is logged before the fixed-date check, so refused taps are
            // counted too.
            PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), TrackEvent.BabyGrow_HeadCircumference_ModifyDate.toKey()});
            if (dateFixed) {
                MiscUtils.logMessage("时间不可以编辑哦~");
            } else {
                showDatePicker();
            }
        } else if (id == R.id.save) {
            saveRecord();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Back is consumed and runs the exit animation instead of the default handling; other keys
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            applyExitAnimation();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * 退出panel
     */
    public void applyExitAnimation() {
        ActivityLayoutHelper.applyExit(this, true, LayoutConfig.getDefault());
    }

    /**
     * Set from the intent in new-record mode and by the popup selection, then passed back to the
     * caller on save.
     */
    protected long babyBirthday = 0l;

    public void setupViews() {
        // Runs before the views are bound, with the layout helper's default config.
        ActivityLayoutHelper.applyEnter(this, false, LayoutConfig.getDefault());
    }

    /**
     * 初始化宝宝列表弹出popup
     */
    private void initPopup() {
        // The adapter doubles as the built-once flag, so repeated calls only refresh the items.
        if (babyListAdapter == null) {
            popupFrame = findViewById(R.id.fl_popup_fc);
            View contentView = MiscUtils.inflateView(R.layout.babylist_popup_window);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
            popupContainerView = contentView.findViewById(R.id.containerView);
            babyListAdapter = new BabyInfoAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                    getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(babyListAdapter);
            // 创建PopupWindow
            int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            popupWindow = new PopupWindow(contentView, width, height);
            // 设置PopupWindow焦点
            popupWindow.setFocusable(true);
            // 设置PopupWindow背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Every way of closing the popup goes through hidePopup, so the dimmed frame and the
            // arrow are always reset.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hidePopup();
                }
            });
            popupContainerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the area around the list closes the popup without changing the baby.
                    popupWindow.dismiss();
                }
            });
            babyListAdapter
                    .setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Only the id, nick, birthday and title change; headCircumference and
                            // recordDateline stay as they were.
                            RecordHeadCircumActivity.this.babyId = babyList.get(position).bid;
                            RecordHeadCircumActivity.this.babyNick = babyList.get(position).babyName;
                            RecordHeadCircumActivity.this.babyBirthday = babyList.get(position).babyBirthday;
                            if (!TextUtils.isEmpty(babyNick)) {
                                setTitle(babyNick);
                            }
                            popupWindow.dismiss();
                        }
                    });
        }
        if (babyList == null) {
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        // The adapter shares babyList, so the selection flags set in showPopup show up in its
        // items.
        babyListAdapter.setItems(babyList);
    }

    private void hidePopup() {
        // Fades the frame from fully visible to transparent and hides it at the end, so it stops
        // covering the screen.
        AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(1, 0, 300, false, 0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupFrame.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupFrame.startAnimation(alphaAnimation);
        animateArrow(false);
    }

    private void showPopup() {
        // Marks only the baby that matches babyId as selected before the list is redrawn.
        for (BabyInfoModel model : babyList) {
            if (model.bid == babyId) {
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }
        }
        babyListAdapter.notifyDataSetChanged();
        animateArrow(true);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        // Anchored below the left title button, with no offset.
        popupWindow.showAsDropDown(findViewById(R.id.title_left_btn), 0, 0);
        popupFrame.setVisibility(View.VISIBLE);
        // The frame is made visible first, so the fade-in from 0 to 1 is seen.
        final AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(0, 1, 500, false, 0);
        popupFrame.startAnimation(alphaAnimation);
    }

    private void animateArrow(boolean shouldRotateUp) {
        if (shouldRotateUp) {
            // Opening turns the arrow from 0 to 180 degrees and closing from 180 to 360, so each
            // open and close pair ends where it started.
            final RotateAnimation rotateAnim = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
            arrowImage.startAnimation(rotateAnim);
        } else {
            final RotateAnimation rotateAnim = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);
            arrowImage.startAnimation(rotateAnim);
        }
    }

}
