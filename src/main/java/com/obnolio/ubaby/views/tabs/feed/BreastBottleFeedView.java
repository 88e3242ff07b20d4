/*
 * Records a bottle feed: a vertical ruler wheel picks the milk volume and a date, hour and minute
 * dialog picks when it started. The host calls setmListener first, which seeds the day, time of
 * day and starting volume. From then on each ruler change, each accepted dialog and each
 * updateRecordData call with a listener set passes day key, a flag, seconds since midnight, the
 * truncated volume and the constant 2 to onNurseRecorded. The dialog is built on the first tap and
 * reused afterwards. On first use, a delayed message animates the ruler once and clears a stored
 * setting.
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

import com.obnolio.controller.mydialog.DialogWap;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.FeedNurseActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.utils.BabyUtil;
import com.obnolio.ubaby.utils.extend.ExCalendar;
import com.obnolio.ubaby.views.components.TuneVerticalWheel;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

public class BreastBottleFeedView extends LinearLayout implements View.OnClickListener {
    
    private RelativeLayout resultFatherRoot ;//滚轮父布局
    private TuneVerticalWheel mTuneWheel ; //尺子滚轮
    private View timePicker ; //更改时间View
    private TextView timeResult ; // 时间结果
    private TextView weightValueTxt ; //重量文本
    private FeedNurseActivity.FeedRecordListener mListener ;//监听回调
    private float milkVolume = 200; //奶量
    private LocalDatePicker preDayPicker;
    private DialogWap recordTimeWap; // 开始时间选择
    /**
     * Day key of the record; after a confirmed dialog it holds the year, two-digit month and
     * two-digit day joined into one number.
     */
    private long recordDateline ;
    /**
     * Start time in seconds since midnight, sent with every callback.
     */
    private long timeKey ;
    /**
     * Read only when the dialog is first built, to seed its hour and minute wheels; the default
     * 420 gives 00:07.
     */
    private long currentTimes = 420 ;//默认时间(秒)
    private float defaultScale = 0.0f;//默认的尺子起始值
    
    /**
     * Message 100, posted by setmListener on first use, moves the ruler 30 ticks from its zero
     * start and clears breastNurseFirst so this runs only once.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if ( msg.what == 100 ){
                defaultScale = 30f;
                mTuneWheel.scrollByTicks( (int)defaultScale );
                Settings.setBoolean("breastNurseFirst", false );
            }
            return true;
        }
    });
    public BreastBottleFeedView(Context context) {
        this(context, null);
    }

    public BreastBottleFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor preview returns here, leaving every view field null.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.feed_nurse_breast_bottole, this, true);
        this.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
        getViews();
        mTuneWheel.setScaleType(TuneVerticalWheel.ScaleMode.SCALE_TEN,10);
        mTuneWheel.setPaintColor(0x7ff8a6b5, 0x7ff8a6b5, 0xfff8a6b5);// 中间色;两端色;文本色
        // Each ruler change updates the volume and the label, truncated to an int, and reports
        // with flag -1 if a listener is set.
        mTuneWheel.setValueChangeListener( new TuneVerticalWheel.ValueChangeListener() {
            
            @Override
            public void onValueChanged(float result) {
                milkVolume = result;
                weightValueTxt.setText( ""+ ((int)result) );
                if ( mListener != null ){
                    mListener.onNurseRecorded(recordDateline, -1, timeKey, (int)result, 2);
                }
            }
        } );
    }

    /**
     * Call this before the first tap on the time row, because the dialog reads recordDateline and
     * currentTimes only when it is built. If numeric is zero or less and breastNurseFirst is still
     * true, the ruler starts at 0 and the handler moves it 600 ms later. Otherwise numeric becomes
     * the volume, and anything under 10 is replaced by 200.
     */
    public void setmListener(FeedNurseActivity.FeedRecordListener mListener , long day ,long timekey , int numeric ) {
        this.mListener = mListener;
        recordDateline = day ;
        currentTimes = timekey ;
        timeKey = timekey ;
        updateRecordTimeValue( BabyUtil.dateFormat(recordDateline, "-") +"  "+ BabyUtil.getHHSSStr(timekey) );
        boolean isFirst = Settings.getBoolean("breastNurseFirst",true);
        if ( numeric <= 0 && isFirst ) {//表示是第一次使用
            mTuneWheel.configure( 0f , 49  , 2);
            mHandler.sendEmptyMessageDelayed(100, 600);
        } else {
            this.milkVolume = numeric;
            if ( this.milkVolume < 10 ) this.milkVolume = 200;
            // Start value is 50 minus a tenth of the volume: 200 gives 30, the position the
            // first-use animation scrolls to, and 450 gives 5.
            mTuneWheel.configure( 50f- ( milkVolume / 10f ) , 49  , 2);
        }
        
    }
    
    private void updateRecordTimeValue( String value) {
      timeResult.setText( value );
    }
    
    /**
     * Re-sends the current day, time and volume with flag -1 without waiting for a ruler change.
     */
    public void updateRecordData() {
        if (mListener != null) {
            mListener.onNurseRecorded(recordDateline, -1, timeKey, (int)milkVolume, 2);
        }
      }
    

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    private void showTimePicker( ) {
        getRecordTimeWap().show();
      }
    
    /**
     * Created once and cached, so the date and wheels are seeded from the current fields only on
     * this first call.
     */
    private DialogWap getRecordTimeWap() {
        if (recordTimeWap == null) {
            final View contentView = Misc.inflate(R.layout.ex_dialog_date_hs_picker);
            recordTimeWap = new DialogWap(getContext(), contentView,
                    Misc.getStrValue(R.string.other_button_ok),
                    Misc.getStrValue(R.string.other_button_cancle), "请选择开始时间:", false);
            this.preDayPicker = (LocalDatePicker) contentView.findViewById(R.id.txtLastPeriod);
            preDayPicker.setShowSixf(false);
            final RollingWheelView hourPicker = (RollingWheelView) contentView.findViewById(R.id.hour);
            final RollingWheelView minutePicker = (RollingWheelView) contentView.findViewById(R.id.minute);
            recordTimeWap.SetOnSuccessListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Time d = new Time();
                    int hour = hourPicker.getCurrentItem();
                    int minute = minutePicker.getCurrentItem();
                    // Time.set takes day, zero-based month and year; toMillis(false)/1000 gives
                    // that day's midnight in seconds.
                    d.set(preDayPicker.getDay(), preDayPicker.getMonth(), preDayPicker.getYear());
                    long temppreday = d.toMillis(false) / 1000;
                    // On each rejection below, only the date picker is reset to today, the hour
                    // and minute wheels keep their values and no callback fires.
                    if ( temppreday < 1 ){
                        setDefaultTimePicker(0L);
                        Misc.alertCenter(Misc.getStrValue(R.string.pregnant_49));
                        return ;
                    }
                    if (temppreday > ExCalendar.getTodayDateline()) {
                        // 记录时间晚于当前时间
                        setDefaultTimePicker(0L);
                        Misc.alertCenter(Misc.getStrValue(R.string.calendar_baby_event_time_error));
                        return ;
                    }
                    // Seconds since midnight, e.g. 9:05 gives 32700; the check adds it to the day,
                    // so a later time today is refused too.
                    long pressKey = hour * 3600 + minute * 60;
                    if ((temppreday + pressKey) > (System.currentTimeMillis() / 1000)) {
                        // 开始时间晚于当前时间
                        setDefaultTimePicker(0L);
                        Misc.alertCenter(Misc.getStrValue(R.string.calendar_baby_event_time_error));
                        return ;
                    }
                    timeKey = pressKey;
                    int year = preDayPicker.getYear();
                    int month = preDayPicker.getMonth() + 1;
                    int day = preDayPicker.getDay();
                    // Zero-padding keeps two digits each for month and day in the joined key, e.g.
                    // month 3 becomes 03.
                    String mon = 10 > month ? "0"+month : ""+month ;
                    String dy =  10 > day ? "0"+day :""+day ;
                    String dateline = Misc.concat(year, mon , dy);
                    long lastEnd = Long.parseLong(dateline);
                    recordDateline = lastEnd;
                    String dateString = year+"-"+mon+"-"+dy;
                    
                    // These just recover hour and minute, e.g. 9 and 5 give 09:05.
                    int hor = (hour*60 + minute) /60 ;
                    int min = (hour*60 + minute) %60 ;
                    String strHour =  10 > hor ? "0"+hor : ""+hor;
                    String strMin =  10 > min ? "0"+min : ""+min;
                    String timeString = strHour+":"+strMin ;
                    updateRecordTimeValue( dateString+"  "+timeString );
                    if (mListener != null) {
                        // Reports with flag 0, unlike the -1 sent for volume changes.
                        mListener.onNurseRecorded(recordDateline, 0, timeKey, (int)milkVolume, 2);
                      }
                }
            });
            // preDayPicker is assigned above, and setDefaultTimePicker needs it, so these seeding
            // calls must stay after that assignment.
            setDefaultTimePicker(recordDateline);
            setTime(hourPicker, minutePicker,(int) currentTimes);
        }
        return recordTimeWap;
    }
    
    private void setTime( final RollingWheelView hourPicker, final RollingWheelView minutePicker ,int currentTimeLong) {
        // 设置新的时间选择
        hourPicker.setCyclic(true);
        hourPicker.setViewAdapter(new NumericWheelAdapter(this.getContext(), 0, 23, "%02d"));
        minutePicker.setCyclic(true);
        minutePicker.setViewAdapter(new NumericWheelAdapter(this.getContext(), 0, 59, "%02d"));
        // Splits seconds since midnight: 30600 gives hour 8 and minute 30; the default 420 gives
        // hour 0 and minute 7.
        int hour = Integer.valueOf((currentTimeLong - currentTimeLong % 3600) / 3600); 
        int min = Integer.valueOf((currentTimeLong % 3600) / 60);
        hourPicker.setCurrentItem(hour);
        minutePicker.setCurrentItem(min);
    }
    
    /**
     * Zero means today. The day key goes through CalendarLogic20.getOldDateline to seconds, then
     * to milliseconds for Time, which splits it into year, month and day. preDayPicker must
     * already exist, so this only works after getRecordTimeWap has built the dialog.
     */
    private void setDefaultTimePicker(long preday) {
        if (0 == preday) {
            preday = CalendarLogic20.getTodayDateline();// 默认当天
        }
        Time t = new Time();
        t.set(CalendarLogic20.getOldDateline(preday) * 1000L);
        preDayPicker.setDate(t.year, t.month, t.monthDay, null);
    }
    
    private void getViews() {
        timePicker = findViewById(R.id.timePicker);
        timeResult = (TextView) findViewById(R.id.subTitle);
        weightValueTxt =(TextView) findViewById(R.id.weight_value);
        mTuneWheel = (TuneVerticalWheel) findViewById(R.id.tuneWheel);
        resultFatherRoot = (RelativeLayout) findViewById(R.id.resultFatherRoot);
        this.timePicker.setOnClickListener(this);
        // 动态设置底图部分的尺寸大小
        View contentBg = findViewById(R.id.weightContent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentBg.getLayoutParams();
        int width = 0;
        if( params != null ){
            int screenwidth = Misc.getScreenWidth();
            // The background is sized from the screen width in integer steps, left to right. A
            // 1080-pixel screen gives 1080*204/480 = 459 wide and 459*440/204 = 990 high.
            width =  screenwidth*204/480;
            params.width = width;
            int height = screenwidth *204/480 *440/204;
            params.height = height;
        }
        // The wheel and its parent get height width*300/204, which is 675 for a width of 459. If
        // the background had no layout params, width stays 0 and both heights become 0.
        params = (RelativeLayout.LayoutParams) resultFatherRoot.getLayoutParams();
        if ( params != null ){
            params.height =  width * 300 /204;//需要知道拉绳的高度：类比计算
        }
        params = (RelativeLayout.LayoutParams) mTuneWheel.getLayoutParams();
        if ( params != null ){
            params.height =  width * 300 /204;//需要知道拉绳的高度：类比计算
        }
    }
    
    @Override
    public void onClick(View v) {
        // getViews registers only the time row with this listener, so it is the only id handled.
        if ( v.getId() == R.id.timePicker ) {
            showTimePicker();
        } 
    }
}
