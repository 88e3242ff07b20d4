/*
 * Runs a one-hour fetal movement counting session: the user taps to start, taps a large button for
 * each movement, and the session ends when the 60-minute countdown runs out or when the user
 * confirms finishing. Session progress lives in the static fields of CountdownState, so it
 * survives the activity being packed into the floating ball service. onCreate first reloads it
 * from a JSON snapshot in preferences, and restoreState reloads it when a countdown resumes. Each
 * tap raises a raw click count, and also an effective count when more than five minutes have
 * passed since the last counted tap. finishRecording writes a session of at least 20 minutes as a
 * calendar event, sets CountdownState.state to 2 (or 0 when too short) and starts an asynchronous
 * sync. updateButtons maps states 0 and 2 to the start button and state 1 to the tap, finish and
 * pack-up controls.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.im.ctrl.db.tools.SharedPreferencesUtils;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.calendar.knowledge.AddFetalDataActivity;
import com.obnolio.ubaby.activity.tools.GuidePopup;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.fetal.CountdownState;
import com.obnolio.ubaby.logic.fetal.FetalMovementRecords;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.service.FWService;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * CountdownState fields are used as follows: lastTime is the remaining countdown in ms
 * (fullDuration when idle), endMillis is the session start time in ms, startMillis is the time of
 * the last counted movement, index is the raw click count, repeatCount is the effective count,
 * state is 0 idle, 1 recording or 2 result, and key is the record's dateline string. The
 * activity's own counters are copied from and back to these fields at restore, pack-up and reset
 * points.
 */
public class FetalToolsActivity extends SampleBase implements View.OnClickListener {
    private TextView clickNumText; // 点击次数
    private TextView countDownText; // 倒计时
    private TextView startTimeText; // 开始时间
    private TextView frequencyValueText; // 频率
    private TextView resultDescText;
    private TextView fetalStartText;
    private View fetalStartBtnView;
    private View resultSuccessView; // 结果
    private View fetalBtnView;
    private View titleBarView;
    private View bigScaleView; // 大缩放view
    private View completeView;
    private View detailView;
    private TextView packupText;
    private View closeBtnView;
    private View updateView;

    /**
     * Loaded once in initAnimation and replayed on every tap; its listener shows bigScaleView at
     * 0.6 alpha only while the animation runs.
     */
    Animation scaleAnimation;
    private int clickCount = 0; // 点击次数
    /**
     * Rises only when a tap comes more than five minutes after lastCountTime, so taps at 10:00,
     * 10:03 and 10:06 give clickCount 3 and fetalFrequency 2.
     */
    private int fetalFrequency = 0; // 有效胎动次数

    private long lastClickTime = 0; // 上次点击时间
    /**
     * Time of the last tap that raised fetalFrequency; 0 means the next tap always counts, which
     * is why finishing or cancelling a session sets it back to 0.
     */
    private long lastCountTime = 0; // 上次计算时间

    /**
     * Mirrors CountdownState.endMillis, the session start time in ms; 0 is shown as --:--.
     */
    private long startTime = 0; // 开始记录时间

    private DateCalendar dateInfo;
    private CountDownTimer countDownTimer;
    /**
     * Length in ms given to the current CountDownTimer, taken from CountdownState.lastTime.
     */
    private long countDownMillis; // 记录倒计时时间

    /**
     * Screen point from the StartX/StartY extras; both default to -1, and a pair of non-negative
     * values marks a launch from the floating ball, which opens and closes the activity with an
     * animation from that point.
     */
    private float startX;
    private float startY;

    private final int minRecordSeconds = 20 * 60; // 记录结果最少保存有效时长20分钟
    /**
     * 60 minutes in ms. Also a sentinel in CountdownState.lastTime: equal means no countdown is
     * running and startRecording may begin one; onFinish puts it back.
     */
    private long fullDuration = 60 * 60 * 1000;
    /**
     * Event type id to record JSON; cleared before each write so EventRecordWriter.saveEvents gets
     * just the fetal movement record.
     */
    private Map<Long, String> pendingRecords = Collections.synchronizedMap(new HashMap<Long, String>());
    private Vibrator vibrator;
    private boolean timerPaused = false;
    private long todayDateline;
    /**
     * From the source_from extra, default true; together with needRefresh it decides whether
     * finish opens HomePageActivity.
     */
    private boolean fromSource = true;
    /**
     * Set when a countdown finishes or a result is restored; while true the start text opens the
     * restart dialog and finishRecording credits the full hour.
     */
    private boolean resultReady = false; // 重新记录前,标记是否出现过结果,和needRefresh关联
    /**
     * Set in onCreate only when the activity is reopened from the floating ball with
     * CountdownState.state 2, so initViews shows the finished result instead of an idle screen.
     */
    private boolean hasResult = false;
    /**
     * Built on the first restart request and reused afterwards, so its listener is attached once.
     */
    private HtmlDialog restartDialog = null;

