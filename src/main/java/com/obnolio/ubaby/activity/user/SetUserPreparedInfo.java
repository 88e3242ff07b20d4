/*
 * Collects a user's cycle length, period length and last period start, plus height, weight and
 * birthday, through pop-up wheel and date pickers, then stores them and switches the app into the
 * "beiyun" mode. onCreate reads the intent extras and calls setupViews, which wires views,
 * listeners and pickers and then either loads saved values or fills picker defaults. All pickers
 * share one MenuPopView: each click handler swaps in a content view and a confirm listener, and
 * that listener writes the chosen value to a field and its TextView. saveInfo checks those fields,
 * writes preferences and period events, starts a sync, and closes the screen.
 */
package com.obnolio.ubaby.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.TokenUploader;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.app.ActivityStack;
import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.service.FWService;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.utils.extend.ResizeLayout;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.menu.MenuPopView;
import com.obnolio.ubaby.views.tabs.TabIndexPageView;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Screen state lives in the fields below; the confirm listeners write them and saveInfo reads
 * them, so a value only counts once its picker has been confirmed or loadSavedInfo has set it.
 */
public class SetUserPreparedInfo extends Main implements OnClickListener {
    TextView heightView;
    TextView weightView;
    TextView bmiView;
    TextView birthdayView;
    /**
     * Created lazily by getPreparedInfoSaver, so it stays null until a show method or the message
     * handler first needs it.
     */
    PreparedInfoSaver preparedInfoSaver;

