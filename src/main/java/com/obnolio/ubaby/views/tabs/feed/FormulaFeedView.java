/*
 * Lets the user record a formula feed amount on a vertical tuning wheel and pick the feed's date
 * and time in a dialog, reporting each change to a FeedNurseActivity.FeedRecordListener.
 * setmListener must be called before use. It supplies the listener, the event date and the time of
 * day in seconds, and it places the wheel at the last amount, or on first run at zero followed by
 * a delayed scroll. Each wheel move, confirmed dialog and notifyListener call passes eventTime,
 * timeOffset and the whole-number weight to onNurseRecorded, always with -1 and 3 as the fixed
 * second and last arguments.
 */
package com.obnolio.ubaby.views.tabs.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.FeedNurseActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.utils.TimeFormatter;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.components.TuneVerticalWheel;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

public class FormulaFeedView extends LinearLayout implements View.OnClickListener {
    private CustomViewDialog recordTimeDialog;
    private TextView weightValue;
    private TuneVerticalWheel wheel;
    /**
     * Date of the feed as handed to the listener; after a confirmed dialog it holds the year,
     * two-digit month and two-digit day digits parsed as one number.
     */
    private long eventTime;
    /**
     * Seconds since midnight of the feed, starting as the base time given to setmListener and
     * replaced when the dialog is confirmed.
     */
    private long timeOffset;
    private FeedNurseActivity.FeedRecordListener feedListener;
    private LocalDatePicker datePicker;
    private TextView subTitle;
    //当前体重
    private float weight = 200.0f;
    //基准时间
    private long baseTime = 420;
    /**
     * Starting tick of the wheel, derived from the amount in setmListener or set to 30 by the
     * first-run animation.
     */
    private float wheelPosition = 0.0f;
    private RelativeLayout resultLayout;
    private View timePickerView;

    /**
     * Bound to the looper of the thread that builds the view; message 100 is only sent by
     * setmListener for the first-run scroll.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                wheelPosition = 30.0f;
                wheel.scrollByTicks((int) wheelPosition);
                // Clearing the flag means later setmListener calls take the saved-amount branch
                // instead of animating again.
                PrefsHelper.putBoolean("breastNurseFirst", false);
            }
            return true;
        }

    });

    public FormulaFeedView(Context context) {
        this(context, null);
    }

    public FormulaFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In a layout editor preview the view stays empty, because inflation and wheel setup are
        // skipped.
        if (isInEditMode())
            return;
        LayoutInflater.from(context).inflate(R.layout.feed_nurse_formula, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        getViews();
        wheel.setScaleType(TuneVerticalWheel.ScaleMode.SCALE_TEN, 10);
        wheel.setPaintColor(0x7ffea3a3, 0x7ffea3a3, 0xfffea3a3);

        // Provisional placement only; setmListener configures the wheel again with the real
        // starting position.
        wheel.configure(9.0f, 15, 2);

        wheel.setValueChangeListener(new TuneVerticalWheel.ValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                //值变化了
                weight = value;
                // The label shows the value truncated toward zero, so 205.7 displays as 205,
                // matching the int sent to the listener.
                weightValue.setText("" + (int) value);
                if (feedListener != null) {
                    feedListener.onNurseRecorded(eventTime, -1, timeOffset, (int) value, 3);
                }
            }
        });
    }

    /**
     * Stores the listener and times, shows them in the subtitle, and positions the wheel; btime
     * serves both as the initial timeOffset and as the time the dialog's hour and minute wheels
     * open on.
     */
    public void setmListener(FeedNurseActivity.FeedRecordListener l, long etime, long btime, int weightvalue) {
        feedListener = l;
        eventTime = etime;
        baseTime = btime;
        timeOffset = btime;
        setSubTitle(TimeFormatter.formatDate(eventTime, "-") + "  "
                + TimeFormatter.formatClock(btime));
        boolean isFirst = PrefsHelper.getBoolean("breastNurseFirst", true);
        // Only when no previous amount exists and the first-run flag is still set does the wheel
        // start at zero, followed 600 ms later by a 30-tick scroll.
        if (weightvalue <= 0 && isFirst) {
            //首次还没有，需要隔一段时间滚动出动画
            wheel.configure(0f, 49, 2);
            handler.sendEmptyMessageDelayed(100, 600);
        } else {
            //以后每次都会是上次的值
            weight = weightvalue;
            // Saved amounts below 10 fall back to 200.
            if (weight < 10) {
                weight = 200;
            }
            // Each tick spans 10 units counted down from 50, so a weight of 200 gives 50 - 20 = 30
            // and 155 gives 34.5; 200 lands on the same tick the first-run scroll reaches.
            wheelPosition = 50 - weight / 10;
            wheel.configure(wheelPosition, 49, 2);
        }
    }

    public void notifyListener() {
        if (feedListener != null) {
            feedListener.onNurseRecorded(eventTime, -1, timeOffset, (int) weight, 3);
        }
    }

