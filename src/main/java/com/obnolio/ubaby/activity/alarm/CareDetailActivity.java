/*
 * Edits one prenatal check reminder passed in the intent as a model plus its list position. The
 * date is a packed yyyymmdd long, the advance is a day index from 0 to 2, and the time is in
 * minutes since midnight. refresh builds two dialogs, one for the date and one for advance day
 * plus time; they open only in "huaiyun" mode, when the date or time text is tapped. Their confirm
 * buttons write straight into the model and relabel the views. The left title button or the back
 * key runs saveAndExit. If the model differs from the snapshot taken in onCreate, saveAndExit
 * persists it with updateCareWarning and returns result 100 with the model.
 */
package com.obnolio.ubaby.activity.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.libui.rollingwheel.adapter.WheelTextAdapter;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.model.alarm.AlarmCareModel;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

public class CareDetailActivity extends Main {
    private CustomViewDialog timePickerDialog;
    private TextView timeView;
    private TextView dateView;
    private TextView itemView;
    private TextView tipView;
    private RollingWheelView advanceDayWheel;
    private RollingWheelView hourWheel;
    private RollingWheelView minuteWheel;
    private CustomViewDialog datePickerDialog;
    private LocalDatePicker datePicker;

    /**
     * Loaded once when the class initializes and indexed by the reminder's list position, so both
     * arrays need an entry for every position the list can send.
     */
    public static final String[] noteTexts = Misc.getResources().getStringArray(R.array.carenote_array);
    public static final String[] tipTexts = Misc.getResources().getStringArray(R.array.caretip_array);
    /**
     * An option's index is the number of days in advance: 0 is the same day, 1 is one day before,
     * 2 is two days before. The same array feeds the wheel and the time label.
     */
    public static final String[] advanceDayOptions = {"当天", "提前一天", "提前两天"};

