/*
 * Screen where the user sets a pregnancy due date, either directly or from the first day of the
 * last period plus 280 days. The two popup listeners stage a pick in activeDate, inactiveDate and
 * currentBabyBirthday. Save submits only when currentBabyBirthday differs from the value loaded at
 * start. When a new span overlaps stored pregnancy events, a confirmation dialog can delete those
 * events and re-run the listener. A successful modifyAll call writes the event span, preferences
 * and alarms, posts the birthday change and finishes, which starts a background sync.
 */
package com.obnolio.ubaby.activity.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.menu.MenuPopView;
import com.obnolio.ubaby.views.tabs.TabIndexPageView;

import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键切换（准新手妈妈）~设置预产期
 */
public class SetUserProductionDate extends Main implements
        View.OnClickListener {

    /**
     * Selection state of these two images records which input mode is active: yes means the due
     * date is entered directly, no means it comes from the last period.
     */
    ImageView noImage;
    ImageView yesImage;
    //预产期
    TextView dateSelectedText;
    /**
     * Row holding the direct due-date field, shown only in the yes mode.
     */
    View preProductionRoot;
    TextView periodDateText;
    /**
     * Row holding the last-period field, shown only in the no mode.
     */
    View periodDateRoot;
    /**
     * Shows the due date computed from the last period; it stays hidden in the yes mode.
     */
    TextView predictDateText;
    private LocalDatePicker datePicker, periodPicker;
    private View datePickerView, periodPickerView;
    // 日期设置
    private MenuPopView menuPopView;

    /**
     * 预估预产期
     */
    private long estimatedProductionDate = 0;
    /**
     * 原始预产期
     */
    private long originalBabyBirthday = 0;
    /**
     * Staged due date as yyyyMMdd; Save compares it with originalBabyBirthday to decide whether
     * anything needs submitting.
     */
    private long currentBabyBirthday = 0;
    /**
     * Staged pregnancy span as yyyyMMdd: start is the period start and end is the due date. Both
     * are sent to the server and written as the new event span.
     */
    private long activeDate = 0;
    private long inactiveDate = 0;
    /**
     * Captured once in onCreate; the listeners test whether the stored range ended before this
     * day.
     */
    private long todayDateline = 0;
    /**
     * Previously stored pregnancy range, read at load. Both listeners use it to decide whether a
     * confirmation is needed and which events to delete, and onSuccess uses it to close the old
     * range.
     */
    private long savedActiveDate = 0;
    private long savedInactiveDate = 0;

    /**
     * Set true only by a confirmed dialog or by the due-date path when no overlap exists. The
     * listeners reset it before each check.
     */
    private boolean switchConfirmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, MiscUtils.getStringResource(R.string.activity_predict_pregnant_info));
        // Fetched before initViews so the listeners built there can compare against it.
        todayDateline = CalendarLogic20.getTodayDateline();
        initViews();

        setBackButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The literal label means "Save". When nothing changed it just finishes, which still
        // triggers the sync in finish().
        setRightButton("保存", -1, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values start equal after loadSavedState, so only a staged pick from either
                // popup makes them differ.
                if (originalBabyBirthday != currentBabyBirthday) {
                    saveProductionDate();
                } else {
                    finish();
                }
            }
        });
    }

    private void initViews() {
        bindViews();
        createListeners();
        initPickers();
        // Runs last because it writes into views that bindViews has already looked up.
        loadSavedState();
    }


    /**
     * 恢复保存数据
     */
    private void loadSavedState() {
        // Only a non-null refreshed range, combined with a stored due date, restores the screen
        // into the yes mode with that date shown.
        Pair<Long, Long> pair = CalendarRangeCache.refreshRange(false);
        if (pair != null) {


            String babyBirthday = PrefsHelper.getString("info_yuchan");
            if (!android.text.TextUtils.isEmpty(babyBirthday)) {
                // A stored value that does not parse falls back to 0. That leaves
                // currentBabyBirthday at 0, which isDateValid later rejects.
                this.estimatedProductionDate = MiscUtils.parseLongOr(babyBirthday, 0);
                originalBabyBirthday = currentBabyBirthday = estimatedProductionDate;

                // The value is yyyyMMdd. Dividing by 10000 keeps the first four digits, %10000/100
                // keeps the middle two, and %100 keeps the last two.
                long babyBirthdayYear = estimatedProductionDate / 10000;
                long babyBirthdayMonth = estimatedProductionDate % 10000 / 100;
                long babyBirthdayDay = estimatedProductionDate % 100;

                activeDate = pair.first;
                inactiveDate = pair.second;
                savedActiveDate = activeDate;
                savedInactiveDate = inactiveDate;

                // 预产期
                String productionDate = MiscUtils.toStringSafe(babyBirthdayYear < 10?"0"+babyBirthdayYear:babyBirthdayYear) + MiscUtils.getStringResource(R.string.year) + MiscUtils.toStringSafe(babyBirthdayMonth < 10?"0"+babyBirthdayMonth:babyBirthdayMonth) + MiscUtils.getStringResource(R.string.month)
                        + MiscUtils.toStringSafe(babyBirthdayDay < 10?"0"+babyBirthdayDay:babyBirthdayDay) + MiscUtils.getStringResource(R.string.day_1);
                yesImage.setSelected(true);
                dateSelectedText.setText(productionDate);
                dateSelectedText.setSelected(true);
                predictDateText.setVisibility(View.GONE);
                preProductionRoot.setVisibility(View.VISIBLE);
                periodDateRoot.setVisibility(View.GONE);
                predictDateText.setVisibility(View.GONE);
            }
        } else {
            // Without a refreshed range, only the saved range is recovered. The UI stays in its
            // default state and the staged dates stay 0.
            pair = CalendarRangeCache.getCachedRange();
            if (pair != null) {
                savedActiveDate = pair.first;
                savedInactiveDate = pair.second;
            }
        }
    }


    /**
     * 执行状态切换，清除相关怀孕数据
     */
    private void applySwitch(long startDate, long endDate) {
        // Recurses while a cached range exists and the given span overlaps stored pregnancy
        // events. Each round adopts that range as the saved range, deletes and marks its events,
        // and clears the cache. The recursion stops once getCachedRange returns null or
        // overlapsPeriod reports no overlap.
        Pair<Long, Long> pair = CalendarRangeCache.getCachedRange();
        if (pair != null) {
            if (PregnancyEvents.overlapsPeriod(startDate, endDate)) {
                savedActiveDate = pair.first;
                savedInactiveDate = pair.second;
                // 标记原有的怀孕包为逻辑删除状态；
                PregnancyEvents.deletePregnancyEventsAndMark(savedActiveDate, savedInactiveDate);
                // 强制刷新数据
                CalendarRangeCache.cachedRange = null;
                applySwitch(startDate, endDate);
            }
        }
    }

    // 初始化日期点击事件监听器
    private OnClickListener periodPickerListener;

    /**
     * Kept as a field, like periodPickerListener, so the dialog's positive handler can call it
     * again after deleting events.
     */
    private OnClickListener dateBackListener;

    private void createListeners() {
        // 事件日历-月经周期设置
        periodPickerListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh yyyyMMdd for today, used for the 280-day and 29-day limits below.
                long today = CalendarLogic20.getTodayDateline();
                Time pickerTime = new Time();
                // Time.set takes day, 0-based month and year, matching the picker's 0-based
                // getMonth.
                pickerTime.set(periodPicker.getDay(),
                        periodPicker.getMonth(), periodPicker.getYear());
                long pickerUnix = pickerTime.toMillis(false) / 1000;

                // Dates that convert to less than one second since the epoch are rejected with an
                // alert.
                if (pickerUnix < 1) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert46));
                } else if (pickerUnix > DateCalendar.getTodayStartTime()) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert47));
                } else {

                    int year = periodPicker.getYear();
                    // The picker month is 0-based, so index 2 becomes 3 and is then padded to "03"
                    // for the yyyyMMdd string.
                    int month = periodPicker.getMonth() + 1;
                    int day = periodPicker.getDay();
                    String monthStr = month < 10 ? "0" + month : "" + month;
                    String dayStr = day < 10 ? "0" + day : "" + day;

                    String currDateline = year + "/" + monthStr + "/" + dayStr;
                    // Built the same way as periodBegin below; both hold the period start as
                    // yyyyMMdd.
                    long dateNum = Long.parseLong(year + monthStr + dayStr);

                    long periodBegin = Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));


                    //检测返回的月经时间，不能到280天以上
                    if (CalendarLogic20.daysBetween(periodBegin, today) > 280) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_47));
                    } else {
                        //预产期时间不能小于当前时间的29天之内
                        estimatedProductionDate = CalendarLogic20.addDays(dateNum, 280);
                        switchConfirmed = false;
                        // A stored range that is set and still runs to today or later, or no
                        // overlap with stored pregnancy events, lets the pick stage without
                        // asking. Otherwise the dialog below asks before existing events are
                        // replaced.
                        if (savedInactiveDate >= todayDateline && savedInactiveDate >= 1
                                || !PregnancyEvents.overlapsPeriod(periodBegin, estimatedProductionDate)) {
                            // A due date more than 29 days before today is refused.
                            if (estimatedProductionDate < CalendarLogic20.addDays(today, -29)) {
                                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));

                            } else {


                                long babyBirthdayYear = estimatedProductionDate / 10000;
                                long babyBirthdayMonth = estimatedProductionDate % 10000 / 100;
                                long babyBirthdayDay = estimatedProductionDate % 100;


                                // 预产期
                                String productionDate = MiscUtils.toStringSafe(babyBirthdayYear < 10 ? "0" + babyBirthdayYear : babyBirthdayYear) + MiscUtils.getStringResource(R.string.year) + MiscUtils.toStringSafe(babyBirthdayMonth < 10 ? "0" + babyBirthdayMonth : babyBirthdayMonth) + MiscUtils.getStringResource(R.string.month)
                                        + MiscUtils.toStringSafe(babyBirthdayDay < 10 ? "0" + babyBirthdayDay : babyBirthdayDay) + MiscUtils.getStringResource(R.string.day_1);

                                // Staging sets currentBabyBirthday, which is what makes Save
                                // submit; the span runs from period start to due date.
                                menuPopView.hide();
                                currentBabyBirthday = estimatedProductionDate;
                                activeDate = dateNum;
                                inactiveDate = estimatedProductionDate;
                                // The prefix means "estimated due date:". The period field shows
                                // the start as yyyy/MM/dd.
                                predictDateText.setText("估算预产期:" + productionDate);
                                predictDateText.setVisibility(View.VISIBLE);
                                predictDateText.setSelected(true);
                                periodDateText.setText(currDateline);
                                periodDateText.setSelected(true);
                            }
                        } else {
                            // The handler passed to setPositiveListener deletes the saved range's
                            // events, clears any remaining overlap, sets switchConfirmed and runs
                            // this listener again, which then stages the pick. The one passed to
                            // setNegativeListener clears the flag.
                            ConfirmDialog dialog = new ConfirmDialog(getActivityContext(), "切换状态后，将只保存你的最新孕周信息，是否确认切换？", MiscUtils.getStringResource(R.string.other_button_ok), MiscUtils.getStringResource(R.string.other_button_cancle), MiscUtils.getStringResource(R.string.pregnant_16), true);
                            // The alert is logged as soon as the dialog is shown, before the user
                            // answers.
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_68));
                            dialog.setPositiveListener(
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            PregnancyEvents.deletePregnancyEvents(
                                                    savedActiveDate, savedInactiveDate);
                                            applySwitch(periodBegin, estimatedProductionDate);
                                            switchConfirmed = true;
                                            periodPickerListener.onClick(v);
                                        }
                                    });
                            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    switchConfirmed = false;
                                }
                            });

                            dialog.show();

                            if (!switchConfirmed) {
                                return;
                            }
                        }
                    }
                }
            }
        };

        dateBackListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today as yyyyMMdd, used for the 29-day and future-start limits.
                long today = CalendarLogic20.getTodayDateline();
                Time pickerTime = new Time();
                pickerTime.set(datePicker.getDay(), datePicker.getMonth(), datePicker.getYear());
                long pickerUnix = pickerTime.toMillis(false) / 1000;
                if (pickerUnix < 1) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
                } else {
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth() + 1;
                    int day = datePicker.getDay();
                    String monthStr = month < 10 ? "0" + month : "" + month;
                    String dayStr = day < 10 ? "0" + day : "" + day;

                    long estimateProduction = Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));
                    // Derives the period start by stepping 280 days back from the picked due date.
                    long periodBegin = CalendarLogic20.addDays(estimateProduction, -280);
                    switchConfirmed = false;
                    // A due date more than 29 days before today is refused.
                    if (estimateProduction < CalendarLogic20.addDays(today, -29)) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
                    } else if (periodBegin > today) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_53));
                    } else {
                        // Confirmation is considered only when no stored range exists or it ended
                        // before today. A still-running stored range skips straight to staging.
                        if (savedInactiveDate < 1 || savedInactiveDate < todayDateline) {
                            // Only an overlap with stored pregnancy events needs the dialog;
                            // without one the pick stages at once.
                            if (PregnancyEvents.overlapsPeriod(periodBegin, estimateProduction)) {
                                ConfirmDialog dialog = new ConfirmDialog(getActivityContext(), "切换状态后，将只保存你的最新孕周信息，是否确认切换？", MiscUtils.getStringResource(R.string.other_button_ok), MiscUtils.getStringResource(R.string.other_button_cancle), MiscUtils.getStringResource(R.string.pregnant_16), true);
                                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_68));
                                dialog.setPositiveListener(
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                PregnancyEvents.deletePregnancyEvents(
                                                        savedActiveDate, savedInactiveDate);
                                                applySwitch(periodBegin, estimateProduction);
                                                switchConfirmed = true;
                                                // Re-entering the listener resets switchConfirmed
                                                // and repeats the checks with the overlapping events
                                                // already removed.
                                                dateBackListener.onClick(v);
                                            }
                                        });
                                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        switchConfirmed = false;
                                    }
                                });

                                dialog.show();
                            } else {
                                switchConfirmed = true;
                            }

                            if (!switchConfirmed) {
                                return;
                            }
                        }

                        // All four staged fields move together, so Save sends a span whose end
                        // equals the new due date.
                        estimatedProductionDate = estimateProduction;
                        currentBabyBirthday = estimateProduction;
                        activeDate =periodBegin;
                        inactiveDate = estimateProduction;

                        // Shows the picked date as year, month and day strings with zero-padded
                        // month and day.
                        String productionDate = year + MiscUtils.getStringResource(R.string.year) + monthStr + MiscUtils.getStringResource(R.string.month) + dayStr + MiscUtils.getStringResource(R.string.day_1);

                        dateSelectedText.setText(productionDate);
                        dateSelectedText.setSelected(true);
                        menuPopView.hide();

                    }
                }
            }
        };
    }

    /**
     * Both pickers inflate the same layout separately, so each lookup finds its own
     * LocalDatePicker instance. The shared popup is attached to mainFrame once.
     */
    private void initPickers() {
        //日期设置
        menuPopView = new MenuPopView(getBaseContext());
        ((RelativeLayout) findViewById(R.id.mainFrame))
                .addView(menuPopView);

        datePickerView = MiscUtils.inflateView(R.layout.ex_mode_data_picker);
        datePicker = (LocalDatePicker) datePickerView
                .findViewById(R.id.txtLastPeriod);

        periodPickerView = MiscUtils.inflateView(R.layout.ex_mode_data_picker);
        periodPicker = (LocalDatePicker) periodPickerView
                .findViewById(R.id.txtLastPeriod);

    }

    /**
     * 保存预产期设置
     */
    private void saveProductionDate() {
        // forceUpdate is set before the request is sent, only when a due date is staged.
        if (isDateValid()) {
            TabIndexPageView.forceUpdate = true;
            submitProductionDate();
        }
    }

    /**
     * 校验预产期数据
     *
     * @return true, 合法的；false，非法的
     */
    private boolean isDateValid() {
        // Any value below 1 means no due date was picked or loaded.
        if (currentBabyBirthday < 1) {
            MiscUtils.logMessage("请补充你的预产期信息");
            return false;
        }
        return true;
    }

    /**
     * Both pickers share one popup and one back button, so the content and the click listener are
     * swapped each time it opens.
     */
    private void showPeriodPicker() {
        menuPopView.setContent(periodPickerView);
        ((TextView) menuPopView.findViewById(R.id.menu_line))
                .setText("请输入上次月经开始时期");
        menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(
                periodPickerListener);
        menuPopView.show();
    }

    private void bindViews() {
        noImage = (ImageView) findViewById(R.id.iv_no);
        yesImage = (ImageView) findViewById(R.id.iv_yes);
        dateSelectedText = (TextView) findViewById(R.id.dateSelectedBtn);
        preProductionRoot = findViewById(R.id.PreProductionPeriodRoot);
        noImage.setOnClickListener(this);
        yesImage.setOnClickListener(this);
        dateSelectedText.setOnClickListener(this);
        periodDateText = (TextView) findViewById(R.id.periodDateSelectedBtn);
        periodDateRoot = findViewById(R.id.PeriodDateRoot);
        predictDateText = (TextView) findViewById(R.id.predictDateOfBirth);
        periodDateText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The yes and no branches swap which input row is visible. The no branch also clears the
        // predicted text and leaves it visible for the next period pick.
        int id = v.getId();
        if (id == R.id.iv_yes) {
            yesImage.setSelected(true);
            noImage.setSelected(false);
            predictDateText.setVisibility(View.GONE);
            preProductionRoot.setVisibility(View.VISIBLE);
            periodDateRoot.setVisibility(View.GONE);
            predictDateText.setVisibility(View.GONE);
        } else if (id == R.id.iv_no) {
            yesImage.setSelected(false);
            noImage.setSelected(true);
            predictDateText.setText("");
            predictDateText.setVisibility(View.VISIBLE);
            preProductionRoot.setVisibility(View.GONE);
            periodDateRoot.setVisibility(View.VISIBLE);
        } else if (id == R.id.dateSelectedBtn) {
            showDatePicker("请输入预产期");
        } else if (id == R.id.periodDateSelectedBtn) {
            showPeriodPicker();
        }

    }

    /**
     * 选择预产期
     */
    private void showDatePicker(String title) {
        menuPopView.setContent(datePickerView);
        ((TextView) menuPopView.findViewById(R.id.menu_line))
                .setText("请输入预产期");
        menuPopView.findViewById(R.id.menu_back_btn).setOnClickListener(
                dateBackListener);

        // Preselects the loaded due date; without one, it defaults to 280 days from now.
        if (originalBabyBirthday > 0) {
            Time time = new Time();
            time.set(CalendarLogic20.datelineToSeconds(originalBabyBirthday) * 1000L);
            datePicker.setDate(time.year, time.month, time.monthDay, null);
        } else {
            // 280 * 24 * 3600 stays within int (24,192,000) before the multiplication by 1000L
            // moves it to long.
            Date date = new Date(System.currentTimeMillis() + 280 * 24 * 3600
                    * 1000L);
            // java.util.Date counts years from 1900 and months from 0, matching the picker's
            // 0-based month.
            datePicker.setDate(date.getYear() + 1900, date.getMonth(), date
                    .getDate(), null);
        }
        menuPopView.show();
    }

    /**
     * 提交预产期
     */
    private void submitProductionDate() {
        // Profile values stored locally are resent unchanged, because modifyAll receives the whole
        // set along with the new dates.
        String babyTerm = PrefsHelper
                .getString("user_babyterm");
        String fertilizationMode = PrefsHelper
                .getString("user_fertilization_mode");
        String preWeight = PrefsHelper
                .getString("user_pre_weight");
        String abortion = PrefsHelper
                .getString("user_abortion");
        String preHeight = PrefsHelper
                .getString("user_pre_height");

        ArrayList<BasicNameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("baby_term", babyTerm));
        paramList.add(new BasicNameValuePair("baby_expected_birthday",
                inactiveDate + ""));
        paramList.add(new BasicNameValuePair("fertilization_mode",
                fertilizationMode));
        paramList.add(new BasicNameValuePair("weight", preWeight));
        // A stored height that does not parse as an int is sent as 0.
        paramList.add(new BasicNameValuePair("height", MiscUtils.parseIntOr(preHeight, 0)
                + ""));
        paramList.add(new BasicNameValuePair("is_abortion", abortion));
        paramList.add(new BasicNameValuePair("active_date",
                activeDate + ""));
        paramList.add(new BasicNameValuePair("inactive_date",
                inactiveDate + ""));
        paramList.add(new BasicNameValuePair("module", "2"));
        // The client date field carries the span start, not today.
        paramList.add(new BasicNameValuePair("cur_client_date", activeDate + ""));

        ApiClient.getInstance().requestAsync("user@user", "modifyAll",
                paramList, new NetConfig.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        // 标记原有的怀孕包为逻辑删除状态；
                        if (savedInactiveDate > activeDate) {
                            // A stored range ending after the new start has its start re-inserted
                            // with value "0" before the new span is written.
                            PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(), "0", savedActiveDate);
                        }
                            // Storing the new due date here means the next loadSavedState restores
                            // it as the original value.
                            PrefsHelper.setValue("info_yuchan", Long.valueOf(currentBabyBirthday));
                        // 写入新的事件包；
                        EventRecordWriter.saveEventAt(PeriodData.PeriodType.PREGNANT_ST.getId(), "1", activeDate,
                                    inactiveDate);
                        // 刷新首页状态
                        PrefsHelper.setValue("ubaby_info_mode", "huaiyun");
                        //初始化提醒
                        AlarmWarningLogic.getInstance().initCareWarnings();
                        // Care warnings are set up before all alarms are rescheduled.
                        AlarmWarningLogic.getInstance().rescheduleAll();


                        // Sends the old and new due dates as a one-element JSON list, with no
                        // callback, after the local writes.
                        HashMap<String, String> paramMap = new HashMap<>();
                        JSONArray babyBirthList = new JSONArray();

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("babyBirthday", String.valueOf(currentBabyBirthday));
                        jsonObject.put("oldBabyBirthday", String.valueOf(originalBabyBirthday));
                        babyBirthList.put(jsonObject);
                        paramMap.put("babyBirthInfoList", babyBirthList.toString());
                        ApiClient.getInstance().requestAsync("user@babyPhotos", "modifyBabyBirthday", paramMap, null);
                        finish();
                    }

                    @Override
                    public void onError(JSONObject json, ErrorInfo errorInfo) {
                        // A null body gets the generic interface-failure message; any other error
                        // asks the user to retry. The activity stays open in both cases.
                        if (json == null) {
                            MiscUtils.logResource(R.string.public_call_interface_failure);
                        } else {
                            MiscUtils.logMessage("数据上传失败, 请重试!");
                        }
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, including Save, back and unchanged Save, starts a sync on a separate thread
        // after the activity finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SyncManager.getInstance().startSync(false);
            }
        }).start();
    }
}
