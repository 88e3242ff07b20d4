/*
 * Builds an editable checklist of pregnancy self-check items for one calendar day, loads the
 * answers already saved for that day, shows completion percentages, and writes the answers back.
 * onCreate reads the stage value and the DayInfo from the Intent, then sets up the progress
 * headers, the item rows and the scroll listener. buildItemViews loads the day's events, splits
 * the symptom event's "||" data into the shared strings list, and presets each AddEventView from
 * those markers. Every tap on a row reaches onDataChanged, which recomputes the totals and the
 * save button. saveEvents turns view state back into markers and event values, persists them,
 * starts a sync and returns the updated DayInfo.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.CalendarDayInfo;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.DayInfo;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.logic.event.SymptomCatalog;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.model.event.Event;
import com.obnolio.ubaby.utils.CertificationConfig;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.AddEventScrollView;
import com.obnolio.ubaby.views.AddEventScrollView.OnScrollListener;
import com.obnolio.ubaby.views.AddEventView;
import com.obnolio.ubaby.views.AddEventView.OnDataChangeListener;
import com.obnolio.ubaby.views.CircleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registers itself as every AddEventView's OnDataChangeListener, so each yes/no or detail tap on
 * any row arrives in onDataChanged together with that row's position.
 */
public class PregnantAddEventActivity extends Main implements OnDataChangeListener {

    /**
     * Intent extra key whose string value is parsed into pregnancyType. A missing or empty value,
     * or one that MiscUtils.parseIntOr cannot parse, leaves the stage at its default of 1.
     */
    public static String pregnantTimeKey = "pregnant_time";

    /** 日历实例 */
    private DateCalendar calendarDate;
    /**
     * Start-of-day time captured before it is converted to a dateline. Only setupTitleBar formats
     * it, for the title text.
     */
    private long originalDate;
    /**
     * Dateline form of the chosen day. Its decimal string is the lookup key passed to
     * PeriodData.getEventsByDateline.
     */
    private long pregnancyDate;
    /**
     * Stage selector with the values 1, 2 or 3. It decides itemCount, which question sits at each
     * row position, and the denominators used in refreshProgress. The defaults here are replaced
     * in onCreate.
     */
    int pregnancyType = 1;
    /**
     * Number of rows the user has touched (itemChecked true), recounted from scratch in
     * onDataChanged. Above zero it shows the save button, and it makes Back or the right title
     * button open AddEventPopMenu instead of closing at once.
     */
    int checkedCount;

    /** 当前事件 */
    HashMap<PeriodType, Event> existingEvents;
    /**
     * One view per row, added in position order, so index i of this list is the view created with
     * position i. The tail of the build loop, the circle click handlers, onDataChanged and
     * saveEvents all rely on that alignment.
     */
    private ArrayList<AddEventView> eventViews;
    /**
     * Event objects backing each row, kept in the same index order as eventViews.
     */
    private ArrayList<Event> events;
    /**
     * Both flag arrays are sized to itemCount in onCreate. itemFilled decides whether a row's
     * score counts toward the totals, and itemChecked feeds checkedCount. Both are written by
     * position from onDataChanged.
     */
    private boolean[] itemFilled;// 当天事件填写标志
    private boolean[] itemChecked;// 当天事件勾选标志
    /**
     * The day's symptom event, or a new PERIOD_SYM event, set by row 0. Rows that keep their
     * answers as markers in the shared symptom string start from a copy of it.
     */
    private Event periodEvent;
    /**
     * Marker strings split from the symptom event's "||"-joined data. Row 0 fills this list, every
     * later row reads its yes, no and detail markers from it, and saveEvents clears and rebuilds
     * it before joining it back.
     */
    private ArrayList<String> strings;// 自查事件

    /** UI控件 */
    // 滑动图形圆圈
    private CircleView physiologyCircleTop;
    /**
     * Each header has four circles (physiology, psychology, inspection and total). The Top set
     * lives in titleView1 and the Bottom set in titleView2, and refreshProgress writes identical
     * values to both sets.
     */
    private CircleView psychologyCircleTop;
    private CircleView inspectionCircleTop;
    private CircleView totalCircleTop;
    private CircleView physiologyCircleBottom;
    private CircleView psychologyCircleBottom;
    private CircleView inspectionCircleBottom;
    private CircleView totalCircleBottom;

    // 垂直滚动条
    private AddEventScrollView ssv;
    // 进度标题栏
    private View titleView1;
    /**
     * titleView1 holds the first set of circles. titleView2 holds a second set that the scroll
     * listener shows only after the content has scrolled past scrollThreshold, so the progress
     * stays visible while the user scrolls down the list.
     */
    private View titleView2;
    private View saveButton;
    /**
     * Number of rows built. onCreate sets it to 7 for stages 1 and 3 and to 6 for stage 2. The
     * flag arrays and every index loop use this count.
     */
    int itemCount = 7;
    int circleRadius = 70;
    /**
     * Only starting values. onCreate replaces both with screen-derived sizes before any view reads
     * them.
     */
    int scrollThreshold = 120;
    /**
     * Progress sums shown by the circles. drGrsTotal comes from row 0 and zcTotal from rows 1
     * onward, and each row contributes at most 1. xlTotal feeds the psychology circle and the
     * grand total.
     */
    private float drGrsTotal = 0f;
    private float xlTotal = 0f;
    private float zcTotal = 0f;
    // 长列表
    private LinearLayout itemContainer;

