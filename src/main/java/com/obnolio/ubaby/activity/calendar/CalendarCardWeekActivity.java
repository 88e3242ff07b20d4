/*
 * Hosts a week calendar: a ViewPager swiping endlessly across three reused CalendarCardItemView
 * rows, with an IndexRecordWidget below for the selected day's record. loadWeeks runs off the main
 * thread to build week beans and a day cache, then hands both to the main thread and sends message
 * 1 to bind the initial day. Shared state is weekOffset (row in weeks), selectedWeekday (a column
 * shared by every week) and selectedDateline. Swipes, DateFlag taps from the cards and the
 * back-to-today controls update these, then call bindWeeks and showDate.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.others.BlankActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.calendar.CalendarDayBean;
import com.obnolio.ubaby.model.calendar.CalendarWeekBean;
import com.obnolio.ubaby.utils.CertificationConfig;
import com.obnolio.ubaby.views.index.IndexRecordWidget;
import com.obnolio.ubaby.views.tabs.TabIndexView;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CalendarCardWeekActivity extends Main implements View.OnClickListener {

    /**
     * Intent keys for the range and initial day, read as longs in initViews; missing extras fall
     * back to fixed datelines.
     */
    public static String EXTRA_START_TIME = "start_time";
    public static String EXTRA_END_TIME = "end_time";
    public static String EXTRA_DATELINE = "dateline";
    private long startTime;
    private long endTime;

    private ArrayList<CalendarCardItemView> cardViews = new ArrayList<>();
    private WeekPagerAdapter pagerAdapter;
    private ArrayList<CalendarWeekBean> weeks = new ArrayList<>();
    /**
     * selectedIndex and todayIndex count days from the first loaded day, so dividing by 7 gives
     * the week row and the remainder gives the column.
     */
    private int selectedIndex = 0;
    private int todayIndex = 0;
    /**
     * Row in weeks shown by the current page; changes by one per page change and is reset by
     * message 1 after each load.
     */
    private int weekOffset;
    private int previousPage = 0;
    private int currentPage = 0;
    private long initialDateline;
    private CalendarLogic20.CalendarCache dayCache;
    private boolean initialScroll = true;
    private boolean initialLoad = true;
    private long todayDateline;
    private Handler handler;

    private TextView backToTodayView;
    private TextView activityTitleView;
    private ImageView backArrowView;
    private ViewPager viewPager;

    private LinearLayout contentContainer;

    private IndexRecordWidget recordWidget;
    private CalendarCardItemView firstCard;
    private CalendarCardItemView secondCard;
    private CalendarCardItemView thirdCard;

    /**
     * Column 0 to 6 of the selected day, applied to every week so paging keeps the same weekday;
     * -1 until loadWeeks reaches initialDateline.
     */
    private int selectedWeekday = -1;
    private int todayWeekday = -1;

    TextView backTodayButton;


    long selectedDateline;
    private String infoMode;
    private int statusType;
    private ArrayList<Pair<Long, Long>> pregnancyRanges;
    private long dueDateline;
    Pair<Long, Long> currentRange;

    /**
     * Day counts that computeStatus passes to the record widget, taken from the last range it
     * examined.
     */
    long rangeStart = -1;
    long rangeEnd = -1;

    View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    public void initViews() {
        infoMode = PrefsHelper.getString("ubaby_info_mode");
        todayDateline = CalendarLogic20.getTodayDateline();
        Intent intent = getIntent();

        startTime = intent.getLongExtra(EXTRA_START_TIME, 20130101);
        endTime = intent.getLongExtra(EXTRA_END_TIME, 20190101);
        initialDateline = intent.getLongExtra(EXTRA_DATELINE, 20170220);
        selectedDateline = initialDateline;

        recordWidget = new IndexRecordWidget(this);


        backArrowView = (ImageView) findViewById(R.id.arrowBack);
        activityTitleView = (TextView) findViewById(R.id.activityTitle);
        backToTodayView = (TextView) findViewById(R.id.backToday);
        backTodayButton = (TextView) findViewById(R.id.backTodayButton);
        backArrowView.setOnClickListener(this);
        backToTodayView.setOnClickListener(this);
        backTodayButton.setOnClickListener(this);

        contentContainer = (LinearLayout) findViewById(R.id.linearContain);

        emptyView = findViewById(R.id.emptyView);

        // The back-to-today control shows whenever the selected day is not today, a rule reapplied
        // after each change of selection.
        if (selectedDateline != todayDateline) {
            backToTodayView.setVisibility(View.VISIBLE);
        } else {
            backToTodayView.setVisibility(View.INVISIBLE);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);


        contentContainer.addView(recordWidget);

        // Three cards suffice because the adapter reuses them by position modulo 3: the current
        // page plus one neighbour on each side.
        firstCard = new CalendarCardItemView(this, null);
        secondCard = new CalendarCardItemView(this, null);
        thirdCard = new CalendarCardItemView(this, null);
        cardViews.add(firstCard);
        cardViews.add(secondCard);
        cardViews.add(thirdCard);
        pagerAdapter = new WeekPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Starts at the middle of the Integer.MAX_VALUE page count so swiping can go far both
        // ways; 1073741823 % 3 is 0, so the first page shown is firstCard.
        viewPager.setCurrentItem(1073741823);
        previousPage = viewPager.getCurrentItem();
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Each page change moves weekOffset by one week in the swipe direction; an
                // unchanged position leaves it as it is.
                if (previousPage < currentPage) {
                    // 表示滑动到下一个
                    weekOffset++;
                } else if (previousPage > currentPage) {
                    weekOffset--;
                }
                bindWeeks(weekOffset);

                // Skipped while a reload runs; the title, selection and previousPage then stay
                // unchanged until message 1.
                if (!loadingWeeks) {
                    // 滑动的时候做了更改
                    CalendarWeekBean currentWeek = weeks.get(weekOffset);
                    long timestamp7 = currentWeek.getmDayBeans()[6].getmTime();
                    showTitle(timestamp7);
                    // Same column in the new week, so swiping keeps the weekday and moves the
                    // selected date by seven days.
                    selectedDateline = weeks.get(weekOffset).getmDayBeans()[selectedWeekday].getmTime();
                    showDate(selectedDateline);

                    updateEmptyState();
                    previousPage = currentPage;

                    if (selectedDateline != todayDateline) {
                        backToTodayView.setVisibility(View.VISIBLE);
                    } else {
                        backToTodayView.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Message 1 arrives after loadWeeks has swapped in new weeks and cache. It clears
        // loadingWeeks and reruns selectDay with the current column so rows built before
        // initialDateline was found also get checked. It then moves weekOffset to the row holding
        // initialDateline and shows that day.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message != null) {
                    switch (message.what) {
                        case 1:
                            loadingWeeks = false;
                            selectDay(selectedWeekday);
                            weekOffset = selectedIndex/7;
                            bindWeeks(weekOffset);
                            showDate(initialDateline);
                            showTitle(initialDateline);
                            updateEmptyState();
                            break;
                    }

                }

                return false;
            }
        });

        // First load of the initial range; the cards stay unbound until message 1.
        TaskExecutor.executeAsync(new Runnable() {
            @Override
            public void run() {
                loadWeeks();
            }
        });

        // Both callbacks store the record and refresh the recorded mark; only a data change sets
        // feedbackDateline, which the back arrow returns.
        recordWidget.setChangeListener(new TabIndexView.OnDayChangeListener() {
            @Override
            public void onPageChanged(CalendarLogic20.DayInfo dayInfo) {
                applyDayRecord(dayInfo);
            }

            @Override
            public void onDataChanged(CalendarLogic20.DayInfo dayInfo) {
                applyDayRecord(dayInfo);
                feedbackDateline = selectedDateline;
            }
        });

    }


    /**
     * Sets statusType, rangeStart and rangeEnd for timestamp, scanning the pregnancy ranges from
     * the last one back and stopping at the first branch that breaks. A range that no breaking
     * branch claims sets statusType 2 and the scan moves to the earlier range. With no ranges
     * statusType is 2 and rangeStart and rangeEnd keep their old values.
     */
    public void computeStatus(long timestamp) {
        infoMode = PrefsHelper.getString("ubaby_info_mode");
        pregnancyRanges = CalendarLogic20.getPregnancyRanges();
        dueDateline = PrefsHelper.getLong("info_yuchan", 0L);
        if (pregnancyRanges != null && pregnancyRanges.size() > 0) {
            loop:
            for (int rangeIndex = pregnancyRanges.size() - 1; rangeIndex >= 0; rangeIndex--) {

                currentRange = pregnancyRanges.get(rangeIndex);
                long rangeEndValue = currentRange.second;
                // A range ending today is stretched to the due date when that date is still ahead.
                if (currentRange.second == todayDateline && dueDateline > todayDateline) {
                    rangeEndValue = dueDateline;
                }
                rangeStart = CalendarLogic20.daysBetween(currentRange.first, timestamp);
                rangeEnd = CalendarLogic20.daysBetween(rangeEndValue, timestamp) + 1;
                // Outside "chanhou" mode the end day counts as inside the range; in that mode the
                // range is half open, so the end day falls through to the branches below.
                if (timestamp >= currentRange.first && timestamp <= rangeEndValue && !"chanhou".equals(infoMode)) {
                    statusType = 1;
                    break loop;
                } else if (timestamp >= currentRange.first && timestamp < rangeEndValue) {
                    statusType = 1;
                    break loop;
                } else if ("huaiyun".equals(infoMode) && timestamp > CalendarLogic20.getTodayDateline() && timestamp > dueDateline) {
                    statusType = 5;
                    break loop;
                } else if (timestamp >= currentRange.second && "chanhou".equals(infoMode) && rangeIndex == pregnancyRanges.size() - 1) {
                    if (rangeEnd > 42) {
                        statusType = 4;

                    } else {
                        statusType = 3;
                    }
                    break loop;
                } else {
                    statusType = 2;
                }
            }
        } else {
            //无生育史
            statusType = 2;
        }
    }


    /**
     * dayCache must already hold a finished load, since getDay is called on it directly.
     */
    public void showDate(long timestamp) {
        CalendarLogic20.DayInfo info = dayCache.getDay(timestamp);
        computeStatus(timestamp);
        recordWidget.bindRecord(info, statusType, rangeStart, rangeEnd, infoMode);

    }

    /**
     * Unlike applyDayRecord, this also rebinds the widget with the new info; it does nothing
     * before the first load or for null info.
     */
    public void updateDayRecord(CalendarLogic20.DayInfo info) {
        if (dayCache != null && info != null) {
            dayCache.put("" + info.dateline, info);
            computeStatus(info.dateline);
            recordWidget.bindRecord(info, statusType, rangeStart, rangeEnd, infoMode);
        }
    }

    /**
     * Splits a yyyyMMdd dateline by division. For example, 20170220 gives year 2017 and month
     * (20170220 - 20170000) / 100 = 2, shown as 2017年02月; months below 10 get a leading zero.
     */
    public void showTitle(long timestamp) {
        long year = timestamp / 10000;
        long month = (timestamp - year * 10000) / 100;
        boolean isZero = month < 10;
        activityTitleView.setText(year + "年" + (isZero ? "0" + month : month) + "月");
    }

    /**
     * Needs a loaded cache and a selectedWeekday of 0 or more; marks only the selected column of
     * the current week, then rebinds so the cards show it.
     */
    public void applyDayRecord(CalendarLogic20.DayInfo info) {
        dayCache.put("" + info.dateline, info);
        weeks.get(weekOffset).getmDayBeans()[selectedWeekday].setRecorded(hasRecord(info));
        bindWeeks(weekOffset);
    }

    /**
     * Endless pager over the three cards. destroyItem keeps views attached, so instantiateItem
     * detaches a card from any parent before adding it again.
     */
    class WeekPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Keeps the index non-negative for the modulo below.
            if (position < 0)
                position += cardViews.size();
            if (cardViews.get(position % cardViews.size()).getParent() != null)
                container.removeView(cardViews.get(position % cardViews.size()));
            container.addView(cardViews.get(position % cardViews.size()));
            return cardViews.get(position % cardViews.size());
        }

        public CalendarCardItemView getCardView(int index) {
            return cardViews.get(index % cardViews.size());
        }
    }

    /**
     * Binds the previous, current and next week to the cards around currentPage, which needs a row
     * on both sides of weekIndex. At either edge the range grows by 10000 each way, one year in
     * yyyyMMdd digits (20130101 becomes 20120101), and a reload starts. loadingWeeks then makes
     * further calls return until message 1.
     */
    public void bindWeeks(int weekIndex) {
        if (loadingWeeks) {
            return;
        }
        if (weekIndex + 1 <= weeks.size() - 1 && weekIndex - 1 >= 0) {
            CalendarCardItemView card1 = pagerAdapter.getCardView(currentPage - 1);
            CalendarCardItemView card2 = pagerAdapter.getCardView(currentPage);
            CalendarCardItemView card3 = pagerAdapter.getCardView(currentPage + 1);
            card1.bindWeek(weeks.get(weekIndex - 1));
            card2.bindWeek(weeks.get(weekIndex));
            card3.bindWeek(weeks.get(weekIndex + 1));
        } else {
            startTime -= 10000;
            endTime += 10000;
            loadingWeeks = true;
            TaskExecutor.executeAsync(new Runnable() {
                @Override
                public void run() {
                    loadWeeks();
                }
            });
        }
    }

    /**
     * Set by bindWeeks before a background reload and cleared by message 1; bindWeeks and
     * onPageSelected check it on the main thread.
     */
    boolean loadingWeeks = false;

    /**
     * Runs off the main thread. It builds rows from startTime to endTime, widened to whole weeks,
     * and records where initialDateline and today fall. If loadDayCache returns null nothing is
     * posted and loadingWeeks is left as it was.
     */
    public void loadWeeks() {
        final ArrayList<CalendarWeekBean> loadedWeeks = new ArrayList<>();
        long rangeStart = startTime;
        long rangeEnd = endTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(rangeStart) * 1000L);
        // DAY_OF_WEEK is 1 on Sunday and 7 on Saturday, so the start moves back to Sunday and the
        // end forward to Saturday; a start on a Wednesday (4) moves back 3 days. Column 0 is
        // therefore Sunday, matching cell 0 of a card.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != 1) {
            rangeStart = CalendarLogic20.addDays(rangeStart, -(dayOfWeek - 1));
        }
        calendar.setTimeInMillis(CalendarLogic20.datelineToSeconds(rangeEnd) * 1000L);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != 7) {
            rangeEnd = CalendarLogic20.addDays(rangeEnd, (7 - dayOfWeek));
        }
        long selectedDay = initialDateline;

        Log.e("tag_cal", "start = " + rangeStart + "  end = " + rangeEnd);
        final CalendarLogic20.CalendarCache loadedCache = CalendarLogic20.loadDayCache(selectedDay, rangeStart, rangeEnd, rangeStart, rangeEnd, true);
        if (loadedCache != null) {
            int weekSize = loadedCache.size() / 7;
            // One week bean is created per seven cache entries. Rows reached by count/7 receive day
            // beans, and the guard below skips any row past the end.
            if (weekSize > 0) {
                for (int i = 0; i < weekSize; i++) {
                    loadedWeeks.add(new CalendarWeekBean());
                }
            }
            long currentDay = rangeStart;
            int count = 0;

            while (currentDay <= rangeEnd) {
                // count % 7 is the column within the week and count / 7 is the week row.
                int indexWeek = count % 7;
                int indexDay = count / 7;
                CalendarDayBean dayBean = new CalendarDayBean();
                CalendarLogic20.DayInfo info = loadedCache.getDay(currentDay);
                dayBean.setmTime(info.dateline);
                Log.e("tag_cal", "dateline = " + info.dateline + " dateLine = " + initialDateline);
                // initialDateline is normalized before comparing; the matching count fixes both
                // the selected column and selectedIndex.
                if (info.dateline == CalendarLogic20.normalizeDateline(initialDateline)) {
                    selectedWeekday = indexWeek;
                    selectedIndex = count;
                }
                Log.e("tag_cal", "lastCheckPosition = " + selectedWeekday);
                if (info.dateline == todayDateline) {
                    todayIndex = count;
                    todayWeekday = indexWeek;
                    dayBean.setToday(true);
                } else {
                    dayBean.setToday(false);
                }
                // Once the selected column is known, the same column is checked in each later row.
                if (selectedWeekday != -1) {
                    if (indexWeek == selectedWeekday) {
                        dayBean.setChecked(true);
                    }
                }
                // Days added by the week alignment lie outside startTime..endTime and get
                // setClicked(false).
                if(info.dateline < CalendarLogic20.normalizeDateline(startTime)){
                    dayBean.setClicked(false);
                }
                if(info.dateline > CalendarLogic20.normalizeDateline(endTime)){
                    dayBean.setClicked(false);
                }
                dayBean.setPregnant(info.pregnant);
                // Days after today never get the recorded mark.
                if (info.dateline <= CalendarLogic20.getTodayDateline()) {
                    dayBean.setRecorded(hasRecord(info));
                }
                dayBean.setPregnantStart(info.pregnantStart);
                // Skips rows past weekSize when the cache holds fewer entries than the days
                // walked.
                if (indexDay < loadedWeeks.size()) {
                    loadedWeeks.get(indexDay).getmDayBeans()[indexWeek] = dayBean;
                }
                currentDay = CalendarLogic20.addDays(currentDay, 1L);
                count++;
            }
            // The new list and cache replace the shown ones on the main thread, ahead of message 1.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    weeks = loadedWeeks;
                    dayCache = loadedCache;
                }
            });
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }

    }

    /**
     * True when any text field of the record is non-empty, weight or bbt is positive, or any of
     * the note, symptom, ovulation test, pregnancy start or pregnancy end flags is set.
     */
    private boolean hasRecord(CalendarLogic20.DayInfo info) {
        return !TextUtils.isEmpty(info.record.mood) || !TextUtils.isEmpty(info.record.symptoms) || !TextUtils.isEmpty(info.record.medicine) || !TextUtils.isEmpty(info.record.sport)
                || !TextUtils.isEmpty(info.record.sex) || !TextUtils.isEmpty(info.record.diet)
                || info.record.weight > 0 || info.record.bbt > 0 || info.hasNote || info.hasSymptom
                || info.record.ovulationTest || info.pregnantStart || info.pregnantEnd;
    }

    /**
     * Handles a tap on a card day; count is the tapped column and timestamp its dateline.
     */
    @Subscribe
    public void onEventBusReceive(DateFlag dateFlag) {
        if (dateFlag != null) {
            if (dateFlag.enabled) {
                backToTodayView.setVisibility(View.VISIBLE);
            } else {
                backToTodayView.setVisibility(View.INVISIBLE);
            }
            // Reselecting only on a column change avoids clearing and setting the same flags
            // across every week.
            if (dateFlag.count != selectedWeekday) {
                selectDay(dateFlag.count);
            }

            bindWeeks(weekOffset);

            selectedDateline = dateFlag.timestamp;
            showDate(selectedDateline);
            updateEmptyState();

        }
    }

    /**
     * Days after today show the empty view in place of the record content.
     */
    public void updateEmptyState() {
        if (selectedDateline > CalendarLogic20.getTodayDateline()) {
            contentContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the check mark from the old column to day in every week, skipping null rows; a -1 on
     * either side skips that half.
     */
    public void selectDay(int day) {
        for (int i = 0; i < weeks.size(); i++) {
            CalendarWeekBean calendarWeekBean = weeks.get(i);
            if (calendarWeekBean == null) continue;
            if (selectedWeekday > -1) {
                calendarWeekBean.getmDayBeans()[selectedWeekday].setChecked(false);
            }
            if (day > -1) {
                calendarWeekBean.getmDayBeans()[day].setChecked(true);
            }
        }
        this.selectedWeekday = day;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backToday || id == R.id.backTodayButton) {
            selectedDateline = todayDateline;
            // todayIndex / 7 is the row holding today; todayIndex 23 gives row 3 and column 23 % 7
            // = 2.
            weekOffset = todayIndex/7;
            selectDay(todayWeekday);
            bindWeeks(weekOffset);

            showTitle(todayDateline);
            showDate(todayDateline);
            updateEmptyState();
            backToTodayView.setVisibility(View.INVISIBLE);
        } else if (id == R.id.arrowBack) {
            Intent intent = new Intent();
            if (feedbackDateline != -1) {
                intent.putExtra("dateLine", feedbackDateline);
            }
            intent.putExtra("feedBackDateLine",selectedDateline);
            intent.putExtra("hasFeedBack", hasFeedBack);
            setResult(49, intent);
            finish();
        }
    }

    long feedbackDateline = -1;


    boolean hasFeedBack = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is compared with CertificationConfig.certificationRequestCode. The
        // returned DayInfo is stored and shown at once, while the BlankActivity launch with
        // request 119 runs 100 ms later on the main looper.
        if (resultCode == CertificationConfig.certificationRequestCode) {
            if (data != null && data.hasExtra("resultdata")) {
                CalendarLogic20.DayInfo dayInfo = (CalendarLogic20.DayInfo) data.getSerializableExtra("resultdata");
                if (dayInfo != null) {
                    final String pointCode = data.getStringExtra("addXMPointCode");
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getContext(), BlankActivity.class);
                            intent.putExtra("feed_back_dateline", String.valueOf(selectedDateline));
                            if (currentRange != null) {
                                intent.putExtra("feed_back_starttime", String.valueOf(currentRange.first));
                            }
                            if (!PostUtil.isNickEmpty()) {
                                intent.putExtra("addXMPointCode", TextUtils.isEmpty(pointCode) ? "symCheck" : pointCode);
                            }
                            MiscUtils.startActivityForResultSafe(intent, 119);
                        }
                    }, 100);
                    updateDayRecord(dayInfo);
                    applyDayRecord(dayInfo);
                }
            }
        } else if (requestCode == 119 && resultCode == 120) {
            // A 120 result from that request 119 sets the flag returned by the back arrow.
            hasFeedBack = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
