/*
 * Lets the user turn the vaccine reminder on or off and pick how many days ahead and at what time
 * it fires, keeping the choice as a JSON string under the preference key vaccine_warning_time.
 * onCreate reads that JSON into careModel or fills defaults, then decides whether the alarm is on
 * from the current baby id and whether settings were ever saved. initViews must run before
 * initAlarmState, because initAlarmState snapshots the text that setupTimePicker writes into
 * timeText. The time dialog and the switch edit careModel and set settingsChanged. Leaving through
 * the title-bar button or the back key saves the JSON and passes alarmKey and careModel to
 * AlarmWarningLogic when something changed or nothing was ever saved.
 */
package com.obnolio.ubaby.activity.vaccine;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.libui.rollingwheel.adapter.WheelTextAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.model.alarm.AlarmCareModel;

import org.json.JSONException;
import org.json.JSONObject;

public class vaccineRemindAct extends Main {
    private CustomViewDialog timeDialog;
    private RollingWheelView adDayWheel;
    private RollingWheelView hourWheel;
    private RollingWheelView minuteWheel;
    private TextView timeText;
    private CheckedTextView settingSwitch;

    /**
     * Indexed by the advance-day value 0, 1 or 2, so a stored advanceday must stay in that range;
     * the day wheel's rows use the same indices.
     */
    public static final String[] dayLabels = new String[]{"当天","提前一天","提前两天"};
    private AlarmCareModel careModel = new AlarmCareModel();
    private String alarmKey = "";
    private String initialText;
    private String currentText;
    /**
     * Set by the time dialog when the shown text differs from its starting value, and by any
     * switch tap; it is never cleared, so toggling back still counts as a change.
     */
    boolean settingsChanged = false;
    boolean alarmEnabled = true;
    boolean hasBaby = false;
    /** 保存的设置 JSON 中的键，用于标记是否已经保存过设置 */
    public static String isNotFirstSetKey = "is_not_first_set";
    /**
     * Stays false until the first save; while false, a baby's alarm starts enabled and both exit
     * paths save even with no edits.
     */
    boolean notFirstSet = false;
    private long babyId = 0;

    public static String alarmTimeListKey = "alerm_time_list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "宝宝疫苗提醒");
        setLeftButtonListener(new VaccineRemindListener());

        // A value above zero means a current baby exists.
        babyId = FeedRecordLogic.defaultBabyFilter().getCurrentBabyId();
        String json = PrefsHelper.getString("vaccine_warning_time");
        // getInt and getBoolean throw on a missing key, so values read before that key stay set,
        // and notFirstSet stays false when is_not_first_set is missing or never reached.
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject local = new JSONObject(json);
                careModel.setTime(local.getInt("time"));
                careModel.setAdvanceday(local.getInt("advanceday"));
                careModel.setAble(local.getBoolean("isable"));
                notFirstSet = local.getBoolean(isNotFirstSetKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //Set default values
            careModel.setAdvanceday(2);
            // Time is minutes after midnight: 480 is 8 × 60, so the hour wheel starts at 8 and the
            // minute wheel at 0.
            careModel.setTime(480);
            careModel.setAble(true);
        }

        // With a baby, a never-saved setup starts enabled whatever the stored flag says, and later
        // visits use the stored isable; without a baby the alarm shows as off.
        if(babyId > 0) {
            hasBaby = true;
            if(!notFirstSet) {
                alarmEnabled = true;
            } else {
                alarmEnabled = careModel.isAble();
            }
        } else {
            alarmEnabled = false;
            hasBaby = false;
        }

