/*
 * Builds and drives one 6×7 month page of the period calendar. A CellBuffer of 42 cells is filled
 * with the last days of the previous month, then the month itself, then the first days of the next
 * month. A background task then styles each cell from the cached day index. getMonthView must run
 * first, since it creates the buffer and the MonthView that later calls write to or invalidate.
 * Selection moves a gray_1 highlight between cells and restores the saved color, and a touch held
 * on one cell for delayMillis opens the day editor from a Timer thread.
 */
package com.obnolio.ubaby.views.calendar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.background.TaskQueue;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.utils.extend.Callback2;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.widget.calendar.GridSize;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CalendarMonthPresenter {

    /**
     * Marker kinds for a cell; applyDayStyles stores marker ordinals in each cell's
     * comma-separated marks string, so reordering these constants changes the codes stored there.
     */
    public static enum DayMarkerType {
        DANGER_EGG(2, 2, R.drawable.calendar_icon_egg), // 危险期+排卵日
        RECORD_NOR_COMM(2, 0, R.drawable.home_icon_chose); // 正常值打点

        int kind;
        int flag;
        int iconRes;
        SoftReference<Bitmap> cachedBitmap;

        DayMarkerType(int kind, int flag, int iconRes) {
            this.kind = kind;
            this.flag = flag;
            this.iconRes = iconRes;
        }

        int getIconRes() {
            return iconRes;
        }

        Drawable getIcon() {
            return Base.getAppContext().getResources().getDrawable(getIconRes());
        }

        /**
         * Returns a copy of the icon bitmap held through a SoftReference, reloading from resources
         * when nothing is cached or the reference was cleared; a zero-width or zero-height icon
         * caches null, so the call returns null and retries next time.
         */
        Bitmap getCachedBitmap(float scale) {
            if (cachedBitmap == null || cachedBitmap.get() == null) {
                Bitmap bmp = loadBitmap();
                Bitmap tempBitmap = bmp.getWidth() > 0 && bmp.getHeight() > 0 ? Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight()) : null;
                cachedBitmap = new SoftReference<Bitmap>(tempBitmap);
            }
            return cachedBitmap.get();
        }

        Bitmap loadBitmap() {
            return ((BitmapDrawable) getIcon()).getBitmap();
        }

        int getKind() {
            return kind;
        }

        int getFlag() {
            return flag;
        }
    }

    /**
     * Day index for this page, keyed by dateline strings, loaded lazily by getMonthData and
     * trimmed to the 42 visible days; cleared by clearMonthData and release.
     */
    CalendarLogic20.CalendarDayIndex monthData;
    MonthView monthView = null;
    CellBuffer cells = null;
    private DateCalendar calendarDate = null;
    TabCalendarView tabView = null;

    public CalendarMonthPresenter(TabCalendarView activity, DateCalendar date, boolean isAutoScroll) {
        calendarDate = date;
        tabView = activity;
        autoScroll = isAutoScroll;
    }

    public DateCalendar getCurrentMonth() {
        return calendarDate.copy();
    }

    private boolean autoScroll = false;

    /**
     * 上个月填充的日期
     */
    Pair<Integer, Integer> monthRange = null;

    /**
     * Cached range of previous-month day numbers filling the first row: it ends at that month's
     * last day and holds getFirstWeekday() - 1 days. With a 30-day previous month and first
     * weekday 4 it is 28..30, three cells; with first weekday 1 it is 31..30, which is empty.
     */
    public Pair<Integer, Integer> getMonthRange() {
        if (monthRange == null) {
            DateCalendar calendar = this.calendarDate;
            int _end = calendar.copy().minusMonth().getLastDayOfMonth();
            int _start = _end - (calendar.copy().getFirstWeekday() - 2);
            monthRange = new Pair<Integer, Integer>(_start, _end);
        }
        return monthRange;
    }

    /**
     * 下个月填充的日期
     */
    Pair<Integer, Integer> fullRange = null;

    /**
     * Next-month day numbers that complete the 42 cells, always starting at 1: after 3 leading
     * cells and a 31-day month it is 1..8.
     */
    public Pair<Integer, Integer> getFullRange() {
        if (fullRange == null) {
            Pair<Integer, Integer> range = getMonthRange();
            int _start = 1;
            int _end = 6 * 7;
            _end -= (range.second - range.first + 1);// 移除上个月填充的日期
            _end -= getDaysInMonth();// 移除本月的日期
            fullRange = new Pair<Integer, Integer>(_start, _end);
        }
        return fullRange;
    }

    /**
     * 本月天数
     */
    public int getDaysInMonth() {
        return calendarDate.copy().getLastDayOfMonth();
    }

    /**
     * Synchronized because applyDayStyles reads it on the secondary queue while UI-side calls such
     * as getDayInfo may load it too. Loading starts at the first leading day, then keys whose
     * parsed dateline lies outside first-leading to last-trailing day are removed; keys that fail
     * to parse count as 0.
     */
    public synchronized CalendarLogic20.CalendarDayIndex getMonthData() {
        if (monthData == null) {
            Pair<Integer, Integer> leading = getMonthRange();
            DateCalendar date = calendarDate.copy().minusMonth().setField(Calendar.DATE, leading.first);
            final long _s = CalendarLogic20.toDateline(date.getDayStartTime());
            monthData = CalendarLogic20.loadDayIndex(_s, true);

            Pair<Integer, Integer> trailing = getFullRange();
            date = calendarDate.copy().plusMonth().setField(Calendar.DATE, trailing.second);
            final long _e = CalendarLogic20.toDateline(date.getDayStartTime());

            Iterator<String> iter = monthData.keySet().iterator();
            while (iter.hasNext()) {
                long _current = MiscUtils.parseLongOr(iter.next(), 0);
                if (_current < _s || _current > _e) {
                    iter.remove();
                }
            }
        }
        return monthData;
    }

    /**
     * 清除缓存的数据
     */
    public void clearMonthData() {
        this.monthData = null;
    }

    /**
     * Converts a millisecond time to its dateline string key and looks it up in the page data,
     * loading the data if needed.
     */
    public CalendarLogic20.DayInfo getDayInfo(long day) {
        DateCalendar date = new DateCalendar(day);
        String key = date.getDateLineString();
        return getMonthData().getDay(key);
    }

    /**
     * Creates the buffer and view once and fills all 42 cells before tagging the view with this
     * presenter; later calls return the same view.
     */
    public MonthView getMonthView() {
        if (monthView == null) {
            this.cells = new CellBuffer();
            monthView = new MonthView(Base.getAppContext(), this.cells);

            fillMonthCells(this.calendarDate);

            monthView.setTag(this);
        }
        return monthView;
    }

    /**
     * Each fillCellRange call appends at cells.count, so the three calls must run in this order to
     * lay out previous, current and next month from index 0. Current-month cells always get the
     * normal text color and base color 0; filler cells get gray and show text only when autoScroll
     * is set.
     */
    public void fillMonthCells(DateCalendar date) {
        Pair<Integer, Integer> leading = getMonthRange();
        Pair<Integer, Integer> full = getFullRange();

        fillCellRange(date.copy().minusMonth(), leading.first, leading.second, R.color.gray, autoScroll);
        fillCellRange(date.copy(), 1, getDaysInMonth(), 0, true);
        fillCellRange(date.copy().plusMonth(), full.first, full.second, R.color.gray, autoScroll);
    }

    /**
     * Parallel arrays indexed by cell, 0 to 41, in row-major order; count is the next free index
     * while filling.
     */
    public class CellBuffer {
        int[] days = new int[6 * 7]; // 每个格子的日期号
        int[] colors = new int[6 * 7];
        int[] baseColors = new int[6 * 7];
        int todayIndex = -1;

        String[] marks = new String[6 * 7];
        int[] textColors = new int[6 * 7];
        int selectedIndex = -1;
        long[] times = new long[6 * 7]; // 每个格子的时间
        int count = 0;

        boolean[] visible = new boolean[6 * 7];
    }

    long lastRequestTime = -1;

    /**
     * Stamps lastRequestTime and queues applyDayStyles on the secondary queue. The task records
     * the widget position and its own creation time; shouldCancel reports true while the widget is
     * still at that position and no later request has raised lastRequestTime above the creation
     * time, then bumps lastRequestTime by one.
     */
    public void refreshAsync(final MonthView view, final Callback2 callback, final boolean isRefreshData) {
        lastRequestTime = DateCalendar.now().getTimeInMillis();
        ThreadManager.getSecondaryQueue().enqueue(new TaskQueue.Task() {
            int startRange = tabView.calendarWidget.currentPosition;
            long startTime = DateCalendar.now().getTimeInMillis();

            @Override
            public boolean shouldCancel(List<TaskQueue.Task> pendingQueue) {
                // 没有更新的任务时才执行
                if (tabView.calendarWidget.currentPosition == startRange && startTime >= lastRequestTime) {
                    lastRequestTime = lastRequestTime + 1;
                    return true;
                }
                return false;
            }

            @Override
            public void execute(List<TaskQueue.Task> blockingQueue) {
                applyDayStyles(view, callback, isRefreshData);
            }

            @Override
            public boolean isFinished() {
                return true;
            }

        });
    }

    /**
     * Runs on the queue thread. For each cell it looks up the day by dateline, chooses text color,
     * background color and marks; days missing from the index get SAFE text and the base color, or
     * black when the base is 0. Returns early, without the callback, when there is no index.
     */
    void applyDayStyles(MonthView view, Callback2 callback, boolean isRefreshData) {
        CellBuffer _c = cells;
        CalendarLogic20.CalendarDayIndex monthData = getMonthData();
        if (null == monthData) {
            return;
        }
        for (int cellIndex = 0; cellIndex < 6 * 7; ++cellIndex) {
            CalendarLogic20.DayInfo dayInfo = null;
            PeriodInfo.CalendarColor cellColor = null;

            boolean noMark = false;
            boolean noAround = false;
            boolean isDot = false;
            boolean hasEgg = false;
            int color;

            StringBuilder markInfo = new StringBuilder();

            String string = "" + CalendarLogic20.toDateline(_c.times[cellIndex]);

            if (monthData.containsKey(string)) {

                dayInfo = monthData.getDay(string);
                // On a locked day, noMark and noAround record whether the predicted start or end
                // overlaps, which blocks the period dot checks below.
                if (dayInfo.isLocked) {
                    int origin = _c.colors[cellIndex];
                    if (origin != 0) {
                        origin = _c.colors[cellIndex];
                    }

                    if (dayInfo.startPredicted && dayInfo.startOverlap && !dayInfo.endOverlap) {
                        noMark = true;
                    }

                    if (dayInfo.endPredicted && dayInfo.endOverlap && !dayInfo.startOverlap) {
                        noAround = true;
                    }

                    if ((dayInfo.endPredicted || dayInfo.startPredicted) && dayInfo.endOverlap && dayInfo.startOverlap) {
                        noAround = noMark = true;
                    }
                }
                // On a past period day near a marked start or end, a dot replaces that mark; when
                // both ends are near, both flags are set.
                if (dayInfo.isPeriod) {
                    if (!noMark && dayInfo.startMarked && dayInfo.startNear && !dayInfo.isFuture && !dayInfo.endNear) {
                        noMark = true;
                        isDot = true;
                    }
                    if (!noAround && dayInfo.endMarked && dayInfo.endNear && !dayInfo.isFuture && !dayInfo.startNear) {
                        noAround = true;
                        isDot = true;
                    }
                    if (!noMark && !noAround && (dayInfo.startMarked || dayInfo.endMarked) && dayInfo.endNear && dayInfo.startNear && !dayInfo.isFuture) {
                        noAround = noMark = true;
                        isDot = true;
                    }
                }
                // An ovulation day takes DANGEROFEGG, which the danger branch keeps but the period
                // and locked branches override.
                if (dayInfo.isEggDay) {// 排卵日
                    cellColor = PeriodInfo.CalendarColor.DANGEROFEGG;
                    noMark = true;
                    hasEgg = true;
                }

                if (!noMark && !dayInfo.startPredicted && !dayInfo.startMarked && dayInfo.startHint) {
                    markInfo.append(",").append("");
                }
                if (!noAround && !dayInfo.endPredicted && dayInfo.endMarked) {
                }

                // Precedence is period, then danger, then safe; a base color of 0 falls back to
                // black.
                if (dayInfo.isPeriod) {
                    color = R.color.white;
                    cellColor = dayInfo.isFuture ? PeriodInfo.CalendarColor.FUTURE_PERIOD : PeriodInfo.CalendarColor.PERIOD;
                } else if (dayInfo.isDanger) {
                    color = R.color.white;
                    cellColor = hasEgg ? cellColor : PeriodInfo.CalendarColor.DANGER;
                } else {
                    cellColor = PeriodInfo.CalendarColor.SAFE;
                    color = _c.baseColors[cellIndex] != 0 ? _c.baseColors[cellIndex] : R.color.black;
                }

                // A locked day always shows as safe, whatever period or danger state was chosen
                // above.
                if (dayInfo.isLocked) {
                    cellColor = PeriodInfo.CalendarColor.SAFE;
                    color = _c.baseColors[cellIndex] != 0 ? _c.baseColors[cellIndex] : R.color.black;
                }

                // Any recorded entry adds the RECORD_NOR_COMM marker and clears isDot, so the same
                // marker is not appended a second time below.
                if (dayInfo.record != null) {
                    CalendarLogic20.CalendarDayInfo info = dayInfo.record;
                    if (info.hasSymptom || info.hasLove || info.hasMood || info.hasTemperature || info.hasWeight || info.hasNote || info.hasPhoto || info.hasBabyEvent || info.hasHabit || info.hasMedicine) {
                        markInfo.append(DayMarkerType.RECORD_NOR_COMM.ordinal()).append(",");
                        isDot = false;
                    }
                }

                if (isDot) {
                    markInfo.append(DayMarkerType.RECORD_NOR_COMM.ordinal()).append(",");
                }

            } else {
                cellColor = PeriodInfo.CalendarColor.SAFE;
                color = _c.baseColors[cellIndex] != 0 ? _c.baseColors[cellIndex] : R.color.black;
            }

            // Each entry ends with a comma, so the last character is cut: "1," becomes "1".
            if (markInfo.length() > 0) {
                _c.marks[cellIndex] = markInfo.substring(0, markInfo.length() - 1);
            } else {
                _c.marks[cellIndex] = "";
            }

            _c.textColors[cellIndex] = cellColor.resolveColor();
            // The selected cell keeps gray_1 unless it is white, and lastColor takes the color it
            // gets back when the selection moves on.
            if (cellIndex == _c.selectedIndex) {
                lastColor = color;
                if (color != R.color.white) {
                    color = R.color.gray_1;
                }
            }
            _c.colors[cellIndex] = color;
        }
        // postInvalidate can be called from this background thread; the callback also runs on it.
        monthView.postInvalidate();
        if (null != callback) {
            callback.call();
        }
    }

    /**
     * Appends one cell per day from rangeStart to rangeEnd inclusive; a range whose start exceeds
     * its end adds none. A color of 0 means no base color, which applyDayStyles later shows as
     * black.
     */
    private void fillCellRange(DateCalendar date, int rangeStart, int rangeEnd, int color, boolean strong_text) {
        CellBuffer _c = cells;
        int fontColor = PeriodInfo.CalendarColor.NORMAL.resolveColor();
        for (int date_offset = rangeStart; date_offset <= rangeEnd; ++date_offset) {
            int cellIndex = _c.count;

            if (strong_text) {
                _c.visible[cellIndex] = true;
                _c.textColors[cellIndex] = fontColor;
            } else {
                _c.visible[cellIndex] = false;
            }
            _c.days[cellIndex] = date_offset;
            DateCalendar currentDate = date.copy().setField(Calendar.DATE, date_offset);
            _c.times[cellIndex] = currentDate.getDayStartTime();
            _c.colors[cellIndex] = color;
            _c.baseColors[cellIndex] = color;
            if (currentDate.isToday()) {
                _c.todayIndex = cellIndex;
            }
            _c.marks[cellIndex] = "";
            ++_c.count;

        }
    }

    Long selectedTime = null;

    /**
     * Defaults to the start of calendarDate's day until a date or cell is selected.
     */
    public long getSelectedTime() {
        if (selectedTime == null) {
            selectedTime = calendarDate.getDayStartTime();
        }
        return selectedTime;
    }

    /**
     * Moves the highlight to the cell of newSelectedTime: the previous cell gets back lastColor,
     * the new cell's color is saved into lastColor and replaced by gray_1, then the title, today
     * button, event icons and add button follow the new day.
     */
    public void selectDate(long newSelectedTime) {
        previousTime = getSelectedTime();
        this.selectedTime = newSelectedTime;

        int lastIndex = dateToCellIndex(previousTime);
        int currentIndex = dateToCellIndex(selectedTime);

        if (currentIndex >= 6 * 7 || currentIndex < 0 || lastIndex >= 6 * 7 || lastIndex < 0) {
            MiscUtils.logWarn("null field");
            return;
        }

        CellBuffer buffer = cells;
        buffer.selectedIndex = currentIndex;

        buffer.colors[lastIndex] = lastColor;
        lastColor = buffer.colors[currentIndex];
        buffer.colors[currentIndex] = R.color.gray_1;

        tabView.updateTitle(newSelectedTime);
        tabView.updateTodayNavVisibility(newSelectedTime);

        tabView.loadEventIcons(newSelectedTime);

        // Future days hide the add button without keeping its space; other days show it.
        if (newSelectedTime > DateCalendar.getTodayStartTime()) {
            tabView.findViewById(R.id.addEvent).setVisibility(View.GONE);
        } else {
            tabView.findViewById(R.id.addEvent).setVisibility(View.VISIBLE);
        }

        // The default point holds column and row: index 17 gives column 3, row 2.
        getDefaultPoint().setSize(currentIndex % 7, currentIndex / 7);

        monthView.postInvalidate();

    }

    long previousTime = -1l;
    /**
     * 选中前格子原来的颜色，切换选中时用来还原
     */
    private int lastColor = 0;

    /**
     * Hold time in milliseconds before the touch task fires for the touched cell.
     */
    int delayMillis = 800;

    GridSize touchPoint;
    TimerTask pendingTask;
    Timer timer;
    /**
     * True from scheduling until the hold task fires; selectCell opens the editor itself only
     * while it is still true.
     */
    boolean idle = true;

    /**
     * Runs on the Timer thread after the hold delay: locks the current touchPoint, maps it to a
     * cell, sets idle to false and opens the editor for that day.
     */
    TimerTask createTouchTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (touchPoint == null) {
                    return;
                }
                synchronized (touchPoint) {
                    if (touchPoint == null) {
                        return;
                    }
                    int cellIndex = cellIndex(touchPoint.getColumns(), touchPoint.getRows());
                    if (cellIndex >= 6 * 7 || cellIndex < 0) {
                        MiscUtils.logWarn("null field");
                        return;
                    }
                    idle = false;
                    toggleCellMark(cellIndex);
                }
            }
        };
    }

    /**
     * Starts the hold timer on the first touch and restarts it whenever the touch reaches a point
     * not equal to the stored one, so the task fires only after delayMillis on one cell.
     */
    public void handleTouch(int x, int y, MotionEvent event) {
        if (touchPoint == null) {
            touchPoint = new GridSize(x, y);
            cancelTimer();
            scheduleTimer();
        } else {
            GridSize gridSize = new GridSize(x, y);
            if (!gridSize.equals(touchPoint)) {
                cancelTimer();
                scheduleTimer();
                touchPoint = gridSize;
            }
        }
    }

    /**
     * Drops the whole Timer and task because a cancelled Timer or TimerTask cannot be scheduled
     * again; scheduleTimer then creates fresh ones.
     */
    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            pendingTask = null;
        }
    }

    void scheduleTimer() {
        if (pendingTask == null) {
            pendingTask = createTouchTask();
        }
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(pendingTask, delayMillis);
        idle = true;
    }

    /**
     * Ends a touch, so the next handleTouch starts a new hold.
     */
    public void clearTouch() {
        touchPoint = null;
        cancelTimer();
    }

    public GridSize getDefaultPoint() {
        if (defaultPoint == null) {
            defaultPoint = new GridSize(0, 0);
        }
        return defaultPoint;
    }

    GridSize defaultPoint = null;

    /**
     * Selects the cell at column x, row y as selectDate does, and without autoScroll a tap on a
     * filler cell switches to that month. While idle is still true, the tap also opens the editor
     * for that day.
     */
    public void selectCell(int x, int y) {
        CellBuffer _c = cells;
        int index = cellIndex(x, y);
        if (index >= 0 && index < 6 * 7) {
            long cellTime = _c.times[index];
            previousTime = getSelectedTime();
            selectedTime = cellTime;

            int lastIndex = dateToCellIndex(previousTime);
            if (lastIndex >= 0 && lastIndex < 6 * 7) {

                _c.selectedIndex = index;

                _c.colors[lastIndex] = lastColor;
                lastColor = _c.colors[index];
                _c.colors[index] = R.color.gray_1;

                tabView.updateTitle(cellTime);
                tabView.updateTodayNavVisibility(cellTime);

                tabView.loadEventIcons(cellTime);

                if (cellTime > DateCalendar.getTodayStartTime()) {
                    tabView.findViewById(R.id.addEvent).setVisibility(View.GONE);
                } else {
                    tabView.findViewById(R.id.addEvent).setVisibility(View.VISIBLE);
                }

                getDefaultPoint().setSize(x, y);

                // 页面跳转
                if (!autoScroll) {

                    int _actual = this.cellIndex(x, y);

                    Pair<Integer, Integer> face = getMonthRange();
                    Pair<Integer, Integer> full = getFullRange();

                    // Leading cells are indices 0 to face length - 1, e.g. 0..2 for 28..30; a
                    // trailing range 1..8 covers indices 34..41.
                    if (_actual >= 0 && _actual <= face.second - face.first) {
                        // 点击是上个月最后一行填充的日期
                        tabView.calendarWidget.showLastMonth();
                    } else if (_actual <= 6 * 7 - full.first && _actual >= 6 * 7 - full.second) {
                        // 点击是下个月第一行填充的日期
                        tabView.calendarWidget.showNextMonth();
                    }
                }

                monthView.postInvalidate();
            }

        }
        if (idle) {
            if (toggleCellMark(index)) {
                return;
            }
        }

    }

    /**
     * Opens the editor with lock mode 1 for locked days, -1 for days neither locked nor in a
     * period, and 0 for unlocked period days. Returns false and opens nothing when the day is not
     * in the page data.
     */
    private boolean toggleCellMark(int cellIndex) {
        CellBuffer _c = cells;
        CalendarLogic20.DayInfo dayInfo = getDayInfo(_c.times[cellIndex]);
        if (dayInfo != null) {
            int lockMode = 0;
            if (dayInfo.isLocked) {
                lockMode = 1;
            } else if (!dayInfo.isPeriod) {
                lockMode = -1;
            }
            TabCalendarView.openEditorForDate(_c.times[cellIndex], lockMode);
            return true;
        }
        return false;
    }

    /**
     * Row-major: column 3, row 2 gives 17.
     */
    public int cellIndex(int x, int y) {
        return y * 7 + x;
    }

    /**
     * 获取当前日期在日历中的格子id
     * 
     * @param day
     *                要定位的日期
     */
    public int dateToCellIndex(long day) {
        // Column is weekday - 1, or on first launch the weekday with 7 mapped to 0. Within this
        // month the row comes from getWeekRowIndex; earlier days go to row 0, later days use the
        // gap from the first: first weekday 4 and gap 31 give 1 + (31 + 3 - 1) / 7 = 5, so row 4.
        DateCalendar date = new DateCalendar(day);

        int x = 0;
        int y = 0;
        if (DateCalendar.isSameMonth(date, calendarDate)) {
            if (HomePageActivity.firstLaunch) {
                x = date.getWeekday();
                if (x == 7) {
                    x = 0;
                }
            } else {
                x = date.getWeekday() - 1;
            }

            y = date.getWeekRowIndex();
        } else {
            DateCalendar firstOfMonth = calendarDate.copy().toFirstDayOfMonth();
            if (HomePageActivity.firstLaunch) {
                x = date.getWeekday();
                if (x == 7) {
                    x = 0;
                }
            } else {
                x = date.getWeekday() - 1;
            }

            int dayGap = DateCalendar.daysBetween(firstOfMonth, date);
            if (dayGap < 0) {
                y = 0;
            } else {
                int dayOfLastCal = firstOfMonth.getWeekday() - 1;
                int weekOfMonth = 1 + (dayGap + dayOfLastCal - 1) / 7;
                y = weekOfMonth - 1;
            }
        }

        // Clamping keeps the result within 0..41 for any date.
        x = Math.max(0, Math.min(x, 6));// x = 0 ~ 6
        y = Math.max(0, Math.min(y, 5));// y = 0 ~ 5

        return x + y * 7;// 0 ~ 41
    }

    boolean released = false;

    /**
     * Marks the presenter released and drops the cached day data; the view and cells are kept.
     */
    public void release() {
        released = true;
        clearMonthData();
    }

}
