/*
 * Shows a draggable floating countdown icon over other apps and, when the countdown ends, writes a
 * movement record and syncs it. `onCreate` adds the overlay window and starts a `CountDownTimer`
 * seeded from the static `CountdownState`. Each tick writes the remaining time back into that
 * state. Dragging moves the window and snaps it to the nearer side edge on release, while a plain
 * tap saves the state as JSON and opens `FetalToolsActivity` at the icon's position.
 * `onStartCommand` can move the icon to a passed position. The job started in `onStartJob` is only
 * finished from the background thread run after the countdown completes.
 */
package com.obnolio.ubaby.jobservice;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.im.ctrl.db.tools.SharedPreferencesUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.calendar.FetalToolsActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.fetal.CountdownState;
import com.obnolio.ubaby.logic.fetal.FetalMovementRecords;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FWJobService extends JobService {
    //悬浮窗的大小和距屏幕底部的距离
    public static final int iconSize = MiscUtils.dpToPx( 60.0F),
            bottomMargin = MiscUtils.dpToPx( 160.0F);
    private WindowManager windowManager ;
    private WindowManager.LayoutParams layoutParams ;
    private View floatView ;
    private TextView countDownText;
    private CountDownTimer countDownTimer;
    // 统计状态栏的高度
    private int statusBarHeight = 0 ;
    // 用于floatView的touch处理的参数
    private float offsetX = 0f, offsetY = 0f, rawX = 0f, rawY = 0f;
    // 用于区分每次的touch动作是move还是click，如果是move就不给click事件
    private boolean dragging = false;
    /**
     * Raw screen coordinates of the last `ACTION_DOWN`, used for the drag threshold and for the
     * start position passed on a tap.
     */
    private float downRawX, downRawY;
    /**
     * Kept from `onStartJob` so `jobFinished` can be called later from the countdown's worker
     * thread.
     */
    JobParameters jobParams;
    private long countdownMillis;


    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true tells the scheduler the work continues asynchronously; `jobFinished` is
        // called once the countdown completes.
        jobParams = params;
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to reschedule the job if it is stopped early.
        return true;
    }

    @Override
    public void onCreate() {
        // The overlay is built here, before any `onStartCommand`, because that method uses
        // `layoutParams` and `floatView` directly.
        super.onCreate();
        //创建出一个悬浮窗.
        createFloatView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            // The default -1 marks a missing extra, so repositioning needs both values. With
            // screen width 1080, StartX 700 keeps x at 700, while StartX 300 becomes 0 (left
            // edge).
            float startX = intent.getFloatExtra("StartX",-1f);
            float startY = intent.getFloatExtra("StartY",-1f);
            if(startX >=0  && startY>=0){
                layoutParams.x =  (int)(startX > (MiscUtils.getScreenWidth()/2)? startX : 0);
                layoutParams.y = (int)(startY - statusBarHeight);
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void createFloatView(){
        //获取状态栏的高度
        Rect rect = new Rect();
        // The top of the current activity's visible frame gives the status bar height, which is
        // later subtracted to turn raw screen y into window y.
        ApplicationManager.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;
        //获取到wm
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);

        // `TYPE_APPLICATION_OVERLAY` is the overlay type required from Android O onward; older
        // releases use `TYPE_SYSTEM_ALERT`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //调整悬浮窗
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //以屏幕左上角为原点，设置x、y初始值，相对于gravity
        layoutParams.x = MiscUtils.getScreenWidth()- iconSize ;
        // Starts at the right edge, `bottomMargin` above the screen bottom; with width 1080 and
        // `iconSize` 180, x is 900.
        layoutParams.y = MiscUtils.getScreenHeight() - bottomMargin + statusBarHeight ;
        //设置悬浮窗口长宽数据
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        //获取浮动窗口视图所在布局
        floatView = inflater.inflate(R.layout.float_layout,null);
        //添加悬浮窗
        windowManager.addView(floatView,layoutParams);
        countDownText = floatView.findViewById(R.id.cuntDownTxt);
        // Measured with unspecified specs so the view has a measured size right after being added.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Raw coordinates are refreshed on every event so `updatePosition` always works
                // from the latest finger position.
                rawX = event.getRawX();
                rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new gesture starts as a potential tap; the offset inside the view
                        // keeps the icon from jumping under the finger while dragging.
                        dragging = false;
                        downRawX = rawX;
                        downRawY = rawY;
                        offsetX = event.getX();
                        offsetY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move counts as a drag once the finger leaves a 10 px box around the
                        // down point; after that, every move follows the finger. For example,
                        // moving 12 px right starts dragging, while 6 px does not.
                        if (dragging || Math.abs(rawX - downRawX) > 10
                                || Math.abs(rawY - downRawY) > 10) {
                            dragging = true;
                            updatePosition(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Only a real drag snaps to an edge; a tap leaves the position unchanged.
                        if (dragging) {
                            updatePosition(true);
                        }
                        break;
                }

                // On `ACTION_DOWN` this returns false, so the view still handles the gesture as a
                // potential click. Once dragging, true consumes the up event, so the click
                // listener is not fired.
                return dragging;
            }
        });
        // 添加点击事件，拖动时onTouch返回true，不会触发点击
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageTracker.getInstance().track(new String[]{FWJobService.this.getApplication().getClass()
                        .getSimpleName(), PageTracker.TrackEvent.Mainpage_FetalMovement_Button.toKey()});
                // 点击时保存信息
                try {
                    JSONObject json = new JSONObject();
                    json.put("remain_time", CountdownState.lastTime);
                    json.put("fetal_frequency", CountdownState.repeatCount);
                    json.put("click_number", CountdownState.index);
                    json.put("dateline", CountdownState.key);
                    json.put("state", CountdownState.state);
                    json.put("start_time", CountdownState.endMillis);
                    // The state is saved before the activity opens; any exception while building
                    // or saving the JSON is ignored and the activity still starts.
                    SharedPreferencesUtils.setParam(getBaseContext(), "hym_fw_data_temp", json.toString());
                } catch (Exception e) {
                }
                Intent intent = new Intent(getBaseContext(), FetalToolsActivity.class);
                // On the right half, StartX is the icon's left edge, for example 1000 - 90 = 910.
                // On the left half, `iconSize` is added, so 50 - 40 becomes 10 + `iconSize`.
                intent.putExtra("StartX", (downRawX > (MiscUtils.getScreenWidth()/2)? downRawX - offsetX : downRawX- offsetX + iconSize));
                intent.putExtra("StartY", downRawY - offsetY );
                // `FLAG_ACTIVITY_NEW_TASK` is needed because the activity is started from a
                // service context rather than an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // 开始倒计时
        startCountDown();
    }

    /**
     * 更新显示位置
     * @param showAnim 为true则贴靠到屏幕左右边缘，为false则直接按传值位置显示
     */
    private void updatePosition(boolean showAnim) {
        try {
            if (showAnim) {
                // 手指抬起时，贴靠到较近的屏幕边缘
                int halfScreenWidth = MiscUtils.getScreenWidth() / 2 ;
                // The icon's centre decides the side. With width 1080 and `iconSize` 180, x = 400
                // gives 490, which is not above 540, so it snaps to x 0. x = 460 gives 550, so it
                // snaps to x 900.
                int x = (int) (rawX - offsetX), y = (int) (rawY - offsetY) - statusBarHeight ;
                if(x + (iconSize/2) > halfScreenWidth){
                    layoutParams.x = MiscUtils.getScreenWidth() - iconSize;
                    layoutParams.y = y ;
                    windowManager.updateViewLayout(floatView, layoutParams);

                }else{
                    layoutParams.x = 0;
                    layoutParams.y = y ;
                    windowManager.updateViewLayout(floatView, layoutParams);
                }


            } else {
                //跟着手指移动
                int x = (int) (rawX - offsetX), y = (int) (rawY - offsetY - statusBarHeight);
                // While dragging, the window's top-left follows the finger minus the touch offset,
                // without snapping.
                layoutParams.x = x ;
                layoutParams.y = y;
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        } catch (Exception e) {
        }
    }

    private void startCountDown() {
        // The duration comes from the shared state, so the countdown resumes from whatever time
        // remained when it was last saved.
        countdownMillis = CountdownState.lastTime;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining milliseconds become zero-padded mm:ss; 125000 ms is 125 s, shown as
                // "02:05".
                long overTime = millisUntilFinished / 1000;
                long overMin = overTime / 60;
                long overSec = overTime % 60;
                String minStr = overMin > 9 ? (overMin + "") : ("0" + overMin);
                String secStr = overSec > 9 ? (overSec + "") : ("0" + overSec);

                countDownText.setText(new StringBuilder().append(minStr).append(":").append(secStr).toString());

                // Writing the remaining time back lets a tap save the current value into the JSON
                // under "remain_time".
                CountdownState.lastTime = millisUntilFinished;


            }

            @Override
            public void onFinish() {
                final Map<Long, String> events = Collections.synchronizedMap(new HashMap<Long, String>());
                // The shared state is set to 2 before the save runs, so the shared state shows the
                // countdown as finished.
                CountdownState.state = 2;
                countDownText.setText("查看");

                // Saving, the one-second sleep and the sync run off the main thread so the timer
                // callback does not block the UI.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long endTime = CountdownState.endMillis;
                        long lastTime = 3600L;
                        Date endDate = new Date(endTime);
                        long hour = endDate.getHours();
                        long minute = endDate.getMinutes();
                        // The start time is seconds since midnight built from the end time's hour
                        // and minute; 14:35 gives 14*3600 + 35*60 = 52500.
                        long startTime = hour * 60 * 60 + minute * 60;
                        String move = "";
                        // Counts above 999 are stored as the text "999+".
                        if (CountdownState.index > 999) {
                            move = "999+";
                        } else {
                            move = CountdownState.index + "";
                        }
                        long curTime = CalendarLogic20.getTodayDateline();
                        int repeat = CountdownState.repeatCount;
                        String content = null;
                        // `lastTime` is fixed at 3600, above the 1200 threshold, so a record is
                        // built here whatever the repeat count.
                        if (lastTime >= 1200L || repeat != 0) {
                            content = FetalMovementRecords.mergeMovementJson(startTime + "", repeat + "", move + "", startTime, lastTime, curTime + "");
                        }
                        // 处理逻辑
                        events.clear();
                        if (null != content) {
                            // The record is keyed by the fetal movement event id and saved under
                            // today's dateline.
                            long eventId = PeriodData.PeriodType.FETAL_MOVEMENT.getId();
                            events.put(eventId, content);

                            // 保存事件
                            EventRecordWriter.saveEvents(events, new DateCalendar(CalendarLogic20.parseDateline(curTime)));
                            // 同步数据
                            try {
                                // An interrupt during the sleep skips the sync, but the job is
                                // still finished below.
                                Thread.sleep(1000);
                                SyncManager.getInstance().sync(false, false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // False means the job does not need rescheduling.
                            jobFinished(jobParams, false);
                        } else {
                            // With no record to save, the counters are cleared instead.
                            resetFetalState();
                            jobFinished(jobParams, false);
                        }
                    }
                }).start();

            }
        };
        countDownTimer.start();

    }
    private void resetFetalState() {
        // `lastTime` and state are left untouched here; only the counters, key and timestamps are
        // reset.
        CountdownState.endMillis = 0l;
        CountdownState.index = 0;
        CountdownState.key = null;
        CountdownState.repeatCount = 0;
        CountdownState.startMillis = 0l;
    }
    @Override
    public void onDestroy() {
        // The overlay is removed and the timer cancelled so no further ticks write to a detached
        // view or finish the job after the service ends.
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