    private void setSubTitle(String str) {
        subTitle.setText(str);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void showRecordTimeDialog() {
        getRecordTimeWap().show();
    }

    /**
     * Builds the dialog lazily on first use, so the date picker and wheels are seeded from
     * eventTime and baseTime only at that moment; later calls reuse the same dialog and its last
     * selection.
     */
    private CustomViewDialog getRecordTimeWap() {
        if (null == recordTimeDialog) {
            View recordTimeView = MiscUtils.inflateView(R.layout.ex_dialog_date_hs_picker);

            recordTimeDialog = new CustomViewDialog(getContext(), recordTimeView, MiscUtils.getStringResource(R.string.other_button_ok),
                    MiscUtils.getStringResource(R.string.other_button_cancle), "请选择开始时间:", false);

            datePicker = (LocalDatePicker) recordTimeView.findViewById(R.id.txtLastPeriod);
            datePicker.setShowSixf(false);
            final RollingWheelView hourWheel = (RollingWheelView) recordTimeView.findViewById(R.id.hour);
            final RollingWheelView minuteWheel = (RollingWheelView) recordTimeView.findViewById(R.id.minute);

            recordTimeDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Time time = new Time();
                    int hour = hourWheel.getCurrentItem();
                    int minute = minuteWheel.getCurrentItem();

                    // Sets the chosen day at midnight local time; the hour and minute are added
                    // separately below.
                    time.set(datePicker.getDay(), datePicker.getMonth(), datePicker.getYear());
                    long timestamp = time.toMillis(false) / 1000;
                    // A non-positive millisecond conversion or a date after today resets the
                    // picker to today and reports a message, leaving eventTime and timeOffset
                    // unchanged.
                    if (timestamp < 1) {
                        setDefaultTimePicker(0);
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.pregnant_49));
                    } else if (timestamp > DateCalendar.getTodayStartTime()) {
                        setDefaultTimePicker(0);
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.aplacation_alert47));
                    } else {
                        long eventLong = hour * 60 * 60 + minute * 60;
                        // A date of today combined with a clock time later than now is also
                        // rejected, so the recorded moment is never in the future.
                        if (timestamp + eventLong > System.currentTimeMillis() / 1000) {
                            setDefaultTimePicker(0);
                            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.calendar_baby_event_time_error));
                        } else {
                            timeOffset = eventLong;

                            int y = datePicker.getYear();
                            // The picker's month is zero-based, so one is added before formatting.
                            int m = datePicker.getMonth() + 1;
                            int d = datePicker.getDay();


                            String monthString = (m < 10) ? "0" + m : "" + m;
                            String dayString = (d < 10) ? "0" + d : "" + d;

                            // Concatenates year, zero-padded month and zero-padded day, so March 7
                            // contributes the digits 03 and 07 after the year.
                            long etime = Long.parseLong(MiscUtils.concatValues(Integer.valueOf(y), monthString, dayString));
                            eventTime = etime;

                            String timeString = y + "-" + monthString + "-" + dayString;

                            // Splitting hour * 60 + minute back into hours and minutes returns the
                            // wheel values unchanged; for example hour 9 and minute 5 render as
                            // 09:05.
                            int hh = hour * 60 + minute;
                            hh /= 60;
                            int mm = hour * 60 + minute;
                            mm = mm % 60;
                            String hhh = (hh < 10) ? "0" + hh : "" + hh;
                            String mmm = (mm < 10) ? "0" + mm : "" + mm;
                            timeString += "  " + hhh + ":" + mmm;
                            setSubTitle(timeString);
                            if (feedListener != null) {
                                feedListener.onNurseRecorded(eventTime, -1, timeOffset, (int) weight, 3);
                            }
                        }
                    }
                }
            });
            setDefaultTimePicker(eventTime);
            setupWheels(hourWheel, minuteWheel, (int) baseTime);
        }
        return recordTimeDialog;
    }

    /**
     * Converts mtime, seconds since midnight, into wheel items: 30600 gives hour (30600 - 0) /
     * 3600 = 8 and minute 0 / 60... more precisely 30600 % 3600 = 1800, so minute 1800 / 60 = 30;
     * the default 420 gives hour 0, minute 7.
     */
    private void setupWheels(RollingWheelView hour, RollingWheelView minute, int mtime) {
        hour.setCyclic(true);
        hour.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23, "%02d"));
        minute.setCyclic(true);
        minute.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, "%02d"));
        hour.setCurrentItem((mtime - mtime % 3600) / 3600);
        minute.setCurrentItem((mtime % 3600) / 60);
    }

    private void setDefaultTimePicker(long dateline) {

        // A zero dateline means no date was set, so the picker opens on today.
        if (0L == dateline) {
            dateline = CalendarLogic20.getTodayDateline();
        }
        Time timeStamp = new Time();
        timeStamp.set(CalendarLogic20.datelineToSeconds(dateline) * 1000L);
        datePicker.setDate(timeStamp.year, timeStamp.month, timeStamp.monthDay, null);
    }

    private void getViews() {
        timePickerView = findViewById(R.id.timePicker);
        subTitle = (TextView) findViewById(R.id.subTitle);
        weightValue = (TextView) findViewById(R.id.weight_value);
        wheel = (TuneVerticalWheel) findViewById(R.id.tuneWheel);
        resultLayout = (RelativeLayout) findViewById(R.id.resultFather);
        timePickerView.setOnClickListener(this);
        // Sizes the weight panel from the screen width in a 204:440 ratio: a 1080 px screen gives
        // width 1080 * 204 / 480 = 459 and height 459 * 440 / 204 = 990.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.weightContent).getLayoutParams();
        int width = 0;
        if (params != null) {
            int screenWidth = MiscUtils.getScreenWidth();
            width = screenWidth * 204 / 480;
            params.width = width;
            params.height = screenWidth * 204 / 480 * 440 / 204;
        }
        // The result area and wheel get height width * 300 / 204, which is 675 for the 459 width
        // above; if the weight panel had no params, width stays 0 and these heights become 0.
        params = (RelativeLayout.LayoutParams) resultLayout.getLayoutParams();
        if (null != params) {
            params.height = width * 300 / 204;
        }
        params = (RelativeLayout.LayoutParams) wheel.getLayoutParams();
        if (null != params) {
            params.height = width * 300 / 204;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.timePicker) {
            showRecordTimeDialog();
        }
    }
}
