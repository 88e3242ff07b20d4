/*
 * Runs a screen that records or edits one pregnancy as a start date and an end (birth) date, both
 * kept as yyyyMMdd longs. Dates passed in through the intent prefill the two labels. A date picker
 * in a pop-up menu writes to whichever date row was tapped last. Saving validates the pair on the
 * UI thread, then checks overlaps and duplicates, stores both events and starts a calendar sync on
 * a worker thread, finishing with result 24. Back, from the key or the title bar, closes the
 * picker if it is open and otherwise leaves through saveOldInfo.
 */
package com.obnolio.ubaby.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.logic.event.EventRecordLogic;
import com.obnolio.ubaby.logic.sync.Sync2;
import com.obnolio.ubaby.utils.event.PregnantUtil;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.menu.MenuPopView;

import java.util.ArrayList;

/**
 * 编辑孕期记录
 */
public class EditorPregnantInfo extends Main implements View.OnClickListener {

    private MenuPopView popMenu;
    private LocalDatePicker picker;
    private RelativeLayout birth_part, start_part;
    private TextView birthDay, startDay;
    /**
     * Set by onClick before the picker opens, and read when it closes to decide whether the picked
     * date goes to startTime or endTime.
     */
    private boolean isStart = false;
    /**
     * Zero means the date has not been chosen; doSave rejects either one left at zero.
     */
    private long startTime = 0, endTime = 0;
    /**
     * Copies of the edited record's dates that saveOldInfo writes back when the user leaves without
     * saving.
     */
    private long getStartTime = 0, getEndTime = 0;
    private View viewPicker;
    /**
     * True when the intent carried at least one existing date, which marks this screen as editing
     * a record.
     */
    private boolean isChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setShowTitleBar(true, Misc.getStrValue(R.string.activity_editor_pregnant_title));
        initPage();
    }

    private void initPage() {
        initViews();
        initPopMenu();

        resetLeftBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        setRithtButtonBackgroundResource(R.drawable.titlebar_btn_preservation_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSave();
            }
        });

        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String oldStartTime = intent.getStringExtra("startTime");
            String oldEndTime = intent.getStringExtra("endTime");
            if (oldStartTime != null) {
                isChange = true;
                // Splits the yyyyMMdd value with integer arithmetic, e.g. 20230415 gives y=2023,
                // m=(415)/100=4, d=15. It then zero-pads month and day and rebuilds startTime from
                // the padded parts.
                startTime = Long.parseLong(oldStartTime);
                getStartTime = startTime;
                long y = startTime / 10000;
                long m = (startTime % 10000) / 100;
                long d = startTime % 100;
                String mStr = m < 10 ? "0" + m : "" + m;
                String dStr = d < 10 ? "0" + d : "" + d;
                startTime = Long.parseLong(Misc.concat(y, mStr, dStr));
                startDay.setText(y + "-" + mStr + "-" + dStr);

            }

            // Unlike the start extra, an empty end string is skipped here as well as null, so a
            // record with no end date loads with endTime still 0.
            if (!TextUtils.isEmpty(oldEndTime)) {
                isChange = true;
                endTime = Long.parseLong(oldEndTime);
                getEndTime = endTime;
                long y = endTime / 10000;
                long m = (endTime % 10000) / 100;
                long d = endTime % 100;
                String mStr = m < 10 ? "0" + m : "" + m;
                String dStr = d < 10 ? "0" + d : "" + d;
                endTime = Long.parseLong(Misc.concat(y, mStr, dStr));
                birthDay.setText(y + "-" + mStr + "-" + dStr);

            }
        }
    }

    private void initPopMenu() {
        viewPicker = Misc.inflate(R.layout.ex_mode_data_picker);
        picker = (LocalDatePicker) viewPicker.findViewById(R.id.txtLastPeriod);
        popMenu = new MenuPopView(this.getContext());
        popMenu.setContent(viewPicker);
        ((RelativeLayout) findViewById(R.id.mainFrame)).addView(popMenu);
        popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picker's month is zero-based, hence the +1; month and day are padded so the
                // concatenated string stays in yyyyMMdd form.
                popMenu.hide();
                int y = picker.getYear();
                int m = picker.getMonth() + 1;
                int d = picker.getDay();
                String mStr = m < 10 ? "0" + m : "" + m;
                String dStr = d < 10 ? "0" + d : "" + d;
                String p = Misc.concat(y, mStr, dStr);
                if (isStart) {
                    startTime = Long.parseLong(p);
                    startDay.setText(y + "-" + mStr + "-" + dStr);
                } else {
                    endTime = Long.parseLong(p);
                    birthDay.setText(y + "-" + mStr + "-" + dStr);
                    // When no start is set yet, it defaults to 280 days before the chosen end
                    // date. Its label is built from the result's yyyyMMdd digits the same way as
                    // above.
                    if (startTime == 0) {
                        startTime = CalendarLogic20.date_add(endTime, -280);
                        mStr = (startTime % 10000l) / 100l < 10 ? "0" + (startTime % 10000l) / 100l : "" + (startTime % 10000l) / 100l;
                        dStr = startTime % 100l < 10 ? "0" + startTime % 100l : "" + startTime % 100l;
                        startDay.setText(startTime / 10000l + "-" + mStr + "-" + dStr);
                    }
                }
            }
        });
    }

    private void goBack() {
        // Back first closes an open picker and only leaves the screen when the picker is already
        // hidden.
        if (popMenu.shown) {
            popMenu.hide();
        } else {
            saveOldInfo();
        }
    }

    /**
     * Checks run in this order and stop at the first failure: missing start, missing end, start
     * after end, same day, end later than today, span over 365 days. Each failure shows its own
     * message.
     */
    private void doSave() {
        if (startTime == 0) {
            Misc.alert(Misc.getStrValue(R.string.pregnant_42));
            return;
        }
        if (endTime == 0) {
            Misc.alert(Misc.getStrValue(R.string.pregnant_43));
            return;
        }
        if (startTime > endTime) {
            Misc.alert(Misc.getStrValue(R.string.pregnant_44));
            return;
        }

        if (startTime == endTime) {
            Misc.alert(Misc.getStrValue(R.string.pregnant_59));
            return;
        }

        if (endTime > CalendarLogic20.getTodayDateline()) {
            Misc.alert(Misc.getStrValue(R.string.pregnant_45));
            return;
        }

        if (CalendarLogic20.date_diff(startTime, endTime) > 365l) {
            Misc.alert(Misc.getStrValue(R.string.pregnant_69));
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                // Only the last range returned is compared. The four tests catch the new start
                // inside it, the new end inside it, or the range's first or last day inside the
                // new span. For example, a stored 20230101–20231001 against a new start of
                // 20230901 matches the first test.
                ArrayList<Pair<Long, Long>> arr = CalendarLogic20.getAllPregnentRanges();
                if (arr != null) {
                    int count = arr.size();
                    if (count > 0) {
                        Pair<Long, Long> item = arr.get(count - 1);
                        if ((item.second >= startTime && item.first <= startTime)
                                || (item.second >= endTime && item.first <= endTime)
                                || (startTime <= item.first && endTime >= item.first)
                                || (startTime <= item.second && endTime >= item.second)) {
                            // 特殊时间，范围重叠
                            Misc.alert(Misc.getStrValue(R.string.pregnant_40));
                            return;
                        }
                    }
                }
                // Runs only when no overlap was found; an existing record for these dates stops
                // the save with a message.
                if (PregnantUtil.hasRecord(startTime, endTime)) {
                    // 同一天日期有记录
                    Misc.alert(Misc.getStrValue(R.string.pregnant_41));
                } else {
                    // The start event is stored with both dates, and the end event is stored
                    // separately under its own type with only the end date.
                    EventRecordLogic.save(EventLogic.TYPE.PREGNANT_ST.getId(), "1", startTime, endTime);
                    PregnantUtil.save(EventLogic.TYPE.PREGNANT_END.getId(), "1", endTime);
                    Misc.alert(Misc.getStrValue(R.string.aplacation_alert45));

                    // 同步数据
                    Sync2.getInstance().doSyncCalendar(true, false);

                    // Result code 24 is also what saveOldInfo returns, so the caller gets the same
                    // code whether the user saved or left.
                    setResult(24, null);
                    finish();
                }
            }
        }).start();
    }

    private void saveOldInfo() {
        // Leaving an edit writes back the record's own dates, not the dates picked since.
        if (isChange) {// 有旧记录,保存记录
            // Both original dates must be present. A record opened with only a start date is not
            // written back.
            if (getStartTime != 0 && getEndTime != 0) {
                EventRecordLogic.save(EventLogic.TYPE.PREGNANT_ST.getId(), "1", getStartTime, getEndTime);
                PregnantUtil.save(EventLogic.TYPE.PREGNANT_END.getId(), "1", getEndTime);
            }
        }
        setResult(24);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Opening either row sets the flag that the picker's close handler reads. The picker is
        // moved to the stored date only when CalendarLogic20.isNewDateline accepts it; otherwise
        // it keeps its previous date.
        switch (v.getId()) {
            case R.id.startPart:
                popMenu.show();
                isStart = true;

                if (startTime > 0 && picker != null) {
                    if (CalendarLogic20.isNewDateline(startTime)) {
                        Time time = new Time();
                        // The converted value is multiplied by 1000 because Time.set takes
                        // milliseconds. Time.month is zero-based, matching what picker.setDate
                        // receives here.
                        time.set(CalendarLogic20.getOldDateline(startTime) * 1000);
                        picker.setDate(time.year, time.month, time.monthDay, null);
                    }
                }
                break;

            case R.id.birthPart:
                isStart = false;
                popMenu.show();
                if (endTime > 0 && picker != null) {
                    if (CalendarLogic20.isNewDateline(endTime)) {
                        Time time = new Time();
                        time.set(CalendarLogic20.getOldDateline(endTime) * 1000);
                        picker.setDate(time.year, time.month, time.monthDay, null);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isStop = false;
        // The back key is consumed with true and routed through goBack, so it behaves like the
        // title bar's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            isStop = true;
        } else {
            isStop = super.onKeyDown(keyCode, event);
        }
        return isStop;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Both date rows send clicks to this activity's onClick, which tells them apart by view id.
     */
    private void initViews() {
        birthDay = (TextView) findViewById(R.id.babyBirthday);
        startDay = (TextView) findViewById(R.id.startPregnantTime);
        start_part = (RelativeLayout) findViewById(R.id.startPart);
        birth_part = (RelativeLayout) findViewById(R.id.birthPart);

        start_part.setOnClickListener(this);
        birth_part.setOnClickListener(this);
    }
}