        initViews();
        initAlarmState();
        bindListeners();
    }

    class VaccineRemindListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //如果有新设置保存后强制重新加载设置
            if(settingsChanged || !notFirstSet) {
                saveSettings();
                AlarmWarningLogic.getInstance().fetchVaccineWarnings(alarmKey, careModel);
            }
            finish();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        settingSwitch = (CheckedTextView) findViewById(R.id.setting_switch);
        timeText = (TextView) findViewById(R.id.tv_time);
        View picker = findViewById(R.id.rl_time_show_btn);

        settingSwitch.setChecked(alarmEnabled);

        // setupTimePicker fills timeText and marks it selected, so the enabled and selected state
        // below is applied after it and wins when the alarm is off.
        setupTimePicker();

        // Without a baby the view with id rl_time_show_btn is hidden, and timeText keeps the
        // selected state setupTimePicker gave it.
        if(!hasBaby) {
            picker.setVisibility(View.GONE);
        } else {
            if(alarmEnabled) {
                timeText.setEnabled(true);
                timeText.setSelected(true);
            } else {
                timeText.setSelected(false);
                timeText.setEnabled(false);
            }
        }
    }
    public void setupTimePicker() {
        View wheelView = MiscUtils.inflateView(R.layout.popview_care_time_picker);
        timeDialog = new CustomViewDialog(getActivityContext(), wheelView,
                MiscUtils.getStringResource(R.string.setubaby_1),MiscUtils.getStringResource(R.string.setubaby_2), "提醒时间", false);

        adDayWheel = ((RollingWheelView)wheelView.findViewById(R.id.adday));
        hourWheel = (RollingWheelView)wheelView.findViewById(R.id.hour);
        minuteWheel = (RollingWheelView)wheelView.findViewById(R.id.minute);

        int day = careModel.getAdvanceday();
        int timeint = careModel.getTime();
        String time = dayLabels[day] + " " + careModel.getTimeString();
        timeText.setText(time);
        timeText.setSelected(true);

        adDayWheel.setCyclic(false);
        adDayWheel.setViewAdapter(new DayLabelAdapter(getActivityContext()));

        hourWheel.setCyclic(true);
        hourWheel.setViewAdapter(new NumericWheelAdapter(getActivityContext(), 0, 23, "%02d时"));

        minuteWheel.setCyclic(true);
        minuteWheel.setViewAdapter(new NumericWheelAdapter(getActivityContext(), 0, 59, "%02d分"));

        adDayWheel.setCurrentItem(day);
        // Splits minutes into wheel positions, e.g. 510 gives hour 510 / 60 = 8 and minute 510 %
        // 60 = 30.
        hourWheel.setCurrentItem(timeint / 60);
        minuteWheel.setCurrentItem(timeint % 60);

        timeDialog.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int day = adDayWheel.getCurrentItem();
                // Reverses the split in setupTimePicker: hour 8 and minute 30 give 8 * 60 + 30 =
                // 510 minutes.
                int timeint = hourWheel.getCurrentItem() * 60 + minuteWheel.getCurrentItem();

                careModel.setAdvanceday(day);
                careModel.setTime(timeint);

                String showTime = dayLabels[day] + " " + careModel.getTimeString();
                timeText.setText(showTime);
                timeText.setSelected(true);
                currentText = timeText.getText().toString();
                // initialText is set by initAlarmState before the dialog can open; choosing the
                // same day and time as on entry leaves settingsChanged unchanged, though careModel
                // still gets the picked values.
                if(!initialText.equals(currentText))
                    settingsChanged = true;
                dialog.dismiss();
            }
        });
    }

    private void initAlarmState() {
        // With no baby the key is "0".
        alarmKey = String.valueOf(babyId);
        initialText = timeText.getText().toString();
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        // While the alarm is off, timeText is disabled, so Android does not deliver these taps and
        // the dialog stays closed.
        timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeDialog.show();
            }
        });
        //闹钟settingSwitch
        settingSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(hasBaby) {
                    // CheckedTextView does not flip its own checked state on click, so the handler
                    // toggles it and then copies the new state into alarmEnabled and careModel.
                    settingSwitch.toggle();
                    alarmEnabled = settingSwitch.isChecked();
                    settingsChanged = true;

                    careModel.setAble(alarmEnabled);
                    if(alarmEnabled) {
                        timeText.setEnabled(true);
                        timeText.setSelected(true);
                    } else {
                        timeText.setSelected(false);
                        timeText.setEnabled(false);
                    }
                } else {
                    MiscUtils.showObjectToast("您当前还没有宝宝哦，等宝宝出生后记得开启哦~");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves before super.onKeyDown handles the back press; other keys pass straight through.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (settingsChanged || !notFirstSet) {
                saveSettings();
                AlarmWarningLogic.getInstance().fetchVaccineWarnings(alarmKey, careModel);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores isable from alarmEnabled rather than from careModel, and always sets is_not_first_set
     * to true, so later visits take the stored isable.
     */
    private void saveSettings() {
        JSONObject local = new JSONObject();
        try {
            local.put("time", careModel.getTime());
            local.put("advanceday", careModel.getAdvanceday());
            local.put("isable", alarmEnabled);
            local.put(isNotFirstSetKey, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PrefsHelper.put("vaccine_warning_time", local.toString());
    }

    /**
     * Supplies dayLabels as the wheel's three rows, so a row index equals the advanceday value
     * stored in careModel.
     */
    class DayLabelAdapter extends WheelTextAdapter {

        protected DayLabelAdapter(Context context) {
            super(context);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return dayLabels[index];
        }

        @Override
        public int getItemsCount() {
            return dayLabels.length;
        }
    }
}
