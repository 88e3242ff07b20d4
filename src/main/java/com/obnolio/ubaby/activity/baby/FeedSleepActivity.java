/*
 * Records one sleep period for a baby: the sleep start and an optional wake time, which are saved
 * into that day's sleep record through FeedRecordLogic. onCreate picks add or edit mode from the
 * intent and sets the starting day and offset. refreshTimeDisplay then loads the stored sleeps
 * into sleepEvents, removes the entry being edited, and fills the two subtitles and the
 * background. The two picker dialogs change startTime, endTime, dayDateline and timeKey. onSave
 * checks those values and calls saveSleepEvent or updateSleepEvent, which rebuild a day's whole
 * sleep map as JSON and store it.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.model.baby.FeedSleepModel;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.utils.imageutil.ImageUtils;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedSleepActivity extends SampleBase implements View.OnClickListener {

    /**
     * Day that the sleep being recorded belongs to. Every save of a new or changed sleep is stored
     * under this day.
     */
    private long dayDateline;
    /**
     * Sleep start as seconds after the start of dayDateline; it is also the key of the event in
     * the day's sleep map, so 75600 means 21:00.
     */
    private long timeKey;
    /**
     * This starting value is always replaced in onCreate, on both the add path and the edit path.
     */
    private long offsetSeconds = 840;

    /**
     * Absolute sleep start and wake time in epoch seconds. An endTime below 1 means no wake time
     * has been set yet.
     */
    private long startTime;
    private long endTime = -1;
    /**
     * Time of the last save attempt, in epoch seconds, used to check that an open sleep started
     * within the last 24 hours.
     */
    private long nowSeconds;
    /**
     * Current time of day in seconds, rounded to the minute, set only when an earlier sleep is
     * continued in add mode.
     */
    private long todayOffset = -1;
    /**
     * Day and start of the stored event this screen continues or edits. A value of -1 in
     * eventDateline means there is no such event, which sends onSave down the plain add path.
     */
    private long eventStartTime;
    private long eventEndTime;
    private long eventDateline = -1;

    private View timePickerView;
    private TextView subTitle, secondSubTitle;


    /**
     * All sleeps stored for eventDateline, keyed by timeKey and ordered by it, minus the one being
     * edited. updateSleepEvent writes this map back after putting currentModel into it.
     */
    private TreeMap<Long, FeedSleepModel> sleepEvents = new TreeMap<>();
    /**
     * Scratch copy of dayDateline's sleeps. saveSleepEvent reloads it on each call, so a change of
     * day always merges into that day's current data.
     */
    private TreeMap<Long, FeedSleepModel> editEvents = new TreeMap<>();
    /**
     * Stored sleep that this screen continues or edits. updateSleepEvent requires it to be set.
     */
    private FeedSleepModel currentModel;
    // 定义时间选择器对象
    private CustomViewDialog sleepPickerDialog;// 入睡
    /**
     * Both dialogs are built on first use and then reused, so their wheels keep the last values
     * between openings.
     */
    private CustomViewDialog wakePickerDialog;// 结束

    // 是否是编辑模式
    private boolean isEditMode = false;

    /**
     * Views are looked up in findViews, which setupView runs after the layout helper has attached
     * the layout.
     */
    private View saveView;
    private RecyclingImageView bgImageView;

    // 0-默认值 1-结束时间从累积值来的 2-用户手动改了，这个值不在去改
    private int pickState = 0;
    /**
     * Wake-dialog controls kept as fields so that each later opening can re-seed them without
     * inflating the dialog again.
     */
    private LocalDatePicker datePicker = null;
    private RollingWheelView hourWheel = null;
    private RollingWheelView minuteWheel = null;

    /**
     * Baby whose sleep record is read and written; it can change through the title popup in add
     * mode.
     */
    private int babyId;
    private String babyNick;

    private RecyclerView recyclerView;
    private BabyInfoAdapter babyListAdapter;
    /**
     * All babies from BabyStandards; it may be null or empty, which getBabyCount counts as zero.
     */
    ArrayList<BabyInfoModel> babyList;

    /**
     * Baby chooser under the title bar, plus the overlay frame that fades in and out with it.
     */
    private PopupWindow babyPopupWindow;
    private View popupContainerView;
    private View popupFrame;

    private TextView titleView;
    /**
     * Title and its arrow icon, which turn into the baby chooser trigger when there is more than
     * one baby.
     */
    private ImageView arrowImage;

    /**
     * An empty or missing "record_sleep_date" extra means adding a new sleep; otherwise the extras
     * describe an existing sleep to edit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before anything else because the baby count decides whether the title gets a
        // chooser.
        babyList = BabyStandards.getInstance().queryBabyInfos(null);

        int cnt = getBabyCount();

        String sleepDate = getIntent().getStringExtra("record_sleep_date");
        if(TextUtils.isEmpty(sleepDate)){
            // Add mode: the title starts blank and is set to the baby's nickname only when a
            // chooser is shown.
            setTitleBar(true, "");
            // 获取跳转时的事件日期
            String dayStringParam = getIntent().getStringExtra("record_dateline");
            long todayDateline = CalendarLogic20.getTodayDateline();// 今天日期线

            // Without a "record_dateline" extra the day is today. In both cases the offset is the
            // current time of day, so a past day gets today's clock time as its default start.
            if (TextUtils.isEmpty(dayStringParam)) {
                dayDateline = todayDateline;
                offsetSeconds = BabyDateUtils.roundToMinute(System.currentTimeMillis() / 1000 - CalendarLogic20.datelineToTimestamp(dayDateline));
            } else {
                // A "record_dateline" extra that does not parse gives 0, which onSave later
                // rejects as a missing time.
                dayDateline = MiscUtils.parseLongOr(dayStringParam, 0L);
                offsetSeconds = BabyDateUtils.roundToMinute(System.currentTimeMillis() / 1000 - CalendarLogic20.datelineToTimestamp(CalendarLogic20.getTodayDateline()));
            }
            // 默认一个小时后入睡, 不能超过今天
            if (dayDateline < todayDateline && pickState < 2) {
                pickState = 1;
            }

            // refreshTimeDisplay later overwrites dayDateline, offsetSeconds and timeKey, so these
            // values only matter until setupView runs.
            timeKey = offsetSeconds;
            babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
            babyNick = getIntent().getStringExtra("baby_nick");
            // The chooser is only set up with two or more babies, sorted with
            // BabyBirthdayComparator.
            if(cnt>1){
                Collections.sort(babyList, new BabyBirthdayComparator());
                arrowImage = getTopBarIcon();
                titleView = getTitleTextView();
                arrowImage.setImageResource(R.drawable.buy_popup_arrow);
                setupBabyPopup();
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(babyPopupWindow.isShowing()){
                            babyPopupWindow.dismiss();
                        }else{
                            showBabyPopup();
                        }
                    }
                });
                if(!TextUtils.isEmpty(babyNick)){
                    setTitle(babyNick);
                }
            }
        }else{
            babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
            babyNick = getIntent().getStringExtra("baby_nick");
            // Edit mode shows the nickname only when there is one and more than one baby exists;
            // the chooser is never set up in this mode.
            if(TextUtils.isEmpty(babyNick) || cnt == 1){
                setTitleBar(true, "");
            }else {
                setTitleBar(true, babyNick);
            }

            // 编辑模式
            isEditMode = true;
            // The event's day and offset come from the extras. For example, offset 75600 on that
            // day gives eventStartTime equal to the day's start plus 21 hours.
            timeKey = MiscUtils.parseLongOr(getIntent().getStringExtra("baby_sleep_timekey"), 0L);
            eventDateline = MiscUtils.parseLongOr(sleepDate, 0L);
            eventStartTime = CalendarLogic20.datelineToTimestamp(eventDateline) + timeKey;
            // 获取事件的结束时间
            eventEndTime = MiscUtils.parseLongOr(getIntent().getStringExtra("baby_sleep_endtime"), -1);

            // The working values start equal to the stored event, so onSave can tell whether the
            // day or start time was changed.
            dayDateline = eventDateline;
            startTime = eventStartTime;
            endTime = eventEndTime;
            offsetSeconds = timeKey;
        }
        // The layout helper must attach the layout before setupView looks up its views.
        setupViews();
        setupView();
    }

    /**
     * Returns 0 for a null or empty list, otherwise the list size.
     */
    private int getBabyCount(){
        return (babyList == null || babyList.size() == 0) ? 0 : babyList.size();
    }

    /**
     * Views must exist before refreshTimeDisplay, because it writes both subtitles and the
     * background image.
     */
    private void setupView() {
        findViews();
        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLayout();
            }
        });
        // 刷新时间栏的显示
        refreshTimeDisplay();
    }

    /**
     * 刷新事件的时间显示
     */
    private void refreshTimeDisplay() {
        // Decides which background is shown: true when an existing sleep gets a wake time (add
        // mode) or when the edited sleep has no end yet.
        boolean hasWaked = false;// 今天是否起过床 默认否
        // 判断是编辑还是新增
        if (!isEditMode) {
            // 获取最后一条记录数据
            HashMap<String, String> dbEvent = FeedRecordLogic.defaultBabyFilter().getLatestEvent(String.valueOf(babyId),
                    EventType.EVENT_SLEEP);

            // 获取最后一天的年月日和起床时间
            currentModel = FeedRecordLogic.defaultBabyFilter().parseSleepFeeds(sleepEvents, dbEvent);
            long currentDateline;
            long currentTimeAll;

            // With a stored sleep, this screen continues it: the start defaults to that sleep's
            // start, and the sleep is taken out of the map so that a later merge puts it back
            // changed instead of twice.
            if (sleepEvents != null && sleepEvents.size() > 0 && currentModel != null) {
                // 有睡眠事件, 把入睡事件删除, 保持删除之后的数据
                eventDateline = currentModel.dateline;
                eventStartTime = CalendarLogic20.datelineToTimestamp(eventDateline) + currentModel.timeKey;
                sleepEvents.remove(currentModel.timeKey);
                currentDateline = currentModel.dateline;
                currentTimeAll = CalendarLogic20.datelineToTimestamp(currentDateline) + currentModel.timeKey;

                hasWaked = true;
            } else {
                // With no stored sleep, the start defaults to now, or to the current clock time on
                // the day given by "record_dateline".
                Intent intent = getIntent();
                String dateStrParam = intent.getStringExtra("record_dateline");
                if (TextUtils.isEmpty(dateStrParam)) {
                    currentDateline = CalendarLogic20.getTodayDateline();
                    currentTimeAll = System.currentTimeMillis() / 1000;
                } else {
                    currentDateline = MiscUtils.parseLongOr(dateStrParam, 0L);
                    long todayDateline = CalendarLogic20.getTodayDateline();
                    long todayLeaveOne = System.currentTimeMillis() / 1000 - CalendarLogic20.datelineToTimestamp(todayDateline);
                    currentTimeAll = CalendarLogic20.datelineToTimestamp(currentDateline) + todayLeaveOne;
                }
            }
            // Converts back to an offset within the day and rounds it to the minute so that the
            // wheels can show it exactly.
            long leaveOne = currentTimeAll - CalendarLogic20.datelineToTimestamp(currentDateline);
            leaveOne = BabyDateUtils.roundToMinute(leaveOne);

            dayDateline = currentDateline;
            offsetSeconds = leaveOne;
            startTime = CalendarLogic20.datelineToTimestamp(currentDateline) + offsetSeconds;
            timeKey = offsetSeconds;

            // When an earlier sleep is continued, the wake time defaults to now on today, which
            // may be a later day than the sleep start.
            if (hasWaked) {
                // 已有睡眠且有起床时间, 记录起床时间到今天, 起背景图
                long todayDateline = CalendarLogic20.getTodayDateline();
                todayOffset = System.currentTimeMillis() / 1000 - CalendarLogic20.datelineToTimestamp(todayDateline);
                todayOffset = BabyDateUtils.roundToMinute(todayOffset);
                endTime = CalendarLogic20.datelineToTimestamp(todayDateline) + todayOffset;
                secondSubTitle.setText(BabyDateUtils.formatDateLabel(todayDateline, "") + "  " + BabyDateUtils.formatClock(todayOffset));
            } else {
                secondSubTitle.setText(R.string.baby_feed_sleep_txt);
            }

            // 底栏时间显示
            String selectedTimeText = BabyDateUtils.formatDateLabel(currentDateline, "") + "  " + BabyDateUtils.formatClock(leaveOne);
            // The first subtitle always shows the sleep start.
            registerPush(selectedTimeText);
        } else {
            // 获取最后一天的年月日和起床时间
            currentModel = FeedRecordLogic.defaultBabyFilter().loadSleepFeeds(sleepEvents, eventDateline, String.valueOf(babyId));

            if (currentModel != null) {
            }
            currentModel = sleepEvents.get(timeKey);
            if (sleepEvents.size() > 0) {
                sleepEvents.remove(timeKey);
            }

            String selectedTimeText = BabyDateUtils.formatDateLabel(eventDateline, "") + "  " + BabyDateUtils.formatClock(timeKey);
            registerPush(selectedTimeText);

            long cal = 0;
            // A stored sleep with no wake time defaults its wake to now, which also switches to
            // the awake background.
            if (eventEndTime < 1) {
                long tomorrowDateline = CalendarLogic20.getTodayDateline();
                long tomorrowTime = System.currentTimeMillis() / 1000;
                cal = tomorrowTime - CalendarLogic20.datelineToTimestamp(tomorrowDateline);
                cal = BabyDateUtils.roundToMinute(cal);
                selectedTimeText = BabyDateUtils.formatDateLabel(tomorrowDateline, "") + "  " + BabyDateUtils.formatClock(cal);
                secondSubTitle.setText(selectedTimeText);
                eventEndTime = CalendarLogic20.datelineToTimestamp(tomorrowDateline) + cal;
                endTime = eventEndTime;
                hasWaked = true;
            } else {
                // Otherwise the stored wake time is split into its day and its offset for display.
                long currentDate = CalendarLogic20.timestampToDateline(eventEndTime);
                cal = eventEndTime - CalendarLogic20.datelineToTimestamp(currentDate);

                selectedTimeText = BabyDateUtils.formatDateLabel(currentDate, "") + "  " + BabyDateUtils.formatClock(cal);
                secondSubTitle.setText(selectedTimeText);
            }
        }

        // 设置最终的背景
        updateBackground(hasWaked ? 1 : 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dealt = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithLayout();
        } else {
            dealt = super.onKeyDown(keyCode, event);
        }

        return dealt;
    }

    @Override
    public void onClick(View v) {
        // The three click targets are set up in findViews; other ids are ignored.
        switch (v.getId()) {
            case R.id.timePicker:
                showSleepPicker();
                break;
            case R.id.timeDuration:
                showWakePicker();
                break;
            case R.id.save:
                onSave();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap set by updateBackground.
        MiscUtils.releaseBackground(bgImageView);
    }
    /**
     * 展示弹框
     */
    private void showSleepPicker() {
        getSleepPickerDialog().show();
    }

    /**
     * 展示弹框
     */
    private void showWakePicker() {
        getWakePickerDialog().show();
    }

    /**
     * 获取用户起床的时间选择器
     */
    private CustomViewDialog getWakePickerDialog() {
        if (wakePickerDialog == null) {
            // 滚轮控件
            View view = MiscUtils.inflateView(R.layout.ex_dialog_date_hs_picker);
            wakePickerDialog = new CustomViewDialog(getContext(), view, MiscUtils
                    .getStringResource(R.string.other_button_ok), MiscUtils
                    .getStringResource(R.string.other_button_cancle), "请选择醒来时间:", false);

            // 日期选择器
            final LocalDatePicker picker = (LocalDatePicker) view.findViewById(R.id.txtLastPeriod);
            datePicker = picker;
            picker.setShowSixf(false);
            final RollingWheelView hour = (RollingWheelView) view.findViewById(R.id.hour);
            hourWheel = hour;
            final RollingWheelView minute = (RollingWheelView) view.findViewById(R.id.minute);
            minuteWheel = minute;

            // Checks the picked wake time in order: a valid date, not after today, not in the
            // future, after the sleep start, and at most 24 hours after it. Any failure shows a
            // message and leaves endTime unchanged.
            wakePickerDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 获取用户选的时间
                    Time time = new Time();
                    int currentHourIndex = hour.getCurrentItem();// 获取当前小时index
                    int currentMinuteIndex = minute.getCurrentItem();// 获取当前分钟index
                    // Time.set takes day, month, year; toMillis gives local midnight of that day,
                    // so pickDateline is a timestamp in seconds and not a day value like
                    // dayDateline.
                    time.set(picker.getDay(), picker.getMonth(), picker.getYear());
                    long pickDateline = time.toMillis(false) / 1000;// 获取当前选中日期线
                    if (pickDateline < 1) {
                        setPickerDate(0, picker);
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.pregnant_49));
                        return;
                    }
                    long todayDateline = DateCalendar.getTodayStartTime();
                    if (pickDateline > todayDateline) {
                        setPickerDate(0, picker);
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error));
                        return;
                    }
                    // Offset within the picked day; for example, hour 7 and minute 5 give 25500
                    // seconds.
                    long leaveOneTime = currentHourIndex * 60 * 60 + currentMinuteIndex * 60;// 计算偏移值
                    long currentTime = System.currentTimeMillis() / 1000;

                    if (pickDateline + leaveOneTime > currentTime) {
                        setPickerDate(0, picker);
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error));
                        return;
                    }
                    if (pickDateline + leaveOneTime - startTime < 1) {
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error_3));
                        return;
                    }
                    // The limit is 86400 seconds. A sleep starting at 21:00 and a wake time 25
                    // hours later are rejected.
                    if (pickDateline + leaveOneTime - startTime > 24 * 60 * 60) {
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error_1));
                        return;
                    }
                    int year = picker.getYear();
                    // Time months are counted from 0, so 1 is added for display.
                    int month = picker.getMonth() + 1;
                    String sMonth = "" + month;
                    if (month < 10) {
                        sMonth = "0" + sMonth;
                    }
                    int day = picker.getDay();
                    String sDay = "" + day;
                    if (day < 10) {
                        sDay = "0" + sDay;
                    }
                    // endTime is set only after every check has passed.
                    endTime = (pickDateline + leaveOneTime);
                    String sDatetime = year + "-" + sMonth + "-" + sDay;

                    // Since the minute index is below 60, this yields the hour and minute indexes
                    // again; hour 7 and minute 5 show as "07:05".
                    int hour = (currentHourIndex * 60 + currentMinuteIndex) / 60;
                    String shour = "" + hour;
                    if (hour < 10) {
                        shour = "0" + shour;
                    }
                    int minute = (currentHourIndex * 60 + currentMinuteIndex) % 60;
                    String sminute = "" + minute;
                    if (minute < 10) {
                        sminute = "0" + sminute;
                    }
                    String sClock = shour + ":" + sminute;

                    // 设置时间
                    secondSubTitle.setText(sDatetime + "  " + sClock);
                    // Marks the wake time as picked by hand, so later openings keep the wheel
                    // values.
                    pickState = 3;
                }
            });
            wakePickerDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // In add mode, cancelling clears the wake time, so the sleep is saved as still
                    // ongoing. In edit mode the earlier wake time stays.
                    if (!isEditMode) {
                        endTime = -1;
                        secondSubTitle.setText(R.string.baby_feed_sleep_txt);
                    }
                    pickState = pickState > 1 ? 2 : 0;
                }
            });

            //设置初始化日期
            setPickerDate(endTime, picker);
            //设置时间显示
            setWheelValues(hour, minute, (int) (endTime - CalendarLogic20.datelineToTimestamp(endTime)));
        }
        if (!isEditMode && pickState == 1) {
            //第1次选择起床时间, 入睡+1h
            setPickerDate(dayDateline, datePicker);
            // Wheels wrap at 24 hours through setWheelValues; for example, a start at 79200
            // (22:00) proposes 82800, which is 23:00.
            setWheelValues(hourWheel, minuteWheel, (int) (timeKey + 60 * 60));
        } else if (!isEditMode && pickState == 0) {
            //非编辑时, 时间默认今天现在
            long time  =  CalendarLogic20.getTodayDateline()  ;
            long leaveOne = System.currentTimeMillis() / 1000 - CalendarLogic20.datelineToTimestamp(time);
            leaveOne = BabyDateUtils.roundToMinute(leaveOne);
            setPickerDate(time, datePicker);
            setWheelValues(hourWheel, minuteWheel, (int) leaveOne);
        }
        return wakePickerDialog;
    }

    /**
     * 获取用户睡眠的时间选择器
     */
    private CustomViewDialog getSleepPickerDialog() {
        if (sleepPickerDialog == null) {

            // 滚轮控件
            View view = MiscUtils.inflateView(R.layout.ex_dialog_date_hs_picker);
            sleepPickerDialog = new CustomViewDialog(getContext(), view, MiscUtils
                    .getStringResource(R.string.other_button_ok), MiscUtils
                    .getStringResource(R.string.other_button_cancle), "请选择入睡时间:", false);

            // 日期选择器
            final LocalDatePicker picker = (LocalDatePicker) view.findViewById(R.id.txtLastPeriod);
            picker.setShowSixf(false);
            final RollingWheelView hour = (RollingWheelView) view.findViewById(R.id.hour);
            final RollingWheelView minute = (RollingWheelView) view.findViewById(R.id.minute);

            // Checks that the date is valid, not after today and not in the future, then updates
            // the sleep start and its subtitle.
            sleepPickerDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 获取用户选的时间
                    Time time = new Time();
                    int currentHourIndex = hour.getCurrentItem();// 获取当前小时index
                    int currentMinuteIndex = minute.getCurrentItem();// 获取当前分钟index

                    time.set(picker.getDay(), picker.getMonth(), picker.getYear());
                    long pickDateline = time.toMillis(false) / 1000;// 获取当前选中日期线
                    if (pickDateline < 1) {
                        setPickerDate(0, picker);
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
                        return;
                    }
                    long todayDateline = DateCalendar.getTodayStartTime();
                    if (pickDateline > todayDateline) {
                        setPickerDate(0, picker);
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert47));
                        return;
                    }

                    // timeKey becomes the new start offset, the same key the sleep will be stored
                    // under.
                    long leaveOneTime = currentHourIndex * 60 * 60 + currentMinuteIndex * 60;// 计算偏移值
                    timeKey = leaveOneTime;
                    long currentTime = System.currentTimeMillis() / 1000;

                    if (pickDateline + leaveOneTime > currentTime) {
                        setPickerDate(0, picker);
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error));
                        return;
                    }


                    int year = picker.getYear();
                    int month = picker.getMonth() + 1;
                    String sMonth = "" + month;
                    if (month < 10) {
                        sMonth = "0" + sMonth;
                    }
                    int day = picker.getDay();
                    String sDay = "" + day;
                    if (day < 10) {
                        sDay = "0" + sDay;
                    }
                    // 把当前的参数装进去
                    long dealDateline = Long.parseLong(MiscUtils.concatValues(year, sMonth, sDay));
                    dayDateline = dealDateline;
                    // Absolute start, which is what the wake dialog and onSave compare endTime
                    // against.
                    startTime = pickDateline + timeKey;
                    String sDatetime = year + "-" + sMonth + "-" + sDay;

                    int hour = (currentHourIndex * 60 + currentMinuteIndex) / 60;
                    String shour = "" + hour;
                    if (hour < 10) {
                        shour = "0" + shour;
                    }
                    int minute = (currentHourIndex * 60 + currentMinuteIndex) % 60;
                    String sminute = "" + minute;
                    if (minute < 10) {
                        sminute = "0" + sminute;
                    }
                    String sClock = shour + ":" + sminute;

                    // 设置时间
                    registerPush(sDatetime + "  " + sClock);

                    //默认日期后跳转选起床
                    long todayLong = CalendarLogic20.getTodayDateline();

                    // Moving the start to an earlier day makes the wake dialog propose start plus
                    // one hour. Moving it back to today while still in state 1 returns to
                    // proposing now. Hand-picked states are kept.
                    if (dayDateline < todayLong && pickState < 2) {
                        pickState = 1;
                    } else if (pickState == 1) {
                        pickState = 0;
                    }
                }
            });

            // 设置初始化日期
            setPickerDate(dayDateline, picker);
            // 设置时间显示
            setWheelValues(hour, minute, (int) offsetSeconds);
        }

        return sleepPickerDialog;
    }

    /**
     * 设置滚轮数据
     */
    private void setWheelValues(RollingWheelView hour, RollingWheelView minute, int defaultValue) {
        // Both wheels wrap around. The value is seconds within a day; for example, 30000 gives
        // hour (30000 - 1200) / 3600 = 8 and minute 1200 / 60 = 20.
        hour.setCyclic(true);// 循环
        hour.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23, ""));// 0-23
        minute.setCyclic(true);
        minute.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, ""));// 0-59

        // 小时
        hour.setCurrentItem((defaultValue - (defaultValue % 3600)) / 3600);
        // 分钟
        minute.setCurrentItem((defaultValue % 3600) / 60);
    }

    /**
     * 设置显示的日期
     */
    private void setPickerDate(long dayDateline, LocalDatePicker picker) {
        // 如果没有日期, 取今天
        long currentDateLine = dayDateline < 1 ? CalendarLogic20.getTodayDateline() : dayDateline;
        Time now = new Time();
        now.set(CalendarLogic20.datelineToTimestamp(currentDateLine) * 1000);
        picker.setDate(now.year, now.month, now.monthDay, null);
    }

    /**
     * 保存
     */
    private void onSave() {
        if (dayDateline < 1) {
            MiscUtils.logObjectDetail( "亲,还没有告诉我你的时间呢哦~");
            return;
        }
        nowSeconds = System.currentTimeMillis() / 1000;
        long  a = nowSeconds - startTime;
        // A sleep without a wake time must have started in the past and within 24 hours, for
        // example at most 86400 seconds before now.
        if (endTime < 1 && (a < 0 || a> 24 * 60 * 60)) {
            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error_1));
            return;
        }

        // With a wake time, the sleep must last at least one second and at most 24 hours.
        if (endTime > 0) {
            if ((endTime - startTime) < 1) {
                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error_2));
                return;
            }
            if ((endTime - startTime) > 24 * 60 * 60) {
                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error_1));
                return;
            }
        }

        if (isEditMode) {
            //编辑模式

            if (eventDateline == dayDateline) {
                //没有更改日期
                //同日期更改入睡时间
                if (currentModel != null && currentModel.timeKey != timeKey) {
                    saveSleepEvent(currentModel.timeKey);
                } else {
                    saveSleepEvent(-1);
                }
            } else {
                //编辑模式, 更改日期
                updateSleepEvent(0);
                saveSleepEvent(-1);
            }
            //编辑最终通知事件年月日
            Intent intent = new Intent();
            intent.putExtra("growth_data_value", "editor");
            setResult(1, intent);

        } else {
            //非编辑模式 , 新增事件
            boolean addEvent = true;
            // eventDateline is positive only when refreshTimeDisplay found an earlier sleep to
            // continue.
            if (eventDateline > 0) {
                //新增事件 , 当前事件已经有了新增的事件, 更改结束时间
                if (eventDateline == dayDateline) {
                    // If the start is unchanged and no wake time is set there is nothing new to
                    // save, so no result is set. With a wake time, only the end of the stored
                    // sleep is updated.
                    if (eventStartTime == startTime) {
                        if (endTime < 1) {
                            addEvent = false;
                        } else {
                            updateSleepEvent(endTime);
                        }
                    } else if (eventStartTime > -1) {
                        // The start was moved within the same day, so the old entry, found from
                        // its start minus the day's start, is blanked and the new one is stored.
                        saveSleepEvent(eventStartTime - CalendarLogic20.datelineToTimestamp(eventDateline));
                    }
                } else {
                    // The new start is on another day: the continued sleep is blanked on its own
                    // day and the new sleep is stored on the selected day.
                    updateSleepEvent(0);
                    saveSleepEvent(-1);
                }
            } else {
                //新增事件, 之前无事件
                saveSleepEvent(-1);
            }

            //跳回重新定位加载日期
            if (addEvent) {
                MiscUtils.logResourceDetail(R.string.add_events_success_text);
                Intent intent = new Intent();
                intent.putExtra("baby_id", String.valueOf(babyId));
                intent.putExtra("baby_nick", babyNick);
                // The caller receives the baby and day so that it can show the day the sleep was
                // stored on.
                intent.putExtra("growth_date", "" + dayDateline);
                setResult(66, intent);
            }
        }

        // Finishing runs on every path that gets past the checks, even when nothing was saved.
        finishWithLayout();
    }

    /**
     * 新增或修改睡眠事件
     */
    private void saveSleepEvent(long clrTimeKey) {
        // 睡眠事件
        editEvents.clear();
        FeedRecordLogic.defaultBabyFilter().loadSleepFeeds(editEvents, dayDateline, String.valueOf(babyId));
        FeedSleepModel model;
        if (clrTimeKey > -1 && editEvents != null) {
            //日期改变 清除之前入睡事件
            model = editEvents.get(clrTimeKey);
            editEvents.remove(clrTimeKey);
            if (model != null) {
                // A cleared entry stays in the map with start and end set to -1 rather than being
                // removed from the stored record.
                model.startTime = -1;
                model.endTime = -1;
            }
            // If clrTimeKey equals timeKey, the merge below replaces this blanked entry with the
            // new sleep.
            editEvents.put(clrTimeKey, model);
        }

        //重新插入入睡事件
        model = new FeedSleepModel();
        model.startTime = startTime;
        model.endTime = endTime;
        model.timeKey = timeKey;

        //如果已有事件, 则先去除, 然后再插入新事件
        String content = mergeEventJson(editEvents, model, timeKey);
        if (!TextUtils.isEmpty(content)) {
            FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SLEEP.getCode(), content,
                    dayDateline, String.valueOf(babyId));
        }
    }

    /**
     * 修改睡眠事件
     */
    private void updateSleepEvent(long endTimeKey) {
        // An endTimeKey of 0 blanks currentModel by setting both times to -1. Any other value
        // copies the field endTime into it, not the argument.
        if (endTimeKey == 0) {
            currentModel.startTime = -1;
            currentModel.endTime = -1;
        } else {
            currentModel.endTime = endTime;
        }
        // 修改睡眠事件, 重写事件表
        String content = mergeEventJson(sleepEvents, currentModel, currentModel.timeKey);
        if (!TextUtils.isEmpty(content)) {
            FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SLEEP.getCode(), content,
                    eventDateline, String.valueOf(babyId));
        }
    }

    /**
     * 把用户的事件插入当前事件列表
     */
    private String mergeEventJson(TreeMap<Long, FeedSleepModel> events, FeedSleepModel model, Long timeKey) {
        // 如果改入睡时间插入的话, 先删除再插入
        if (events.containsKey(timeKey)) {
            events.remove(timeKey);
            events.put(timeKey, model);
        } else {
            events.put(timeKey, model);
        }

        String content = null;
        if (events.size() > 0) {
            JSONObject json = new JSONObject();
            for (Map.Entry<Long, FeedSleepModel> entry : events.entrySet()) {
                try {
                    json.put(entry.getKey().toString(), entry.getValue().toJson().toString());
                } catch (JSONException e) {
                }
            }
            content = json.toString();
        }
        return content;
    }

    /**
     * 更新背景
     */
    private void updateBackground(int wakeUp) {
        // The old bitmap is released and the views are cleared before the new drawable is set, so
        // only one background bitmap is kept.
        MiscUtils.releaseBackground(bgImageView);
        ImageUtils.setViewBackground(bgImageView, null);
        bgImageView.setImageDrawable(null);
        // 1 gives the awake background; any other value gives the asleep one.
        if (1 == wakeUp) {
            BitmapDrawable backDrawable = ImageUtils.loadBitmapDrawable(getContext(), R.drawable.feeding_sleep_wake_bg);
            ImageUtils.setViewBackground(bgImageView, backDrawable);
        } else {
            BitmapDrawable backDrawable = ImageUtils.loadBitmapDrawable(getContext(), R.drawable.feeding_sleep_bg);
            ImageUtils.setViewBackground(bgImageView, backDrawable);
        }
    }

    /**
     * Only sets the first subtitle, which shows the sleep start.
     */
    private void registerPush(String message) {
        subTitle.setText(message);
    }

    private void findViews() {
        timePickerView = findViewById(R.id.timePicker);
        subTitle = (TextView) findViewById(R.id.subTitle);
        secondSubTitle = (TextView) findViewById(R.id.subTitle2);

        timePickerView.setOnClickListener(this);
        // 醒来时间 onClick 进入
        findViewById(R.id.timeDuration).setOnClickListener(this);

        bgImageView = (RecyclingImageView) findViewById(R.id.breastMilkBg_ll);
        LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) bgImageView.getLayoutParams();
        if (pm != null) {
            // 设置高度比例
            pm.height = 254 * MiscUtils.getScreenWidth() / 480;
        }
        saveView = findViewById(R.id.save);
        saveView.setOnClickListener(this);
    }

    public void setupViews() {
        ActivityLayoutHelper.attach(this, false, LayoutConfig.getDefault());
    }

    public void finishWithLayout() {
        ActivityLayoutHelper.finish(this, true, LayoutConfig.getDefault());
    }

    /**
     * The popup and adapter are built on the first call only; later calls only reload the list
     * into the adapter.
     */
    private void setupBabyPopup() {
        if (babyListAdapter == null) {
            popupFrame = findViewById(R.id.fl_popup_fc);
            View popupContent = MiscUtils.inflateView(R.layout.babylist_popup_window);
            recyclerView = (RecyclerView) popupContent.findViewById(R.id.recycler_view);
            popupContainerView = popupContent.findViewById(R.id.containerView);

            babyListAdapter = new BabyInfoAdapter();

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(babyListAdapter);

            babyPopupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            babyPopupWindow.setFocusable(true);// 使其聚集
            // Giving the window a background lets PopupWindow close on outside touches and on
            // back.
            babyPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景图片
            // Every way of dismissing the window runs the fade-out and the arrow rotation.
            babyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideBabyPopup();
                }
            });
            popupContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    babyPopupWindow.dismiss();
                }
            });
            babyListAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Choosing a different baby clears the continued sleep and the wake time, then
                    // recomputes the defaults from that baby's latest sleep. Choosing the same
                    // baby only updates the title.
                    if (babyId != babyList.get(position).bid) {
                        // 换了宝宝: 按新宝宝最后的睡眠重新取时间, 不带上一个宝宝的记录
                        babyId = babyList.get(position).bid;
                        sleepEvents.clear();
                        eventDateline = -1;
                        endTime = -1;
                        refreshTimeDisplay();
                    }
                    babyNick = babyList.get(position).babyName;
                    if (!TextUtils.isEmpty(babyNick)) {
                        setTitle(babyNick);
                    }
                    babyPopupWindow.dismiss();
                }
            });
        }

        if (babyList == null) {
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        babyListAdapter.setItems(babyList);
    }


    /**
     * Fades the overlay out over 300 ms and hides it once the animation ends, so it stays visible
     * during the fade.
     */
    private void hideBabyPopup() {
        AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(1.0f, 0.0f, 300, false, 0);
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
        rotateArrow(false);
    }

    private void showBabyPopup() {
        // Only the current baby is marked as selected before the list is redrawn.
        for(BabyInfoModel model:babyList){
            if(model.bid == babyId){
                model.isSelected = true;
            }else{
                model.isSelected = false;
            }
        }
        babyListAdapter.notifyDataSetChanged();

        rotateArrow(true);
        babyPopupWindow.setAnimationStyle(R.style.popup_animation);
        // The popup hangs below the title bar's left button, while the overlay frame fades in over
        // 500 ms.
        babyPopupWindow.showAsDropDown(findViewById(R.id.title_left_btn), 0, 0);

        popupFrame.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(0.0f, 1.0f, 500, false, 0);
        popupFrame.startAnimation(alphaAnimation);
    }

    /**
     * Opening turns the arrow from 0 to 180 degrees; closing continues from 180 to 360, which
     * brings it back to its original direction.
     */
    private void rotateArrow(boolean toDown) {
        if (toDown) {
            RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(0.0f, 180.0f, 300, true, 0);
            arrowImage.startAnimation(rotateAnimation);
        } else {
            RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(180.0f, 360.0f, 300, true, 0);
            arrowImage.startAnimation(rotateAnimation);
        }
    }

}
