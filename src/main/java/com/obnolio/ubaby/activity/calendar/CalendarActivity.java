/*
 * Month calendar screen backed by TabCalendarView. onCreate reads the starting time into the
 * static selectedDate, wires the left button to close with RESULT_OK and passes this activity to
 * the calendar view. The view refreshes on every onResume and after result 9 from a child screen.
 * returnSelectedDate reports a chosen day to the caller as code 41 with a dateline extra, and
 * onDestroy recycles the calendar's bitmaps.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.views.calendar.TabCalendarView;

/**
 * 日历页
 */
public class CalendarActivity extends Main {
    private TabCalendarView calendarView;

    /**
     * The field is static, so it outlives this activity. When the Intent lacks the start-time
     * extra, the value from the previous use is kept.
     */
    public static long selectedDate = 0L;

    private ScrollView scrollRoot;
    private LinearLayout focusTopView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedDate = getIntent().getLongExtra(CalendarWeekActivity.extraStartTime, selectedDate);
        initCalendar();

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        // This view is looked up after initCalendar, and it is given focus in both onStart and
        // onResume.
        focusTopView = (LinearLayout) findViewById(R.id.focusCalendarTopView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        focusTopView.requestFocus();
    }

    /**
     * 初始化日历
     */
    private void initCalendar() {
        calendarView = (TabCalendarView) findViewById(R.id.viewCalendar);

        scrollRoot = (ScrollView) findViewById(R.id.sv_scroll_root);
        if (null != scrollRoot) {
            // The scroll view starts at the top. The null check lets the page work in a layout
            // that has no scroll root.
            scrollRoot.scrollTo(0, 0);
        }

        calendarView.setCalendarActivity(CalendarActivity.this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Result 9 is what AddeventActivity's back button sets. Result 8 only hides the loading
        // indicator.
        if (resultCode == 9) {
            // 刷新表
            calendarView.refreshCalendar();
        } else if (resultCode == 8) {
            calendarView.hideLoading();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 返回当前选择的日期
     * 
     * @param time
     */
    public void returnSelectedDate(final long time) {
        Intent data = new Intent();
        // The dateline is sent as a string, made by joining it onto an empty string.
        data.putExtra("dateline", "" + CalendarLogic20.getDateline(time));// 时间
        setResult(41, data);

        // clearActivity runs before finish, so the calendar view drops this activity before the
        // page closes.
        calendarView.clearActivity();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        calendarView.refreshCalendar();
        focusTopView.requestFocus();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy, so calendarView and its widget must still be set at
        // this point.
        calendarView.calendarWidget.recycleBitmaps();
    }
}