    /**
     * Start of the last period in seconds, not milliseconds; 0 means not chosen, and saveInfo
     * refuses to save while it is below 1.
     */
    private long lastPeriodTime = 0L;
    /**
     * Weight in kilograms with one decimal from the two weight wheels; 0 means not set and makes
     * calcBmi return 0.
     */
    private float weightKg = 0;
    private int heightCm = 0;
    /**
     * Birthday as seconds at the start of the chosen day; 0 means not chosen.
     */
    private long birthdayTime = 0;
    /**
     * True when the intent carried "from"; saveInfo then closes LoginAndReg and opens the home
     * page.
     */
    private boolean cameFromOtherPage = false;
    private int periodLength = 0;
    private int cycleLength = 0;
    /**
     * Values read from preferences in loadSavedInfo; cycleLength and periodLength start from them
     * and are then changed by the pickers.
     */
    private int loadedCycleLength;
    private int loadedPeriodLength;
    /**
     * Cleared when the intent has a "need_init" extra; then saved info is not loaded and saveInfo
     * returns result 51 instead of 35.
     */
    private boolean needInit = true;
    /**
     * Birthday the picker falls back to when none is saved: today's month and day, 25 years
     * earlier.
     */
    private Time defaultBirthday = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(true, "经期信息");
        // The "complete" title button is the only caller of saveInfo; the page event is tracked
        // after saveInfo runs, even when saveInfo returns early on bad input.
        setRightButton(MiscUtils.getStringResource(R.string.other_button_complete), 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
                PageTracker.getInstance().trackPage(
                        new String[] { SetUserPreparedInfo.this.getClass().getSimpleName(),
                                PageTracker.TrackEvent.LOGIN_CHOOSEMODE_PREPAREMODE.toKey() });

            }
        });
        Intent in = getIntent();
        // With a "from" extra the back button is hidden, so only the hardware back key, routed
        // through onKeyDown, can leave the screen.
        if (null != in && in.hasExtra("from")) {
            setBackButtonVisibility(View.GONE);
            cameFromOtherPage = true;
        } else {
            setBackButtonVisibility(View.VISIBLE);
            cameFromOtherPage = false;
            setBackButtonListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });
        }

        // Only the key's presence matters, not its value.
        if (in != null && in.hasExtra("need_init")) {
            needInit = false;
        }

        // Runs last because setupViews needs the content view and the flags set above.
        setupViews();
    }


    /**
     * Order matters: findViews must assign the TextViews before bindClickListeners uses them, and
     * setupPickers must create lastPeriodPicker and birthdayPicker before either branch below sets
     * their dates.
     */
    private void setupViews() {
        findViews();
        bindClickListeners();
        setupPickers();

        // the layout shrinks while the soft keyboard is shown
        ((ResizeLayout) findViewById(R.id.rl_root)).setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // A drop in height is read as the soft keyboard opening; hideKeyboard relies on
                // this flag because toggleSoftInput would open a closed keyboard.
                if (h < oldh) {
                    keyboardShown = true;
                } else {
                    keyboardShown = false;
                }
            }
        });

        if (needInit) {
            loadSavedInfo();
        } else {
            // Fifteen days back in milliseconds; the long literal at the end keeps the product
            // from overflowing int. java.sql.Date's getYear counts from 1900, so 1900 is added
            // back.
            Date yesterday = new Date(System.currentTimeMillis() - 15 * 24 * 3600 * 1000L);
            lastPeriodPicker.setDate(yesterday.getYear() + 1900, yesterday.getMonth(), yesterday.getDate(), null);
            long day = CalendarLogic20.getTodayDateline();
            // The dateline packs the date as yyyyMMdd, so dividing by 10000 gives the year, minus
            // 25 here; modulo 10000 then divide by 100 gives the month, and modulo 100 gives the
            // day.
            int yearInt = (int) (day / 10000 - 25);
            int monthInt = (int) ((day % 10000) / 100);
            int dayInt = (int) (day % 100);
            defaultBirthday = new Time();
            // The month from the dateline is 1-based, but Time.month after set is 0-based, which
            // is what LocalDatePicker.setDate takes.
            defaultBirthday.set(BabyDateUtils.parseMillis("" + yearInt + "-" + monthInt + "-" + dayInt, "yyyy-MM-dd"));
            birthdayPicker.setDate(defaultBirthday.year, defaultBirthday.month, defaultBirthday.monthDay, null);
        }
    }

    /**
     * Preferences are read on the thread pool and every view change is posted back with
     * runOnUiThread; cycleLength, periodLength and the loaded fields are still assigned on the
     * pool thread.
     */
    private void loadSavedInfo() {
        ThreadManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final int status = UserInfoConfig.getInfoAge();
                final int cycleDays = PrefsHelper.getInt("info_cycle");
                final int periodDays = PrefsHelper.getInt("info_period");

                long tmpRawDate = UserInfoConfig.getInfoPeriodLast();
                long tmpPeriodDate = PeriodInfo.getLastPeriodDate();
                // The stored last-period value may be a yyyyMMdd number or seconds; an eight-digit
                // yyyyMMdd value stays below 40000000 for years below 4000, so smaller values are
                // parsed as a date and turned into seconds.
                if (tmpRawDate < 40000000L) {
                    tmpRawDate = BabyDateUtils.parseMillis("" + tmpRawDate, "yyyyMMdd") / 1000;
                }
                // PeriodInfo gives a yyyyMMdd number, or 0 when there is none; 0 is left as is so
                // it loses the comparison below.
                if (tmpPeriodDate > 0L) {
                    tmpPeriodDate = BabyDateUtils.parseMillis("" + tmpPeriodDate, "yyyyMMdd") / 1000;
                }
                // Both values are now seconds, and the later of the two wins; when both are 0,
                // lastP is 0 and the else branch below shows the default date.
                final long lastP = tmpRawDate >= tmpPeriodDate ? tmpRawDate : tmpPeriodDate;

                loadedCycleLength = cycleDays;
                cycleLength = loadedCycleLength;
                loadedPeriodLength = periodDays;
                periodLength = loadedPeriodLength;
                final Time now = new Time();
                now.setToNow();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status > 0) {
                        }
                        // A zero from preferences means unset, so the label keeps its empty state
                        // and saveInfo will reject the cycle until the user picks one.
                        if (cycleDays > 0) {
                            cycleLengthView.setText(cycleLength + "天");
                            cycleLengthView.setSelected(true);
                        }
                        if (periodDays > 0) {
                            periodLengthView.setText(periodLength + "天");
                            periodLengthView.setSelected(true);
                        }
                        if (lastP > 0) {
                            Time lastPeriodDate = new Time();
                            // Time.set takes milliseconds; toMillis then recomputes seconds from
                            // the local fields, so lastPeriodTime matches what the picker shows.
                            lastPeriodDate.set(lastP * 1000);
                            lastPeriodTime = lastPeriodDate.toMillis(false) / 1000;

                            lastPeriodPicker.setDate(lastPeriodDate.year, lastPeriodDate.month, lastPeriodDate.monthDay, null);

                            int year = lastPeriodDate.year;
                            int month = lastPeriodDate.month + 1;
                            int day = lastPeriodDate.monthDay;
                            // Month and day are zero-padded to two digits, so the label reads like
                            // 2-digit month and day after a slash-separated year.
                            String choose = year + "/" + (month < 10 ? "0" + month : "" + month) + "/"
                                    + (day < 10 ? "0" + day : "" + day);
                            periodDateView.setText(choose);
                            periodDateView.setSelected(true);
                        } else {
                            Date yesterday = new Date(System.currentTimeMillis() - 15 * 24 * 3600 * 1000L);
                            lastPeriodPicker.setDate(yesterday.getYear() + 1900, yesterday.getMonth(), yesterday.getDate(), null);
                        }

                        // info_age holds the birthday in seconds as a string; a value that does
                        // not parse becomes 0, which Time.set turns into the epoch date.
                        String ageStr = PrefsHelper.getString("info_age");
                        if (!TextUtils.isEmpty(ageStr)) {
                            Time bd = new Time();
                            // The stored value is in seconds and is scaled to milliseconds for
                            // Time.set.
                            bd.set(MiscUtils.parseLongOr(ageStr, 0L) * 1000);


                            birthdayPicker.setDate(bd.year, bd.month, bd.monthDay, null);

                            // Year, month and day are read back from the picker instead of from
                            // bd, so the label and birthdayTime use whatever date the picker ends
                            // up holding.
                            int year = birthdayPicker.getYear();
                            int month = birthdayPicker.getMonth() + 1;
                            int day = birthdayPicker.getDay();
                            String monthStr = month < 10 ? "0" + month : "" + month;
                            String dayStr = day < 10 ? "0" + day : "" + day;
                            String choose = year + "/" + monthStr + "/" + dayStr;


                            // The zero-padded parts are joined into digits parsed as yyyyMMdd, so
                            // birthdayTime is the start of that local day in seconds.
                            long bdLong = Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));
                            birthdayTime = BabyDateUtils.parseMillis("" + bdLong, "yyyyMMdd") / 1000;

                            birthdayView.setText(choose);
                            birthdayView.setSelected(true);
                        } else {
                            // No saved birthday: defaultBirthday is computed the same way as in
                            // setupViews, so a later tap on the birthday field with birthdayTime 0
                            // opens the picker on it.
                            long day = CalendarLogic20.getTodayDateline();
                            int yearInt = (int) (day / 10000 - 25);
                            int monthInt = (int) ((day % 10000) / 100);
                            int dayInt = (int) (day % 100);
                            defaultBirthday = new Time();
                            defaultBirthday.set(BabyDateUtils.parseMillis("" + yearInt + "-" + monthInt + "-" + dayInt, "yyyy-MM-dd"));
                            birthdayPicker.setDate(defaultBirthday.year, defaultBirthday.month, defaultBirthday.monthDay, null);
                        }
                        String height = PrefsHelper.getString("info_height");
                        if (!TextUtils.isEmpty(height)) {
                            // A non-numeric height becomes 0 and the label stays empty.
                            heightCm = MiscUtils.parseIntOr(height, 0);
                            if (heightCm > 0) {
                                heightView.setText(heightCm + "CM");
                                heightView.setSelected(true);
                            }
                        }


                    }
                });
            }

        });
    }

    @SuppressLint("UseSparseArrays")
    private void saveInfo() {
        long cycleLengthCopy = cycleLength;
        long periodLengthCopy = periodLength;

        boolean error = false;
        String errorTip = "";
        // Allowed cycle range is 15 to 100 days, though the cycle wheel only offers 15 to 90.
        if (cycleLengthCopy < 15) {
            error = true;
            errorTip = MiscUtils.getStringResource(R.string.setinfo_error_tip_1);
        } else if (cycleLengthCopy > 100) {
            error = true;
            errorTip = MiscUtils.getStringResource(R.string.setinfo_error_tip_2);
        }

        // Period length must be 1 to 20 days, while its wheel offers 1 to 15.
        if (periodLengthCopy < 1) {
            error = true;
            errorTip = MiscUtils.getStringResource(R.string.setinfo_error_tip_3);
        } else if (periodLengthCopy > 20) {
            error = true;
            errorTip = MiscUtils.getStringResource(R.string.setinfo_error_tip_4);
        }

        // Each later check overwrites errorTip, so with several failures only the last one's tip
        // is shown; for example a missing last period hides a cycle error.
        if (lastPeriodTime < 1) {
            error = true;
            errorTip = MiscUtils.getStringResource(R.string.setinfo_error_tip_5);
        }

        if (weightKg < 1) {
        }
        if (heightCm < 1) {
        }
        if (birthdayTime < 1) {
        }
        if (error) {
            MiscUtils.logMessage(errorTip);
            return;
        }

        // From here on the data is accepted; the three preference writes come before
        // PeriodInfo.refreshLastPeriod so the refresh can read them.
        keyboardShown = false;
        PrefsHelper.putValue("info_cycle", cycleLengthCopy);
        PrefsHelper.putValue("info_period", periodLengthCopy);
        PrefsHelper.putValue("info_last_period", lastPeriodTime);
        HashMap<String, Object> ubaby = new HashMap<String, Object>();
        // old_status is the stored mode number plus one, with 1 used when it does not parse, so an
        // unparsable mode reports 2; new_status is fixed at 2.
        ubaby.put("old_status", MiscUtils.parseIntOr(PostUtil.getUbabyMode(), 1) + 1);
        ubaby.put("new_status", 2);
        SensorsTracker.getInstance().track2(ubaby, "ChangeStatus");

        PrefsHelper.putValue("ubaby_info_mode", "beiyun");
        JSONObject object = new JSONObject();
        // The mode record pairs "beiyun" with the last-period dateline; a JSONException is
        // dropped, leaving only the plain mode preference written.
        try {
            object.put("value", "beiyun");
            object.put("time", CalendarLogic20.formatDateline(lastPeriodTime) + "");
            PrefsHelper.putValue("key_ubaby_info_mode", object.toString());
        } catch (JSONException e) {
        }

        PeriodInfo.refreshLastPeriod();

        // A period start flag is written on the last-period day.
        Map<Long, String> events = Collections.synchronizedMap(new HashMap<Long, String>());
        events.put(PeriodData.PeriodType.PERIOD_ST.getId(), "1");
        EventRecordWriter.saveEvents(events, new DateCalendar(lastPeriodTime));

        ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        nvps.add(new BasicNameValuePair("module", "1"));
        // Module "1" is sent to the server without a callback, so its result is not checked here.
        ApiClient.getInstance().requestAsync("user@user", "syncmodule", nvps, null);
        // compareTo not returning -1 means now is at or after the day following the period's last
        // day. With periodLength 5 and start S, the end mark goes on S plus 4 days and is only
        // written once S plus 5 days is reached; a period still in progress gets no end mark.
        if (DateCalendar.now().compareTo(new DateCalendar(lastPeriodTime + 24L * 60 * 60 * periodLengthCopy)) != -1) {
            events = Collections.synchronizedMap(new HashMap<Long, String>());
            events.put(PeriodData.PeriodType.PERIOD_END.getId(), "1");
            EventRecordWriter.saveEvents(events, new DateCalendar(lastPeriodTime + 24L * 60 * 60 * (periodLengthCopy - 1)));
        }

        // Sync runs on its own thread after the events are written: pending sync is cancelled and
        // disabled first, then a full sync is started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SyncManager.getInstance().cancel();
                SyncManager.getInstance().setEnabled(false);
                SyncManager.getInstance().syncAll(false, false);
            }
        }).start();

        if (cameFromOtherPage) {
            // Any exception from closing the login activity is dropped so the switch to the home
            // page still happens.
            try {
                ActivityStack.getInstance().finishActivity(LoginAndReg.class);
            } catch (Exception e) {

            }
            Intent mainIntent = new Intent(this, HomePageActivity.class);
            // CLEAR_TOP reuses an existing home page in the task and closes the activities above
            // it.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        // The result code tells the caller which launch path was used; the no-init path also sets
        // TabIndexPageView.forceUpdate.
        if (!needInit) {
            setResult(51);
            TabIndexPageView.forceUpdate = true;
        } else {
            setResult(35);
        }
        TokenUploader.uploadToken(TokenUploader.EventType.E_SwitchMode);
        AlarmWarningLogic.getInstance().rescheduleAll();
        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert45));
        // The service is stopped after finish is requested; finish does not end this method, so
        // the line still runs.
        finish();
        stopService(new Intent(this, FWService.class));
    }

    /**
     * One pop-up hosts every picker; its content and its confirm button listener are replaced on
     * each open.
     */
    private MenuPopView menuPopView;
    private View agePickerView;
    /**
     * Shared by the age, period-length and cycle-length pickers; each opener sets its own adapter
     * range, and the matching confirm listener adds that range's minimum to the index.
     */
    private RollingWheelView numberWheel;
    private OnClickListener ageConfirmListener;
    private OnClickListener cycleLengthConfirmListener;
    private OnClickListener cycleDaysConfirmListener;
    private TextView ageView;
    private TextView cycleLengthView;
    private TextView periodLengthView;

    /**
     * Builds every picker view and confirm listener once; the openers in bindClickListeners and
     * onClick only swap them into menuPopView.
     */
    private void setupPickers() {
        menuPopView = new MenuPopView(getBaseContext());
        RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.mainFrame);
        // Added to mainFrame so the pop-up draws over the form.
        mainFrame.addView(menuPopView);

        agePickerView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
        numberWheel = (RollingWheelView) agePickerView.findViewById(R.id.number_st);
        ageConfirmListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopView.hide();
                // Index plus 14 gives the age, since the age adapter starts at 14; index 11 is age
                // 25.
                ageView.setText(numberWheel.getCurrentItem() + 14 + "");
            }
        };
        cycleLengthConfirmListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPopView.hide();
                // Period wheel runs 1 to 15, so index 4 gives 5 days.
                periodLength = numberWheel.getCurrentItem() + 1;
                periodLengthView.setText(periodLength + "天");
                periodLengthView.setSelected(true);
                menuPopView.hide();

            }
        };
        cycleDaysConfirmListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopView.hide();
                // Cycle wheel runs 15 to 90, so index 13 gives 28 days.
                cycleLength = numberWheel.getCurrentItem() + 15;
                cycleLengthView.setText(cycleLength + "天");
                cycleLengthView.setSelected(true);
                menuPopView.hide();
            }
        };

        periodDatePickerView = MiscUtils.inflateView(R.layout.ex_mode_data_picker);
        lastPeriodPicker = (LocalDatePicker) periodDatePickerView.findViewById(R.id.txtLastPeriod);
        lastPeriodConfirmListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Time date = new Time();
                // Android Time.set takes day, month (0-based), year in that order; toMillis(false)
                // divided by 1000 gives seconds at local midnight.
                date.set(lastPeriodPicker.getDay(), lastPeriodPicker.getMonth(), lastPeriodPicker.getYear());
                long result = date.toMillis(false) / 1000;
                // Dates are refused when the seconds are below 1, when they are later than the
                // start of today, or when that single day falls inside a recorded pregnancy; the
                // pop-up stays open on a refusal.
                if (result < 1) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert46));
                    return;
                } else if (result > DateCalendar.getTodayStartTime()) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert47));
                    return;
                }
                if (PregnancyEvents.overlapsPeriod(result, result)) {
                    MiscUtils.logResource(R.string.setinfo_error_tip_11);
                    return;
                }
                lastPeriodTime = result;
                int year = lastPeriodPicker.getYear();
                int month = lastPeriodPicker.getMonth() + 1;
                int day = lastPeriodPicker.getDay();
                String choose = year + "/" + (month < 10 ? "0" + month : "" + month) + "/" + (day < 10 ? "0" + day : "" + day);

                periodDateView.setText(choose);
                periodDateView.setSelected(true);
                menuPopView.hide();
            }
        };

        weightPickerView = MiscUtils.inflateView(R.layout.calendar_event_weight);
        int min = (int) PeriodData.getLowestChartValue();
        int max = (int) PeriodData.getHighestChartValue();
        // The condition is a constant false, so the starting weight always comes from
        // PeriodData.getWeightIfAvailable.
        float value = 0.0f > 0 ? 0.0f : PeriodData.getWeightIfAvailable(true);
        bbtIntegerWheel = (RollingWheelView) weightPickerView.findViewById(R.id.bbtPicker1);
        // The integer wheel covers the chart's min to max with three-digit labels; its index plus
        // min gives whole kilograms.
        bbtIntegerWheel.setViewAdapter(new NumericWheelAdapter(getContext(), min, max, "%03d"));
        bbtIntegerWheel.setCyclic(true);
        bbtDecimalWheel = (RollingWheelView) weightPickerView.findViewById(R.id.bbtPicker2);
        bbtDecimalWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 9));
        bbtDecimalWheel.setCyclic(true);

        // The value is split across the wheels: 52.5 kg with min m gives integer index 52 minus m
        // and decimal index 5.
        bbtIntegerWheel.setCurrentItem((int) (value / 1) - min);
        bbtDecimalWheel.setCurrentItem((int) (value * 10) % 10);

        heightPickerView = MiscUtils.inflateView(R.layout.calendar_event_height);
        heightWheel = (RollingWheelView) heightPickerView.findViewById(R.id.heightPicker);

        birthdayPickerView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
        birthdayPicker = (LocalDatePicker) birthdayPickerView.findViewById(R.id.txtBirthdayPeriod);
    }

    private RollingWheelView bbtIntegerWheel;
    private RollingWheelView bbtDecimalWheel;
    private OnClickListener weightConfirmListener;
    private View weightPickerView;

    private RollingWheelView heightWheel;
    private OnClickListener heightConfirmListener;
    private View heightPickerView;

    private View birthdayPickerView;
    private LocalDatePicker birthdayPicker;
    private OnClickListener birthdayConfirmListener;

    private TextView periodDateView;
    private View periodDatePickerView;
    private LocalDatePicker lastPeriodPicker;
    private OnClickListener lastPeriodConfirmListener;

    /**
     * Setting focus off keeps the text fields from opening the keyboard, so these TextViews act
     * only as buttons that open pickers.
     */
    private void bindClickListeners() {
        ageView.setFocusable(false);
        ageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                menuPopView.setContent(agePickerView);
                ((TextView) menuPopView.findViewById(R.id.menu_line)).setText("请输入年龄");
                menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(ageConfirmListener);

                numberWheel.setCyclic(true);
                // The adapter is reset on each open because the age, period and cycle pickers all
                // reuse numberWheel.
                numberWheel.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 14, 55, "%02d" + "岁"));
                String text = ageView.getText().toString();
                if (text == null || "".equals(text)) {
                    // An empty age label opens at index 11, age 25; otherwise the shown age is
                    // parsed back, so the label must hold a plain number.
                    numberWheel.setCurrentItem(11);
                } else {
                    int age = Integer.parseInt(text);
                    numberWheel.setCurrentItem(age - 14);
                }
                menuPopView.show();
            }
        });

        periodDateView.setFocusable(false);
        periodDateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                menuPopView.setContent(periodDatePickerView);
                ((TextView) menuPopView.findViewById(R.id.menu_line)).setText("请输入上次月经时间");
                // Unlike the wheel pickers, the date picker keeps whatever date it had last, from
                // loading, defaults or the previous open.
                menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(lastPeriodConfirmListener);
                menuPopView.show();
            }
        });

        periodLengthView.setFocusable(false);
        periodLengthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                menuPopView.setContent(agePickerView);
                ((TextView) menuPopView.findViewById(R.id.menu_line)).setText("请输入经期天数");
                menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(cycleLengthConfirmListener);

                numberWheel.setCyclic(true);
                numberWheel.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 1, 15, "%02d" + "天"));
                if (periodLength > 0) {
                    // A set period length is shown by subtracting the adapter's minimum of 1;
                    // otherwise index 4, 5 days.
                    numberWheel.setCurrentItem(periodLength - 1);
                } else {
                    numberWheel.setCurrentItem(4);
                }
                menuPopView.show();
            }
        });

        cycleLengthView.setFocusable(false);
        cycleLengthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                menuPopView.setContent(agePickerView);
                ((TextView) menuPopView.findViewById(R.id.menu_line)).setText("请输入周期天数");
                menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(cycleDaysConfirmListener);

                numberWheel.setCyclic(true);
                numberWheel.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 15, 90, "%02d" + "天"));
                if (cycleLength > 0) {
                    // A set cycle length is shown by subtracting the adapter's minimum of 15;
                    // otherwise index 13, 28 days.
                    numberWheel.setCurrentItem(cycleLength - 15);
                } else {
                    numberWheel.setCurrentItem(13);
                }
                menuPopView.show();
            }
        });

        weightConfirmListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int min = (int) PeriodData.getLowestChartValue();
                // Weight equals min plus the integer index plus the decimal index over ten; with
                // min m, index 30 and decimal 5 the result is m plus 30.5.
                float bbtValue = (float) (min + bbtIntegerWheel.getCurrentItem() + bbtDecimalWheel.getCurrentItem() / 10.0f);
                if (bbtValue > 0) {
                    weightKg = bbtValue;
                    weightView.setText(bbtValue + "Kg");
                    weightView.setSelected(true);
                    // BMI is recomputed with the current height, so it shows "--" until both
                    // height and weight are set.
                    float computeBmi = calcBmi(heightCm, bbtValue);
                    if (computeBmi > 0) {
                        DecimalFormat fFormat = new DecimalFormat(".0");
                        bmiView.setText("你的BMI：" + fFormat.format(computeBmi));
                    } else {
                        bmiView.setText("你的BMI：--");
                    }
                }
                menuPopView.hide();
            }
        };
        heightConfirmListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Height wheel starts at 50 cm, so index 110 is 160 cm.
                int result = heightWheel.getCurrentItem() + 50;
                if (result > 0) {
                    heightCm = result;
                    heightView.setText(heightCm + "CM");
                    heightView.setSelected(true);
                    float computeBmi = calcBmi(result, weightKg);
                    if (computeBmi > 0) {
                        DecimalFormat fFormat = new DecimalFormat(".0");
                        bmiView.setText("你的BMI：" + fFormat.format(computeBmi));
                    } else {
                        bmiView.setText("你的BMI：--");
                    }
                }
                menuPopView.hide();
            }
        };
        birthdayConfirmListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Time date = new Time();
                // The same day, month, year order and seconds conversion as the last-period
                // picker; future birthdays and results below 1 are refused without closing the
                // pop-up.
                date.set(birthdayPicker.getDay(), birthdayPicker.getMonth(), birthdayPicker.getYear());
                long result = date.toMillis(false) / 1000;
                if (result < 1) {
                    MiscUtils.logResource(R.string.setinfo_error_tip_9);
                    return;
                } else if (result > DateCalendar.getTodayStartTime()) {
                    MiscUtils.logResource(R.string.setinfo_error_tip_10);
                    return;
                }
                int year = birthdayPicker.getYear();
                int month = birthdayPicker.getMonth() + 1;
                int day = birthdayPicker.getDay();
                String monthStr = month < 10 ? "0" + month : "" + month;
                String dayStr = day < 10 ? "0" + day : "" + day;
                String choose = year + "/" + monthStr + "/" + dayStr;
                // birthdayTime is only kept in the field here; saveInfo does not write it to
                // preferences.
                birthdayTime = result;
                birthdayView.setText(choose);
                birthdayView.setSelected(true);
                menuPopView.hide();
            }
        };
    }

    private void hideKeyboard() {
        // Only acts when the resize listener has seen the layout shrink, because toggleSoftInput
        // would otherwise show the keyboard.
        if (keyboardShown) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * BMI is kilograms over height in centimetres squared, times 10000: 60 kg at 160 cm gives 60 /
     * 25600 * 10000 = 23.4375, shown as 23.4. Returns 0 when either input is 0, which callers show
     * as "--".
     */
    private float calcBmi(int height, float bbtValue) {
        float result = 0;
        if (bbtValue != 0 && height != 0) {
            result = (bbtValue / (height * height) * 10000);
        }
        return result;
    }

    private void findViews() {
        ageView = (TextView) findViewById(R.id.txtAge);
        cycleLengthView = (TextView) findViewById(R.id.txtCycle);
        periodLengthView = (TextView) findViewById(R.id.txtPeriod);
        periodDateView = (TextView) findViewById(R.id.txtPeriodDate);

        heightView = (TextView) findViewById(R.id.userHeight);
        weightView = (TextView) findViewById(R.id.userWeight);
        bmiView = (TextView) findViewById(R.id.userBMIResult);
        // Height, weight, birthday and the BMI label go through this activity's onClick switch,
        // while the other fields get their own listeners in bindClickListeners.
        heightView.setOnClickListener(this);
        weightView.setOnClickListener(this);
        birthdayView = (TextView) findViewById(R.id.userBirthday);
        birthdayView.setOnClickListener(this);
        TextView bmiTextView = (TextView) findViewById(R.id.bmiTxt);
        bmiTextView.setText(Html.fromHtml("你的<font color='#54cdd3' >BMI</font>指数？"));
        bmiTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case swaps its picker view and confirm listener into the shared pop-up before
        // showing it; the BMI label case shows an explanation dialog instead.
        switch (v.getId()) {
            case R.id.userHeight:
                hideKeyboard();
                menuPopView.setContent(heightPickerView);
                ((TextView) menuPopView.findViewById(R.id.menu_line)).setText("请输入身高");
                menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(heightConfirmListener);

                heightWheel.setCyclic(true);
                heightWheel.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 50, 255, "%03d"));
                if (heightCm > 0) {
                    // A set height is shown by subtracting the adapter minimum of 50; otherwise
                    // index 110, 160 cm.
                    heightWheel.setCurrentItem(heightCm - 50);
                } else {
                    heightWheel.setCurrentItem(110);
                }
                menuPopView.show();
                break;
            case R.id.userWeight:
                hideKeyboard();
                menuPopView.setContent(weightPickerView);
                ((TextView) menuPopView.findViewById(R.id.menu_line)).setText("请输入体重");
                menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(weightConfirmListener);
                if (weightKg > 0) {
                    // A set weight is split into whole kilograms minus 20 and its tenths; with no
                    // weight the integer wheel starts at index 30, decimal 0.
                    bbtIntegerWheel.setCurrentItem((int) (weightKg / 1) - 20);
                    bbtDecimalWheel.setCurrentItem((int) (weightKg * 10) % 10);
                } else {
                    bbtIntegerWheel.setCurrentItem(30);
                    bbtDecimalWheel.setCurrentItem(0);
                }
                menuPopView.show();
                break;
            case R.id.userBirthday:
                hideKeyboard();
                menuPopView.setContent(birthdayPickerView);
                ((TextView) menuPopView.findViewById(R.id.menu_line)).setText("请输入生日");
                menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(birthdayConfirmListener);
                // A chosen birthday in seconds is scaled to milliseconds for Time.set; with none,
                // defaultBirthday is used if set, else the picker keeps its current date.
                if (birthdayTime > 0) {
                    Time date = new Time();
                    date.set(birthdayTime * 1000);
                    birthdayPicker.setDate(date.year, date.month, date.monthDay, null);
                } else if (null != defaultBirthday) {
                    birthdayPicker.setDate(defaultBirthday.year, defaultBirthday.month, defaultBirthday.monthDay, null);
                }
                menuPopView.show();
                break;
            case R.id.bmiTxt:
                PageTracker.getInstance().trackPage(
                        new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Login_Login_BMI.toKey() });
                // The reminder layout is reused with only its first title and content filled; the
                // second title is blanked and its content hidden.
                View view = MiscUtils.inflateView(R.layout.calendar_event_today_remind);
                TextView title1 = (TextView) view.findViewById(R.id.title1);
                TextView title2 = (TextView) view.findViewById(R.id.title2);
                TextView content1 = (TextView) view.findViewById(R.id.content1);
                TextView content2 = (TextView) view.findViewById(R.id.content2);
                title1.setText(MiscUtils.getStringResource(R.string.professional_term_explain_bmi_title));
                content1.setText(MiscUtils.getStringResource(R.string.professional_term_explain_bmi_desc));
                title2.setText("");
                content2.setVisibility(View.GONE);
                new HtmlDialog(getContext(), view, "BMI", false).show();
                break;
        }
    }

    /**
     * Back first closes an open pop-up, so one press dismisses a picker without confirming it and
     * a second press leaves the screen.
     */
    private void handleBack() {
        if (null != menuPopView && menuPopView.shown) {
            menuPopView.hide();
            return;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and never reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Thin SyncDialogHelper built with a fixed message string and the current activity;
     * handleResultDetail only calls the parent.
     */
    public class PreparedInfoSaver extends SyncDialogHelper {
        public PreparedInfoSaver() {
            super(MiscUtils.getStringResource(R.string.other_435), Base.getCurrentActivity());
        }

        @Override
        public boolean handleResultDetail(Object resultMap, String ret, String detail) {
            return super.handleResultDetail(resultMap, ret, detail);
        }
    }

    /**
     * Created on first use, so the helper is tied to whichever activity Base reports at that
     * moment.
     */
    private PreparedInfoSaver getPreparedInfoSaver() {
        if (preparedInfoSaver == null) {
            preparedInfoSaver = new PreparedInfoSaver();
        }
        return preparedInfoSaver;
    }

    void showMessage(String msg) {
        getPreparedInfoSaver().showMessage(msg);
    }

    void showResult(Object res) {
        getPreparedInfoSaver().showResult(res);
    }

    /**
     * The boolean from handleResultDetail is not used; showResult then runs, and any exception it
     * throws is dropped.
     */
    void showAlert(Object resultMap, String ret, String detail) {
        if (getPreparedInfoSaver().handleResultDetail(resultMap, ret, detail)) {
        }

        try {
            getPreparedInfoSaver().showResult(resultMap);
        } catch (Exception e) {

        }
    }

    /**
     * Maps message codes 1 to 4 onto the helper's message, result and alert views; other codes do
     * nothing. Returning false lets Handler.handleMessage run afterwards as well.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                showMessage(MiscUtils.getStringResource(R.string.other_436));
            } else if (msg.what == 2) {
                showMessage(MiscUtils.getStringResource(R.string.other_427));
            } else if (msg.what == 3) {
                showResult("");
            } else if (msg.what == 4) {
                showAlert(MiscUtils.getStringResource(R.string.aplacation_alert45), null, null);
            }
            return false;
        }
    });
}
