/*
 * Runs a two-step Android form that collects pregnancy details, sends them to the server and then
 * switches the app into pregnancy mode. Step one takes the due date (picked directly or derived
 * from the last period start) and which baby this is; step two takes conception method, height,
 * weight and, on first setup, birthday. Every field opens the same MenuPopView, with its content
 * view and confirm listener swapped in, and each listener writes into shared fields that hold
 * dates as yyyyMMdd longs. submitInfo sends those fields, and only after the server accepts them
 * are they saved to preferences, the calendar events rewritten, a sync started and the screen
 * closed with a result code. A date whose span overlaps a recorded pregnancy first asks for
 * confirmation, clears the old pregnancy events and reruns its listener.
 */
package com.obnolio.ubaby.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.TokenUploader;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.app.ActivityStack;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.service.FWService;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.utils.extend.ResizeLayout;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.menu.MenuPopView;
import com.obnolio.ubaby.views.tabs.TabIndexPageView;

import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置怀孕信息
 * 
 */
public class SetUserPregnantInfo extends Main implements View.OnClickListener {
    
    /**
     * Due date as a yyyyMMdd long, either picked directly or computed as the last period start
     * plus 280 days; 0 means none has been set.
     */
    private long estimatedDue=0L;
    /**
     * Due date the due-date picker reopens at, in yyyyMMdd form; while it is 0 the picker opens
     * 280 days after now.
     */
    private long savedDue=0L;
    LinearLayout lastStep,nextStep;
    private TextView leftBtn,titleText,lastInfoButton,nextInfoButton,completeButton;
    TextView pageDesc,pageTitle;
    ImageView noButton, yesButton ;
    
    /**
     * Sent as baby_expected_birthday and saved under info_yuchan; isBabyNumAndDueValid blocks step
     * two while it is below 1.
     */
    private long expectedBirthDate = 0L;    // 预产期
    /**
     * Start of the new pregnancy span in yyyyMMdd form, always 280 days before the due date; it is
     * sent as both active_date and cur_client_date.
     */
    private long activeDate = 0L;       //通过时间距离预产期计算出受孕时间
    /**
     * End of the new pregnancy span, set to the due date whenever a date pick is accepted or a
     * saved due date is loaded.
     */
    private long inactiveDate = 0L;
    /**
     * Start of the pregnancy range held by CalendarRangeCache, used when old pregnancy events are
     * deleted and when the old range is marked on save.
     */
    private long statusFirst=0L;
    /**
     * End of that range; the overlap confirmation is only offered while it is below 1 or not after
     * initialDateline.
     */
    private long statusSecond=0L;
    private float weight = 0;           // 体重，公斤
    private int height = 0;             // 身高，厘米
    /**
     * Which baby this is, 1 to 6 from the wheel; a saved value that cannot be parsed becomes -1
     * and fails validation.
     */
    private int babyTerm = 0;           // 第几个宝宝
    /**
     * One-based position in fertilizationModes; 0 means not yet chosen and stops submission.
     */
    private int fertilizationMode = 0;  // 受孕方式
    private boolean fromFlow = false;   // 是否带有from参数进入
    /**
     * Cleared by the need_init extra. When false the birthday row is hidden, birthday is not
     * required, no saved values are loaded and the screen finishes with result code 51.
     */
    private boolean isFirstSetup = true; //是否第一次设置
    
    /**
     * Default birthday, 25 years before today, kept so the birthday picker can reopen there while
     * no birthday has been picked.
     */
    private Time birthdayTimeValue=null;
    
    /**
     * True while step one is visible; the back key uses it to return from step two to step one
     * instead of closing.
     */
    private boolean isStepOne=true;
    /**
     * Last period start picked, in seconds from Time.toMillis. It is stored before the pick is
     * checked, so the picker also reopens at a rejected pick.
     */
    private long lastPeriodTime = 0L;
    /**
     * Today's yyyyMMdd dateline, captured once when the pickers are built.
     */
    private long initialDateline;
    View preProductionRoot,periodDateRoot,birthdayRoot;
    TextView dueDateButton,periodDateButton,predictedBirthText;
    TextView babyNumResult,babyNumBtn,pregnantWayText,heightText,weightText,bmiText,bmiTitle,birthdayText;
    
    
    /**
     * Created lazily by getHelper, because its constructor needs the current activity.
     */
    MessageHelper helper;
    
    /**
     * Set when an overlap is confirmed, or by the due-date listener when there is no overlap;
     * inside the due-date overlap branch a pick is applied only while it is true.
     */
    private boolean pendingSwitch=false;
    
