/*
 * Lets the user record five lifestyle answers for one calendar day and then submit them for a
 * health score. onCreate reads the day from the "datalist" extra, and buildItems loads that day's
 * stored records and builds one AddEventView row per item. onDataChanged tracks which rows are
 * done, and submitScores turns the rows back into records. Exercise, water, alcohol and smoking
 * answers are all tags in a single symptom record, shared through selectedTags, while sleep time
 * has its own record. When any row is done, changed records are saved, a sync runs on a background
 * thread and the updated day is returned to the caller; with a network connection the
 * HealthScoreActivity screen is then opened.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.model.event.Event;
import com.obnolio.ubaby.utils.CertificationConfig;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.AddEventView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Row indices 0 to 4 mean the same row in events, eventViews, itemDone, itemHasData and in both
 * switch statements, so adding or reordering a row means changing all of them together.
 */
public class LifeScoreActivity extends Main implements AddEventView.OnDataChangeListener {
    /**
     * Labels shown as the exercise row's choices; a selection at position j is stored and loaded
     * as the tag exerciseOptions[j], so the two arrays must stay the same length and order.
     */
    private String[] durationOptions = { "<30分钟", "30-60分钟", "60+分钟" };
    private String[] exerciseOptions = { "运动轻量", "运动适中", "运动充分" };
    /**
     * Labels shown as the water row's choices; position j pairs with the tag waterOptions[j] in
     * the same way.
     */
    private String[] drinkAmountOptions = { "＜3杯", "3-5杯", "6-8杯", "8+杯" };
    private String[] waterOptions = { "喝水少量", "喝水中量", "喝水正常", "喝水充足" };
    private DateCalendar dateHelper;
    /**
     * Despite the name, this ends up holding the dateline from CalendarLogic20.toDateline, and its
     * string form is the lookup key for the day's records.
     */
    private long dateMillis;
    /** 运动时长 喝水 睡觉 喝酒 抽烟*/
    private LinearLayout containerLayout;
    /**
     * One view per row, added in row order so that eventViews.get(i) is row i.
     */
    private ArrayList<AddEventView> eventViews;
    private ArrayList<Event> events;
    /**
     * Tags parsed from the day's symptom record; row 0 fills it, rows 1, 3 and 4 read their state
     * from it, and submitScores rewrites it before saving.
     */
    private ArrayList<String> selectedTags;
    /**
     * Stored records for this day, keyed by type; submitScores uses it to decide whether a record
     * is new or changed.
     */
    HashMap<PeriodData.PeriodType, Event> eventMap;
    /**
     * Row 0's event, which rows 1, 3 and 4 copy so that all four share one symptom record's data.
     */
    private Event periodEvent;
    /**
     * Count of rows reported done by onDataChanged; it decides whether submitScores saves anything
     * and sets the button label.
     */
    int selectedCount;
    private TextView actionText;
    /**
     * Five entries, one per row, written by buildItems and onDataChanged.
     */
    private boolean[] itemDone;
    private boolean[] itemHasData;
    /**
     * Day passed in by the caller; its calendarDayInfo is updated in place and the object is sent
     * back as the result.
     */
    private CalendarLogic20.DayInfo calendarData;
    /**
     * Passed through unchanged to HealthScoreActivity; defaults to 1 when the extra is missing.
     */
    private int model;
    private int defaultMinutes = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "生活习惯打分");

        containerLayout = (LinearLayout) findViewById(R.id.container);
        eventViews = new ArrayList<AddEventView>();
        events = new ArrayList<Event>();
        selectedTags = new ArrayList<String>();
        itemDone = new boolean[5];
        itemHasData = new boolean[5];

        Intent intent = getIntent();
        if (intent != null) {
            // The "datalist" extra is read straight away for its dateline, so any caller that
            // supplies an intent must include it.
            calendarData = (CalendarLogic20.DayInfo) intent.getSerializableExtra("datalist");
            dateHelper = new DateCalendar(CalendarLogic20.datelineToTime(calendarData.dateline));
            model = intent.getIntExtra("model", 1);
        }
        // Falls back to today only when there was no intent at all.
        if (dateHelper == null)
            dateHelper = DateCalendar.now();
        // Takes the start of the day in milliseconds first, then converts it to the dateline form
        // that the record store is keyed by.
        dateMillis = dateHelper.getDayStartTime();
        dateMillis = CalendarLogic20.toDateline(dateMillis);
        buildItems();
    }

    /** 创建UI*/
    private void buildItems() {

        eventMap = PeriodData.getEventsByDateline(dateMillis + "");
        // Each case adds exactly one event and one view, which keeps get(i) pointing at the row
        // just created.
        for (int i = 0; i < 5; i++) {
            itemHasData[i] = false;
            itemDone[i] = false;
            switch (i) {
            case 0: // 运动时长
                // Starts from a copy of the stored symptom record, or an empty event of that type;
                // this must run before cases 1, 3 and 4, which copy periodEvent and read
                // selectedTags.
                Event event1 = new Event();
                if (eventMap.containsKey(PeriodData.PeriodType.PERIOD_SYM)) {
                    event1.copy(eventMap.get(PeriodData.PeriodType.PERIOD_SYM));
                } else {
                    event1.setType(PeriodData.PeriodType.PERIOD_SYM);
                }
                periodEvent = event1;
                events.add(event1);
                eventViews.add(new AddEventView(this, event1, i));
                // A divider is inflated above every row.
                containerLayout.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                AddEventView add1 = eventViews.get(i);
                add1.setYesOrNoTitle("是否有运动？");
                add1.setDividerContent("运动时长");
                add1.setmIsSingle(true);
                // Selection flags indexed like durationOptions, but matched against
                // exerciseOptions tags; all start unselected.
                boolean[] showContentSelected1 = new boolean[durationOptions.length];
                for (int j = 0; j < durationOptions.length; j++) {
                    showContentSelected1[j] = false;
                }

                if (!TextUtils.isEmpty(event1.getData())) {
                    String tmpdata = event1.getData();
                    // Splits on the literal "||"; for example "运动普通||运动适中||饮酒有" yields three tags,
                    // which then drive rows 0 and 3.
                    String[] touchTexts = tmpdata.split("\\|\\|");
                    for (String touched : touchTexts) {
                        selectedTags.add(touched);
                    }
                    // Index 0 means yes and index 1 means no; the view reads them in this order.
                    boolean[] hasSelected = new boolean[2];
                    // An explicit yes tag turns on the detail flags whose exercise tags are
                    // present.
                    if (selectedTags.contains("运动普通")) {
                        hasSelected[0] = true;
                        hasSelected[1] = false;
                        for (int j = 0; j < exerciseOptions.length; j++) {
                            if (selectedTags.contains(exerciseOptions[j])) {
                                showContentSelected1[j] = true;
                            } else {
                                showContentSelected1[j] = false;
                            }
                        }
                        itemHasData[i] = true;
                    } else if (selectedTags.contains("运动缺乏")) {
                        hasSelected[0] = false;
                        hasSelected[1] = true;
                        itemHasData[i] = true;
                    } else {
                        // 如果在数据库中没有"运动普通"这个文字标示，但存在运动时长的具体表示，代表用户已经选择了
                        for (int j = 0; j < exerciseOptions.length; j++) {
                            // Without a yes or no tag, any detail tag on its own counts as yes; if
                            // none match, the view still receives [false, false].
                            if (selectedTags.contains(exerciseOptions[j])) {
                                showContentSelected1[j] = true;
                                itemHasData[i] = true;
                                hasSelected[0] = true;
                                hasSelected[1] = false;
                            } else {
                                showContentSelected1[j] = false;
                            }
                        }
                    }
                    add1.setmYesOrNoChoose(hasSelected);
                }
                add1.setmShowItemChoose(showContentSelected1);
                add1.setShowItemContent(durationOptions);
                containerLayout.addView(add1);
                break;
            case 1: // 喝水
                Event event2 = new Event();
                // The water row reads selectedTags filled by row 0, so its own copy only matters
                // for the emptiness check.
                event2.copy(periodEvent);
                events.add(event2);
                eventViews.add(new AddEventView(this, event2, i));
                containerLayout.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                AddEventView add2 = eventViews.get(i);
                add2.setYesOrNoTitle("是否有喝水？");
                add2.setDividerContent("饮水量");
                add2.setmIsSingle(true);
                boolean showContentSelected2[] = new boolean[drinkAmountOptions.length];
                for (int j = 0; j < drinkAmountOptions.length; j++) {
                    showContentSelected2[j] = false;
                }
                if (!TextUtils.isEmpty(event2.getData())) {
                    boolean[] hasSelected = new boolean[2];
                    // For example, "喝水有" plus "喝水正常" gives yes and flags index 2, which is shown
                    // as "6-8杯".
                    if (selectedTags.contains("喝水有")) {
                        hasSelected[0] = true;
                        hasSelected[1] = false;
                        add2.setmYesOrNoChoose(hasSelected);
                        for (int j = 0; j < waterOptions.length; j++) {
                            if (selectedTags.contains(waterOptions[j])) {
                                showContentSelected2[j] = true;
                            } else {
                                showContentSelected2[j] = false;
                            }
                        }
                        itemHasData[i] = true;
                    } else if (selectedTags.contains("喝水不足")) {
                        hasSelected[0] = false;
                        hasSelected[1] = true;
                        add2.setmYesOrNoChoose(hasSelected);
                        itemHasData[i] = true;
                    }
                }
                add2.setmShowItemChoose(showContentSelected2);
                add2.setShowItemContent(drinkAmountOptions);
                containerLayout.addView(add2);
                break;
            case 2:
                Event event3 = new Event();
                // Sleep time uses its own record type, separate from the shared symptom tags.
                if (eventMap.containsKey(PeriodData.PeriodType.PERIOD_SLEEP_TIME)) {
                    event3.copy(eventMap.get(PeriodData.PeriodType.PERIOD_SLEEP_TIME));
                } else {
                    event3.setType(PeriodData.PeriodType.PERIOD_SLEEP_TIME);
                }
                events.add(event3);
                eventViews.add(new AddEventView(this, event3, i));
                // 分割线
                containerLayout.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                AddEventView add3 = eventViews.get(i);
                add3.setNormalTitle("睡眠时长");
                if (!TextUtils.isEmpty(event3.getData())) {
                    // The stored value is shown with an hours suffix, so "8" becomes "8小时".
                    add3.setNormalContent(event3.getData() + "小时");
                    itemHasData[i] = true;
                }
                containerLayout.addView(add3);
                break;
            case 3: // 喝酒
                Event event4 = new Event();
                event4.copy(periodEvent);
                events.add(event4);
                eventViews.add(new AddEventView(this, event4, i));
                containerLayout.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                AddEventView add4 = eventViews.get(i);
                add4.setYesOrNoTitle("是否有饮酒？");
                // The alcohol and smoking rows are yes/no only, with no detail list.
                if (!TextUtils.isEmpty(event4.getData())) {
                    boolean hasSelected[] = new boolean[2];
                    if (selectedTags.contains("饮酒有")) {
                        hasSelected[0] = true;
                        hasSelected[1] = false;
                        add4.setmYesOrNoChoose(hasSelected);
                        itemHasData[i] = true;
                    } else if (selectedTags.contains("饮酒无")) {
                        hasSelected[0] = false;
                        hasSelected[1] = true;
                        add4.setmYesOrNoChoose(hasSelected);
                        itemHasData[i] = true;
                    }
                }
                containerLayout.addView(add4);
                break;

            case 4: // 抽烟
                Event event5 = new Event();
                event5.copy(periodEvent);
                events.add(event5);
                eventViews.add(new AddEventView(this, event5, i));
                containerLayout.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                AddEventView add5 = eventViews.get(i);
                add5.setYesOrNoTitle("是否有吸烟？");
                if (!TextUtils.isEmpty(event5.getData())) {
                    boolean hasSelected[] = new boolean[2];
                    if (selectedTags.contains("吸烟有")) {
                        hasSelected[0] = true;
                        hasSelected[1] = false;
                        add5.setmYesOrNoChoose(hasSelected);
                        itemHasData[i] = true;
                    } else if (selectedTags.contains("吸烟无")) {
                        hasSelected[0] = false;
                        hasSelected[1] = true;
                        add5.setmYesOrNoChoose(hasSelected);
                        itemHasData[i] = true;
                    }
                }
                containerLayout.addView(add5);
                // An extra divider after the last row closes the list above the submit bar.
                containerLayout.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                break;
            }
            AddEventView add = eventViews.get(i);
            // Every row reports back through onDataChanged, whichever case built it.
            add.setOnDataChangeListener(this);
            add.setBackgroundColor(getResources().getColor(R.color.white));
            add.setDividerTxtBackgroud(getResources().getColor(R.color.white));
        }
        // 底部 提交栏
        View addView = MiscUtils.inflateView(R.layout.setalarm_item_add);
        // The button starts as "查看打分" (view score) and switches to "提交内容" (submit content) once
        // any row is done.
        actionText = (TextView) addView.findViewById(R.id.content);
        actionText.setText("查看打分");
        containerLayout.addView(addView);
        // A tap always goes to submitScores; whether it saves, only opens the score screen, or
        // just logs a message depends on selectedCount and the network.
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitScores();
            }
        });
    }

    @Override
    public void onDataChanged(boolean done, int index, boolean hasData) {
        // index is the row whose view reported the change; the other rows keep their stored flags.
        itemDone[index] = done;
        itemHasData[index] = hasData;
        // Recounted from scratch on every call, so the count always matches itemDone.
        selectedCount = 0;
        for (int i = 0; i < 5; i++) {
            boolean isCheck = false;
            boolean[] showItemChoose = eventViews.get(i).getmShowItemChoose();
            if (showItemChoose != null) {
                boolean[] yesChoose = eventViews.get(i).getmYesOrNoChoose();
                if (yesChoose[1] == false) {
                    for (boolean b : showItemChoose) {
                        if (b) {
                            isCheck = true;
                            break;
                        }
                    }
                }
            }
            // Only the done flag counts toward selectedCount; hasData is kept for the hasRecord
            // decision at submit time.
            if (itemDone[i]) {
                selectedCount++;

            }
        }
        // selectedCount is never negative, so the second branch covers every remaining case.
        if (selectedCount > 0) {
            actionText.setText("提交内容");
        } else if (selectedCount == 0) {
            actionText.setText("查看打分");
        }
    }

    /** 提交打分*/
    @SuppressWarnings("unused")
    private void submitScores() {
        // Maps a record type id to its new data; only new or changed records are added, and this
        // is what gets saved.
        Map<Long, String> calendarMap = new HashMap<Long, String>();
        // dayInfo is the same object as calendarData.calendarDayInfo, so the changes below show up
        // in calendarData even when nothing is saved.
        CalendarLogic20.CalendarDayInfo dayInfo = calendarData.calendarDayInfo;
        for (int i = 0; i < 5; i++) {
            Event e = events.get(i);
            AddEventView add = eventViews.get(i);
            boolean[] yesChoose = add.getmYesOrNoChoose();
            boolean[] showItemChoose = add.getmShowItemChoose();
            String data = e.getData();
            switch (i) {
            case 0:
                /** 运动时长*/
                for (int j = 0; j < exerciseOptions.length; j++) {
                    if (selectedTags.contains(exerciseOptions[j])) {
                        selectedTags.remove(exerciseOptions[j]);
                    }
                }
                if (selectedTags.contains("运动缺乏")) {
                    selectedTags.remove("运动缺乏");
                }
                if (selectedTags.contains("运动普通")) {
                    selectedTags.remove("运动普通");
                }

                // Yes adds the yes tag plus one tag per selected position; no adds only the no
                // tag; with neither chosen, the row adds no tags.
                if (yesChoose[0]) {

                    if (!selectedTags.contains("运动普通")) {

                        selectedTags.add("运动普通");
                    }
                    // Position j of the view's flags maps to exerciseOptions[j], matching how
                    // buildItems set them.
                    for (int j = 0; j < exerciseOptions.length; j++) {
                        if (showItemChoose[j]) {
                            if (!selectedTags.contains(exerciseOptions[j])) {

                                selectedTags.add(exerciseOptions[j]);
                            }
                        } else {
                            selectedTags.remove(exerciseOptions[j]);

                        }
                    }

                } else if (yesChoose[1]) {
                    if (!selectedTags.contains("运动缺乏")) {

                        selectedTags.add("运动缺乏");
                    }
                }

                break;
            case 1:
                /** 喝水*/
                for (int j = 0; j < waterOptions.length; j++) {
                    if (selectedTags.contains(waterOptions[j])) {
                        selectedTags.remove(waterOptions[j]);
                    }
                }
                if (selectedTags.contains("喝水不足")) {
                    selectedTags.remove("喝水不足");
                }
                if (selectedTags.contains("喝水有")) {
                    selectedTags.remove("喝水有");
                }

                // Same rebuild as the exercise row, using the water tags and waterOptions.
                if (yesChoose[0]) {

                    if (!selectedTags.contains("喝水有")) {

                        selectedTags.add("喝水有");
                    }
                    for (int j = 0; j < waterOptions.length; j++) {
                        if (showItemChoose[j]) {
                            if (!selectedTags.contains(waterOptions[j])) {

                                selectedTags.add(waterOptions[j]);
                            }
                        } else {
                            selectedTags.remove(waterOptions[j]);

                        }
                    }

                } else if (yesChoose[1]) {
                    if (!selectedTags.contains("喝水不足")) {

                        selectedTags.add("喝水不足");
                    }
                }

                break;
            case 2:
                /** 睡眠*/
                if (eventMap.containsKey(PeriodData.PeriodType.PERIOD_SLEEP_TIME)) {
                    // With a stored record, the entry is written when != finds the stored data and
                    // the row's data are not the same String reference.
                    if (eventMap.get(PeriodData.PeriodType.PERIOD_SLEEP_TIME).getData() != data) {
                        calendarMap.put(PeriodData.PeriodType.PERIOD_SLEEP_TIME.getId(), data);
                    }
                } else {
                    // With no stored record, sleep time is written only when the row has a value.
                    if (!TextUtils.isEmpty(data)) {
                        calendarMap.put(PeriodData.PeriodType.PERIOD_SLEEP_TIME.getId(), data);
                    }

                }
                // The day summary tracks the current sleep value, and an empty value clears it.
                if (!TextUtils.isEmpty(data)) {

                    dayInfo.sleepTime = data;
                    dayInfo.hasSleepTime = true;
                } else {
                    dayInfo.hasSleepTime = false;
                    dayInfo.sleepTime = "";
                }

                break;
            case 3:
                /** 喝酒*/
                if (selectedTags.contains("饮酒无")) {
                    selectedTags.remove("饮酒无");
                }
                if (selectedTags.contains("饮酒有")) {
                    selectedTags.remove("饮酒有");
                }

                // Yes or no each leave exactly one alcohol tag; with neither chosen, none is left.
                if (yesChoose[0]) {

                    if (!selectedTags.contains("饮酒有")) {

                        selectedTags.add("饮酒有");
                    }
                } else if (yesChoose[1]) {
                    if (!selectedTags.contains("饮酒无")) {

                        selectedTags.add("饮酒无");
                    }
                }

                break;
            case 4:
                /** 抽烟*/
                if (selectedTags.contains("吸烟无")) {
                    selectedTags.remove("吸烟无");
                }
                if (selectedTags.contains("吸烟有")) {
                    selectedTags.remove("吸烟有");
                }

                if (yesChoose[0]) {

                    if (!selectedTags.contains("吸烟有")) {

                        selectedTags.add("吸烟有");
                    }
                } else if (yesChoose[1]) {
                    if (!selectedTags.contains("吸烟无")) {

                        selectedTags.add("吸烟无");
                    }
                }

                break;
            }
        }
        // For example, with yes and the second option for exercise, no for water, yes for alcohol
        // and nothing for smoking, starting from no other tags, the result is
        // "运动普通||运动适中||喝水不足||饮酒有".
        String eventTag = MiscUtils.joinWith(selectedTags.toArray(), "||");
        if (!TextUtils.isEmpty(eventTag)) {
            // A tag string equal to "无" leaves the day's symptom fields as they were.
            if (!eventTag.equals("无")) {
                dayInfo.symptoms = eventTag;
                dayInfo.hasSymptoms = true;
            }

        } else {
            dayInfo.symptoms = "";
            dayInfo.hasSymptoms = false;
        }
        // Marked as submitted on every call, even when nothing is saved below.
        dayInfo.lifeScoreSubmitted = true;
        // Same new-or-changed rule as sleep time, applied to the combined tag string.
        if (eventMap.containsKey(PeriodData.PeriodType.PERIOD_SYM)) {
            if (eventMap.get(PeriodData.PeriodType.PERIOD_SYM).getData() != eventTag) {
                calendarMap.put(PeriodData.PeriodType.PERIOD_SYM.getId(), eventTag);
            }
        } else {
            if (!TextUtils.isEmpty(eventTag)) {
                calendarMap.put(PeriodData.PeriodType.PERIOD_SYM.getId(), eventTag);
            }

        }

        // Records are saved and synced only when at least one row was marked done.
        if (selectedCount > 0) {
            EventRecordWriter.saveEvents(calendarMap, dateHelper);
            // The sync runs on its own thread so the screen is not blocked; nothing waits for it
            // to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SyncManager.getInstance().syncData(true, false);
                }
            }).start();
            Intent data = new Intent();
            calendarData.calendarDayInfo = dayInfo;
            boolean hasData = false;
            // hasRecord is only ever set to true here, never cleared.
            for (boolean b : itemHasData) {
                if (b) {
                    hasData = true;
                    break;
                }
            }
            if (hasData)
                calendarData.hasRecord = true;
            data.putExtra("resultdata", calendarData);
            data.putExtra("addXMPointCode", "health");
            // The result code is CertificationConfig.certificationRequestCode rather than
            // RESULT_OK, so the caller must check for that value.
            setResult(CertificationConfig.certificationRequestCode, data);
            // finish() does not end this method, so the network check below still runs after
            // saving.
            finish();
        }
        // With a network connection, the score screen opens whether or not anything was saved, and
        // it receives calendarData with the updated day info.
        if (NetworkUtils.isActiveNetworkAvailable()) {
            finish();
            Intent intentScore = new Intent(this, HealthScoreActivity.class);
            intentScore.putExtra("model", model);
            intentScore.putExtra("data", calendarData);
            intentScore.putExtra("addXMPointCode", "");
            startActivity(intentScore);
        } else {
            // Offline with no rows done, the only effect is a logged message that a network
            // connection is needed to view the score.
            if (selectedCount == 0) {

                MiscUtils.logMessage("联上网络才能查看打分哦");
            }
        }
    }

}
