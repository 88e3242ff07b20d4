/*
 * Lets the user record a breast-feeding entry by picking a start date and time, a duration in
 * minutes and a feeding way, and shows each current choice as text. setmListener must run first:
 * it fills the feeding-way labels, stores the date, time, duration and way, and writes them to the
 * labels. Each picker is a DialogWap built lazily on its first click and reused after that. Every
 * confirm or clear updates the shared fields and passes all four values to the listener, so the
 * listener always gets the full record, not just the field that changed.
 */
package com.obnolio.ubaby.views.tabs.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.mydialog.DialogWap;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.adapter.TextWheelAdapter;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.FeedNurseActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.utils.BabyUtil;
import com.obnolio.ubaby.utils.extend.ExCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

public class BreastFeedView extends LinearLayout implements View.OnClickListener {
    // 处理日期控件
    private LocalDatePicker preDayPicker;
    private DialogWap recordTimeWap;
    private DialogWap timeDurationWap;
    private DialogWap feedWayWap;
    private View timePicker;
    private TextView timeResult;
    /**
     * Duration in minutes: 1 to 60 when chosen, -1 after the duration dialog is cleared, and 0 or
     * below is shown as "请选择".
     */
    private int durationValue = 0;
    private TextView durationValueTxt;
    private TextView feedWayTxt;
    private FeedNurseActivity.FeedRecordListener mListener;
    /**
     * Date of the record as passed in, or after a date is picked, the digits of year, padded month
     * and padded day parsed as one long.
     */
    private long recordDateline;
    /**
     * Start time used to seed the hour and minute wheels, read as seconds since midnight: the
     * default 420 seeds hour 0, minute 7.
     */
    private long currentTimes = 420;
    /**
     * Start time sent to the listener, as seconds since midnight.
     */
    private long timeKey;
    /**
     * Feeding way: 0 means unset, and 1 to 3 pick texts[way - 1].
     */
    private int breastFeedWay = 0;
    /**
     * Filled only by setmListener; the feeding-way wheel adapter reads this array, so it must be
     * set before that dialog is first built.
     */
    final String[] texts = new String[3];

