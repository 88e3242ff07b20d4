/*
 * Shows a small always-on-top overlay button that counts down the time held in the shared static
 * fields of CountdownState and lets the user drag it around the screen. Creating the service adds
 * the overlay and starts the countdown; each tick writes the remaining time back to
 * CountdownState, so a later instance resumes from it. A tap stores a JSON snapshot of
 * CountdownState in shared preferences and opens FetalToolsActivity, passing the button's screen
 * position. When the countdown ends, a background thread saves a fetal-movement event for today
 * and requests a sync, or clears the state and stops the service.
 */
package com.obnolio.ubaby.service;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.im.ctrl.db.tools.SharedPreferencesUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.calendar.FetalToolsActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.fetal.CountdownState;
import com.obnolio.ubaby.logic.fetal.FetalMovementRecords;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.receiver.NotificationHelper;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FWService extends Service {

    /**
     * Overlay window state: the view is added once in createFloatView and repositioned by mutating
     * layoutParams and calling updateViewLayout.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;
    private TextView countDownText;


    /**
     * Top of the current activity's visible frame; converts raw screen y values into window y
     * values.
     */
    private int statusBarHeight = 0;
    /**
     * Touch point relative to the button's top-left corner at ACTION_DOWN; subtracting it from raw
     * coordinates keeps the finger on the same spot of the button while dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    private float rawX;
    private float rawY;
    private boolean dragging = false;

    /**
     * Raw position at ACTION_DOWN, used both for the 10 px drag threshold and for the position
     * sent on click.
     */
    private float downRawX;
    private float downRawY;

    private long countDownMillis;
    private CountDownTimer countDownTimer;

    public final static int BUTTON_SIZE = Misc.dpToPx(60);
    public final static int BOTTOM_MARGIN = Misc.dpToPx(160);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
        if(CountdownState.timer==null){
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A position is applied only when both extras are present and non-negative. With a 1080 px
        // wide screen, StartX 700 is past the middle (540) so x stays 700, while StartX 300 snaps
        // x to 0.
        if (intent != null) {
            float startX = intent.getFloatExtra("StartX", -1);
            float startY = intent.getFloatExtra("StartY", -1);
            if (startX >= 0 && startY >= 0) {
                layoutParams.x = (int) (startX > Misc.getScreenWidth()/2 ? startX : 0);
                layoutParams.y = (int) (startY - statusBarHeight);
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
        Notification noti = NotificationHelper.getInstance().createNotification("com.obnolio.ubaby.fetal", "数胎动");
        if (null != noti) {
            // Foreground mode is entered only when the helper returns a notification; 9977 is just
            // the id it is posted under.
            startForeground(9977, noti);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void createFloatView() {
        Rect frame = new Rect();
        // Needs ApplicationManager to hold a live activity at this point, otherwise this call
        // cannot obtain the frame.
        ApplicationManager.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;

        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Android 8.0 and later only accept TYPE_APPLICATION_OVERLAY for app overlay windows;
        // older versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //8.0新特性
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE lets key input and touches outside the button go to whatever is
        // underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Starts at the right edge, BOTTOM_MARGIN above the bottom of the screen.
        layoutParams.x = Misc.getScreenWidth() - BUTTON_SIZE;
        layoutParams.y = Misc.getScreenHeight() - BOTTOM_MARGIN + statusBarHeight;
        layoutParams.width = BUTTON_SIZE;
        layoutParams.height = BUTTON_SIZE;

        // 新建悬浮窗控件
        floatView = LayoutInflater.from(getApplication()).inflate(R.layout.float_layout, null);
        windowManager.addView(floatView, layoutParams);
        countDownText = (TextView) floatView.findViewById(R.id.cuntDownTxt);
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 设置监听浮动窗口的触摸移动
        floatView.setOnTouchListener(new View.OnTouchListener() {

            // Returning dragging consumes the events of a drag, so the view's own handling never
            // sees them and no click fires after a drag; a plain tap returns false throughout and
            // the click listener runs.
            public boolean onTouch(View v, MotionEvent event) {
                rawX = event.getRawX();
                rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = false;
                        downRawX = rawX;
                        downRawY = rawY;
                        // 获取相对View的坐标，即以此View左上角为原点
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Movement counts as a drag only after the finger leaves a 10 px square
                        // around the down point; once set, dragging stays true until the next
                        // ACTION_DOWN.
                        if (dragging || Math.abs(rawX - downRawX) > 10 || Math.abs(rawY - downRawY) > 10) {
                            dragging = true;
                            updatePosition(false);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Releasing after a drag snaps the button to the nearest side edge.
                        if (dragging) {
                            updatePosition(true);
                        }
                        break;
                    default:
                        break;
                }

                return dragging;
            }
        });
        floatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageTracker.getInstance().trackEvent(new String[]{getApplication().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_FetalMovement_Button.toKey()});
                try {
                    JSONObject json = new JSONObject();
                    // Snapshot of the shared countdown state so the activity can pick it up; any
                    // JSON or preference failure is ignored and the activity is still opened.
                    json.put("remain_time", CountdownState.lastTime);
                    json.put("fetal_frequency", CountdownState.repeatCount);
                    json.put("click_number", CountdownState.index);
                    json.put("dateline", CountdownState.key);
                    json.put("state", CountdownState.state);
                    json.put("start_time", CountdownState.endMillis);

                    SharedPreferencesUtils.setParam(getBaseContext(), "hym_fw_data_temp", json.toString());
                } catch (Exception e) {
                }

                Intent intent = new Intent(getBaseContext(), FetalToolsActivity.class);
                // Sends the button's outer edge in raw screen coordinates: its left edge when it
                // sits on the right half, its right edge (left edge plus BUTTON_SIZE) when it sits
                // on the left half.
                intent.putExtra("StartX", downRawX > Misc.getScreenWidth()/2 ? (downRawX - touchOffsetX) : (downRawX - touchOffsetX + BUTTON_SIZE));
                intent.putExtra("StartY", (downRawY - touchOffsetY));
                // NEW_TASK is required because the activity is started from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        startCountDown();
    }

    /**
     * Moves the overlay to follow the last raw touch point; with showAnim the x is snapped to a
     * side edge instead. The y is the same in both branches, and any window manager failure is
     * swallowed.
     */
    private void updatePosition(boolean showAnim) {
        try {
            if (showAnim) {
                int screenWidth = Misc.getScreenWidth();
                int startX = (int) (rawX - touchOffsetX);
                int startY = (int) (rawY - touchOffsetY) - statusBarHeight;
                // Snap test uses the button's centre. Example with a 1080 px screen and
                // BUTTON_SIZE 180: startX 500 gives centre 590 > 540, so x becomes 900; startX 300
                // gives 390, so x becomes 0.
                if (startX + BUTTON_SIZE / 2 > screenWidth / 2) {
                    layoutParams.x = screenWidth - BUTTON_SIZE;
                    layoutParams.y = startY;
                    windowManager.updateViewLayout(floatView, layoutParams);
                } else {
                    layoutParams.x = 0;
                    layoutParams.y = startY;
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
            } else {
                int startX = (int) (rawX - touchOffsetX);
                int startY = (int) (rawY - touchOffsetY - statusBarHeight);
                layoutParams.x = startX;
                layoutParams.y = startY;
                windowManager.updateViewLayout(floatView, layoutParams);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Always restarts from CountdownState.lastTime, cancelling any previous timer first so only
     * one timer updates the text.
     */
    private void startCountDown() {
        this.countDownMillis = CountdownState.lastTime;
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.countDownTimer = new CountDownTimer(this.countDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 125000 ms left is 125 s, giving 2 minutes and 5 seconds, shown as
                // "02:05".
                long minutes = millisUntilFinished / 1000 / 60;
                long seconds = millisUntilFinished / 1000 % 60;

                countDownText.setText((minutes > 9 ? (minutes + "") : ("0" + minutes)) + ":" + ((seconds > 9 ? (seconds + "") : ("0" + seconds))));
                // Persisting the remaining time after every tick lets a new service instance
                // continue the same countdown.
                CountdownState.lastTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                final Map<Long, String> eventMap = Collections.synchronizedMap(new HashMap<Long, String>());
                // State 2 marks a finished countdown; the text switches to a prompt while the
                // record is written off the main thread.
                CountdownState.state = 2;
                countDownText.setText("查看");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long time = CountdownState.endMillis;
                        Date date = new Date(time);
                        long hour = date.getHours();
                        long minute = date.getMinutes();
                        // Counts above 999 are stored as "999+"; for example an index of 1200
                        // becomes "999+".
                        String str = CountdownState.index > 999 ? "999+" : CountdownState.index + "";
                        long dateLine = CalendarLogic20.getTodayDateline();
                        // Seconds since midnight of the end time, in the default time zone: an end
                        // at 14:30 gives 14*3600 + 30*60 = 52200.
                        long timeInSecond = hour * 60 * 60 + minute * 60;
                        int frequency = CountdownState.repeatCount;
                        String json = null;
                        long span = 3600; // 默认大于1小时
                        if (span >= 1200 || frequency != 0) {
                            json = FetalMovementRecords.mergeMovementJson(timeInSecond + "",
                                    frequency + "", str, timeInSecond, span, dateLine + "");
                        }
                        eventMap.clear();
                        if (json != null) {
                            long type = PeriodData.PeriodType.FETAL_MOVEMENT.getId();
                            eventMap.put(type, json);
                            // The record is saved under today's date, keyed by the fetal-movement
                            // event type id.
                            EventRecordWriter.saveEvents(eventMap, new DateCalendar(CalendarLogic20.getCalendarDay(dateLine)));
                            try {
                                // Waits one second after saving before starting a sync.
                                Thread.sleep(1000);
                                SyncManager.getInstance().sync(false, false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Without a merged record nothing is saved; the counters are reset and
                            // the service stops itself.
                            clearFetalData();
                            stopSelf();
                        }
                    }
                }).start();
            }
        };
        this.countDownTimer.start();
    }

    /**
     * Clears the counters and times but leaves state and lastTime as they are.
     */
    private void clearFetalData() {
        CountdownState.endMillis = 0;
        CountdownState.index = 0;
        CountdownState.key = null;
        CountdownState.repeatCount = 0;
        CountdownState.startMillis = 0;
    }

    /**
     * Full reset to the initial state: state 0 and a countdown of 60 * 60 * 1000 = 3,600,000 ms,
     * one hour.
     */
    public static void resetFetalState() {
        CountdownState.endMillis = 0;
        CountdownState.index = 0;
        CountdownState.key = null;
        CountdownState.repeatCount = 0;
        CountdownState.startMillis = 0;
        CountdownState.state = 0;
        CountdownState.lastTime = 60 * 60 * 1000;
    }

    @Override
    public void onDestroy() {
        // Removing the overlay and cancelling the timer stops further ticks from writing to a
        // detached view.
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        stopForeground(true);
        super.onDestroy();
    }
}