    private GuidePopup guideTip = null;

    /**
     * Runs on the thread that created the activity; in the shown code only MSG_SHOW_GUIDE has an
     * effect, showing the pack-up guide popup.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
            } else {
                if (msg.what == MSG_SHOW_GUIDE) {
                    if (guideTip != null) {
                        return true;
                    }
                    // The popup anchors to the pack-up text, so it shows only while that text is
                    // visible (during recording), and at most once per day, because fetal_guide
                    // stores today's dateline once it shows. A non-null guideTip also blocks a
                    // second popup in this activity instance.
                    if (packupText.getVisibility() == View.VISIBLE && PrefsHelper.getLong("fetal_guide", 0l) != todayDateline) {
                        guideTip = new GuidePopup();
                        guideTip.show(packupText, null);
                        PrefsHelper.put("fetal_guide", todayDateline);
                    }
                }
            }
            return true;
        }
    });

    // 是否完成记录需要刷新页面
    private boolean needRefresh = false;

    /**
     * What code of the delayed guide message; onDestroy removes pending ones so the popup cannot
     * appear after the activity is gone.
     */
    private final int MSG_SHOW_GUIDE = 1028;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 恢复胎动数据
        try {
            // Snapshot kept in preferences under hym_fw_data_temp. Each field is parsed with a 0
            // default, and a JSON error leaves CountdownState as it was. After a successful read
            // the snapshot is blanked, so it is applied only once.
            String jsonString = (String) SharedPreferencesUtils.getParam(this, "hym_fw_data_temp", "");
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                CountdownState.lastTime = MiscUtils.parseLongOr(jsonObject.optString("remain_time"), 0);
                CountdownState.endMillis = MiscUtils.parseLongOr(jsonObject.optString("start_time"), 0);
                CountdownState.repeatCount = MiscUtils.parseIntOr(jsonObject.optString("fetal_frequency"), 0);
                CountdownState.index = MiscUtils.parseIntOr(jsonObject.optString("click_number"), 0);
                CountdownState.state = MiscUtils.parseIntOr(jsonObject.optString("state"), 0);
                // Replaced with today's dateline in initViews, so the restored dateline does not
                // reach restoreState or finishRecording.
                CountdownState.key = jsonObject.optString("dateline");
                // 恢复数据后,清空
                SharedPreferencesUtils.setParam(getBaseContext(), "hym_fw_data_temp", "");
            }
        } catch (Exception e) {
        }

        startX = getIntent().getFloatExtra("StartX", -1f);
        startY = getIntent().getFloatExtra("StartY", -1f);

        // Both coordinates must be non-negative; the -1 defaults mean a normal launch.
        if (startX >= 0 && startY >= 0) {
            // 如果是从悬浮球点击而来
            if (CountdownState.state == 2) {
                // 从悬浮窗回来时已出现结果
                hasResult = true;
            }

            // Animates the window open from the floating ball's position; setupViews is the plain
            // open used otherwise.
            ActivityLayoutHelper.openFromPoint(this, false, LayoutConfig.defaultConfig(), startX, startY);
        } else {
            setupViews();
        }

        titleBarView = MiscUtils.inflateView(R.layout.fetaltools_act_titlebar_item);
        todayDateline = CalendarLogic20.getTodayDateline();

        fromSource = getIntent().getBooleanExtra("source_from", true);

        setTitleBarWithCustomView(true, "数胎动", titleBarView);
        setRightButtonVisibility(View.GONE);

        initViews();
        // timerPaused starts false, so startCountDown runs here; it only restarts a timer when
        // CountdownState shows a session in progress.
        if (!timerPaused) {
            startCountDown();
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            lastCountTime = 0;
        }
    }

    /**
     * Must run after titleBarView and todayDateline are set in onCreate, because it wires controls
     * from the title bar and stamps today's dateline into CountdownState.key and the guide
     * preferences.
     */
    private void initViews() {
        clickNumText = (TextView) findViewById(R.id.clickNumTxt);
        countDownText = (TextView) findViewById(R.id.countDownTxt);
        startTimeText = (TextView) findViewById(R.id.startTimeTxt);
        frequencyValueText = (TextView) findViewById(R.id.frequencyValueTxt);
        resultDescText = (TextView) findViewById(R.id.fetalResultDesc);

        fetalStartText = (TextView) findViewById(R.id.fetalStartTxt);
        fetalBtnView = findViewById(R.id.fetalBtn);
        fetalBtnView.setOnClickListener(this);
        fetalStartText.setOnClickListener(this);
        fetalStartBtnView = findViewById(R.id.fetalStartBtn);
        fetalStartBtnView.setOnClickListener(this);

        // 有效胎动的计数说明
        resultDescText.setText(Html.fromHtml("<b>5分钟</b>内连续记录<b>只算1次</b>有效胎动"));

        resultSuccessView = findViewById(R.id.fetalResultSuccess);

        // Title bar controls are wired to onClick here; close_btn and update are looked up in the
        // inflated title bar view itself.
        if (titleBarView != null) {
            packupText = (TextView) findViewById(R.id.packup);
            completeView = findViewById(R.id.complete);
            detailView = findViewById(R.id.detail);
            closeBtnView = titleBarView.findViewById(R.id.close_btn);

            updateView = titleBarView.findViewById(R.id.update);

            completeView.setOnClickListener(this);
            detailView.setOnClickListener(this);
            packupText.setOnClickListener(this);
            closeBtnView.setOnClickListener(this);
            updateView.setOnClickListener(this);
        }

        adjustLayoutSize();

        // 关闭悬浮球
        stopService(new Intent(this, FWService.class));

        // New or resumed sessions are keyed to today's dateline; the floating ball service has
        // just been stopped since the full activity is now showing.
        CountdownState.key = "" + todayDateline;
        // resetDisplay runs before clearState, so the finished counts and start time are drawn
        // first. clearState then zeroes the shared state, which leaves the result on screen while
        // the next session starts from zero. updateButtons(true) keeps that text instead of
        // writing 60:00.
        if (hasResult) {
            // 如果有结果,显示
            fetalFrequency = CountdownState.repeatCount;
            clickCount = CountdownState.index;
            resetDisplay();
            clearState();
            updateButtons(true);
            resultSuccessView.setVisibility(View.VISIBLE);
            resultReady = true;
        } else {
            updateButtons(false);
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // 提醒
        if (packupText.getVisibility() == View.VISIBLE) {
            // The first entry of the day waits 1 minute before showing the guide, later entries
            // wait 5 minutes.
            if (PrefsHelper.getLong("first_show_fetal", 0l) != todayDateline) {
                // 第一次展示一分钟后出
                handler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE, 1000 * 60);
            } else {
                handler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE, 1000 * 60 * 5);
            }
        }
        // Stamped after the delay is chosen, so only the first entry of each day gets the 1-minute
        // delay.
        PrefsHelper.put("first_show_fetal", todayDateline);

        initAnimation();
    }

    /**
     * bigScaleView starts fully transparent and becomes visible only while the scale animation
     * runs.
     */
    private void initAnimation() {
        bigScaleView = findViewById(R.id.bigScaleRl);
        bigScaleView.setAlpha(0);
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim_big);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bigScaleView.setAlpha(0.6f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bigScaleView.setAlpha(0);
            }
        });

    }

    // 60分钟的倒数计时timer
    private void startCountDown() {
        // Resumes a session already under way: state 1 with lastTime below fullDuration means a
        // countdown had been running, so a restored lastTime of 1,800,000 ms restarts a 30-minute
        // timer. Otherwise nothing starts, and the screen stays as updateButtons left it.
        if (CountdownState.lastTime != fullDuration && CountdownState.state == 1) {
            // 倒计时
            countDownMillis = CountdownState.lastTime;

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(countDownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole minutes and the remaining seconds, shown as
                    // mm:ss. For example, 3599000 ms shows as 59:59.
                    long minutes = millisUntilFinished / 1000 / 60;
                    long seconds = millisUntilFinished / 1000 % 60;
                    countDownText.setText((minutes > 9 ? minutes + "" : "0" + minutes) + ":" + (seconds > 9 ? seconds + "" : "0" + seconds));

                    // Stores the remaining time every second, so a later pack-up and resume
                    // continue from the last tick.
                    CountdownState.lastTime = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    // 倒计时结束
                    if (CountdownState.lastTime > 0) {
                        // 倒计时结束,显示结果
                        resultSuccessView.setVisibility(View.VISIBLE);
                        // resultReady must be set before finishRecording so that the save credits
                        // the full 3600 seconds; needRefresh makes finish reopen the home page.
                        resultReady = true;
                        needRefresh = true;
                        // 结束计时
                        finishRecording(true);
                    }

                    // Restores the idle sentinel so the start button can begin a new session.
                    CountdownState.lastTime = fullDuration;
                }
            };
            countDownTimer.start();
            // Runs after the timer starts and reloads counters, start time and dateInfo from
            // CountdownState.
            restoreState();
        }
    }

    private void restoreState() {
        // Carries the five-minute window across a resume, so a tap soon after resuming does not
        // count if the last counted tap was under five minutes earlier.
        lastCountTime = CountdownState.startMillis;
        fetalFrequency = CountdownState.repeatCount;
        clickCount = CountdownState.index;
        clickNumText.setText(clickCount + "");
        frequencyValueText.setText(fetalFrequency + "");

        startTime = CountdownState.endMillis;
        if (startTime != 0) {
            String time = MiscUtils.formatDateWith(startTime, "HH:mm");
            startTimeText.setText(time);
        } else {
            startTimeText.setText("--:--");
        }

        // dateInfo is the calendar day the record belongs to, built from CountdownState.key; an
        // unparsable key falls back to dateline 0.
        dateInfo = new DateCalendar(CalendarLogic20.getCalendarForDateline(MiscUtils.parseLongOr(CountdownState.key, 0L)));
    }

    // 开始计时
    private void startRecording() {
        // Only begins when lastTime equals fullDuration, which both start paths set just before
        // calling; a countdown in progress is therefore not replaced.
        if (CountdownState.lastTime == fullDuration) {
            // 切换状态
            CountdownState.state = 1;

            // 开始记录时间
            startTime = System.currentTimeMillis();

            // 倒计时
            countDownMillis = CountdownState.lastTime;

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same mm:ss formatting and finish handling as the resumed timer in startCountDown.
            countDownTimer = new CountDownTimer(countDownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long minutes = millisUntilFinished / 1000 / 60;
                    long seconds = millisUntilFinished / 1000 % 60;
                    countDownText.setText((minutes > 9 ? minutes + "" : "0" + minutes) + ":" + (seconds > 9 ? seconds + "" : "0" + seconds));
                    CountdownState.lastTime = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    // 倒计时结束
                    if (CountdownState.lastTime > 0) {
                        // 倒计时结束,显示结果
                        resultReady = true;
                        needRefresh = true;
                        resultSuccessView.setVisibility(View.VISIBLE);
                        // 结束计时
                        finishRecording(true);
                    }
                    CountdownState.lastTime = fullDuration;
                }
            };
            countDownTimer.start();

            if (startTime != 0) {
                // The start time goes into CountdownState.endMillis, which finishRecording and
                // isRecordTooShort use to measure elapsed time.
                CountdownState.endMillis = startTime;
                String time = MiscUtils.formatDateWith(startTime, "HH:mm");
                startTimeText.setText(time);
            }
        }
    }

    // 打包悬浮球,需要保存参数
    private void packUp() {
        // Only a recording session is handed to the floating ball. The current counts are copied
        // into CountdownState first so a later resume sees them. In idle or result state the
        // activity just closes.
        if (CountdownState.state == 1) {
            CountdownState.repeatCount = fetalFrequency;
            CountdownState.index = clickCount;

            //Android 6.0 以上生成悬浮球
            if(Build.VERSION.SDK_INT>=23) {
                // From API 23, drawing over other apps needs user permission; without it the
                // settings screen opens with request code 1001, and onActivityResult starts the
                // service once permission is granted.
                if(!Settings.canDrawOverlays(getApplicationContext())){
                    MiscUtils.logObjectDetail("好孕妈需要使用悬浮窗功能，请授权!");
                    //若没有权限，提示获取.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:com.obnolio.ubaby"));
                    startActivityForResult(intent, 1001);
                }else{
                    //存在权限则直接启动悬浮球
                    Intent service = new Intent(ApplicationManager.getContext(), FWService.class);
                    service.putExtra("StartX", startX);
                    service.putExtra("StartY", startY);
                    if (Build.VERSION.SDK_INT >= 26) {
                        startForegroundService(service);
                    } else {
                        startService(service);
                    }
                }
            }else{
                Intent service = new Intent(ApplicationManager.getContext(), FWService.class);
                service.putExtra("StartX", startX);
                service.putExtra("StartY", startY);
                startService(service);
            }
        }

        // The timer is cancelled so it cannot tick or finish while the activity is closed;
        // CountdownState.lastTime keeps the remaining time from the last tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Without a launch point, the close animation aims at the bottom-right corner, offset by
        // the floating ball's button size and bottom margin.
        ActivityLayoutHelper.closeToPoint(this, true, LayoutConfig.defaultConfig(), startX >= 0 ? startX : MiscUtils.getScreenWidth() - FWService.BUTTON_SIZE, startY >= 0 ? startY : MiscUtils.getScreenHeight() - FWService.BOTTOM_MARGIN);
    }

    // 根据当前状态, 刷新各button样式
    private void updateButtons(boolean isRestored) {
        // States 0 and 2 both show the start and close buttons. Only state 2 also resets the
        // countdown text to 60:00 and redraws the counters, and only when isRestored is false. Any
        // other state, in practice 1, shows the tap button with finish and pack-up.
        if (CountdownState.state == 0) {
            fetalStartBtnView.setVisibility(View.VISIBLE);
            fetalStartBtnView.setClickable(true);
            fetalBtnView.setVisibility(View.GONE);
            fetalBtnView.setClickable(false);
            fetalStartText.setText("开始");
            completeView.setVisibility(View.GONE);
            closeBtnView.setVisibility(View.VISIBLE);
            packupText.setVisibility(View.GONE);
        } else if (CountdownState.state == 2) {
            fetalBtnView.setVisibility(View.GONE);
            fetalBtnView.setClickable(false);
            fetalStartBtnView.setVisibility(View.VISIBLE);
            fetalStartBtnView.setClickable(true);
            fetalStartText.setText("开始");
            completeView.setVisibility(View.GONE);
            closeBtnView.setVisibility(View.VISIBLE);
            packupText.setVisibility(View.GONE);

            if (!isRestored) {
                countDownText.setText("60:00");
                refreshCounters();
            }
        } else {
            fetalBtnView.setVisibility(View.VISIBLE);
            fetalBtnView.setClickable(true);
            fetalStartBtnView.setVisibility(View.GONE);
            fetalStartBtnView.setClickable(false);
            completeView.setVisibility(View.VISIBLE);
            closeBtnView.setVisibility(View.GONE);
            packupText.setVisibility(View.VISIBLE);
        }

        // The update (manual entry) button follows the close button: it is shown only when close
        // is VISIBLE.
        if (closeBtnView.getVisibility() == View.VISIBLE) {
            // 关闭按钮可见时,显示录入按钮
            updateView.setVisibility(View.VISIBLE);
        } else if (closeBtnView.getVisibility() == View.GONE) {
            // 关闭按钮不可见时,隐藏录入按钮
            updateView.setVisibility(View.GONE);
        } else {
            // 关闭按钮隐藏时,默认隐藏录入按钮
            updateView.setVisibility(View.GONE);
        }
    }

    // 结束计时并写入数据库
    private void finishRecording(boolean restart) {
        // 倒计时 结束
        if (countDownTimer != null) {
            // Cancelling first stops further ticks and keeps onFinish from running finishRecording
            // a second time for this session.
            countDownTimer.cancel();
        }

        // 开始时间
        long startTime = CountdownState.endMillis;
        Date date = new Date(startTime);
        // Hour and minute of the start in the device's default time zone.
        long hour = date.getHours();
        long minute = date.getMinutes();

        // 总成功有效时间
        long longs = (System.currentTimeMillis() - startTime) / 1000;

        // 时间差超过一小时，自动按60分钟统计初始值
        if (longs > 60 * 60) {
            // Elapsed seconds are capped at one hour, and a finished countdown forces 3600. For
            // example, a start 70 minutes ago gives 4200, capped to 3600; ending by hand after 25
            // minutes gives 1500.
            longs = 60 * 60;
        } else if (resultReady) {
            // 如果结果已经出来,输入时间即为60
            longs = 60 * 60;
        }

        // More than 999 clicks is stored as the text 999+.
        String countNum = clickCount > 999 ? "999+" : clickCount + "";
        // Start time as seconds since midnight: a start at 14:30 gives (14 * 60 + 30) * 60 =
        // 52200, passed to mergeMovementJson both as text and as a number.
        long srartTotalTime = (hour * 60 + minute) * 60;

        //记录数据达到20分钟就保存
        if (longs >= minRecordSeconds) {
            // Saved only when at least 1200 seconds have elapsed: 1500 saves, while 900 goes to
            // the else branch and sets state 0. If mergeMovementJson returns null, nothing is
            // written and the state is left as it was.
            String fetalMovementStr = FetalMovementRecords.mergeMovementJson(srartTotalTime + "", fetalFrequency + "", countNum, srartTotalTime, longs, CountdownState.key);

            // Rebuilt from the key so the event is written to that record's day.
            dateInfo = new DateCalendar(CalendarLogic20.getCalendarForDateline(MiscUtils.parseLongOr(CountdownState.key, 0L)));
            pendingRecords.clear();
            if (fetalMovementStr != null) {
                long fetalMivementTypeId = PeriodData.PeriodType.FETAL_MOVEMENT.getId();
                pendingRecords.put(fetalMivementTypeId, fetalMovementStr);
                EventRecordWriter.saveEvents(pendingRecords, dateInfo);
                // State 2 marks a saved result, which updateButtons shows with the start button.
                CountdownState.state = 2;
            }
        } else {
            CountdownState.state = 0;
        }

        // The next session's first tap will count as an effective movement.
        lastCountTime = 0;

        // restart is true when the countdown finishes, and the result then stays on screen (same
        // order as in initViews). It is false when the finish dialog ends the session: counters
        // are zeroed, and for a saved result the countdown text returns to 60:00.
        if (restart) {
            resetDisplay();
            clearState();
            updateButtons(true);

            // 关闭提示
            if (guideTip != null) {
                guideTip.dismiss();
            }
        } else {
            resetData();
            updateButtons(false);
        }
        // 数据库写入之后需要同步数据
        TaskExecutor.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread after the event write, so the new record is synced.
                SyncManager.getInstance().sync(false, false);
            }
        });
    }

    // 记录结果是否太短
    private boolean isRecordTooShort() {
        // Uses the same capped elapsed-seconds rule as finishRecording, without the resultReady
        // case, so the finish dialog matches whether finishRecording would save.
        long startTime = CountdownState.endMillis;
        long longs = (System.currentTimeMillis() - startTime) / 1000;
        if (longs > 60 * 60) {
            longs = 60 * 60;
        }
        if (longs < minRecordSeconds) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * action 1 ends and saves through finishRecording; any other value discards the session
     * without writing. subTitle, title and btnTxt fall back to defaults when empty.
     */
    private void showConfirmDialog(String subTitle, String title, String btnTxt, final int action) {
        View htmlView = MiscUtils.inflateView(R.layout.calendar_event_today_remind);
        TextView t1_1 = (TextView) htmlView.findViewById(R.id.title1);
        TextView t1_2 = (TextView) htmlView.findViewById(R.id.title2);
        TextView t2_1 = (TextView) htmlView.findViewById(R.id.content1);
        TextView t2_2 = (TextView) htmlView.findViewById(R.id.content2);

        t1_1.setVisibility(View.GONE);

        if (StringUtils.isEmpty(subTitle)) {
            t2_1.setText("结束后, 胎动数据将被保存");
        } else {
            t2_1.setText(subTitle);
        }

        t2_1.setGravity(Gravity.CENTER_HORIZONTAL);

        String mTitle = "", mBtn = "";

        // title is only tested for emptiness: null gives the generic tip heading, and any
        // non-empty value gives the end-now question, whatever its text.
        if (StringUtils.isEmpty(title)) {
            mTitle = "温馨提示";
        } else {
            mTitle = "立即结束数胎动？";
        }

        if (StringUtils.isEmpty(btnTxt)) {
            mBtn = "确定";
        } else {
            mBtn = btnTxt;
        }

        t1_2.setText("");
        t2_2.setVisibility(View.GONE);

        HtmlDialog htmlDialog = new HtmlDialog(getActivity(), htmlView, mTitle, mBtn);
        htmlDialog.show();
        htmlDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // These texts are reset here because updateButtons resets the countdown only for a
                // saved result and never resets the start time.
                if (action == 1) {

                    // 完成
                    finishRecording(false);
                    countDownText.setText("60:00");
                    startTimeText.setText("--:--");
                } else {

                    // 取消

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Cancel path: no record is written and no sync runs.
                    CountdownState.state = 0;
                    lastCountTime = 0;
                    resetData();
                    updateButtons(false);
                    countDownText.setText("60:00");
                    startTimeText.setText("--:--");
                }
            }
        });
        htmlDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    // 清空记录并刷新页面
    private void resetData() {
        // Unlike clearState, this also redraws the counters as 0, and it leaves lastCountTime to
        // the caller.
        CountdownState.endMillis = 0;
        CountdownState.index = 0;
        CountdownState.repeatCount = 0;
        CountdownState.startMillis = 0;

        clickCount = 0;
        fetalFrequency = 0;

        refreshCounters();
    }

    // 清除记录的倒计时
    private void clearState() {
        // Zeroes shared and local counters without touching the views, so a result already drawn
        // stays visible.
        CountdownState.endMillis = 0;
        CountdownState.index = 0;
        CountdownState.repeatCount = 0;
        CountdownState.startMillis = 0;

        lastCountTime = 0;
        clickCount = 0;
        fetalFrequency = 0;
    }

    // 更新页面上记录的数字
    private void refreshCounters() {
        // From 1000 clicks the display shows 999+, matching the stored text in finishRecording.
        if (clickCount < 1000) {
            clickNumText.setText(clickCount + "");
        } else {
            clickNumText.setText("999+");
        }
        frequencyValueText.setText(fetalFrequency + "");
    }

    /**
     * Shows a finished session: counts as they stand, countdown at 00:00, and the start time from
     * CountdownState.endMillis. Must run before clearState, which zeroes those values.
     */
    private void resetDisplay() {
        refreshCounters();
        countDownText.setText("00:00");
        startTime = CountdownState.endMillis;
        if (startTime != 0) {
            String time = MiscUtils.formatDateWith(startTime, "HH:mm");
            startTimeText.setText(time);
        } else {
            startTimeText.setText("--:--");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; a repeat press within RepeatClickGuard's window is ignored.
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!RepeatClickGuard.isRepeatClick()) {
                // A visible close button means no session is recording, so the activity closes;
                // during recording, back packs up to the floating ball instead.
                if (closeBtnView.getVisibility() == View.VISIBLE) {
                    closeFloatWindow();
                } else {
                    packUp();
                }
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private void adjustLayoutSize() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(R.id.bigScaleRl).getLayoutParams();
        FrameLayout.LayoutParams lpContainer = (FrameLayout.LayoutParams) findViewById(R.id.bigScaleRoot).getLayoutParams();
        // Screens narrower than 720 px shrink the scale circle to 150 dp and its container to 170
        // dp; wider screens keep the layout sizes.
        if (MiscUtils.getScreenWidth() < 720) {
            lp.width = MiscUtils.dpToPx(150);
            lp.height = MiscUtils.dpToPx(150);
            lpContainer.width = MiscUtils.dpToPx(170);
            lpContainer.height = MiscUtils.dpToPx(170);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fetalBtn) {
            if (!RepeatClickGuard.isRepeatClick()) {
                // The pattern alternates off and on times in ms: wait 20, vibrate 100; repeat
                // index -1 plays it once.
                long[] pattern = {20, 100, 0, 0};
                vibrator.vibrate(pattern, -1);

                bigScaleView.startAnimation(scaleAnimation);
                scaleAnimation.start();

                // 计数
                clickCount += 1;
                lastClickTime = System.currentTimeMillis();
                // Counts only when strictly more than 300,000 ms have passed since the last
                // counted tap; with lastCountTime 0, the first tap of a session always counts.
                if (lastClickTime - lastCountTime > 1000 * 60 * 5) {
                    fetalFrequency += 1;
                    lastCountTime = lastClickTime;
                    // Mirrored into CountdownState so the five-minute window survives a pack-up
                    // and resume.
                    CountdownState.startMillis = lastCountTime;
                }
                refreshCounters();
            }
        } else if (v.getId() == R.id.packup) {
            PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_FetalMovement_PackUp.toKey()});
            packUp();
        } else if (v.getId() == R.id.complete) {
            PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_FetalMovement_Finish.toKey()});
            // Finish does nothing unless a session is recording.
            if (CountdownState.state == 1) {
                // 如果正在计时记录中
                if (isRecordTooShort()) {
                    // 记录有效计时时长太短,提示用户
                    showConfirmDialog("记录不足20分钟,数据不保存", null, null, 2);
                } else {
                    // 记录有效计时在规定范围内
                    showConfirmDialog(null, "好", null, 1);
                }
            }
        } else if (v.getId() == R.id.detail) {
            PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_FetalMovement_Detail.toKey()});
            Intent intent = new Intent(getActivity(), FetalDetailActivity.class);
            // Passes an empty dateline; onActivityResult checks the result code for request 101.
            intent.putExtra("dateline", "");
            startActivityForResult(intent, 101);
        } else if (v.getId() == R.id.fetalStartTxt) {
            // 启动新的倒计时
            if (resultReady) {
                // Once a result is shown, starting again needs confirmation through
                // showRestartDialog.
                showRestartDialog();
            } else {
                if (PrefsHelper.getLong("first_show_fetal", 0l) != todayDateline) {
                    // 第一次展示一分钟后出
                    handler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE, 1000 * 60);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE, 1000 * 60 * 5);
                }

                resultSuccessView.setVisibility(View.GONE);
                // Sets the idle sentinel so that startRecording accepts the start.
                CountdownState.lastTime = fullDuration;
                startRecording();
                refreshCounters();
                fetalStartBtnView.setVisibility(View.GONE);
                fetalStartBtnView.setClickable(false);
                fetalBtnView.setVisibility(View.VISIBLE);
                fetalBtnView.setClickable(true);
                completeView.setVisibility(View.VISIBLE);
                closeBtnView.setVisibility(View.GONE);
                packupText.setVisibility(View.VISIBLE);
                // closeBtnView was just set GONE, so this branch hides the update button.
                if (closeBtnView.getVisibility() == View.VISIBLE) {
                    updateView.setVisibility(View.VISIBLE);
                } else if (closeBtnView.getVisibility() == View.GONE) {
                    updateView.setVisibility(View.GONE);
                } else {
                    updateView.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == R.id.close_btn) {
            closeFloatWindow();
        } else if (v.getId() == R.id.update) {
            HashMap<String, Object> trackMap = new HashMap<>();
            trackMap.put("element_name", "数胎动工具录入");
            SensorsTracker.getInstance().trackEvent(trackMap, "ClickButton");

            // Opens the manual entry screen; the session state is not changed.
            startActivity(new Intent(getActivity(), AddFetalDataActivity.class));
        }
    }

    // 重新开启一次计时
    private void showRestartDialog() {
        // Built once. Its positive action repeats the start steps from onClick but does not
        // schedule the guide message.
        if (restartDialog == null) {
            View htmlView = MiscUtils.inflateView(R.layout.calendar_event_today_remind);
            TextView t1_1 = (TextView) htmlView.findViewById(R.id.title1);
            TextView t1_2 = (TextView) htmlView.findViewById(R.id.title2);
            TextView t2_1 = (TextView) htmlView.findViewById(R.id.content1);
            TextView t2_2 = (TextView) htmlView.findViewById(R.id.content2);

            t1_1.setVisibility(View.GONE);
            t2_1.setText("重新开始数1小时的胎动?");
            t1_2.setText("");
            t2_2.setVisibility(View.GONE);
            restartDialog = new HtmlDialog(FetalToolsActivity.this, htmlView, "温馨提示", "开始数胎动");

            restartDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Clearing resultReady makes the next start tap skip this dialog.
                    resultReady = false;
                    resultSuccessView.setVisibility(View.GONE);
                    CountdownState.lastTime = fullDuration;
                    startRecording();
                    refreshCounters();
                    fetalStartBtnView.setVisibility(View.GONE);
                    fetalStartBtnView.setClickable(false);
                    fetalBtnView.setVisibility(View.VISIBLE);
                    fetalBtnView.setClickable(true);
                    completeView.setVisibility(View.VISIBLE);
                    closeBtnView.setVisibility(View.GONE);
                    packupText.setVisibility(View.VISIBLE);
                }
            });
        }
        restartDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 刷新页面
        if (requestCode == 101 && resultCode == 0b100_0101) {
            // Tells finish to reopen the home page after the detail screen returns this result
            // code.
            needRefresh = true;
        }

        // Return from the overlay permission screen opened by packUp; the result code is ignored,
        // and only whether permission is now granted matters.
        if (requestCode == 1001 && Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(this)) {
                //若获取到了权限，启动悬浮球
                Intent service = new Intent(ApplicationManager.getContext(), FWService.class);
                service.putExtra("StartX", startX);
                service.putExtra("StartY", startY);
                startService(service);
            } else {
                //权限被拒绝
                MiscUtils.logMessage("悬浮窗权限已被拒绝，请在设置中手动开启！");
            }
        }
    }

    public void setupViews() {
        // Plain open transition, used when the activity is not launched from the floating ball.
        ActivityLayoutHelper.open(this, false, LayoutConfig.defaultConfig());
    }

    public void closeFloatWindow() {
        // Closing transition used by the close button and by back when no session is recording.
        ActivityLayoutHelper.close(this, true, LayoutConfig.defaultConfig());
    }

    @Override
    public void finish() {
        super.finish();
        // After a saved result or a change on the detail screen, and unless source_from was false,
        // opens the home page on today with the latest frequency text.
        if (fromSource && needRefresh) {
            long today = CalendarLogic20.getTodayDateline();
            String todayValue = FetalMovementRecords.getLatestFrequency("" + today);

            Intent i = new Intent(getActivity(), HomePageActivity.class);
            i.putExtra("main_dateline", "" + today);
            i.putExtra("fetal_resultdata", todayValue);
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending guide messages so no popup is anchored to a destroyed view.
        handler.removeMessages(MSG_SHOW_GUIDE);
        guideTip = null;
    }
}