    // 自查条目名称 symptomNames
    private final String[] symptomNames = new String[]{"疲劳", "恶心", "呕吐", "背痛", "乳房胀痛", "便秘", "腿部抽筋", "尿频", "头痛", "头晕", "胀气", "腹泻"};
    /**
     * Labels shown for the discharge details. buildItemViews and saveEvents map index j here to
     * leukorrheaTypes[j] as the stored marker, so both arrays must keep the same length and order.
     */
    private final String[] dischargeTypes = new String[]{"无色透明粘性", "豆腐渣样", "脓性", "血性", "黄色水样", "异味", "发痒", "水性", "血块", "灰色腐败味", "粉褐色液体"};
    /**
     * Stored marker names for the discharge details. They are matched against the shared strings
     * list when presetting and are written back by index when saving.
     */
    private final String[] leukorrheaTypes = new String[]{"白带粘稠", "白带渣状", "白带发黄", "白带血色", "白带稀薄", "白带异味", "白带发痒", "白带水性", "白带组织物", "白带灰腐", "白带粉褐色"};
    private final String[] bleedingAmounts = new String[]{"少量", "大量"};
    /**
     * Stored markers paired by index with the display labels in bleedingAmounts. Index 0 goes with
     * the first amount and index 1 with the second.
     */
    private final String[] bleedingLevels = new String[]{"阴道出血少量", "阴道出血大量"};
    /**
     * Abnormal discomfort labels double as their own stored markers. Discharge and bleeding
     * differ: each of them has a separate marker array.
     */
    private final String[] abnormalSymptoms = new String[]{"发烧", "反酸", "骨盆疼痛", "全身发痒", "剧烈头疼", "手脚部或面部突发肿胀", "腿部疼痛"};
    /**
     * Display labels for the two contraction options. Index 0 is stored as the marker 宫缩间歇 and
     * index 1 as 宫缩频繁.
     */
    private final String[] contractionFrequencies = new String[]{"<10次/小时", "10+次/小时"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strings = new ArrayList<String>();
        Intent intent = getIntent();
        if (null != intent) {
            String time = intent.getStringExtra(pregnantTimeKey);
            if (!TextUtils.isEmpty(time)) {
                pregnancyType = MiscUtils.parseIntOr(time, 1);
            }

            // The serializable DayInfo carries the dateline and the CalendarDayInfo. saveEvents
            // edits both and returns them under "resultdata".
            pregnancyRecord = (DayInfo) intent.getSerializableExtra("datalist");
            calendarDate = new DateCalendar(CalendarLogic20.parseDateline(pregnancyRecord.dateline));
        }

        // The day start is kept in originalDate for the title. pregnancyDate is then overwritten
        // with its dateline form for the event lookup.
        pregnancyDate = calendarDate.getDayStartTime();
        originalDate = pregnancyDate;
        pregnancyDate = CalendarLogic20.toDateline(pregnancyDate);

        // Stage 2 has no contraction row, so it builds six rows. Stages 1 and 3 build seven, with
        // different questions at several positions.
        if (pregnancyType == 1) {
            itemCount = 7;
        } else if (pregnancyType == 2) {
            itemCount = 6;
        } else if (pregnancyType == 3) {
            itemCount = 7;
        }
        // The sticky-header threshold is 45dp in pixels minus 10. For instance, if 45dp converts
        // to 135 px, titleView2 appears after 125 px of scroll.
        scrollThreshold = MiscUtils.dpToPx(45.0f) - 10;
        // The circle radius scales with screen width. A 1080 px wide screen gives 72, and
        // setupCircles then makes each circle's row 72*2+10 = 154 px tall.
        circleRadius = MiscUtils.getScreenWidth() / 15;
        eventViews = new ArrayList<AddEventView>();
        events = new ArrayList<Event>();
        itemFilled = new boolean[itemCount];
        itemChecked = new boolean[itemCount];
        // setupCircles must run before buildItemViews, because buildItemViews ends with
        // refreshProgress, which writes into all eight circle views. setupTitleBar formats
        // originalDate, which is assigned above.
        setupCircles();
        setupTitleBar();
        itemContainer = (LinearLayout) this.findViewById(R.id.ll_container);
        saveButton = this.findViewById(R.id.save);
        // Tapping save writes and finishes directly, without the confirmation menu that Back and
        // the right title button open.
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveEvents();
            }
        });
        // 长列表每个条目之间设置间隔
        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
        // 初始化输入栏
        buildItemViews();
        ssv = (AddEventScrollView) findViewById(R.id.scrollview);
        ssv.setScrollViewListener(new OnScrollListener() {

            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
                if (y > scrollThreshold && titleView2.getVisibility() == View.GONE) {
                    titleView2.setVisibility(View.VISIBLE);
                } else if (y < scrollThreshold && titleView2.getVisibility() == View.VISIBLE) {
                    titleView2.setVisibility(View.GONE);
                }
            }
        });
    }

    // 创建各子view并加入itemContainer
    private void buildItemViews() {
        // 拿已经有的 event
        existingEvents = PeriodData.getEventsByDateline(pregnancyDate + "");
        // Each pass resets the row's flags, then the stage-specific case creates one Event and one
        // AddEventView for position i, presets the view from the saved markers and adds its score.
        // The shared tail then wires the listener and background. Case 0 must run first because it
        // is the case that fills the strings list the later cases read.
        for (int i = 0; i < itemCount; i++) {
            // 每次重新初始化
            itemFilled[i] = false;
            itemChecked[i] = false;
            switch (i) {
                case 0:// 孕早 孕中 孕晚
                    addSectionTitle("生理");
                    Event phEvent = new Event();
                    // Starts from a copy of the saved symptom event when the day has one.
                    // Otherwise a fresh event is typed PERIOD_SYM.
                    if (existingEvents.containsKey(PeriodData.PeriodType.PERIOD_SYM)) {
                        phEvent.copy(existingEvents.get(PeriodData.PeriodType.PERIOD_SYM));
                    } else {
                        phEvent.setType(PeriodType.PERIOD_SYM);
                    }
                    periodEvent = phEvent;
                    events.add(phEvent);
                    // Position i is handed to the view so that its callbacks can index itemFilled,
                    // itemChecked and eventViews in onDataChanged.
                    eventViews.add(new AddEventView(this, phEvent, i));
                    itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                    AddEventView aev = eventViews.get(i);
                    aev.setYesOrNoTitle("是否有孕期常见生理不适？");
                    aev.setDividerContent("症状");
                    boolean[] bs = new boolean[symptomNames.length];
                    for (int k = 0; k < symptomNames.length; k++) {
                        bs[k] = false;
                    }
                    float progress = 0f;
                    if (!TextUtils.isEmpty(phEvent.getData())) {
                        // Saved data is a "||"-separated list of markers. For example,
                        // "孕常见不适有||疲劳||叶酸无" yields three entries, which preset row 0 as yes with
                        // one symptom checked and, in stage 1, the folic acid row as no.
                        String[] data = phEvent.getData().split("\\|\\|");
                        for (String item : data) {
                            strings.add(item);
                        }
                        boolean[] bts = new boolean[2];
                        // Marker precedence: the explicit yes marker wins and gives 0.5, raised to
                        // 1 if any symptom detail is present. The explicit no marker gives 1. With
                        // neither marker, any detail alone still marks yes and gives 1. If nothing
                        // matches, bts stays all false and both choices appear unselected.
                        if (strings.contains("孕常见不适有")) {// 是
                            progress = 0.5f;
                            bts[0] = true;
                            bts[1] = false;
                            aev.setmYesOrNoChoose(bts);
                            // 是否选中详情
                            for (int j = 0; j < symptomNames.length; j++) {
                                if (strings.contains(symptomNames[j])) {
                                    bs[j] = true;
                                    // 填写了详情
                                    progress = 1;
                                } else {
                                    bs[j] = false;
                                }
                            }
                            // 完成
                            itemFilled[i] = true;
                        } else if (strings.contains("孕常见不适无")) {// 无
                            bts[0] = false;
                            bts[1] = true;
                            aev.setmYesOrNoChoose(bts);
                            itemFilled[i] = true;
                            progress = 1;
                        } else {
                            for (int j = 0; j < symptomNames.length; j++) {
                                // 选了详情
                                if (strings.contains(symptomNames[j])) {
                                    bts[0] = true;
                                    bts[1] = false;
                                    bs[j] = true;
                                    itemFilled[i] = true;
                                    progress = 1;
                                } else {
                                    bs[j] = false;
                                }
                            }
                            // 设置选择
                            aev.setmYesOrNoChoose(bts);
                        }
                        // Counted only when the event had data. With none, drGrsTotal is unchanged
                        // and the row shows no choice.
                        drGrsTotal += progress;
                    }
                    // The detail flags are passed even when no data existed, so the view always
                    // receives an array sized to symptomNames.
                    aev.setmShowItemChoose(bs);
                    aev.setShowItemContent(symptomNames);
                    itemContainer.addView(aev);
                    break;
                case 1:// 孕期自查 孕早 孕中 孕晚
                    Event phEvent1 = new Event();
                    // This row stores its answer as a marker inside the symptom event, so its
                    // Event is a copy of periodEvent rather than a separate record.
                    phEvent1.copy(periodEvent);
                    events.add(phEvent1);
                    eventViews.add(new AddEventView(this, phEvent1, i));
                    AddEventView aev1 = eventViews.get(i);
                    addSectionTitle("孕期自查");
                    // 分孕早 孕中 孕晚
                    if (pregnancyType == 1) {
                        // 叶酸
                        aev1.setYesOrNoTitle("是否服用了叶酸？");
                        // The data check reads the copied symptom event, but the markers
                        // themselves come from the shared strings list. A matching yes or no
                        // marker adds a full 1 to zcTotal and marks the row filled. With neither
                        // marker the row stays blank and counts nothing.
                        if (!TextUtils.isEmpty(phEvent1.getData())) {
                            boolean[] one = new boolean[2];
                            if (strings.contains("叶酸有")) {
                                one[0] = true;
                                one[1] = false;
                                aev1.setmYesOrNoChoose(one);
                                zcTotal += 1f;
                                itemFilled[i] = true;
                            } else if (strings.contains("叶酸无")) {
                                one[0] = false;
                                one[1] = true;
                                aev1.setmYesOrNoChoose(one);
                                zcTotal += 1f;
                                itemFilled[i] = true;
                            }
                        }
                    } else if (pregnancyType == 2 || pregnancyType == 3) {
                        // 维生素
                        aev1.setYesOrNoTitle("是否服用了孕期维生素？");
                        if (!TextUtils.isEmpty(phEvent1.getData())) {
                            boolean[] one = new boolean[2];
                            if (strings.contains("孕维生素有")) {
                                one[0] = true;
                                one[1] = false;
                                aev1.setmYesOrNoChoose(one);
                                zcTotal += 1f;
                                itemFilled[i] = true;
                            } else if (strings.contains("孕维生素无")) {
                                one[0] = false;
                                one[1] = true;
                                aev1.setmYesOrNoChoose(one);
                                zcTotal += 1f;
                                itemFilled[i] = true;
                            }
                        }
                    }
                    itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                    itemContainer.addView(aev1);
                    break;
                case 2:// 维生素 孕早；爱爱 孕中 孕晚
                    if (pregnancyType == 1) {
                        Event phEvent2 = new Event();
                        phEvent2.copy(periodEvent);
                        events.add(phEvent2);
                        eventViews.add(new AddEventView(this, phEvent2, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev2 = eventViews.get(i);
                        // 维生素
                        aev2.setYesOrNoTitle("是否服用了孕期维生素？");
                        if (!TextUtils.isEmpty(phEvent2.getData())) {
                            boolean[] one = new boolean[2];
                            if (strings.contains("孕维生素有")) {
                                one[0] = true;
                                one[1] = false;
                                aev2.setmYesOrNoChoose(one);
                                zcTotal += 1f;
                                itemFilled[i] = true;
                            } else if (strings.contains("孕维生素无")) {
                                one[0] = false;
                                one[1] = true;
                                aev2.setmYesOrNoChoose(one);
                                zcTotal += 1f;
                                itemFilled[i] = true;
                            }
                        }
                        itemContainer.addView(aev2);
                    } else if (pregnancyType == 2 || pregnancyType == 3) {
                        Event phEvent2 = new Event();
                        // The sex row is backed by its own PERIOD_SEX event rather than by a copy
                        // of the symptom event.
                        if (existingEvents.containsKey(PeriodData.PeriodType.PERIOD_SEX)) {
                            phEvent2.copy(existingEvents.get(PeriodData.PeriodType.PERIOD_SEX));
                        } else {
                            phEvent2.setType(PeriodType.PERIOD_SEX);
                        }
                        events.add(phEvent2);
                        eventViews.add(new AddEventView(this, phEvent2, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev2 = eventViews.get(i);
                        // 爱爱
                        aev2.setYesOrNoTitle("是否有爱爱？");
                        boolean[] one = new boolean[2];
                        one[0] = false;
                        one[1] = false;
                        float progress2 = 0f;
                        // A yes comes from the PERIOD_SEX event's data being exactly "1". A no
                        // comes from the 同房无 marker in the symptom list. If both are present, the
                        // no check runs second and wins. Either one adds 1 to zcTotal.
                        if (!TextUtils.isEmpty(phEvent2.getData())) {
                            if (phEvent2.getData().equals("1")) {
                                one[0] = true;
                                one[1] = false;
                                itemFilled[i] = true;
                                progress2 = 1;
                            }
                        }
                        if (strings.contains("同房无")) {
                            one[0] = false;
                            one[1] = true;
                            itemFilled[i] = true;
                            progress2 = 1;
                        }
                        zcTotal += progress2;
                        aev2.setmYesOrNoChoose(one);
                        itemContainer.addView(aev2);
                    }
                    break;
                case 3:// 爱爱 孕早；阴道出血 孕中 孕晚
                    if (pregnancyType == 1) {
                        Event phEvent3 = new Event();
                        if (existingEvents.containsKey(PeriodData.PeriodType.PERIOD_SEX)) {
                            phEvent3.copy(existingEvents.get(PeriodData.PeriodType.PERIOD_SEX));
                        } else {
                            phEvent3.setType(PeriodType.PERIOD_SEX);
                        }
                        events.add(phEvent3);
                        eventViews.add(new AddEventView(this, phEvent3, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev3 = eventViews.get(i);
                        // 爱爱
                        aev3.setYesOrNoTitle("是否有爱爱？");
                        boolean[] one = new boolean[2];
                        one[0] = false;
                        one[1] = false;
                        float progress3 = 0f;
                        if (!TextUtils.isEmpty(phEvent3.getData())) {
                            if (phEvent3.getData().equals("1")) {
                                one[0] = true;
                                one[1] = false;
                                itemFilled[i] = true;
                                progress3 = 1;
                            }
                        }
                        if (strings.contains("同房无")) {
                            one[0] = false;
                            one[1] = true;
                            itemFilled[i] = true;
                            progress3 = 1;
                        }
                        zcTotal += progress3;
                        aev3.setmYesOrNoChoose(one);
                        itemContainer.addView(aev3);
                    } else if (pregnancyType == 2 || pregnancyType == 3) {
                        Event phEvent3 = new Event();
                        phEvent3.copy(periodEvent);
                        events.add(phEvent3);
                        eventViews.add(new AddEventView(this, phEvent3, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev3 = eventViews.get(i);
                        // 阴道出血
                        aev3.setYesOrNoTitle("是否有阴道出血？");
                        boolean[] one = new boolean[bleedingAmounts.length];
                        for (int k = 0; k < bleedingAmounts.length; k++) {
                            one[k] = false;
                        }
                        float progress3 = 0f;
                        aev3.setDividerContent("程度");
                        if (!TextUtils.isEmpty(phEvent3.getData())) {
                            boolean[] bts = new boolean[2];
                            // Same precedence as the symptom row. The yes marker gives 0.5 and a
                            // matched level raises it to 1. The no marker gives 1. A level marker
                            // alone implies yes. Detail flags are looked up by the bleedingLevels
                            // markers but shown with the bleedingAmounts labels at the same index.
                            if (strings.contains("阴道出血有")) {// 有
                                itemFilled[i] = true;
                                progress3 = 0.5f;
                                bts[0] = true;
                                bts[1] = false;
                                // 是否选中详情
                                for (int j = 0; j < bleedingLevels.length; j++) {
                                    if (strings.contains(bleedingLevels[j])) {
                                        one[j] = true;
                                        // 选了详情
                                        progress3 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                            } else if (strings.contains("阴道出血无")) {// 无
                                bts[0] = false;
                                bts[1] = true;
                                itemFilled[i] = true;
                                progress3 = 1;
                            } else {
                                for (int j = 0; j < bleedingLevels.length; j++) {
                                    if (strings.contains(bleedingLevels[j])) {
                                        one[j] = true;
                                        bts[0] = true;
                                        bts[1] = false;
                                        itemFilled[i] = true;
                                        // 选了详情
                                        progress3 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                            }
                            aev3.setmYesOrNoChoose(bts);
                            zcTotal += progress3;
                        }
                        // setmIsSingle(true) is applied only to the two-option detail rows,
                        // bleeding and contractions. The multi-option symptom and discharge rows
                        // do not get it.
                        aev3.setmIsSingle(true);
                        aev3.setmShowItemChoose(one);
                        aev3.setShowItemContent(bleedingAmounts);
                        itemContainer.addView(aev3);
                    }
                    break;
                case 4:// 阴道出血 孕早；分泌物 孕中 孕晚
                    if (pregnancyType == 1) {
                        // This is the same bleeding row as position 3 in stages 2 and 3. It is
                        // shifted one place down because stage 1 has an extra folic acid row at
                        // position 1.
                        Event phEvent4 = new Event();
                        phEvent4.copy(periodEvent);
                        events.add(phEvent4);
                        eventViews.add(new AddEventView(this, phEvent4, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev3 = eventViews.get(i);
                        // 阴道出血
                        aev3.setYesOrNoTitle("是否有阴道出血？");
                        boolean[] one = new boolean[bleedingAmounts.length];
                        for (int k = 0; k < bleedingAmounts.length; k++) {
                            one[k] = false;
                        }
                        float progress3 = 0f;
                        aev3.setDividerContent("程度");
                        if (!TextUtils.isEmpty(phEvent4.getData())) {
                            boolean[] bts = new boolean[2];
                            if (strings.contains("阴道出血有")) {// 有
                                itemFilled[i] = true;
                                progress3 = 0.5f;
                                bts[0] = true;
                                bts[1] = false;
                                // 是否选中详情
                                for (int j = 0; j < bleedingLevels.length; j++) {
                                    if (strings.contains(bleedingLevels[j])) {
                                        one[j] = true;
                                        // 选了详情
                                        progress3 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                            } else if (strings.contains("阴道出血无")) {// 无
                                bts[0] = false;
                                bts[1] = true;
                                itemFilled[i] = true;
                                progress3 = 1;
                            } else {
                                for (int j = 0; j < bleedingLevels.length; j++) {
                                    if (strings.contains(bleedingLevels[j])) {
                                        one[j] = true;
                                        bts[0] = true;
                                        bts[1] = false;
                                        itemFilled[i] = true;
                                        // 选了详情
                                        progress3 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                            }
                            aev3.setmYesOrNoChoose(bts);
                            zcTotal += progress3;
                        }
                        aev3.setmIsSingle(true);
                        aev3.setmShowItemChoose(one);
                        aev3.setShowItemContent(bleedingAmounts);
                        itemContainer.addView(aev3);
                    } else if (pregnancyType == 2 || pregnancyType == 3) {
                        Event phEvent4 = new Event();
                        phEvent4.copy(periodEvent);
                        events.add(phEvent4);
                        eventViews.add(new AddEventView(this, phEvent4, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev4 = eventViews.get(i);
                        // 分泌物
                        aev4.setYesOrNoTitle("是否有阴道分泌物？");

                        boolean[] one = new boolean[dischargeTypes.length];
                        for (int k = 0; k < dischargeTypes.length; k++) {
                            one[k] = false;
                        }
                        float progress4 = 0f;
                        aev4.setDividerContent("性状");
                        if (!TextUtils.isEmpty(phEvent4.getData())) {
                            boolean[] bts = new boolean[2];
                            // The discharge yes marker marks the row filled even when no detail is
                            // chosen. Details are matched by the leukorrheaTypes markers and
                            // displayed with the dischargeTypes labels, so a saved 白带发黄 lights up
                            // the label at the same index.
                            if (strings.contains("白带有")) {
                                progress4 = 0.5f;
                                bts[0] = true;
                                bts[1] = false;
                                // 是否选中详情
                                for (int j = 0; j < leukorrheaTypes.length; j++) {
                                    if (strings.contains(leukorrheaTypes[j])) {
                                        one[j] = true;
                                        // has item filled
                                        progress4 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                                // 完成
                                itemFilled[i] = true;
                            } else if (strings.contains("白带无")) {
                                bts[0] = false;
                                bts[1] = true;
                                itemFilled[i] = true;
                                progress4 = 1;
                            } else {
                                for (int j = 0; j < leukorrheaTypes.length; j++) {
                                    if (strings.contains(leukorrheaTypes[j])) {
                                        one[j] = true;
                                        bts[0] = true;
                                        bts[1] = false;
                                        itemFilled[i] = true;
                                        progress4 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                            }
                            aev4.setmYesOrNoChoose(bts);
                            zcTotal += progress4;
                        }
                        aev4.setmShowItemChoose(one);
                        aev4.setShowItemContent(dischargeTypes);
                        itemContainer.addView(aev4);
                    }
                    break;
                case 5:// 孕早 白带 宫缩
                    if (pregnancyType == 1) {
                        // Stage 1 puts the discharge row at position 5. Its logic is the same as
                        // position 4 for the later stages, except that here the yes marker sets
                        // itemFilled before the detail loop.
                        Event phEvent5 = new Event();
                        phEvent5.copy(periodEvent);
                        events.add(phEvent5);
                        eventViews.add(new AddEventView(this, phEvent5, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev4 = eventViews.get(i);
                        // 分泌物
                        aev4.setYesOrNoTitle("是否有阴道分泌物？");

                        boolean[] one = new boolean[dischargeTypes.length];
                        for (int k = 0; k < dischargeTypes.length; k++) {
                            one[k] = false;
                        }
                        float progress4 = 0f;
                        aev4.setDividerContent("性状");
                        if (!TextUtils.isEmpty(phEvent5.getData())) {
                            boolean[] bts = new boolean[2];
                            if (strings.contains("白带有")) {
                                itemFilled[i] = true;
                                progress4 = 0.5f;
                                bts[0] = true;
                                bts[1] = false;
                                // 是否选中详情
                                for (int j = 0; j < leukorrheaTypes.length; j++) {
                                    if (strings.contains(leukorrheaTypes[j])) {
                                        one[j] = true;
                                        // 完成
                                        progress4 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                            } else if (strings.contains("白带无")) {
                                bts[0] = false;
                                bts[1] = true;
                                itemFilled[i] = true;
                                progress4 = 1;
                            } else {
                                for (int j = 0; j < leukorrheaTypes.length; j++) {
                                    if (strings.contains(leukorrheaTypes[j])) {
                                        one[j] = true;
                                        bts[0] = true;
                                        bts[1] = false;
                                        itemFilled[i] = true;
                                        progress4 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                            }
                            aev4.setmYesOrNoChoose(bts);
                            zcTotal += progress4;
                        }
                        aev4.setmShowItemChoose(one);
                        aev4.setShowItemContent(dischargeTypes);
                        itemContainer.addView(aev4);
                    } else if (pregnancyType == 2) {
                        // Stage 2 ends with the abnormal discomfort row at position 5, its sixth
                        // and last row. It uses abnormalSymptoms both as labels and as markers.
                        Event phEvent5 = new Event();
                        phEvent5.copy(periodEvent);
                        events.add(phEvent5);
                        eventViews.add(new AddEventView(this, phEvent5, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev5 = eventViews.get(i);
                        // 异常不适
                        aev5.setYesOrNoTitle("是否有孕期异常生理不适？");

                        boolean[] one = new boolean[abnormalSymptoms.length];
                        for (int k = 0; k < abnormalSymptoms.length; k++) {
                            one[k] = false;
                        }
                        float progress5 = 0f;
                        aev5.setDividerContent("症状");
                        if (!TextUtils.isEmpty(phEvent5.getData())) {
                            boolean[] bts = new boolean[2];
                            if (strings.contains("孕异常不适有")) {
                                progress5 = 0.5f;
                                bts[0] = true;
                                bts[1] = false;
                                // 是否选中详情
                                for (int j = 0; j < abnormalSymptoms.length; j++) {
                                    if (strings.contains(abnormalSymptoms[j])) {
                                        one[j] = true;
                                        // 填写了详情
                                        progress5 = 1.0f;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                                // 完成
                                itemFilled[i] = true;
                            } else if (strings.contains("孕异常不适无")) {
                                bts[0] = false;
                                bts[1] = true;
                                itemFilled[i] = true;
                                progress5 = 1;
                            } else {
                                for (int j = 0; j < abnormalSymptoms.length; j++) {
                                    if (strings.contains(abnormalSymptoms[j])) {
                                        one[j] = true;
                                        bts[0] = true;
                                        bts[1] = false;
                                        itemFilled[i] = true;
                                        progress5 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                            }
                            zcTotal += progress5;
                            aev5.setmYesOrNoChoose(bts);
                        }
                        aev5.setmShowItemChoose(one);
                        aev5.setShowItemContent(abnormalSymptoms);
                        itemContainer.addView(aev5);
                    } else if (pregnancyType == 3) {
                        // Only stage 3 has a contraction row, at position 5, which pushes its
                        // abnormal discomfort row to position 6.
                        Event phEvent5 = new Event();
                        phEvent5.copy(periodEvent);
                        events.add(phEvent5);
                        eventViews.add(new AddEventView(this, phEvent5, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev5 = eventViews.get(i);
                        // 宫缩
                        aev5.setYesOrNoTitle("是否有宫缩？");
                        boolean[] one = new boolean[contractionFrequencies.length];
                        for (int k = 0; k < contractionFrequencies.length; k++) {
                            one[k] = false;
                        }
                        float progress5 = 0f;
                        aev5.setDividerContent("频率");
                        if (!TextUtils.isEmpty(phEvent5.getData())) {
                            boolean[] bts = new boolean[2];
                            // Unlike the other detail rows, contraction details are read only
                            // under the yes marker. Each of 宫缩间歇 and 宫缩频繁 raises the score to 1.
                            // Without a yes or no marker the row stays unset, even if a frequency
                            // marker is present, because setmYesOrNoChoose is called only in the
                            // two marker branches.
                            if (strings.contains("宫缩有")) {// 是
                                itemFilled[i] = true;
                                progress5 = 0.5f;
                                bts[0] = true;
                                bts[1] = false;
                                aev5.setmYesOrNoChoose(bts);
                                if (strings.contains("宫缩间歇")) {
                                    one[0] = true;
                                    progress5 = 1;
                                } else {
                                    one[0] = false;
                                }
                                if (strings.contains("宫缩频繁")) {
                                    one[1] = true;
                                    progress5 = 1;
                                } else {
                                    one[1] = false;
                                }
                            } else if (strings.contains("宫缩无")) {// 无
                                bts[0] = false;
                                bts[1] = true;
                                aev5.setmYesOrNoChoose(bts);
                                itemFilled[i] = true;
                                progress5 = 1;
                            }
                            zcTotal += progress5;
                        }
                        aev5.setmIsSingle(true);
                        aev5.setmShowItemChoose(one);
                        aev5.setShowItemContent(contractionFrequencies);
                        itemContainer.addView(aev5);
                    }
                    break;
                case 6:// 异常不适 孕早 孕晚
                    // Position 6 holds the abnormal discomfort row for stages 1 and 3. Stage 2
                    // never reaches this case because its itemCount is 6.
                    if (pregnancyType == 1) {
                        Event phEvent5 = new Event();
                        phEvent5.copy(periodEvent);
                        events.add(phEvent5);
                        eventViews.add(new AddEventView(this, phEvent5, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev5 = eventViews.get(i);
                        // 异常不适
                        aev5.setYesOrNoTitle("是否有孕期异常生理不适？");

                        boolean[] one = new boolean[abnormalSymptoms.length];
                        for (int k = 0; k < abnormalSymptoms.length; k++) {
                            one[k] = false;
                        }
                        float progress5 = 0f;
                        aev5.setDividerContent("症状");
                        if (!TextUtils.isEmpty(phEvent5.getData())) {
                            boolean[] bts = new boolean[2];
                            if (strings.contains("孕异常不适有")) {
                                progress5 = 0.5f;
                                bts[0] = true;
                                bts[1] = false;
                                // 是否选中详情
                                for (int j = 0; j < abnormalSymptoms.length; j++) {
                                    if (strings.contains(abnormalSymptoms[j])) {
                                        one[j] = true;
                                        // 完成
                                        progress5 = 1.0f;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                                // 完成
                                itemFilled[i] = true;
                            } else if (strings.contains("孕异常不适无")) {
                                bts[0] = false;
                                bts[1] = true;
                                itemFilled[i] = true;
                                progress5 = 1;
                            } else {
                                for (int j = 0; j < abnormalSymptoms.length; j++) {
                                    if (strings.contains(abnormalSymptoms[j])) {
                                        one[j] = true;
                                        bts[0] = true;
                                        bts[1] = false;
                                        itemFilled[i] = true;
                                        progress5 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                            }
                            aev5.setmYesOrNoChoose(bts);
                            zcTotal += progress5;
                        }
                        aev5.setmShowItemChoose(one);
                        aev5.setShowItemContent(abnormalSymptoms);
                        itemContainer.addView(aev5);
                    } else if (pregnancyType == 2) {
                    } else if (pregnancyType == 3) {
                        Event phEvent5 = new Event();
                        phEvent5.copy(periodEvent);
                        events.add(phEvent5);
                        eventViews.add(new AddEventView(this, phEvent5, i));
                        itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
                        AddEventView aev5 = eventViews.get(i);
                        // 异常不适
                        aev5.setYesOrNoTitle("是否有孕期异常生理不适？");

                        boolean[] one = new boolean[abnormalSymptoms.length];
                        for (int k = 0; k < abnormalSymptoms.length; k++) {
                            one[k] = false;
                        }
                        float progress5 = 0f;
                        aev5.setDividerContent("症状");
                        if (!TextUtils.isEmpty(phEvent5.getData())) {
                            boolean[] bts = new boolean[2];
                            if (strings.contains("孕异常不适有")) {
                                progress5 = 0.5f;
                                bts[0] = true;
                                bts[1] = false;
                                // 是否选中详情
                                for (int j = 0; j < abnormalSymptoms.length; j++) {
                                    if (strings.contains(abnormalSymptoms[j])) {
                                        one[j] = true;
                                        // 完成
                                        progress5 = 1.0f;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                                // 完成
                                itemFilled[i] = true;
                            } else if (strings.contains("孕异常不适无")) {
                                bts[0] = false;
                                bts[1] = true;
                                itemFilled[i] = true;
                                progress5 = 1;
                            } else {
                                for (int j = 0; j < abnormalSymptoms.length; j++) {
                                    if (strings.contains(abnormalSymptoms[j])) {
                                        one[j] = true;
                                        bts[0] = true;
                                        bts[1] = false;
                                        itemFilled[i] = true;
                                        progress5 = 1;
                                    } else {
                                        one[j] = false;
                                    }
                                }
                            }
                            aev5.setmYesOrNoChoose(bts);
                            zcTotal += progress5;
                        }
                        aev5.setmShowItemChoose(one);
                        aev5.setShowItemContent(abnormalSymptoms);
                        itemContainer.addView(aev5);
                    }
                    break;
                default:
                    break;
            }
            // Relies on the case above having added this position's view. The listener set here is
            // what routes later taps to onDataChanged with this index.
            AddEventView aev = eventViews.get(i);
            aev.setOnDataChangeListener(this);
            // Rows alternate their background: even positions get ubaby_fbfaf7 and odd ones white.
            // The divider text background matches so that it blends into its own row.
            if (i % 2 == 0) {
                aev.setBackgroundColor(getResources().getColor(R.color.ubaby_fbfaf7));
                aev.setDividerTxtBackgroud(getResources().getColor(R.color.ubaby_fbfaf7));
            } else {
                aev.setBackgroundColor(getResources().getColor(R.color.white));
                aev.setDividerTxtBackgroud(getResources().getColor(R.color.white));
            }
        }
        // Draws the percentages from the totals accumulated while the rows were being preset.
        refreshProgress();
    }

    /**
     * 图形计算值初始化
     */
    private void setupCircles() {
        // Shared layout params, full width and two radii plus 10 px tall. All eight circles reuse
        // this one instance.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, circleRadius * 2 + 10);
        titleView1 = findViewById(R.id.view_title1);
        titleView2 = findViewById(R.id.view_title2);
        // Both headers hide circle2_container before their circles are configured.
        titleView1.findViewById(R.id.circle2_container).setVisibility(View.GONE);
        titleView2.findViewById(R.id.circle2_container).setVisibility(View.GONE);
        // Top
        physiologyCircleTop = (CircleView) titleView1.findViewById(R.id.circleview1);
        psychologyCircleTop = (CircleView) titleView1.findViewById(R.id.circleview2);
        inspectionCircleTop = (CircleView) titleView1.findViewById(R.id.circleview3);
        totalCircleTop = (CircleView) titleView1.findViewById(R.id.circleview4);
        titleView2.setOnClickListener(null);
        ((TextView) titleView1.findViewById(R.id.tv_check)).setText("孕期自查");
        ((TextView) titleView2.findViewById(R.id.tv_check)).setText("孕期自查");
        // physiology
        physiologyCircleTop.setProgress(10);
        // The starting progress of 10 set just above lasts only until refreshProgress overwrites
        // every circle's value and label at the end of buildItemViews.
        physiologyCircleTop.setLayoutParams(params);
        physiologyCircleTop.setmRadius(circleRadius);
        physiologyCircleTop.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_physiology));
        physiologyCircleTop.updatePaints();
        physiologyCircleTop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping scrolls so that the target row lands below the header: the row's top
                // minus titleView1's height minus scrollThreshold. For example, a row at 900 px
                // with a 300 px header and a threshold of 125 scrolls to 475.
                AddEventView addEventView = eventViews.get(0);
                int y = addEventView.getTop() - titleView1.getHeight() - scrollThreshold;
                ssv.smoothScrollTo(0, y);
            }
        });

        // psychology
        psychologyCircleTop.setProgress(10);
        psychologyCircleTop.setLayoutParams(params);
        psychologyCircleTop.setmRadius(circleRadius);
        psychologyCircleTop.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_psychology));
        psychologyCircleTop.updatePaints();
        psychologyCircleTop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls to position 1, the first self-check row, with the same offset formula as
                // the physiology circle.
                AddEventView addEventView = eventViews.get(1);
                int y = addEventView.getTop() - titleView1.getHeight() - scrollThreshold;
                ssv.smoothScrollTo(0, y);
            }
        });

        // inspection
        inspectionCircleTop.setProgress(10);
        inspectionCircleTop.setLayoutParams(params);
        inspectionCircleTop.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_inspection));
        inspectionCircleTop.setmRadius(circleRadius);
        inspectionCircleTop.updatePaints();
        inspectionCircleTop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like the psychology circle, this targets position 1.
                AddEventView addEventView = eventViews.get(1);
                int y = addEventView.getTop() - titleView1.getHeight() - scrollThreshold;
                ssv.smoothScrollTo(0, y);
            }
        });

        // total
        totalCircleTop.setProgress(10);
        totalCircleTop.setLayoutParams(params);
        totalCircleTop.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_total));
        totalCircleTop.setmRadius(circleRadius);
        totalCircleTop.updatePaints();
        // Bottom
        physiologyCircleBottom = (CircleView) titleView2.findViewById(R.id.circleview1);
        psychologyCircleBottom = (CircleView) titleView2.findViewById(R.id.circleview2);
        inspectionCircleBottom = (CircleView) titleView2.findViewById(R.id.circleview3);
        totalCircleBottom = (CircleView) titleView2.findViewById(R.id.circleview4);
        // physiology
        physiologyCircleBottom.setProgress(10);
        physiologyCircleBottom.setLayoutParams(params);
        physiologyCircleBottom.setmRadius(circleRadius);
        physiologyCircleBottom.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_physiology));
        physiologyCircleBottom.updatePaints();
        physiologyCircleBottom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bottom set also subtracts titleView1's height, so both sets scroll to the
                // same spot.
                AddEventView addEventView = eventViews.get(0);
                int y = addEventView.getTop() - titleView1.getHeight() - scrollThreshold;
                ssv.smoothScrollTo(0, y);
            }
        });

        // psychology
        psychologyCircleBottom.setProgress(10);
        psychologyCircleBottom.setLayoutParams(params);
        psychologyCircleBottom.setmRadius(circleRadius);
        psychologyCircleBottom.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_psychology));
        psychologyCircleBottom.updatePaints();
        psychologyCircleBottom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AddEventView addEventView = eventViews.get(1);
                int y = addEventView.getTop() - titleView1.getHeight() - scrollThreshold;
                ssv.smoothScrollTo(0, y);
            }
        });

        // inspection
        inspectionCircleBottom.setProgress(10);
        inspectionCircleBottom.setLayoutParams(params);
        inspectionCircleBottom.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_inspection));
        inspectionCircleBottom.setmRadius(circleRadius);
        inspectionCircleBottom.updatePaints();
        inspectionCircleBottom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AddEventView addEventView = eventViews.get(1);
                int y = addEventView.getTop() - titleView1.getHeight() - scrollThreshold;
                ssv.smoothScrollTo(0, y);
            }
        });

        // total
        totalCircleBottom.setProgress(10);
        totalCircleBottom.setLayoutParams(params);
        totalCircleBottom.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_total));
        totalCircleBottom.setmRadius(circleRadius);
        totalCircleBottom.updatePaints();
        // The bottom total circle has its click listener cleared. The top total circle is given no
        // listener in this method.
        totalCircleBottom.setOnClickListener(null);
    }

    /**
     * 添加标题区域
     */
    private void addSectionTitle(String title) {
        // Inflates a bold section heading and appends it at the current end of itemContainer. It
        // must therefore be called before the row it introduces is added.
        View titlesLay = MiscUtils.inflateView(R.layout.setubaby_item_title);
        TextView upTv = (TextView) titlesLay.findViewById(R.id.title11);
        upTv.setTypeface(Typeface.DEFAULT_BOLD);
        upTv.setText(title);
        itemContainer.addView(titlesLay);
    }

    /**
     * 处理 title区域
     */
    private void setupTitleBar() {
        // The right title button opens AddEventPopMenu with request code 100 when any row was
        // touched, and otherwise just closes. onActivityResult acts on the menu's result code.
        this.findViewById(R.id.right_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedCount > 0) {
                    Intent intent = new Intent(PregnantAddEventActivity.this, AddEventPopMenu.class);
                    startActivityForResult(intent, 100);
                } else {
                    finish();
                }
            }
        });
        TextView centerView = (TextView) findViewById(R.id.center_view);
        String content = "";
        // The title shows the compact date of originalDate. An exception or an empty result falls
        // back to the activity_addevent_title string.
        try {
            content = MiscUtils.formatDateCompact(originalDate);
        } catch (Exception e) {
            content = MiscUtils.getStringResource(R.string.activity_addevent_title);
        }
        if (!TextUtils.isEmpty(content)) {
        } else {
            content = MiscUtils.getStringResource(R.string.activity_addevent_title);
        }
        centerView.setText(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code, not the request code. 100 from the menu saves (saveEvents
        // also finishes), 200 closes without saving, and any other code, including a cancel, does
        // nothing.
        switch (resultCode) {
            case 100:
                saveEvents();
                break;
            case 200:
                finish();
                break;
        }
        // The superclass call runs after the switch, so a save or finish has already been
        // requested by then.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back with touched rows opens the menu instead of leaving and returns false. With
                // none touched it falls back to the default Back handling.
                if (checkedCount > 0) {
                    Intent intent = new Intent(PregnantAddEventActivity.this, AddEventPopMenu.class);
                    startActivityForResult(intent, 100);
                    ret = false;
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    // 刷新上下两排进度圆圈
    private void refreshProgress() {
        // Starts at 1, so a stage outside 1 to 3 would show a 1% total and 0% inspection.
        int totalProgress = 1;
        // The physiology percent is row 0's score times 100: a score of 0.5 shows 50%, and the int
        // cast truncates any fraction.
        int progress = (int) (drGrsTotal / 1 * 100f);
        physiologyCircleTop.setmContent(progress + "%");
        physiologyCircleTop.setProgress(progress);
        progress = (int) (xlTotal * 100f);
        psychologyCircleTop.setmContent(progress + "%");
        psychologyCircleTop.setProgress(progress);
        int inspectionProgress = 0;
        // Inspection divides zcTotal by the number of self-check rows (6, 5 or 6). The total
        // divides the sum of all three totals by the number of rows (7, 6 or 7). For stage 2 with
        // drGrsTotal 1 and zcTotal 2.5: inspection is 2.5/5 = 50%, and the total is 3.5/6 = 58.3,
        // cast to 58%.
        if (pregnancyType == 1) {
            inspectionProgress = (int) (zcTotal / 6f * 100f);// 宫缩一项不填
            totalProgress = (int) ((drGrsTotal + zcTotal + xlTotal) / 7f * 100f);// 总和分母加1
        } else if (pregnancyType == 2) {
            inspectionProgress = (int) (zcTotal / 5f * 100f);
            totalProgress = (int) ((drGrsTotal + zcTotal + xlTotal) / 6f * 100f);// 总和分母加1
        } else if (pregnancyType == 3) {
            inspectionProgress = (int) (zcTotal / 6f * 100f);// 宫缩一项有
            totalProgress = (int) ((drGrsTotal + zcTotal + xlTotal) / 7f * 100f);// 总和分母加1
        }
        inspectionCircleTop.setmContent(inspectionProgress + "%");
        inspectionCircleTop.setProgress(inspectionProgress);
        totalCircleTop.setmContent(totalProgress + "%");
        totalCircleTop.setProgress(totalProgress);
        // updatePaints runs after the new values are set on each circle. The bottom set below
        // repeats the same values so that the sticky header matches the top one.
        physiologyCircleTop.updatePaints();
        psychologyCircleTop.updatePaints();
        inspectionCircleTop.updatePaints();
        totalCircleTop.updatePaints();
        progress = (int) (drGrsTotal / 1 * 100f);
        physiologyCircleBottom.setmContent(progress + "%");
        physiologyCircleBottom.setProgress(progress);
        progress = (int) (xlTotal * 100f);
        psychologyCircleBottom.setmContent(progress + "%");
        psychologyCircleBottom.setProgress(progress);
        inspectionCircleBottom.setmContent(inspectionProgress + "%");
        inspectionCircleBottom.setProgress(inspectionProgress);
        totalCircleBottom.setmContent(totalProgress + "%");
        totalCircleBottom.setProgress(totalProgress);
        physiologyCircleBottom.updatePaints();
        psychologyCircleBottom.updatePaints();
        inspectionCircleBottom.updatePaints();
        totalCircleBottom.updatePaints();
    }

    @Override
    public void onDataChanged(boolean checked, int position, boolean filled) {
        // Stores the reporting row's flags, then rebuilds every total from scratch by asking each
        // view for its current choices. Repeated callbacks therefore never double count.
        itemChecked[position] = checked;
        itemFilled[position] = filled;
        drGrsTotal = 0f;
        xlTotal = 0f;
        zcTotal = 0f;
        checkedCount = 0;
        for (int i = 0; i < itemCount; i++) {
            boolean[] bs = eventViews.get(i).getmShowItemChoose();
            float progress = 0.0f;
            // Scoring per row: a view with no detail array scores 1. With details, choosing no
            // scores 1 and choosing yes with at least one detail scores 1. Anything else,
            // including a row with neither choice, scores 0.5. The score counts only if the row is
            // marked filled.
            if (bs == null) {
                // bs未填充 表示没有详情 只选有无
                progress = 1.0f;
            } else {
                /*
                 * 1.无 1.0
                 * 2.有 未填 0.5
                 * 3.有 不匹配 0.5
                 */
                if (!eventViews.get(i).getmYesOrNoChoose()[1]) {
                    // bs填充 表示有详情 有无
                    for (boolean b : bs) {
                        // 详情选中
                        if (b) {
                            progress = 1.0f;
                            break;
                        }
                    }
                    if (progress != 1.0f) {
                        // 选有没填详情
                        progress = 0.5f;
                    }
                } else {
                    progress = 1f;
                }
            }
            if (itemChecked[i]) {
                checkedCount++;
            }
            // Position 0 adds to drGrsTotal, and every later position up to itemCount adds to
            // zcTotal.
            if (i < 1) {
                if (itemFilled[i])
                    drGrsTotal += progress;
            } else if (i < 1) {
                if (itemFilled[i])
                    xlTotal += progress;
            } else if (i < itemCount) {
                if (itemFilled[i])
                    zcTotal += progress;
            }
        }
        refreshProgress();
        // The save button appears once any row is touched and hides again when the count drops to
        // zero. The visibility checks skip redundant changes.
        if (checkedCount > 0 && saveButton.getVisibility() != View.VISIBLE) {
            saveButton.setVisibility(View.VISIBLE);
        } else if (checkedCount == 0 && saveButton.getVisibility() == View.VISIBLE) {
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * The day record received in the Intent. saveEvents changes its calendar info and record data
     * and sends it back as the result.
     */
    private DayInfo pregnancyRecord;

    /**
     * Rebuilds the marker list from view state while keeping old markers that the pregnancy
     * catalog does not list. It then saves symptom and sex values through EventRecordWriter,
     * starts a background sync, updates the DayInfo and finishes with it as the result. eventMap
     * is keyed by long ids and holds the stored data strings.
     */
    private void saveEvents() {
        Map<Long, String> eventMap = new HashMap<Long, String>();

        // temp keeps the old markers while strings is cleared and refilled. Each case removes its
        // own markers from temp, so whatever survives can be checked against the catalog
        // afterwards.
        ArrayList<String> temp = new ArrayList<String>(strings);
        strings.clear();

        // The CalendarDayInfo is edited in place. The sexContent and symptomContent set here
        // travel back in the result.
        CalendarDayInfo calendarRecord = pregnancyRecord.calendarDayInfo;
        for (int i = 0; i < itemCount; i++) {
            Event event = events.get(i);
            AddEventView addEventView = eventViews.get(i);
            // one holds the yes/no choice and two holds the detail flags, indexed in the same
            // order as the label arrays passed in buildItemViews.
            boolean[] one = addEventView.getmYesOrNoChoose();
            boolean[] two = addEventView.getmShowItemChoose();
            event.getData();

            switch (i) {
                case 0:
                    // Under yes, the checked symptoms are written and every symptom name is
                    // removed from temp, so unchecked ones are not carried over from the old data.
                    if (one[0]) {
                        strings.add("孕常见不适有");
                        temp.remove("孕常见不适有");
                        for (int j = 0; j < symptomNames.length; j++) {
                            if (two[j]) {
                                strings.add(symptomNames[j]);
                            }
                            temp.remove(symptomNames[j]);
                        }
                    } else if (one[1]) {
                        strings.add("孕常见不适无");
                    }
                    break;
                case 1:
                    // Both the yes and no markers are removed from temp whichever is chosen, so
                    // clearing the row drops any old answer.
                    if (pregnancyType == 1) {
                        if (one[0]) {
                            strings.add("叶酸有");
                        } else if (one[1]) {
                            strings.add("叶酸无");
                        }
                        temp.remove("叶酸有");
                        temp.remove("叶酸无");
                    } else if (pregnancyType == 2 || pregnancyType == 3) {
                        if (one[0]) {
                            strings.add("孕维生素有");
                        } else if (one[1]) {
                            strings.add("孕维生素无");
                        }
                        temp.remove("孕维生素有");
                        temp.remove("孕维生素无");
                    }
                    break;
                case 2:
                    if (pregnancyType == 1) {
                        if (one[0]) {
                            strings.add("孕维生素有");
                        } else if (one[1]) {
                            strings.add("孕维生素无");
                        }
                        temp.remove("孕维生素有");
                        temp.remove("孕维生素无");
                    } else if (pregnancyType == 2 || pregnancyType == 3) {
                        // Sex is kept outside the marker list. Yes appends 同房有|| to sexContent and
                        // writes "1" under key 4. No replaces sexContent with 同房无, writes "0"
                        // under keys 4 and 5, and also adds the 同房无 marker so that buildItemViews
                        // can restore the no choice.
                        if (one[0]) {
                            calendarRecord.hasSex = true;
                            calendarRecord.sexContent = calendarRecord.sexContent + "同房有||";
                            eventMap.put(4L, "1");
                        } else if (one[1]) {
                            calendarRecord.hasSex = true;
                            calendarRecord.sexContent = "同房无";
                            strings.add("同房无");
                            temp.remove("同房无");
                            eventMap.put(4L, "0");
                            eventMap.put(5L, "0");
                        } else {
                            // With neither choice, existing PERIOD_SEX and PERIOD_SEX_OLD events
                            // get "0" under key 4 or key 5 after the data check, and the day's sex
                            // flag and content are cleared.
                            if (existingEvents.containsKey(PeriodType.PERIOD_SEX)) {
                                if (existingEvents.get(PeriodType.PERIOD_SEX).getData() != "0") {
                                    eventMap.put(4L, "0");
                                }
                            }
                            if (existingEvents.containsKey(PeriodType.PERIOD_SEX_OLD)) {
                                if (existingEvents.get(PeriodType.PERIOD_SEX_OLD).getData() != "0") {
                                    eventMap.put(5L, "0");
                                }
                            }
                            calendarRecord.hasSex = false;
                            calendarRecord.sexContent = "";
                        }
                    }
                    break;
                case 3:
                    // Stage 1 keeps the sex row at position 3. The handling matches position 2 of
                    // the later stages.
                    if (pregnancyType == 1) {
                        if (one[0]) {
                            calendarRecord.hasSex = true;
                            calendarRecord.sexContent = calendarRecord.sexContent + "同房有||";
                            eventMap.put(4L, "1");
                        } else if (one[1]) {
                            calendarRecord.hasSex = true;
                            calendarRecord.sexContent = "同房无";
                            strings.add("同房无");
                            temp.remove("同房无");
                            eventMap.put(4L, "0");
                            eventMap.put(5L, "0");
                        } else {
                            if (existingEvents.containsKey(PeriodType.PERIOD_SEX)) {
                                if (existingEvents.get(PeriodType.PERIOD_SEX).getData() != "0") {
                                    eventMap.put(4L, "0");
                                }
                            }
                            if (existingEvents.containsKey(PeriodType.PERIOD_SEX_OLD)) {
                                if (existingEvents.get(PeriodType.PERIOD_SEX_OLD).getData() != "0") {
                                    eventMap.put(5L, "0");
                                }
                            }
                            calendarRecord.hasSex = false;
                            calendarRecord.sexContent = "";
                        }
                    } else if (pregnancyType == 2 || pregnancyType == 3) {
                        // The bleeding yes and no markers are removed from temp before the choice
                        // is read, so a row left blank drops the old answer. Level markers are
                        // removed only under yes.
                        temp.remove("阴道出血有");
                        temp.remove("阴道出血无");
                        if (one[0]) {// 有
                            strings.add("阴道出血有");
                            for (int j = 0; j < bleedingLevels.length; j++) {
                                if (two[j]) {
                                    strings.add(bleedingLevels[j]);
                                }
                                temp.remove(bleedingLevels[j]);
                            }
                        } else if (one[1]) {
                            // 无 不背详情检验
                            strings.add("阴道出血无");
                        }
                    }
                    break;
                case 4:
                    if (pregnancyType == 1) {
                        temp.remove("阴道出血有");
                        temp.remove("阴道出血无");
                        if (one[0]) {// 有
                            strings.add("阴道出血有");
                            for (int j = 0; j < bleedingLevels.length; j++) {
                                if (two[j]) {
                                    strings.add(bleedingLevels[j]);
                                }
                                temp.remove(bleedingLevels[j]);
                            }
                        } else if (one[1]) {
                            // 无 不背详情检验
                            strings.add("阴道出血无");
                        }

                    } else if (pregnancyType == 2 || pregnancyType == 3) {
                        // Discharge follows the bleeding pattern and writes the leukorrheaTypes
                        // markers for the checked indexes.
                        temp.remove("白带有");
                        temp.remove("白带无");
                        if (one[0]) {// 有
                            strings.add("白带有");
                            for (int j = 0; j < leukorrheaTypes.length; j++) {
                                if (two[j]) {
                                    strings.add(leukorrheaTypes[j]);
                                }
                                temp.remove(leukorrheaTypes[j]);
                            }
                        } else if (one[1]) {
                            // 无 不背详情检验
                            strings.add("白带无");
                        }
                    }
                    break;
                case 5:
                    if (pregnancyType == 1) {
                        temp.remove("白带有");
                        temp.remove("白带无");
                        if (one[0]) {// 有
                            strings.add("白带有");
                            for (int j = 0; j < leukorrheaTypes.length; j++) {
                                if (two[j]) {
                                    strings.add(leukorrheaTypes[j]);
                                }
                                temp.remove(leukorrheaTypes[j]);
                            }
                        } else if (one[1]) {
                            // 无 不背详情检验
                            strings.add("白带无");
                        }
                    } else if (pregnancyType == 2) {
                        temp.remove("孕异常不适有");
                        temp.remove("孕异常不适无");
                        if (one[0]) {// 有
                            strings.add("孕异常不适有");
                            for (int j = 0; j < abnormalSymptoms.length; j++) {
                                if (two[j]) {
                                    strings.add(abnormalSymptoms[j]);
                                }
                                temp.remove(abnormalSymptoms[j]);
                            }
                        } else if (one[1]) {
                            // 无 不背详情检验
                            strings.add("孕异常不适无");
                        }
                    } else if (pregnancyType == 3) {
                        // 分宫缩选项
                        if (one[0]) {// 有
                            strings.add("宫缩有");
                            // Each contraction option maps to its own marker: index 0 to 宫缩间歇 and
                            // index 1 to 宫缩频繁. All four contraction markers are removed from temp
                            // afterwards.
                            if (two[0]) {// 间歇
                                strings.add("宫缩间歇");
                            }
                            if (two[1]) {// 频繁
                                strings.add("宫缩频繁");
                            }
                        } else if (one[1]) {
                            // 无 不背详情检验
                            strings.add("宫缩无");
                        }
                        temp.remove("宫缩有");
                        temp.remove("宫缩间歇");
                        temp.remove("宫缩频繁");
                        temp.remove("宫缩无");
                    }
                    break;
                case 6:
                    if (pregnancyType == 1) {
                        temp.remove("孕异常不适有");
                        temp.remove("孕异常不适无");
                        if (one[0]) {// 有
                            strings.add("孕异常不适有");
                            for (int j = 0; j < abnormalSymptoms.length; j++) {
                                if (two[j]) {
                                    strings.add(abnormalSymptoms[j]);
                                }
                                temp.remove(abnormalSymptoms[j]);
                            }
                        } else if (one[1]) {
                            // 无 不背详情检验
                            strings.add("孕异常不适无");
                        }
                    } else if (pregnancyType == 2) {
                    } else if (pregnancyType == 3) {
                        temp.remove("孕异常不适有");
                        temp.remove("孕异常不适无");
                        if (one[0]) {// 有
                            strings.add("孕异常不适有");
                            for (int j = 0; j < abnormalSymptoms.length; j++) {
                                if (two[j]) {
                                    strings.add(abnormalSymptoms[j]);
                                }
                                temp.remove(abnormalSymptoms[j]);
                            }
                        } else if (one[1]) {
                            // 无 不背详情检验
                            strings.add("孕异常不适无");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // 保留原有记录中不属于孕期自查的条目
        ArrayList<String> codeArr = SymptomCatalog.getPregnancyItems();
        // Old markers still in temp are kept only if SymptomCatalog.getPregnancyItems does not
        // list them. Markers this screen does not manage therefore survive the save, appended
        // after the rebuilt answers.
        Iterator<String> iterator = temp.iterator();
        while (iterator.hasNext()) {
            String code = iterator.next();
            if (!codeArr.contains(code)) {
                strings.add(code);
            }
        }

        // Joins the rebuilt list with "||", the same separator buildItemViews splits on.
        String data = MiscUtils.joinWith(strings.toArray(), "||");
        if (!TextUtils.isEmpty(data)) {
            // The day counts as having symptoms unless the joined data is empty or is exactly the
            // single marker 无.
            if (!data.equals("无")) {
                calendarRecord.symptomContent = data;
                calendarRecord.hasSymptom = true;
            } else {
                calendarRecord.symptomContent = "";
                calendarRecord.hasSymptom = false;
            }
        } else {
            calendarRecord.symptomContent = "";
            calendarRecord.hasSymptom = false;
        }
        // isChanged is set on every save, even when no answer differs.
        calendarRecord.isChanged = true;

        // With an existing symptom event, the new data is written under PERIOD_SYM's id after the
        // comparison. Without one, only non-empty data is written, so a blank day creates no
        // symptom event.
        if (existingEvents.containsKey(PeriodType.PERIOD_SYM)) {
            if (existingEvents.get(PeriodType.PERIOD_SYM).getData() != data) {
                eventMap.put(PeriodType.PERIOD_SYM.getId(), data);
            }
        } else {
            if (!TextUtils.isEmpty(data))
                eventMap.put(PeriodType.PERIOD_SYM.getId(), data);
        }

        // Persists all collected values for calendarDate before the sync starts and before the
        // record is handed back.
        EventRecordWriter.saveEvents(eventMap, calendarDate);
        // 同步
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread so the sync does not hold up finishing the activity.
                // Nothing here waits for it.
                SyncManager.getInstance().sync(true, false);
            }
        }).start();
        // Mirrors each saved value into the DayInfo's record data, converting the long keys to
        // int, so the caller sees the same values without reloading.
        pregnancyRecord.calendarDayInfo = calendarRecord;
        for (Long id : eventMap.keySet()) {
            pregnancyRecord.getRecordData().put(id.intValue(), eventMap.get(id));
        }
        // This method only ever sets hasRecord to true, and only when some progress was counted.
        if (drGrsTotal + zcTotal + xlTotal > 0) {
            pregnancyRecord.hasRecord = true;
        }
        Intent intent = new Intent();
        intent.putExtra("resultdata", pregnancyRecord);
        // The result code is CertificationConfig.certificationRequestCode rather than RESULT_OK,
        // and the updated DayInfo rides under "resultdata".
        setResult(CertificationConfig.certificationRequestCode, intent);
        finish();
    }
}