    Handler callbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.what != 999) {
                if (msg.what == 991) {
                }
            }
            return true;
        }
    });
    
    /**
     * Display names for the conception method; fertilizationMode stores the chosen position plus
     * one.
     */
    private String[] fertilizationModes = {"自然受孕", "试管婴儿", "人工授精", "单精子注射"};
    
    /**
     * One popup shared by every picker; each opener sets its content view and its confirm listener
     * before calling show.
     */
    private MenuPopView menuPop;
    
    private View dueDateView;
    private LocalDatePicker lastPeriodPicker, dueDatePicker;
    private View lastPeriodView;

    private View pregnantWayView;
    private RollingWheelView pregnantWayWheel, babyNumWheel;
    private View babyNumView;
    private View weightView;
    private View heightView;
    private RollingWheelView weightIntWheel, weightDecimalWheel, heightWheel;
    
    private View birthdayView;
    private LocalDatePicker birthdayPicker;
    /**
     * Picked birthday in yyyyMMdd form; it is sent as birthday and saved as a timestamp under
     * info_age.
     */
    private long birthday;
    
    /**
     * Confirm handlers for the popup pickers. Each reads its wheel or date picker, checks the
     * value, updates the matching field and label, then hides the popup.
     */
    private View.OnClickListener lastPeriodListener, dueDateListener, pregnantWayListener, babyNumListener, weightListener, heightListener, birthdayListener;
    private View leftIcon;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // need_init has to be read before initUi, because bindViews and initUi branch on
        // isFirstSetup to hide the birthday row and to choose between loading saved values and
        // seeding defaults.
        if(intent!=null){
            if(intent.hasExtra("need_init")){
                isFirstSetup = false;
            }
        }
        
        initUi();
        
        // Handled after initUi because leftBtn and leftIcon are only bound in bindViews. Entering
        // with from hides the back controls, and finishWithResult then opens the home page itself.
        if(intent!=null&&intent.hasExtra("from")){
            leftBtn.setVisibility(View.GONE);
            leftIcon.setVisibility(View.GONE);
            fromFlow = true;
        }else{
            leftBtn.setVisibility(View.VISIBLE);
            leftIcon.setVisibility(View.VISIBLE);
            fromFlow = false;
        }
    }
    
    private void initUi(){
        // Views are bound first, since the pickers, the listeners and loadSavedInfo all write into
        // these fields.
        bindViews();
        
        // Listeners only read picker state when clicked, so they can be built before the pickers
        // they use exist.
        createClickListeners();
        
        // initPickers also sets initialDateline and a default birthday, and both are needed before
        // saved values or defaults are applied below.
        initPickers();
        
        ResizeLayout reLayout = (ResizeLayout) findViewById(R.id.rl_root);
        // Detects the soft keyboard by a height change, treating a shrink as the keyboard opening;
        // toggleKeyboard reads this flag before a popup opens.
        reLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                if (h < oldh) {// 显示键盘
                    keyboardShown = true;
                } else {
                    keyboardShown = false;
                }
            }
        });
        
        // On first setup, saved values are restored into fields and labels. When entered from
        // settings, only the cached range is taken and the pickers get defaults.
        if (isFirstSetup == true) {
            loadSavedInfo();
        } else { // 从设置页修改
            Pair<Long, Long> rangePair=CalendarRangeCache.getCachedRange();
            if(rangePair!=null){
                statusFirst=rangePair.first;
                statusSecond=rangePair.second;
            }
            // 3600000*24*15 is fifteen days in milliseconds, 1,296,000,000, which still fits in an
            // int. java.sql.Date counts years from 1900 and months from 0, so the year gets 1900
            // added and the month passes through unchanged.
            Date lastPeriodDate = new Date(System.currentTimeMillis() - 3600000*24*15);
            lastPeriodPicker.setDate(lastPeriodDate.getYear()+1900, lastPeriodDate.getMonth(), lastPeriodDate.getDate(), null);
            
            long dateline=CalendarLogic20.getTodayDateline();
            // Splits the yyyyMMdd dateline: dividing by 10000 gives the year, which is moved back
            // 25, (x % 10000) / 100 gives the month and x % 100 the day. The rebuilt string is
            // parsed back to milliseconds for the Time.
            int year = (int) (dateline/10000L-25);
            int month = (int) (dateline%10000)/100;
            int day = (int) (dateline%100);
            birthdayTimeValue=new Time();
            long temp=BabyDateUtils.parseMillis(year+"-"+month+"-"+day, "yyyy-MM-dd");
            birthdayTimeValue.set(temp);
            // The birthday picker starts at the default that was just saved, and onClick reuses
            // birthdayTimeValue until a birthday is picked.
            birthdayPicker.setDate(birthdayTimeValue.year, birthdayTimeValue.month, birthdayTimeValue.monthDay, null);
        }
    }
    
    
    /**
     * Fills fields and labels from preferences when CalendarRangeCache.refreshRange returns a
     * pregnancy range. Without one it only copies the cached range into statusFirst and
     * statusSecond.
     */
    private void loadSavedInfo() {
        Pair<Long, Long> rangePair=CalendarRangeCache.refreshRange(false);
        if(rangePair!=null){//孕期生成,加载预产期
            activeDate=rangePair.first;
            inactiveDate=rangePair.second;
            statusFirst=activeDate;
            String info_yuchan = PrefsHelper.getString("info_yuchan");
            if (TextUtils.isEmpty(info_yuchan) == false){
                estimatedDue = MiscUtils.parseLongOr(info_yuchan, 0L);
                // This constant marks an unset due date, in which case estimatedDue is reset to 0
                // and the due-date row stays untouched.
                if(19700101L != estimatedDue){
                    expectedBirthDate=estimatedDue;
                    savedDue=estimatedDue;
                    // Splits the yyyyMMdd value: dividing by 10000 gives the year, (x % 10000) /
                    // 100 the month and x % 100 the day. Month and day below 10 get a leading
                    // zero, so month 3 reads 03 in the label.
                    long year = estimatedDue/10000;
                    long month = (estimatedDue%10000)/100;
                    long day = estimatedDue%100;
                    
                    // A saved due date overrides the range end as the end of the span.
                    inactiveDate=estimatedDue;
                    String txt= MiscUtils.toStringSafe(year<10? "0"+year: year)+MiscUtils.getStringResource(R.string.year)+MiscUtils.toStringSafe(month<10?"0"+month:month)+MiscUtils.getStringResource(R.string.month)+MiscUtils.toStringSafe(day<10?"0"+day:day)+MiscUtils.getStringResource(R.string.day_1);
                    // Shows the due-date-known branch: yes is selected, the due-date row is
                    // visible and the last-period row is hidden.
                    yesButton.setSelected(true);
                    dueDateButton.setText(txt);
                    dueDateButton.setSelected(true);
                    predictedBirthText.setVisibility(View.GONE);
                    preProductionRoot.setVisibility(View.VISIBLE);
                    periodDateRoot.setVisibility(View.GONE);
                    predictedBirthText.setVisibility(View.GONE);
                }else{
                    estimatedDue=0L;
                }
            }
            // statusSecond follows inactiveDate, which is either the range end or the saved due
            // date.
            statusSecond = inactiveDate;
            
            String info_babyterm = PrefsHelper.getString("user_babyterm");
            if (TextUtils.isEmpty(info_babyterm) == false) {
                // A value that cannot be parsed gives -1. The label then shows -1, and
                // isBabyNumAndDueValid rejects it, so the user has to pick again.
                babyTerm = MiscUtils.parseIntOr(info_babyterm, -1);
                babyNumResult.setText(""+babyTerm);
                babyNumBtn.setVisibility(View.GONE);
                babyNumResult.setVisibility(View.VISIBLE);
            }
            
            String weight_info = PrefsHelper.getString("user_pre_weight");
            if (TextUtils.isEmpty(weight_info) == false) {
                weight = MiscUtils.parseFloatOr(weight_info, 0f);
                weightText.setText(weight + "Kg");
                weightText.setSelected(true);
            }

            String fertilization_mode_info = PrefsHelper.getString("user_fertilization_mode");
            if (TextUtils.isEmpty(fertilization_mode_info) == false){
                fertilizationMode = MiscUtils.parseIntOr(fertilization_mode_info, 0);
                pregnantWayText.setSelected(true);
                // Stored modes are one-based, so a stored 2 shows fertilizationModes[1].
                pregnantWayText.setText(fertilizationModes[fertilizationMode-1]);
            }
            
            // Height is read as an int with 0 as the default, and only a positive value fills the
            // label.
            int  height_info = PrefsHelper.getInt("user_pre_height",0);
            if(height_info > 0){
                height = height_info;
                heightText.setText(MiscUtils.parseIntOr("" + height, 0) + "CM");
                heightText.setSelected(true);
            }

            // calcBmi returns 0 while height or weight is still 0, and that case is shown as --.
            float calcBMI = calcBmi(height, weight);
            if(calcBMI > 0){
                DecimalFormat df = new DecimalFormat(".0");
                bmiText.setText("你的BMI："+df.format(calcBMI) );
            }else{
                bmiText.setText("你的BMI："+"--" );
            }
            
            //年龄
            String info_age = PrefsHelper.getString("info_age");
            if (TextUtils.isEmpty(info_age) == false) {
                Time mTime = new Time();
                // info_age holds seconds, so it is scaled to milliseconds for Time.
                mTime.set(MiscUtils.parseLongOr(info_age, 0)*1000);
                birthdayPicker.setDate(mTime.year, mTime.month, mTime.monthDay, null);
            
                // Reads the date back from the picker, so the label and birthday match what the
                // picker shows; the picker's month is 0-based, hence the +1.
                int year = birthdayPicker.getYear();
                int month = birthdayPicker.getMonth() + 1;
                int day = birthdayPicker.getDay();
                
                String monthStr=month<10?"0"+month: month+"";
                String dayStr=day<10?"0"+day: day+"";
                String birthdayStr=year+"/"+monthStr+"/"+dayStr;
                
                // birthday becomes the yyyyMMdd long parsed from what MiscUtils.concatValues
                // builds out of the year and the padded month and day.
                birthday = Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));
                birthdayText.setText(birthdayStr);
                birthdayText.setSelected(true);
            }
        }else{
            // With no fresh range, the cached one still sets the range that later overlap checks
            // and saving use.
            Pair<Long, Long> cachedRange=CalendarRangeCache.getCachedRange();
            if(cachedRange!=null){
                statusFirst=cachedRange.first;
                statusSecond=cachedRange.second;
            }
        }
    }

    
    /**
     * Each round reloads the cached range, deletes its events, drops the cache and recurses. It
     * stops as soon as no cached range comes back or the span no longer overlaps a pregnancy.
     */
    private void applyStatusChange(long start,long end) {
        Pair<Long, Long> rangePair=CalendarRangeCache.getCachedRange();
        if (rangePair != null && PregnancyEvents.overlapsPeriod(start, end)) {
            statusFirst = rangePair.first;
            statusSecond = rangePair.second;
            PregnancyEvents.deletePregnancyEventsAndMark(statusFirst, statusSecond);
            CalendarRangeCache.cachedRange=null;//清空
            applyStatusChange(start, end);
        }
    }
    
    /**
     * Builds the seven popup confirm handlers. Each handler keeps the popup open when it rejects a
     * value, so the user can correct the pick in place.
     */
    private void createClickListeners() {
        lastPeriodListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long dateline=CalendarLogic20.getTodayDateline();
                Time lastPeriodTime = new Time();
                // Time.set(monthDay, month, year) zeroes the time of day, so toMillis(false) /
                // 1000 is the picked day's start in seconds.
                lastPeriodTime.set(lastPeriodPicker.getDay(), lastPeriodPicker.getMonth(), lastPeriodPicker.getYear());
                long lastPeriodTimestamp = lastPeriodTime.toMillis(false) / 1000;

                SetUserPregnantInfo.this.lastPeriodTime = lastPeriodTimestamp;
                // A timestamp below 1 means the picker gave no usable date, and a start later than
                // today is refused. Both return after lastPeriodTime has already been updated.
                if (lastPeriodTimestamp < 1) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert46));
                    return;
                }else if(lastPeriodTimestamp > DateCalendar.getTodayStartTime()){
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert47));
                    return;
                }

                int year = lastPeriodPicker.getYear();
                int month = lastPeriodPicker.getMonth() + 1;
                int day = lastPeriodPicker.getDay();
                String monthStr=month<10?"0"+month: month+"";
                String dayStr=day<10?"0"+day: day+"";
                String dateStr=year + "/" + monthStr + "/" + dayStr;
                // Both values are the pick in yyyyMMdd form: active by plain concatenation,
                // startTime through MiscUtils.concatValues.
                long active = Long.parseLong(year +monthStr+dayStr);
                long startTime = Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));
                //最后一次月经距离今天不能超过280天
                long daysDiff=CalendarLogic20.daysBetween(startTime, dateline);
                // More than 280 days between the start and today is refused; for example, a start
                // 300 days back is rejected here.
                if (daysDiff > 280){
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_47));
                    return;
                }
                //用最后一次月经开始+280天计算预产期
                estimatedDue = CalendarLogic20.addDays(active,280L);
                
                // Reset before the overlap check. In this listener only the dialog buttons change
                // it afterwards.
                pendingSwitch=false;
                // The switch confirmation is skipped while a pregnancy range already ends after
                // initialDateline. Otherwise it appears whenever the span from the period start to
                // the new due date overlaps a recorded pregnancy.
                if(!(statusSecond>initialDateline&&statusSecond>=1)&&PregnancyEvents.overlapsPeriod(startTime, estimatedDue)){
                    // Confirming deletes the events of the range held before the dialog opened,
                    // lets applyStatusChange remove every overlapping cached range, and then calls
                    // this listener again with the same view, so all checks run from the start.
                    ConfirmDialog alertDialog = new ConfirmDialog(getContext(),
                            "切换状态后，将只保存你的最新孕周信息，是否确认切换？",
                            MiscUtils.getStringResource(R.string.other_button_ok),
                            MiscUtils.getStringResource(R.string.other_button_cancle),
                            MiscUtils.getStringResource(R.string.pregnant_16),
                            true);
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_68));
                    alertDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PregnancyEvents.deletePregnancyEventsAndMark(statusFirst, statusSecond);
                            applyStatusChange(startTime, estimatedDue);
                            pendingSwitch=true;
                            lastPeriodListener.onClick(v);
                        }
                    });

                    // Cancelling keeps the old pregnancy and leaves the previous pick and labels
                    // as they were.
                    alertDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingSwitch=false;
                        }
                    });

                    alertDialog.show();
                    // The pick is applied by the dialog's positive button, which runs this
                    // listener again once the old pregnancy is cleared.
                    return;
                }
                // Refuses a due date that falls more than 29 days before today.
                if(estimatedDue<CalendarLogic20.addDays(dateline,-29)){
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
                    return;
                }
                // Same yyyyMMdd split as in loadSavedInfo, padding month and day below 10 for the
                // label.
                long yearP = estimatedDue/10000;
                long monthP = (estimatedDue%10000)/100;
                long dayP = estimatedDue%100;

                String txt = MiscUtils.toStringSafe(yearP < 10 ? "0" + yearP : yearP)
                        + MiscUtils.getStringResource(R.string.year)
                        + MiscUtils.toStringSafe(monthP < 10 ? "0" + monthP : monthP)
                        + MiscUtils.getStringResource(R.string.month)
                        + MiscUtils.toStringSafe(dayP < 10 ? "0" + dayP : dayP)
                        + MiscUtils.getStringResource(R.string.day_1);
                // The popup closes only once a pick is accepted; every earlier return leaves it
                // open.
                menuPop.hide();
                
                // The due date also becomes the span end, and savedDue makes the due-date picker
                // open on this same date later.
                expectedBirthDate = estimatedDue;
                activeDate = active;
                inactiveDate = estimatedDue;
                savedDue = estimatedDue;
                
                // In the last-period branch the derived due date is shown under the period row,
                // not in the due-date button.
                predictedBirthText.setText("估算预产期:"+txt);
                predictedBirthText.setVisibility(View.VISIBLE);
                predictedBirthText.setSelected(true);
                
                periodDateButton.setText(dateStr);
                periodDateButton.setSelected(true);
            }
        };
        
        
        dueDateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long dateline=CalendarLogic20.getTodayDateline();
                Time dueDate = new Time();
                dueDate.set(dueDatePicker.getDay(),dueDatePicker.getMonth(), dueDatePicker.getYear());
                // Same day-start-in-seconds conversion as in the last-period listener.
                long dueDateTimestamp =  dueDate.toMillis(false) / 1000;
                
                // A date the picker cannot resolve gives a timestamp below 1; that case only shows
                // a message and leaves the popup open.
                if(dueDateTimestamp < 1){
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
                }else{
                    int year = dueDatePicker.getYear();
                    int month = dueDatePicker.getMonth() + 1;
                    int day = dueDatePicker.getDay();
                    String monthStr=month<10?"0"+month: month+"";
                    String dayStr=day<10?"0"+day: day+"";
                    long dueDateFlag =Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));
                    //用预产期计算受孕时间
                    long diff=280L;
                    // The span start is 280 days before the due date; for example, a due date 100
                    // days ahead puts activeDateFlag 180 days in the past.
                    long activeDateFlag = CalendarLogic20.addDays(dueDateFlag,-diff);
                    pendingSwitch=false;
                    
                    // Refuses a due date more than 29 days in the past, or one more than 280 days
                    // ahead, because its derived start would come after today.
                    if(dueDateFlag<CalendarLogic20.addDays(dateline,-29)){
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
                        return;
                    }else if(activeDateFlag>dateline){
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_53));
                        return;
                    }
                    //预产期距离今天不能超过280天
                    if (CalendarLogic20.daysBetween(dueDateFlag, dateline) > 280){
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_47));
                        return;
                    }
                    
                    // Same condition as in the last-period listener: the overlap check only runs
                    // while no known pregnancy range ends after initialDateline.
                    if(statusSecond<1||statusSecond<=initialDateline){
                        // With an overlap the dialog is shown and pendingSwitch stays false, so
                        // the check below returns. Confirming deletes the events, sets the flag
                        // and reruns this listener, which resets the flag at its start and repeats
                        // every check.
                        if(PregnancyEvents.overlapsPeriod(activeDateFlag, dueDateFlag)){
                            ConfirmDialog alertDialog = new ConfirmDialog(getContext(),
                                    "切换状态后，将只保存你的最新孕周信息，是否确认切换？",
                                    MiscUtils.getStringResource(R.string.other_button_ok),
                                    MiscUtils.getStringResource(R.string.other_button_cancle),
                                    MiscUtils.getStringResource(R.string.pregnant_16),
                                    true);
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_68));
                            alertDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PregnancyEvents.deletePregnancyEventsAndMark(statusFirst, statusSecond);
                                    applyStatusChange(activeDateFlag, dueDateFlag);
                                    pendingSwitch=true;
                                    dueDateListener.onClick(v);
                                }
                            });

                            alertDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pendingSwitch=false;
                                }
                            });

                            alertDialog.show();
                            
                        }else{
                            // No overlap means there is nothing to clear, so the pick is applied
                            // straight away.
                            pendingSwitch=true;
                        }
                        

                        if(!pendingSwitch){
                            return;
                        }
                        
                    }
                    
                    // Applies the pick to every due-date field. savedDue makes later reopenings
                    // start here, and inactiveDate ends the span at the due date.
                    estimatedDue=dueDateFlag;
                    expectedBirthDate = dueDateFlag;
                    activeDate = activeDateFlag;
                    inactiveDate = dueDateFlag;
                    savedDue = estimatedDue;
                    // Built from the already padded month and day strings, so a pick in month 3
                    // shows 03.
                    String txt = year + MiscUtils.getStringResource(R.string.year)
                            + monthStr + MiscUtils.getStringResource(R.string.month)
                            + dayStr + MiscUtils.getStringResource(R.string.day_1);
                    dueDateButton.setText(txt);
                    dueDateButton.setSelected(true);
                    menuPop.hide();
                    
                }
            }
        };
        
        pregnantWayListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPop.hide();
                int pregnantWayIndex = pregnantWayWheel.getCurrentItem();
                // Wheel positions 0 to 3 map to modes 1 to 4, the same offset that loadSavedInfo
                // and onClick undo.
                fertilizationMode = pregnantWayIndex + 1;
                pregnantWayText.setSelected(true);
                pregnantWayText.setText(fertilizationModes[pregnantWayIndex]);
                menuPop.hide();
            }
        };
        
        babyNumListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPop.hide();
                // The wheel lists 1 to 6, so position 0 means the first baby.
                babyTerm = babyNumWheel.getCurrentItem() + 1;
                babyNumResult.setText(""+(babyNumWheel.getCurrentItem()+1));
                babyNumBtn.setVisibility(View.GONE);
                babyNumResult.setVisibility(View.VISIBLE);
                menuPop.hide();
            }
        };
        
        weightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole part is the chart's lowest weight plus the wheel position, and the
                // second wheel adds tenths; for example, positions 35 and 5 give lowest + 35.5 kg.
                float intNum = (int) PeriodData.getLowestChartValue() + weightIntWheel.getCurrentItem();
                float decimalNum = weightDecimalWheel.getCurrentItem() / 10f;
                float finalWeight = intNum + decimalNum;
                if(finalWeight > 0){
                    weight = finalWeight;
                    weightText.setText(finalWeight+"Kg");
                    weightText.setSelected(true);
                    
                    // BMI is refreshed after either a weight or a height change, and shows --
                    // until both are set.
                    float calcBMI = calcBmi(height, weight);
                    if(calcBMI > 0){
                        DecimalFormat df = new DecimalFormat(".0");
                        bmiText.setText("你的BMI："+df.format(calcBMI) );
                    }else{
                        bmiText.setText("你的BMI："+"--" );
                    }
                }
                menuPop.hide();
            }
        };
        
        heightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel starts at 50 cm, so position 110 gives 160 cm.
                int finalHeight = heightWheel.getCurrentItem() + 50;
                if(finalHeight > 0){
                    height = finalHeight;
                    heightText.setText(MiscUtils.parseIntOr("" + height, 0) + "CM");
                    heightText.setSelected(true);
                    
                    float calcBMI = calcBmi(height, weight);
                    if(calcBMI > 0){
                        DecimalFormat df = new DecimalFormat(".0");
                        bmiText.setText("你的BMI："+df.format(calcBMI) );
                    }else{
                        bmiText.setText("你的BMI："+"--" );
                    }
                }
                menuPop.hide();
            }
        };
        
        
        birthdayListener=new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Time userTime = new Time();
                userTime.set(birthdayPicker.getDay(),birthdayPicker.getMonth(), birthdayPicker.getYear());
                long userTimestamp = userTime.toMillis(false) / 1000;
                
                // Refuses an unresolved date or a birthday after the start of today; both keep the
                // popup open.
                if(userTimestamp < 1){
                    MiscUtils.logMessage("请选择合理的生日时间哦~");
                }else if(userTimestamp > DateCalendar.getTodayStartTime()){
                    MiscUtils.logMessage("您选择的生日大于今天了哦~");
                }else{
                    int year = birthdayPicker.getYear();
                    int month = birthdayPicker.getMonth() + 1;
                    int day = birthdayPicker.getDay();
                    String monthStr=month<10?"0"+month: month+"";
                    String dayStr=day<10?"0"+day: day+"";
                    String birthdayStr=year+"/"+monthStr+"/"+dayStr;
                    
                    // Stored in the same yyyyMMdd form as the other dates; saveSetupAndSwitchMode
                    // converts it to a timestamp.
                    long flag= Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));
                    birthday=flag;
                    birthdayText.setText(birthdayStr);
                    birthdayText.setSelected(true);
                    menuPop.hide();
                }
            }
        };
    }
    
    
    private void initPickers() {
        // The popup is added to mainFrame so it lies over the form, and it stays there for the
        // activity's lifetime.
        menuPop = new MenuPopView(getBaseContext());
        RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.mainFrame);
        mainFrame.addView(menuPop);
        // 预产期picker
        dueDateView = MiscUtils.inflateView(R.layout.ex_mode_data_picker);
        dueDatePicker = (LocalDatePicker) dueDateView.findViewById(R.id.txtLastPeriod);
        // 上次月经日期picker
        lastPeriodView = MiscUtils.inflateView(R.layout.ex_mode_data_picker);
        lastPeriodPicker = (LocalDatePicker) lastPeriodView.findViewById(R.id.txtLastPeriod);

        
        // 第几个宝宝picker
        babyNumView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
        babyNumWheel = (RollingWheelView) babyNumView.findViewById(R.id.number_st);

        // 怀孕方式picker
        pregnantWayView = MiscUtils.inflateView(R.layout.setuser_info_pop_menu_pregnant_way);
        pregnantWayWheel = (RollingWheelView) pregnantWayView.findViewById(R.id.pregnant_way_st);

        // 体重picker
        weightView = MiscUtils.inflateView(R.layout.calendar_event_weight);
        // The whole-kilogram wheel runs from the chart's lowest to its highest weight and wraps
        // around; the tenths wheel runs from 0 to 9.
        int lowestWeight = (int) PeriodData.getLowestChartValue();
        int highestWeight = (int) PeriodData.getHighestChartValue();
        // 0f > 0 is false, so currentWeight is always the value from
        // PeriodData.getWeightIfAvailable(true).
        float currentWeight = 0f > 0 ? 0f : PeriodData.getWeightIfAvailable(true);
        weightIntWheel = (RollingWheelView) weightView.findViewById(R.id.bbtPicker1);
        weightIntWheel.setViewAdapter(new NumericWheelAdapter(getContext(), lowestWeight, highestWeight, "%3d"));
        weightIntWheel.setCyclic(true);
        weightDecimalWheel = (RollingWheelView) weightView.findViewById(R.id.bbtPicker2);
        weightDecimalWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 9));
        weightDecimalWheel.setCyclic(true);
        // Position is whole kilograms minus the lowest chart weight, and the tenths wheel takes
        // the first decimal; 55.5 kg gives tenths 5.
        weightIntWheel.setCurrentItem((int) (currentWeight / 1.0f) - lowestWeight);
        weightDecimalWheel.setCurrentItem((int) (currentWeight * 10) % 10);

        
        // 身高picker
        heightView = MiscUtils.inflateView(R.layout.calendar_event_height);
        heightWheel = (RollingWheelView) heightView.findViewById(R.id.heightPicker);
        
        //生日选择器
        birthdayView=MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
        birthdayPicker=(LocalDatePicker)birthdayView.findViewById(R.id.txtBirthdayPeriod);
        
        // Captured here and used by both date listeners to decide whether the overlap confirmation
        // applies, and here for the birthday default 25 years back.
        initialDateline=CalendarLogic20.getTodayDateline();
        int year = (int) (initialDateline/10000L-25);
        int month = (int) (initialDateline%10000)/100;
        int day = (int) (initialDateline%100);
        Time time=new Time();
        long temp=BabyDateUtils.parseMillis(year+"-"+month+"-"+day, "yyyy-MM-dd");
        time.set(temp);
        birthdayPicker.setDate(time.year, time.month, time.monthDay, null);
    }
    
    /**
     * Creates the helper on first use and reuses it, so the progress dialog opened by showText is
     * the one that showObject later closes.
     */
    private MessageHelper getHelper() {
        if (helper == null) {
            helper = new MessageHelper();
        }
        return helper;
    }
    
    /**
     * Shows msg through the helper; uiHandler uses it for the progress text while submitting.
     */
    void showText(final String msg) {
        getHelper().showMessage(msg);
    }
    
    /**
     * Hands obj to the helper's showResult; uiHandler passes an empty string to close the submit
     * dialog.
     */
    void showObject(final Object obj) {
        getHelper().showResult(obj);
    }
    
    void showDialog(Object obj, String msg, String type) {
        // Neither outcome of handleResultDetail changes what follows: showResult always runs, and
        // any exception it throws is discarded.
        if (getHelper().handleResultDetail(obj, msg, type) == true) {

        } else {

        }
        try {
            getHelper().showResult(obj);
        } catch (Exception e) {
        }
    }

    /**
     * SyncDialogHelper bound to whichever activity Base reports as current, titled with a fixed
     * string resource.
     */
    public class MessageHelper extends SyncDialogHelper {
        public MessageHelper() {
            super(MiscUtils.getStringResource(R.string.other_435), Base
                    .getCurrentActivity());
        }

        @Override
        public boolean handleResultDetail(Object result, String streamType,
                String defType) {
            // Returns the base class answer as it is.
            boolean isSpUser = super.handleResultDetail(result, streamType,
                    defType);
            if (isSpUser) {
                return true;
            }
            return isSpUser;
        }
    }
    
    /**
     * 点击完成提交怀孕信息
     */
    private void submitInfo() {
        // Only step-two fields are checked here. Baby number and due date were checked on the move
        // to step two, and the complete button only appears on step two.
        if (validateAllInputs() == false) {
            return;
        }
      //用户交互信息
        uiHandler.sendEmptyMessage(1); //弹出正在提交
        
        // Without a network the progress dialog is closed through message 3 and no request is
        // made; every field keeps its value for a retry.
        if(NetworkUtils.isActiveNetworkAvailable() == false){
            uiHandler.sendEmptyMessage(3); //关闭提交对话框
            MiscUtils.logResource(R.string.public_call_interface_failure);
            return;
        }
        ArrayList<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        // Dates go as yyyyMMdd numbers, weight as a float string and height as an int string;
        // module is fixed at 2 and dateline is today.
        requestParams.add(new BasicNameValuePair("birthday", ""+birthday));
        requestParams.add(new BasicNameValuePair("baby_term", "" + babyTerm));
        requestParams.add(new BasicNameValuePair("baby_expected_birthday", "" + expectedBirthDate));
        requestParams.add(new BasicNameValuePair("fertilization_mode", "" + fertilizationMode));
        requestParams.add(new BasicNameValuePair("weight", "" + weight));
        requestParams.add(new BasicNameValuePair("height", "" + MiscUtils.parseIntOr("" + height, 0)));
        requestParams.add(new BasicNameValuePair("active_date", "" + activeDate));
        requestParams.add(new BasicNameValuePair("inactive_date", "" + inactiveDate));
        requestParams.add(new BasicNameValuePair("module", "2"));
        requestParams.add(new BasicNameValuePair("cur_client_date", ""+activeDate));
        requestParams.add(new BasicNameValuePair("dateline", CalendarLogic20.getTodayDateline()+""));
        ApiClient.getInstance().requestAsync("user@user", "modifyAll", requestParams, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException,
                    SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                //保存孕期设置并切换模式
                saveSetupAndSwitchMode();
                //保存基础信息
                saveBasicInfo();
                // 上报切换模式统计
                TokenUploader.uploadToken(TokenUploader.EventType.E_SwitchMode);
                boolean hasDataList = false;
                JSONArray dataList = null;
                // datalist is optional. When present it is saved as tips and as raw JSON under
                // feed_fack_data, then passed on so the home page can receive it.
                if (result.has("datalist")) {
                    dataList = result.getJSONArray("datalist");
                    //feed数据
                    TipLogic.getInstance().saveTips(dataList);
                    PrefsHelper.put("feed_fack_data", dataList.toString());
                    hasDataList = true;
                }
                
                // Message 4 shows the completion dialog before the screen finishes.
                uiHandler.sendEmptyMessage(4);
                
                if(hasDataList){
                    finishWithResult(true, dataList);
                }else{
                    finishWithResult(false,(JSONArray)null);
                }
            }
            @Override
            public void onError(JSONObject errInfo, ErrorInfo error) {
                // On failure the progress dialog closes and nothing is saved, so the user can
                // press complete again.
                MiscUtils.logMessage("数据上传失败, 请检查一下网络~");
                uiHandler.sendEmptyMessage(3); // 关闭提交对话框
            }
        });

    }
    
    private void saveSetupAndSwitchMode(){
        //存储生日
        if(birthday>0){
            // The yyyyMMdd birthday is stored as a timestamp in seconds, which loadSavedInfo
            // multiplies by 1000 when reading it back.
            PrefsHelper.put("info_age", ""+CalendarLogic20.toTimestamp(birthday));
        }
        //身高
        if(height > 0){
            PrefsHelper.put("info_height", height);
        }
        //存储预产期
        PrefsHelper.put("info_yuchan", expectedBirthDate);
        
        // When the held range ends after the new start, a PREGNANT_ST event with value 0 is
        // inserted at statusFirst before the new span is saved with value 1 from activeDate to
        // inactiveDate.
        if(statusSecond>activeDate){
            PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(), "0", statusFirst);
        }
        EventRecordWriter.saveEventAt(PeriodData.PeriodType.PREGNANT_ST.getId(), "1", activeDate, inactiveDate);
        
        //状态转换统计
        HashMap<String,Object> properties=new HashMap<String,Object>();
        // The old status is the stored mode parsed with 1 as the default, plus one; the new status
        // is always 3.
        properties.put("old_status", MiscUtils.parseIntOr(PostUtil.getUbabyMode(), 1)+1);//转换前的状态
        properties.put("new_status", 3);//转换后的状态
        SensorsTracker.getInstance().track2(properties,"ChangeStatus");
        //UI切换模式
        PrefsHelper.put("ubaby_info_mode", "huaiyun");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", "huaiyun");
            jsonObject.put("time","0");
            PrefsHelper.put("key_ubaby_info_mode", jsonObject.toString());
        } catch (JSONException e) {}
        //重新设置提醒
        AlarmWarningLogic.getInstance().rescheduleAll();
        //重置并同步数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                SyncManager.getInstance().clearLocal();
                SyncManager.getInstance().setAutoSync(false);
                SyncManager.getInstance().syncAll(false, false);
            }
        }).start();
        //停止此前的FW
        stopService(new Intent(SetUserPregnantInfo.this,FWService.class));
    }
    
    
    private void finishWithResult(boolean dataReveived,JSONArray dataList){
        // In the from flow, the login activity is closed if it is on the stack, with any error
        // ignored, and the home page opens with the datalist JSON and the feed_back flag.
        if(fromFlow){
            try{
                ActivityStack.getInstance().finishActivity(LoginAndReg.class);
            }catch(Exception e){
            }
            
            Intent backMainLayout = new Intent(SetUserPregnantInfo.this, HomePageActivity.class);
            if(dataList!=null)backMainLayout.putExtra("result_data", dataList.toString());
            PrefsHelper.put("feed_back", "yes");
            startActivity(backMainLayout);
        }
        
        // Result codes: 51 from settings, which also forces the home tab to refresh; on first
        // setup, 34 when datalist came back and 35 when it did not.
        if(!isFirstSetup){//从设置页面跳进来的
            //传值。强制更新首页
            setResult(51);
            TabIndexPageView.forceUpdate=true;
        }else if(dataReveived){
            setResult(34);
        }else{
            setResult(35);
        }
        // Closes the helper's dialog before finishing, so no dialog outlives the activity.
        getHelper().showResult("");
        finish();
    }
    
    /**
     * Writes the four step-two values that loadSavedInfo restores; height goes in as an int,
     * matching the getInt read.
     */
    private void saveBasicInfo(){
        
        //受孕方式
        PrefsHelper.put("user_fertilization_mode", fertilizationMode);
        //宝宝个数
        PrefsHelper.put("user_babyterm", babyTerm);
        //体重
        PrefsHelper.put("user_pre_weight", weight);
        //身高
        PrefsHelper.put("user_pre_height", height);
    }
    
    /**
     * Gate for moving to step two. The baby number is checked first, so only one message shows at
     * a time.
     */
    private boolean isBabyNumAndDueValid(){
        if (babyTerm < 1) {
            MiscUtils.logMessage("您忘了填写第几个宝宝啦！");
            return false;
        } else if (expectedBirthDate < 1) {
            MiscUtils.logMessage("您忘了填写预产期啦！");
            return false;
        }
        return true;
    }
    
    
    /**
     * 检测所有输入是否正常
     */
    private boolean validateAllInputs() {
        if (fertilizationMode < 1) {
            MiscUtils.logMessage("你的受孕方式还没填写哦");
            return false;
        }else if (weight < 1) {
            MiscUtils.logMessage("你的体重还没填写哦");
            return false;
        }else if (height < 1) {
            MiscUtils.logMessage("你的身高还没填写哦");
            return false;
        }else if (isFirstSetup == true && birthday < 1) {
            MiscUtils.logMessage("你的生日还没填写哦");
            return false;
        }
        return true;
    }
    
    /**
     * 根据身高、体重计算BMI值
     * 
     * @param cm
     *            身高 单位:cm
     * @param k
     *            体重 单位:kg
     */
    private float calcBmi(float cm, float k) {
        // Weight in kg over height in cm squared, times 10000, gives kg/m². For example, 160 cm
        // and 55 kg give 55 / 25600 * 10000 ≈ 21.48, which the .0 format shows as 21.5.
        if (k == 0 || cm == 0){
            return 0;
        }else{
            return k/(cm*cm)*10000;
        }
    }
    
    /**
     * Binds views and routes every click to onClick. It must run after isFirstSetup is set,
     * because it decides whether the birthday row is visible.
     */
    private void bindViews(){
        lastStep=(LinearLayout) findViewById(R.id.lastStep);
        nextStep=(LinearLayout) findViewById(R.id.nextStep);
        leftBtn=(TextView) findViewById(R.id.left_btn);
        leftIcon=findViewById(R.id.iv_left_icon);
        titleText=(TextView) findViewById(R.id.activityTitle);
        lastInfoButton=(TextView) findViewById(R.id.lastInfoBtn);
        nextInfoButton=(TextView) findViewById(R.id.nextInfoBtn);
        completeButton=(TextView) findViewById(R.id.completeBtn);
        pageDesc=(TextView) findViewById(R.id.pageDescView);
        pageTitle=(TextView) findViewById(R.id.pageDescTitle);
        
        leftBtn.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        lastInfoButton.setOnClickListener(this);
        nextInfoButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        titleText.setText("宝宝信息");
        //默认展示第一步
        lastStep.setVisibility(View.VISIBLE);
        nextStep.setVisibility(View.GONE);
        
        noButton=(ImageView) findViewById(R.id.iv_no);
        yesButton=(ImageView)findViewById(R.id.iv_yes);
        dueDateButton=(TextView)findViewById(R.id.dateSelectedBtn);
        preProductionRoot=findViewById(R.id.PreProductionPeriodRoot);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        dueDateButton.setOnClickListener(this);
        
        periodDateButton=(TextView)findViewById(R.id.periodDateSelectedBtn);
        periodDateRoot=findViewById(R.id.PeriodDateRoot);
        predictedBirthText=(TextView)findViewById(R.id.predictDateOfBirth);
        periodDateButton.setOnClickListener(this);
        
        babyNumResult=(TextView) findViewById(R.id.babyNumResult);
        babyNumBtn=(TextView) findViewById(R.id.babyNumBtn);
        babyNumResult.setOnClickListener(this);
        babyNumBtn.setOnClickListener(this);
        
        pregnantWayText=(TextView) findViewById(R.id.BecomePregnantWay);
        pregnantWayText.setOnClickListener(this); 
        
        heightText=(TextView) findViewById(R.id.userHeight);
        weightText=(TextView) findViewById(R.id.userWeight);
        bmiText=(TextView) findViewById(R.id.userBMIResult);
        heightText.setOnClickListener(this);
        weightText.setOnClickListener(this);
        
        birthdayText=(TextView) findViewById(R.id.userBirthday);
        birthdayText.setOnClickListener(this);
        
        bmiTitle=(TextView) findViewById(R.id.bmiTxt);
        bmiTitle.setText(Html.fromHtml("你怀孕前的<font color='#54cdd3' >BMI</font>指数？"));
        bmiTitle.setOnClickListener(this);
        
        birthdayRoot=findViewById(R.id.birthdayRoot);
        //初次进入，显示，否则隐藏
        if(!isFirstSetup){
            birthdayRoot.setVisibility(View.GONE);
        }else{
            birthdayRoot.setVisibility(View.VISIBLE);
        }
          
    }
    
    /**
     * Toggles the input method only while the keyboard is open, which hides it before a popup
     * shows; a closed keyboard is left alone.
     */
    private void toggleKeyboard(){
        if(keyboardShown){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Restores step one: only the due-date button stays clickable among the form fields, back
     * controls follow fromFlow, the step buttons switch over, and the panels animate back.
     */
    private void showStepOne(){
        heightText.setClickable(false);
        weightText.setClickable(false);
        birthdayText.setClickable(false);
        
        dueDateButton.setClickable(true);
        pregnantWayText.setClickable(false);
        
        if(!fromFlow){
            leftBtn.setVisibility(View.VISIBLE);
            leftIcon.setVisibility(View.VISIBLE);
        }else{
            leftBtn.setVisibility(View.GONE);
            leftIcon.setVisibility(View.GONE);
        }
        nextInfoButton.setVisibility(View.VISIBLE);
        lastInfoButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
        pageTitle.setText(MiscUtils.getStringResource(R.string.setinfo_pregnant_desc_top_baby));
        pageDesc.setText("1/2");
        titleText.setText(MiscUtils.getStringResource(R.string.activity_setpregnantinfo_title_1));
        ActivityLayoutHelper.animateOut(nextStep,false);
        nextStep.setVisibility(View.GONE);
        lastStep.setVisibility(View.VISIBLE);
        ActivityLayoutHelper.animateIn(lastStep);
        isStepOne=true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.left_btn) {
            goBack();
        }else if (id == R.id.iv_left_icon) {
            goBack();
        }else if(id == R.id.lastInfoBtn){
            isStepOne=true;
            showStepOne();
        }else if (id ==  R.id.nextInfoBtn) {
            //检测宝宝个数和预产期
            if (isBabyNumAndDueValid() == true) {
                isStepOne=false;
                dueDateButton.setClickable(false);
                pregnantWayText.setClickable(true);
                heightText.setClickable(true);
                weightText.setClickable(true);
                birthdayText.setClickable(true);
                
                titleText.setText(MiscUtils.getStringResource(R.string.activity_setpregnantinfo_title_2));
                leftBtn.setVisibility(View.GONE);
                leftIcon.setVisibility(View.GONE);
                nextInfoButton.setVisibility(View.GONE);
                lastInfoButton.setVisibility(View.VISIBLE);
                completeButton.setVisibility(View.VISIBLE);
                pageTitle.setText(MiscUtils.getStringResource(R.string.setinfo_pregnant_desc_top_mother));
                pageDesc.setText("2/2");
                ActivityLayoutHelper.animateOut(lastStep,false);
                lastStep.setVisibility(View.GONE);
                nextStep.setVisibility(View.VISIBLE);
                ActivityLayoutHelper.animateIn(nextStep);
            }
            
        }else if (id == R.id.completeBtn){
            submitInfo();
        }else if(id == R.id.iv_yes){
            // Yes means the due date is known and shows the due-date row. No shows the last-period
            // row, whose listener derives the due date.
            yesButton.setSelected(true);
            noButton.setSelected(false);
            preProductionRoot.setVisibility(View.VISIBLE);
            periodDateRoot.setVisibility(View.GONE);
            predictedBirthText.setVisibility(View.GONE);
        }else if(id == R.id.iv_no){
            yesButton.setSelected(false);
            noButton.setSelected(true);
            predictedBirthText.setVisibility(View.VISIBLE);
            preProductionRoot.setVisibility(View.GONE);
            periodDateRoot.setVisibility(View.VISIBLE);
        }else if(id ==R.id.dateSelectedBtn){
            showDueDatePicker("请输入预产期");
        }else if(id==R.id.periodDateSelectedBtn){
            showLastPeriodPicker();
        }else if (id ==R.id.babyNumResult||id ==  R.id.babyNumBtn) {
            toggleKeyboard();
            menuPop.setContent(babyNumView);
            ((TextView) menuPop.findViewById(R.id.menu_line)).setText("请输入第几个宝宝信息");
            menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(babyNumListener);
            babyNumWheel.setCyclic(true);
            // The wheel lists 1 to 6 and starts at the current term minus one, or at the first
            // entry while unset.
            babyNumWheel.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 1, 6, "%d个"));
            if (babyTerm > 0)
                babyNumWheel.setCurrentItem(babyTerm - 1);
            else
                babyNumWheel.setCurrentItem(0);
            menuPop.show();
        }else if (id ==  R.id.BecomePregnantWay) {
            toggleKeyboard();
            menuPop.setContent(pregnantWayView);
            ((TextView) menuPop.findViewById(R.id.menu_line)).setText("请输入受孕方式");
            menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(pregnantWayListener);
            // The wheel starts at mode minus one, or at the first method while unset.
            pregnantWayWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), fertilizationModes));
            if (fertilizationMode > 0)
                pregnantWayWheel.setCurrentItem(fertilizationMode-1);
            else
                pregnantWayWheel.setCurrentItem(0);
            menuPop.show();
        }else if (id ==  R.id.userHeight) {
            toggleKeyboard();
            menuPop.setContent(heightView);
            ((TextView) menuPop.findViewById(R.id.menu_line)).setText("请输入身高");
            menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(heightListener);
            heightWheel.setCyclic(true);
            // The wheel lists 50 to 255 cm, so position is height minus 50; an unset height starts
            // at position 110, which is 160 cm.
            heightWheel.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 50, 255, "%03d"));
            if (height > 0)
                heightWheel.setCurrentItem(height - 50);
            else
                heightWheel.setCurrentItem(110);
            menuPop.show();
        }else if (id ==  R.id.userWeight) {
            toggleKeyboard();
            menuPop.setContent(weightView);
            ((TextView) menuPop.findViewById(R.id.menu_line)).setText("请输入体重");
            menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(weightListener);
            if (weight > 0){
                // Position is whole kilograms minus 20 and the tenths digit; an unset weight
                // starts at position 30 with tenths 0.
                weightIntWheel.setCurrentItem((int) (weight / 1.0f) - 20);
                weightDecimalWheel.setCurrentItem((int) (weight * 10) % 10);
            }else{
                weightIntWheel.setCurrentItem(30);
                weightDecimalWheel.setCurrentItem(0);
            }
            menuPop.show();
        }
        else if (id ==  R.id.userBirthday) {
            toggleKeyboard();
            menuPop.setContent(birthdayView);
            ((TextView) menuPop.findViewById(R.id.menu_line)).setText("请输入生日");
            menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(birthdayListener);
            
            // Reopens at the picked birthday, converted from yyyyMMdd to milliseconds, or else at
            // the default kept in birthdayTimeValue.
            if(birthday>0){
                Time time=new Time();
                time.set(CalendarLogic20.toTimestamp(birthday)*1000);
                birthdayPicker.setDate(time.year, time.month, time.monthDay, null);
            }else if(birthdayTimeValue!=null){
                birthdayPicker.setDate(birthdayTimeValue.year, birthdayTimeValue.month, birthdayTimeValue.monthDay, null);
            }
            menuPop.show();
        }
        else if (id ==  R.id.bmiTxt) {
            // Logs a page event, then shows the BMI explanation with only the first title and
            // content filled in.
            PageTracker.getInstance().trackPage(new String[]{
                    getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Login_Login_BMI.toKey()});
            View menuRemind = MiscUtils.inflateView(R.layout.calendar_event_today_remind);
            TextView title1 = (TextView) menuRemind.findViewById(R.id.title1);
            TextView title2 = (TextView) menuRemind.findViewById(R.id.title2);
            TextView content1 = (TextView) menuRemind.findViewById(R.id.content1);
            TextView content2 = (TextView) menuRemind.findViewById(R.id.content2);
            title1.setText( MiscUtils.getStringResource(R.string.professional_term_explain_bmi_title));
            content1.setText( MiscUtils.getStringResource(R.string.professional_term_explain_bmi_desc));
            title2.setText("");
            content2.setVisibility(View.GONE);
            new HtmlDialog(getContext(), menuRemind, "BMI", false).show();
        }
    }
    
    /**
     * A visible popup is closed first, so the back controls only finish the activity when no
     * picker is open.
     */
    private void goBack(){
        if(menuPop!=null&&menuPop.shown){
            menuPop.hide();
        }else{
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it closes an open popup, otherwise returns from step
        // two to step one, otherwise falls through to goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(menuPop!=null&&menuPop.shown){
                menuPop.hide();
            }else if(!isStepOne){
                showStepOne();
            }else{
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void showLastPeriodPicker() {
        menuPop.setContent(lastPeriodView);
        ((TextView) menuPop.findViewById(R.id.menu_line)).setText("请输入上次月经开始时期");
        menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(lastPeriodListener);
        // Reopens at the last pick, turning seconds into milliseconds, or at fifteen days before
        // now.
        if (lastPeriodTime > 0) {
            Time time = new Time();
            time.set(lastPeriodTime * 1000);
            lastPeriodPicker.setDate(time.year, time.month, time.monthDay, null);
        } else {
            Date lastPeriodDate = new Date(System.currentTimeMillis() - 3600000 * 24 * 15);
            lastPeriodPicker.setDate(lastPeriodDate.getYear() + 1900, lastPeriodDate.getMonth(), lastPeriodDate.getDate(), null);
        }
        menuPop.show();
    }
    
    private void showDueDatePicker(String title) {
        toggleKeyboard();
        menuPop.setContent(dueDateView);
        ((TextView) menuPop.findViewById(R.id.menu_line)).setText(title);
        menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(dueDateListener);
        // Reopens at savedDue, turning yyyyMMdd into milliseconds through
        // CalendarLogic20.toTimestamp, or at 280 days after now.
        if (savedDue > 0) {
            Time time = new Time();
            time.set(CalendarLogic20.toTimestamp(savedDue)*1000);
            dueDatePicker.setDate(time.year, time.month, time.monthDay, null);
        } else {
            Date dueDate = new Date(System.currentTimeMillis() + 3600000L * 24 * 280);
            dueDatePicker.setDate(dueDate.getYear() + 1900, dueDate.getMonth(), dueDate.getDate(), null);
        }
        menuPop.show();
    }
    
    /**
     * Message codes: 1 shows the submitting text, 2 another text, 3 closes the progress dialog, 4
     * shows the completion dialog. Returning false lets the Handler's own handleMessage receive
     * the message too.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                showText(MiscUtils.getStringResource(R.string.other_436));
            } else if (msg.what == 2) {
                showText(MiscUtils.getStringResource(R.string.other_427));
            } else if (msg.what == 3) {
                showObject("");
            } else if (msg.what == 4) {
                showDialog(MiscUtils.getStringResource(R.string.aplacation_alert45), null, null);
            }
            return false;
        }
    });
}