    private AlarmCareModel m;
    /**
     * The date as it was on entry; saveAndExit compares against it and returns it as the
     * "dateline" extra.
     */
    private long dateline;
    private String mode;
    private int position;
    /**
     * Together with originalAdvanceDay and dateline, this is the snapshot saveAndExit uses to
     * decide whether anything changed.
     */
    private int originalTime;
    private int originalAdvanceDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("model")) {
            position = intent.getIntExtra("position", 0);
            m = (AlarmCareModel) intent.getSerializableExtra("model");
            // The snapshot is taken before refresh builds any dialog, so later edits to m can't
            // affect it.
            dateline = m.getDate();
            originalAdvanceDay = m.getAdvanceday();
            originalTime = m.getTime();
        }

        initTitle(true, m.getTitle());
        setLeftButtonVisibility(View.VISIBLE);
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CareDetailActivity.this.saveAndExit();
            }
        });
        // Must be set before refresh, because bindViews, showAdvanceDayPicker and the click
        // listeners all branch on it.
        mode = PrefsHelper.getString("ubaby_info_mode");
        refresh();

    }

    /**
     * 控件赋值
     */
    private void bindViews() {
        dateView = (TextView) findViewById(R.id.tv_date);
        timeView = (TextView) findViewById(R.id.tv_time);
        itemView = (TextView) findViewById(R.id.tv_item);
        tipView = (TextView) findViewById(R.id.tv_tip);

        // position indexes the note and tip arrays directly, so it must be in range for both.
        itemView.setText(noteTexts[position]);
        tipView.setText(tipTexts[position]);
        // 适配妈妈宝贝的显示
        if ("huaiyun".equals(mode)) {
            dateView.setText(m.getDateString());
            dateView.setSelected(true);
        } else {
            dateView.setText("----");
        }
    }

    /**
     * 显示 + 事件
     */
    private void refresh() {
        // bindViews must run first because showAdvanceDayPicker writes into timeView. Both dialogs
        // are built before any click can show them.
        bindViews();
        bindClickListeners();
        showAdvanceDayPicker();
        showDatePicker();
    }

    /**
     * 创建日期选择器
     */
    private void showDatePicker() {
        View contentView = Misc.inflate(R.layout.ex_mode_data_picker);
        datePickerDialog = new CustomViewDialog(getActivity(), contentView, Misc.getString(R.string.setubaby_1), Misc.getString(R.string.setubaby_2), "产检日期", false);
        datePicker = ((LocalDatePicker) contentView.findViewById(R.id.txtLastPeriod));
        // 设置当前的数据
        long dateline = m.getDate();
        // Unpacks yyyymmdd: dividing by 10000 gives the year, the middle two digits give the
        // month, and the last two give the day.
        int year = (int) (dateline / 10000L);
        int month = (int) (dateline % 10000L / 100L);
        int day = (int) (dateline % 100L);

        // The picker takes a zero-based month, hence month - 1; the confirm handler adds 1 back.
        datePicker.setDate(year, month - 1, day, new Object());
        datePickerDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int year = CareDetailActivity.this.datePicker.getYear();
                int month = CareDetailActivity.this.datePicker.getMonth() + 1;
                int day = 0;
                day = CareDetailActivity.this.datePicker.getDay();
                // Repacks the picked values into the same yyyymmdd form that was unpacked above.
                m.setDate(year * 10000 + month * 100 + day);
                dateView.setText(m.getDateString());
                dateView.setSelected(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * 创建提醒时间的选择器
     */
    public void showAdvanceDayPicker() {
        View contentView = Misc.inflate(R.layout.popview_care_time_picker);
        timePickerDialog = new CustomViewDialog(getActivity(), contentView, Misc.getString(R.string.setubaby_1), Misc.getString(R.string.setubaby_2), "提醒时间", false);
        advanceDayWheel = (RollingWheelView) contentView.findViewById(R.id.adday);
        hourWheel = (RollingWheelView) contentView.findViewById(R.id.hour);
        minuteWheel = (RollingWheelView) contentView.findViewById(R.id.minute);

        // advanceDay indexes advanceDayOptions below, so it must be 0, 1 or 2.
        int advanceDay = m.getAdvanceday();
        int time = m.getTime();
        // 适配妈妈宝贝的显示
        if ("huaiyun".equals(mode)) {
            timeView.setText(advanceDayOptions[advanceDay] + " " + m.getTimeString());
            timeView.setSelected(true);
        } else {
            timeView.setText("----");
        }

        // 设置文本适配器
        advanceDayWheel.setCyclic(false);
        advanceDayWheel.setViewAdapter(new AdvanceDayAdapter(getActivity()));

        // 时
        hourWheel.setCyclic(true);
        NumericWheelAdapter ad = new NumericWheelAdapter(getActivity(), 0, 23, "%02d时");
        hourWheel.setViewAdapter(ad);

        // 分钟修改
        minuteWheel.setCyclic(true);
        NumericWheelAdapter ad2 = new NumericWheelAdapter(getActivity(), 0, 59, "%02d分");
        minuteWheel.setViewAdapter(ad2);

        // Wheel item indexes equal the values; for example time 480 puts the hour wheel at 8 and
        // the minute wheel at 0.
        advanceDayWheel.setCurrentItem(advanceDay);
        hourWheel.setCurrentItem(time / 60);// 设置当前的时间
        minuteWheel.setCurrentItem(time % 60);

        // 确认事件
        timePickerDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int advanceDay = CareDetailActivity.this.advanceDayWheel.getCurrentItem();
                // For example hour 9 and minute 30 give 9 * 60 + 30 = 570 minutes.
                int time = CareDetailActivity.this.hourWheel.getCurrentItem() * 60 + CareDetailActivity.this.minuteWheel.getCurrentItem();
                m.setAdvanceday(advanceDay);
                m.setTime(time);
                timeView.setText(advanceDayOptions[advanceDay] + " " + m.getTimeString());
                timeView.setSelected(true);

                dialog.dismiss();
            }
        });
    }

    /**
     * 创建点击处理
     */
    private void bindClickListeners() {
        dateView.setFocusable(false);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside "huaiyun" mode, tapping the date does nothing and the field keeps
                // showing "----".
                if ("huaiyun".equals(mode)) {
                    hideKeyboard();
                    datePickerDialog.show();
                }
            }
        });

        timeView.setFocusable(false);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("huaiyun".equals(mode)) {
                    hideKeyboard();
                    timePickerDialog.show();
                }
            }
        });
    }

    /**
     * 如果需要就隐藏键盘
     */
    private void hideKeyboard() {
        // softInputShown is inherited state; the toggle runs only when it says the keyboard is up,
        // so a hidden keyboard is not toggled open.
        if (softInputShown) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 保存提醒，退出界面
     */
    private void saveAndExit() {
        // If nothing differs, no result is set and the caller gets no code 100, so its list stays
        // as it was.
        if ((this.dateline != this.m.getDate()) || (this.originalTime != this.m.getTime()) || (this.originalAdvanceDay != this.m.getAdvanceday())) {
            AlarmWarningLogic.getInstance().updateCareWarning(this.position, this.m);
            Intent i = new Intent();
            i.putExtra("dateline", this.dateline);
            i.putExtra("model", this.m);
            // AlarmCareActivity looks for exactly this code 100 before reading the "model" extra.
            setResult(100, i);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // saveAndExit calls finish; super.onKeyDown still runs afterwards for the same key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 文本适配器
     */
    class AdvanceDayAdapter extends WheelTextAdapter {
        /**
         * Constructor
         * 
         * @param context
         *            the current context
         */
        protected AdvanceDayAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            return advanceDayOptions.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return advanceDayOptions[index];
        }
    }
}