    public BreastFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated and the view fields stay null, so only the
        // outer layout is shown.
        if (!isInEditMode()){
            LayoutInflater.from(context).inflate(R.layout.feed_nurse_breast, this, true);
            setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            getViews();
        }
    }
    
    /**
     * Seeds all state and labels from a saved record. The dialogs read these fields only when
     * first built, so later calls do not move the wheels of a dialog that was already shown.
     */
    public void setmListener(FeedNurseActivity.FeedRecordListener mListener, long dateline, long timekey, int result, int bfw) {
        texts[0] = Misc.getStrValue(R.string.baby_feed_nurse_way_1);
        texts[1] = Misc.getStrValue(R.string.baby_feed_nurse_way_2);
        texts[2] = Misc.getStrValue(R.string.baby_feed_nurse_way_3);

        this.mListener = mListener;
        this.recordDateline = dateline;
        this.durationValue = result;
        this.currentTimes = timekey;
        // The same start time both seeds the wheels and is the value sent to the listener until
        // the user picks a new time.
        timeKey = currentTimes;
        this.breastFeedWay = bfw;
        updateRecordTimeValue(BabyUtil.dateFormat(recordDateline, "-") + "  " + BabyUtil.getHHSSStr(timekey));

        if (durationValue > 0) {
            durationValueTxt.setText(durationValue + "分钟");
        } else {
            durationValueTxt.setText("请选择");
        }

        // Any way outside 1 to 3 above the range is reset to 0 so texts is not indexed past its
        // three entries.
        if (breastFeedWay == 0 || breastFeedWay > 3) {
            breastFeedWay = 0;
            feedWayTxt.setText("请选择");
        } else {
            feedWayTxt.setText(texts[breastFeedWay - 1]);
        }
    }

    public BreastFeedView(Context context) {
        this(context,null);
    }

    /**
     * Sends the current values to the listener without opening a dialog; the last argument is
     * always 1 in this view.
     */
    public void updateRecordData() {
        if (mListener != null) {
            mListener.onNurseRecorded(recordDateline, durationValue, timeKey, breastFeedWay,1);
        }
    }

    private void updateRecordTimeValue(String value) {
        timeResult.setText(value);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    private void showTimePicker() {
        getRecordTimeWap().show();
    }

    private void showFeedingTimeWap() {
        getRecordTimeDurationWap().show();
    }

    private void showFeedingTypeWap() {
        getRecordFeedTypeWap().show();
    }

    /**
     * Built once; the wheel lists 1 to 60, so the chosen minutes are the wheel index plus one.
     */
    private DialogWap getRecordTimeDurationWap() {
        if (timeDurationWap == null) {
            final View contentView = Misc.inflate(R.layout.ex_mode_pop_menu_info);
            final RollingWheelView mRollingWheelView = (RollingWheelView) contentView.findViewById(R.id.number_st);
            timeDurationWap = new DialogWap(getContext(), contentView, Misc.getStrValue(R.string.setubaby_1), Misc.getStrValue(R.string.other_button_clear), "喂奶时长", false);
            mRollingWheelView.setCyclic(true);
            mRollingWheelView.setViewAdapter(new NumericWheelAdapter(getContext(), 1, 60, "%d"));
            // Index 15 preselects 16 minutes the first time the dialog opens.
            mRollingWheelView.setCurrentItem(15);
            timeDurationWap.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 maps to 1 minute and index 59 to 60 minutes.
                    int num = mRollingWheelView.getCurrentItem() + 1;
                    durationValue = num;
                    durationValueTxt.setText(durationValue + "分钟");
                    if (mListener != null) {
                        mListener.onNurseRecorded(recordDateline, durationValue, timeKey, breastFeedWay,1);
                    }

                }
            });
            timeDurationWap.SetOnCancelListener(new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing stores -1, not 0, and still notifies the listener with it.
                    durationValue = -1;
                    durationValueTxt.setText("请选择");
                    if (mListener != null) {
                        mListener.onNurseRecorded(recordDateline, durationValue, timeKey, breastFeedWay,1);
                    }
                }
            });
        }
        return timeDurationWap;
    }

    /**
     * Built once from texts, so the wheel shows the three labels set in setmListener.
     */
    private DialogWap getRecordFeedTypeWap() {
        if (feedWayWap == null) {
            final View contentView = Misc.inflate(R.layout.ex_mode_pop_menu_info);
            final RollingWheelView mRollingWheelView = (RollingWheelView) contentView.findViewById(R.id.number_st);
            feedWayWap = new DialogWap(getContext(), contentView, Misc.getStrValue(R.string.setubaby_1), Misc.getStrValue(R.string.other_button_clear), "哺乳行为", false);
            mRollingWheelView.setCyclic(true);
            mRollingWheelView.setViewAdapter(new TextWheelAdapter(getContext(), texts));
            // With no way chosen the wheel starts on index 1, the second label; otherwise it
            // starts on the stored way.
            if (breastFeedWay == 0) {
                mRollingWheelView.setCurrentItem(1);
            } else {
                mRollingWheelView.setCurrentItem(breastFeedWay - 1);
            }
            feedWayWap.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The wheel index 0 to 2 becomes way 1 to 3, and the label is read from the
                    // same index.
                    int num = mRollingWheelView.getCurrentItem();
                    breastFeedWay = num + 1;
                    feedWayTxt.setText(texts[num]);
                    if (mListener != null) {
                        mListener.onNurseRecorded(recordDateline, durationValue, timeKey, breastFeedWay,1);
                    }
                }
            });
            feedWayWap.SetOnCancelListener(new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    breastFeedWay = 0;
                    feedWayTxt.setText("请选择");
                    if (mListener != null) {
                        mListener.onNurseRecorded(recordDateline, durationValue, timeKey, breastFeedWay,1);
                    }
                }
            });
        }
        return feedWayWap;
    }

    /**
     * Only confirming is wired here; the dialog's other button sets no listener, so it changes no
     * state.
     */
    private DialogWap getRecordTimeWap() {
        if (recordTimeWap == null) {
            final View contentView = Misc.inflate(R.layout.ex_dialog_date_hs_picker);
            recordTimeWap = new DialogWap(getContext(), contentView, Misc.getStrValue(R.string.other_button_ok), Misc.getStrValue(R.string.other_button_cancle),
                    "请选择开始时间:", false);

            preDayPicker = (LocalDatePicker) contentView.findViewById(R.id.txtLastPeriod);
            preDayPicker.setShowSixf(false);
            final RollingWheelView hourPicker = (RollingWheelView) contentView.findViewById(R.id.hour);
            final RollingWheelView minutePicker = (RollingWheelView) contentView.findViewById(R.id.minute);
            recordTimeWap.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Time d = new Time();
                    int hour = hourPicker.getCurrentItem();
                    int minute = minutePicker.getCurrentItem();
                    // Time.set takes day, month, year, and the month is zero-based, which is why
                    // one is added below when the date is formatted.
                    d.set(preDayPicker.getDay(), preDayPicker.getMonth(), preDayPicker.getYear());
                    // Local midnight of the picked day, in seconds.
                    long temppreday = d.toMillis(false) / 1000;
                    // A zero or negative result means the date could not be converted; the date
                    // picker is reset to today and nothing is stored.
                    if (temppreday < 1) {
                        setDefaultTimePicker(0);
                        Misc.alertCenter(Misc.getStrValue(R.string.pregnant_49));
                        return;
                    }
                    // Rejects a day after today before the time of day is checked.
                    if (temppreday > ExCalendar.getTodayDateline()) {
                        setDefaultTimePicker(0);
                        Misc.alertCenter(Misc.getStrValue(R.string.calendar_baby_event_time_error));
                        return;
                    }
                    // Seconds since midnight, e.g. 14:30 gives 14*3600 + 30*60 = 52200.
                    long pressKey = hour * 60 * 60 + minute * 60;
                    // Rejects today with a time still in the future, comparing with the current
                    // time in seconds.
                    if (temppreday + pressKey > System.currentTimeMillis() / 1000) {
                        setDefaultTimePicker(0);
                        Misc.alertCenter(Misc.getStrValue(R.string.calendar_baby_event_time_error));
                        return;
                    }
                    timeKey = pressKey;
                    int year = preDayPicker.getYear();
                    int month = preDayPicker.getMonth() + 1;
                    int day = preDayPicker.getDay();
                    String monthString;
                    if (month < 10) {
                        monthString = "0" + month;
                    } else {
                        monthString = "" + month;
                    }
                    String dayString;
                    if (day < 10) {
                        dayString = "0" + day;
                    } else {
                        dayString = "" + day;
                    }

                    // Month and day are zero-padded so the string has fixed widths, and the date
                    // reads like "-03-07" below.
                    String dateline = Misc.concat(year, monthString, dayString);// 年月日
                    // parseLong needs a string of digits only, so the parts must be numbers and
                    // padding.
                    long lastEnd = Long.parseLong(dateline);
                    recordDateline = lastEnd;
                    String dateString = year + "-" + monthString + "-" + dayString;
                    // Gives the same hour and minute back, since minute is always under 60.
                    int hor = (hour * 60 + minute) / 60;
                    int min = (hour * 60 + minute) % 60;
                    String strHour;

                    if (hor < 10) {
                        strHour = "0" + hor;
                    } else {
                        strHour = "" + hor;
                    }

                    String strTime = strHour + ":" + (min < 10 ? ("0" + min) : ("" + min));

                    updateRecordTimeValue(dateString + "  " + strTime);

                    if (mListener != null) {
                        mListener.onNurseRecorded(recordDateline, durationValue, timeKey, breastFeedWay,1);
                    }
                }
            });
            // With no date stored yet, 0 makes the picker start on today.
            setDefaultTimePicker(recordDateline);
            // Wheels are seeded only here, from the time given to setmListener; later picks are
            // kept by the reused dialog itself.
            setTime(hourPicker, minutePicker, (int) currentTimes);
        }
        return recordTimeWap;
    }

    private void setTime(RollingWheelView hourPicker, RollingWheelView minutePicker, int value) {
        hourPicker.setCyclic(true);
        hourPicker.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23, "%02d"));

        minutePicker.setCyclic(true);
        minutePicker.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, "%02d"));

        // Whole hours in the value, e.g. 52200 seconds gives 14.
        hourPicker.setCurrentItem((value - value % 3600) / 3600);
        // Leftover seconds turned into minutes, e.g. 52200 gives 1800 seconds, so 30.
        minutePicker.setCurrentItem((value % 3600) / 60);
    }

    private void setDefaultTimePicker(long dateline) {
        // A dateline of 0 means today; the converted value is used as seconds and scaled by 1000
        // for Time.set in milliseconds.
        long l = 0 == dateline ? CalendarLogic20.getTodayDateline() : dateline;
        Time d = new Time();
        d.set(CalendarLogic20.getOldDateline(l) * 1000);
        preDayPicker.setDate(d.year, d.month, d.monthDay, null);
    }

    private void getViews() {
        timePicker = findViewById(R.id.timePicker);
        timeResult = (TextView) findViewById(R.id.subTitle);
        durationValueTxt = (TextView) findViewById(R.id.subTitle2);
        TextView fixBtn = (TextView) this.findViewById(R.id.subTitle3);
        feedWayTxt = fixBtn;
        timePicker.setOnClickListener(this);
        findViewById(R.id.timeDuration).setOnClickListener(this);
        View contentBg = findViewById(R.id.breastMilkBg_ll);
        LinearLayout.LayoutParams params = (LayoutParams) contentBg.getLayoutParams();
        if (params != null) {
            int screenwidth = Misc.getScreenWidth();
            // Keeps the background at a 480 by 254 shape: a screen width of 1080 gives
            // 1080*254/480 = 571 after integer division.
            int height = screenwidth * 254 / 480;
            params.height = height;
        }
        findViewById(R.id.breastWayPicker).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timePicker:
                showTimePicker();
                break;
            case R.id.timeDuration:
                showFeedingTimeWap();
                break;
            case R.id.breastWayPicker:
                // Logs an analytics event with the hosting context's class name before the
                // feeding-way dialog opens.
                UbabyAnalystics.getInstance().sendEvent(new String[]{getContext().getClass().getSimpleName(),UbabyAnalystics.KEY_EVENT.Feeding_Milk_MotherMilkLR.getTotalEvent()});
                showFeedingTypeWap();
                break;
        }
    }
}
