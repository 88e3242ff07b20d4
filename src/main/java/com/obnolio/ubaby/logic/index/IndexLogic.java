/*
 * Derives today's cycle phase, the day number within that phase, the days to the egg day and a
 * text description from the per-day flags that CalendarLogic20 returns. It also averages recorded
 * gaps between period starts to decide whether a reminder is due. A RainbowData built by
 * RainbowLogic.getData is cached in a static field shared by all instances and guarded by
 * lock_self. isReady, getNextPeroidDistance, getDays and getTodayPos all read that cache, which is
 * only reset by clearCache or clearDataCache. The static getTodayInfo, getDaysInfo and getToday
 * path skips the cache and loads a fresh CalendarDays on every call.
 */
package com.obnolio.ubaby.logic.index;

import android.util.Pair;
import android.util.SparseArray;

import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.Mix;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.tips.ExKnowledgeLogic;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.views.calendar.Range;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IndexLogic {
    /**
     * Monitor for the two cached fields below; getPregnantRanger fills pregnantRanger without
     * taking it.
     */
    private static Object lock_self = new Object();
    /**
     * Cached cycle boundaries; null means not loaded yet, and getRainbowData reloads it on demand.
     */
    private static RainbowLogic.RainbowData rainbowData;
    private static Pair<Long, Long> pregnantRanger = null;

    /**
     * Days from today to the fifth boundary in the cached dates, which RainbowLogic sets at the
     * first day after the luteal run; returns -1 when the cache lacks all six boundaries or any
     * call throws.
     */
    public static int getNextPeroidDistance() {
        int distance = -1;
        try {
            IndexLogic indexLogic = new IndexLogic();
            if (indexLogic.isReady() && indexLogic.getRainbowData() != null && indexLogic.getRainbowData().dates != null && indexLogic.getRainbowData().dates.size() == 6) {
                distance = (int) CalendarLogic20.date_diff(CalendarLogic20.getTodayDateline(), indexLogic.getRainbowData().dates.get(4).longValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distance;
    }

    /**
     * Result of getToday: pos is the 1-based day within the current phase (0 when the backward
     * walk reached an unloaded day), and total is the phase length, -1 when it is unknown, or 0
     * when it was not computed.
     */
    public static class TodayInfo {
        public int pos = 0;
        public int total = 0;
        public int toEggday = -1000;
        public boolean isRecordEnd = false;
        public boolean isEffectPeriod = false;
        public PosType posType;
    }

    /**
     * Besides dropping both cached values, this also resets the persisted "cache_dynamic_cycle"
     * setting to 0; clearDataCache below leaves that setting untouched.
     */
    public static void clearCache() {
        synchronized (lock_self) {
            rainbowData = null;
            pregnantRanger = null;
            Settings.set("cache_dynamic_cycle", Integer.valueOf(0));
        }
    }

    public static void clearDataCache() {
        synchronized (lock_self) {
            rainbowData = null;
            pregnantRanger = null;
        }
    }

    /**
     * The constant order matches the index of a range in getTodayPos, so values()[i] is the i-th
     * range built from RainbowData.dates; ids run from 1 to 5. Titles are read from string
     * resources once, when the enum class is initialised.
     */
    public static enum PosType {
        PERIOD1(1, Misc.getStrValue(R.string.other_22)),//例假期
        LUANPAO(2, Misc.getStrValue(R.string.knows_29)),//卵泡期
        EGG(3, Misc.getStrValue(R.string.knows_30)),  //排卵期
        HUANGTI(4, Misc.getStrValue(R.string.knows_28)),//黄体期
        PERIOD2(5, Misc.getStrValue(R.string.other_22));//例假期

        String title = "";
        int id = 0;

        PosType(int id, String title) {
            this.title = title;
            this.id = id;
        }

        public String getTitle() {
            return this.title;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * Sums the day gaps between consecutive cached boundaries, e.g. boundaries 5, 9, 5, 14 and 5
     * days apart give 38; with fewer than two boundaries the loop does not run and 0 is returned.
     * On a NullPointerException the data is reloaded and summed again outside the lock.
     */
    public int getDays() {
        int days = 0;
        try {
            synchronized (lock_self) {
                if (rainbowData == null) {
                    rainbowData = RainbowLogic.getData();
                }
                if (rainbowData != null) {
                    for (int i = 0; i < rainbowData.dates.size() - 1; ++i) {
                        days += CalendarLogic20.date_diff(rainbowData.dates.get(i).longValue(), rainbowData.dates.get(i + 1).longValue());
                    }
                }
            }
        } catch (NullPointerException e) {
            rainbowData = RainbowLogic.getData();
            for (int i = 0; i < rainbowData.dates.size() - 1; ++i) {
                days += CalendarLogic20.date_diff(rainbowData.dates.get(i).longValue(), rainbowData.dates.get(i + 1).longValue());
            }
        }
        return days;
    }

    /**
     * Returns 0 unless today is a danger day; otherwise it returns the 1-based position of the egg
     * day inside the current danger run, counted from the run's first day.
     */
    public int getEggday() {
        long today_dateline = CalendarLogic20.getTodayDateline();
        CalendarLogic20.CalendarDays days = CalendarLogic20.getRange(today_dateline);
        boolean isDanger = false;
        if (days != null && days.get(today_dateline) != null) {
            isDanger = days.get(today_dateline).isDanger;
        }
        int toEggday = 0;
        if (isDanger) {
            toEggday = 1;
            long day;
            // walk back to the first day of the danger period
            int pos = 0;
            // Counts the consecutive danger days before today; after the decrement, pos holds that
            // count and today_dateline - pos is the first day of the run.
            while (isDanger) {
                ++pos;
                day = CalendarLogic20.date_add(today_dateline, -pos);
                if (days != null && days.get(day) != null) {
                    isDanger = days.get(day).isDanger;
                }
            }
            --pos;

            long d = 0;

            boolean isEgg = false;
            isDanger = true;

            // Today's own egg flag is only checked when today is the run's first day, because the
            // loop below starts looking one day after the first day.
            if (days != null && days.get(today_dateline) != null && pos == 0) {
                isEgg = days.get(today_dateline).isEgg;
            }
            // Steps forward one day at a time from the run's first day, adding one per step until
            // an egg day or a non-danger day is reached. Example: a run that starts two days
            // before today with the egg day two days after today has pos stepping through 1, 0,
            // -1, -2, so toEggday ends at 5.
            while (!isEgg && isDanger) {
                toEggday ++;

                --pos;
                d = CalendarLogic20.date_add(today_dateline, -pos);
                if (days != null && days.get(d) != null) {
                    isEgg = days.get(d).isEgg;
                    isDanger = days.get(d).isDanger;
                }
            }
        }
        return toEggday;
    }

    /**
     * Double-checked lazy load of the shared cache; if RainbowLogic still returned null, it loads
     * once more without the lock, so callers can still receive null.
     */
    public RainbowLogic.RainbowData getRainbowData() {
        if (rainbowData == null) {
            synchronized (lock_self) {
                if (rainbowData == null) {
                    rainbowData = RainbowLogic.getData();
                }
            }
        }
        if (rainbowData == null) {
            rainbowData = RainbowLogic.getData();
        }
        return rainbowData;
    }

    /**
     * Maps today to a phase and a 1-based day within it. The cached boundaries are split into
     * Range objects, the range containing today is found, and its list index selects the PosType.
     * Returns null when dates are missing, today matches no range, the index passes the enum's
     * end, or anything throws.
     */
    public Pair<PosType, Integer> getTodayPos() {
        Pair<PosType, Integer> retPair = null;
        try {
            ArrayList<Long> dates = getRainbowData().dates;
            if (null != dates) {
                ArrayList<Range> ranges = Range.toRanges(dates);
                long today_dateline = CalendarLogic20.getTodayDateline();
                Range range = Range.getRange(ranges, today_dateline);
                int pos = ranges.indexOf(range);
                if (pos >= 0 && pos < PosType.values().length) {
                    PosType posType = PosType.values()[pos];
                    // Example: a range starting 3 days before today gives day number 4.
                    int index = (int) (CalendarLogic20.date_diff(range.st, today_dateline) + 1);
                    retPair = new Pair<PosType, Integer>(posType, index);
                }
            }
        } catch (Exception e) {
        }
        return retPair;
    }


    public static TodayInfo getTodayInfo() {
        long today_dateline = CalendarLogic20.getTodayDateline();

        return getTodayInfo(today_dateline);
    }

    /**
     * 获得 from 到to 的日期信息集合
     */
    public static Map<String, TodayInfo> getDaysInfo(long from, long to) {
        // Visits date_diff(from, to) consecutive days starting at from, so to itself is excluded.
        // Days absent from the CalendarDays loaded around from are skipped. Keys are the decimal
        // string of each dateline, and phase totals are not computed, so total stays 0.
        Map<String, TodayInfo> daysInfo = new HashMap<>();
        long length = CalendarLogic20.date_diff(from, to);
        CalendarLogic20.CalendarDays calendarDays = CalendarLogic20.getRange(from);
        for (int i = 0; i < length; i++) {
            if (calendarDays.containsKey("" + from)) {
                CalendarLogic20.CalendarDay calendarDay = calendarDays.get(from);
                daysInfo.put(from + "", getToday(calendarDays, from, calendarDay, false));
            }
            from = CalendarLogic20.date_add(from, 1);
        }
        return daysInfo;
    }

    /**
     * Loads the calendar around the given day and evaluates that day with the phase total
     * included; the day must be present in the loaded CalendarDays.
     */
    public static TodayInfo getTodayInfo(long today_dateline) {
        CalendarLogic20.CalendarDays calendarDays = CalendarLogic20.getRange(today_dateline);

        CalendarLogic20.CalendarDay calendarDay = calendarDays.get(today_dateline);


        return getToday(calendarDays, today_dateline, calendarDay);
    }


    private static TodayInfo getToday(CalendarLogic20.CalendarDays calendarDays, long today_dateline, CalendarLogic20.CalendarDay calendarDay) {
        return getToday(calendarDays, today_dateline, calendarDay, true);
    }

    /**
     * Classifies the day by its flags in priority order: period, danger, luteal, follicular. It
     * then walks backward, and optionally forward, over days that share the same phase flag to
     * find the day's position and the phase length. An egg day seen on either walk is recorded, a
     * later find overwriting an earlier one, and is turned into toEggday.
     */
    public static TodayInfo getToday(CalendarLogic20.CalendarDays calendarDays, long today_dateline, CalendarLogic20.CalendarDay calendarDay, boolean isGetTotalday) {
        TodayInfo todayInfo = new TodayInfo();

        int pos = 0, total = 0;

        if (calendarDay.iconPeriodEnd) {
            todayInfo.isRecordEnd = true;
        }
        if (calendarDay.isPeriod) {
            if (!calendarDay.isPredict) {
                todayInfo.isEffectPeriod = true;
            }
            todayInfo.posType = PosType.PERIOD1;
        } else if (calendarDay.isDanger) {
            todayInfo.posType = PosType.EGG;
        } else if (calendarDay.isLuteal) {
            todayInfo.posType = PosType.HUANGTI;
        } else if (calendarDay.isFollicular) {
            todayInfo.posType = PosType.LUANPAO;
        }

        long d = CalendarLogic20.date_add(today_dateline, -1), eggday = 0;

        // Counts the consecutive earlier days in the same phase; an unloaded day sets pos to -1
        // because the phase start cannot be located.
        while (d > 0) {
            CalendarLogic20.CalendarDay curDay = calendarDays.get(d);
            if (curDay == null) {
                pos = -1;
                break;
            }
            if (calendarDay.isDanger && curDay.isDanger) {
                ++pos;
                if (curDay.isEgg) {
                    eggday = d;
                }
            } else if (calendarDay.isFollicular && curDay.isFollicular) {
                ++pos;
            } else if (calendarDay.isLuteal && curDay.isLuteal) {
                ++pos;
            } else if (calendarDay.isPeriod && curDay.isPeriod) {
                ++pos;
            } else {
                break;
            }
            d = CalendarLogic20.date_add(d, -1);
        }

        if (isGetTotalday) {

            // The forward length is only measured when at least one earlier day matched; otherwise
            // total becomes -1.
            if (pos > 0) {
                d = CalendarLogic20.date_add(today_dateline, 1);
                while (d > 0) {
                    CalendarLogic20.CalendarDay curDay = calendarDays.get(d);
                    if (curDay == null) {
                        total = -1;
                        break;
                    }
                    if (calendarDay.isDanger && curDay.isDanger) {
                        ++total;
                        if (curDay.isEgg) {
                            eggday = d;
                        }
                    } else if (calendarDay.isFollicular && curDay.isFollicular) {
                        ++total;
                    } else if (calendarDay.isLuteal && curDay.isLuteal) {
                        ++total;
                    } else if (calendarDay.isPeriod && curDay.isPeriod) {
                        ++total;
                    } else {
                        break;
                    }
                    d = CalendarLogic20.date_add(d, 1);
                }
            }

            // Phase length is earlier days plus later days plus today. Example: on day 3 of a
            // 5-day period, pos and total are both 2 here, so total becomes 5. A phase whose first
            // or last day is today yields -1.
            if (pos > 0 && total > 0) {
                total = pos + total + 1;
            } else {
                total = -1;
            }
        }


        // Converts pos to a 1-based number; the -1 from an unloaded day becomes 0.
        pos++;
        todayInfo.pos = pos;
        todayInfo.total = total;
        // toEggday is 1 when no egg day was seen and today is not one, 0 on the egg day itself,
        // and otherwise the date_diff from the recorded egg day to today.
        if (eggday == 0 && !calendarDay.isEgg) {
            todayInfo.toEggday = 1;
        } else if (calendarDay.isEgg) {
            todayInfo.toEggday = 0;
        } else if (eggday != 0) {
            todayInfo.toEggday = (int) CalendarLogic20.date_diff(eggday, today_dateline);
        } else {
            todayInfo.toEggday = -1000;
        }

        return todayInfo;

    }

    /**
     * 获取今天日期的描述信息
     */
    public String getDateInfo() {
        // Builds the phase title, joiner text, day number, day unit and an optional tip. It falls
        // back to the default greeting when no phase position is found or the day number is not
        // positive.
        String retValue = "";
        Pair<PosType, Integer> pos = getTodayPos();
        if (pos == null) {
            return Misc.getStrValue(R.string.greet_default_txt);
        }
        String title = pos.first.getTitle();

        long today_dateline = CalendarLogic20.getTodayDateline();

        CalendarLogic20.CalendarDays calendarDays = CalendarLogic20.getRange(today_dateline);
        CalendarLogic20.CalendarDay calendarDay = calendarDays.get(today_dateline);
        if (calendarDay.isPredict) {
            if (Misc.getStrValue(R.string.other_22).equals(title)) {
                title = Misc.getStrValue(R.string.settext_13) + title;
            }
        }
        ExKnowledgeLogic knowledgeUtil = new ExKnowledgeLogic();

        Tip tip;
        String condition = "";
        String extraSuffix = "";
        int index = pos.second;

        // The day number used in the tip key is capped at 10, and at 8 for follicular days, while
        // the displayed number stays uncapped; e.g. day 12 of a luteal run looks up "_safe2_10".
        if (index > 10) {
            index = 10;
        }

        // The key is chosen from today's CalendarDay flags in danger, luteal, follicular, period
        // order. The egg day always uses "_egg_6", and a day with none of these flags leaves the
        // key empty.
        if (calendarDay.isDanger) {
            if (calendarDay.isEgg) {
                condition = "_egg_6";
            } else {
                condition = "_egg_" + index;
            }
        } else if (calendarDay.isLuteal) {
            condition = "_safe2_" + index;
        } else if (calendarDay.isFollicular) {
            if (index > 8) {
                index = 8;
            }
            condition = "_safe1_" + index;
        } else if (calendarDay.isPeriod) {
            condition = "_period_" + index;
        }

        tip = knowledgeUtil.getPeriodKnowledgeForIndex("6", condition);

        if (tip != null) {
            extraSuffix = Misc.concat("，", tip.content);
        }

        retValue = pos.second > 0 ? Misc.concat(title,
                Misc.concat(Misc.getStrValue(R.string.text_concat_3)),
                pos.second, Misc.concat(Misc.getStrValue(R.string.day)),
                extraSuffix) : Misc.getStrValue(R.string.greet_default_txt);
        return retValue;
    }

    /**
     * 获取日期描述
     * 1.规约:format参数中第一个"%s"为分期标签，第二个"%d"为天数位置
     *
     * @param format
     * @param type   分期type
     * @param index  经期天数
     * @return
     */
    public String getDateInfo(String format, PosType type, Integer index) {
        String retValue = "";
        retValue = String.format(format, type.getTitle(), index);
        return retValue;
    }

    /**
     * 彩虹数据是否就绪
     */
    public boolean isReady() {
        // Ready means the cache holds the six boundaries RainbowLogic collects for a full cycle;
        // any failure is reported to the crash handler and treated as not ready.
        try {
            if ((getRainbowData() != null) && getRainbowData().dates != null && getRainbowData().dates.size() == 6) {
                return true;
            }
        } catch (Exception e) {
            Base.getCrashHandler().doException(Thread.currentThread(), e, 10, "the isready method exception of indexlogic ,applacation is not crash");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获得当前孕期范围
     */
    public Pair<Long, Long> getPregnantRanger() {
        // Loaded lazily and kept until clearCache or clearDataCache runs; this check and
        // assignment happen outside lock_self.
        if (pregnantRanger == null) {
            pregnantRanger = CalendarLogic20.getNowPregnantRange();
        }
        return pregnantRanger;
    }

    /**
     * 根据记录的周期判断是否需要提醒
     */
    public static boolean isRemindPeriod() {
        // Compares the rounded average of the recorded gaps with the configured cycle length from
        // Mix.getInfoCycle; with no recorded gaps, no reminder is given.
        SparseArray<ArrayList<Integer>> periodRanges = IndexLogic.getAvgPeriodRanges();
        ArrayList<Integer> periodRangeList = new ArrayList<>();
        int avag = 0;
        int sd = 0;
        if (periodRanges.size() > 0) {
            //有初始化记录,则根据记录规则判断是否需要提醒
            avag = periodRanges.keyAt(0);
            periodRangeList = periodRanges.valueAt(0);
            //根据标准差规则判断是否需要提醒
            for (int temp : periodRangeList) {
                // sd accumulates the squared deviation of every accepted gap from the rounded
                // average key.
                sd += (temp - avag) * (temp - avag);
            }
            int cycle = Mix.getInfoCycle();//周期
            int recordCount = periodRangeList.size();//记录条数
            // Up to 3 gaps: remind when the average and the cycle differ by more than 7 days.
            // Otherwise, with standard deviation s: remind when s <= 2 and they differ at all, or
            // when 2 < s <= 8 and they differ by more than 1 + s; s above 8 never reminds.
            // Example: gaps 28, 30, 29, 31, 32 average 30 with s = sqrt(10/5) ≈ 1.41, so a 28-day
            // cycle triggers a reminder.
            if (recordCount <= 3) {//规则1:
                return Math.abs(avag - cycle) > 7 ? true : false;
            } else {//记录条数大于3
                double sd_abs = Math.sqrt(sd * 1.0 / recordCount);
                if (sd_abs <= 2) {//规则2: 标准差小于2
                    if (avag != cycle) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (sd_abs <= 8 && sd_abs > 2) {//规则3:2<标准差<=8
                    if (Math.abs(cycle * 1.0 - avag) > 1 + sd_abs && avag != cycle) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns at most one entry. The key is the rounded average of the newest 18 or fewer accepted
     * gaps between consecutive period starts, and the value lists all accepted gaps in
     * chronological order. An empty array means there is no usable data.
     */
    public static SparseArray<ArrayList<Integer>> getAvgPeriodRanges() {
        SparseArray<ArrayList<Integer>> retMap = new SparseArray<>();
        long day = CalendarLogic20.getTodayDateline();

        ArrayList<Pair<Long, Long>> allRecord = CalendarLogic20.getPeriodRangesWithoutPregnancy(day - 50000, day);
        ArrayList<Pair<Long, Long>> validPregnantPeriods = new ArrayList<>();
        int recordCount = allRecord.size();

        //过滤孕期
        for (int i = recordCount - 1; i >= 0; --i) {
            Pair<Long, Long> preiodRange = allRecord.get(i);
            long endTime = preiodRange.second;
            if (endTime > 0) {
                validPregnantPeriods.add(0, preiodRange);
            } else {
                break;
            }
        }
        recordCount = validPregnantPeriods.size();
        //如果全部都为孕期也返回空集合
        if (recordCount > 0) {
            //求出过滤之后的周期数间隔的平均数
            int total = 0;
            int recordCount_t = 0;
            // First pass: the mean of the gaps no longer than 100 days, used only to set the
            // acceptance band below.
            for (int i = 0; i < recordCount - 1; ++i) {
                Pair<Long, Long> curPeriod = validPregnantPeriods.get(i);
                int curRecordPeriodIndex = (int) CalendarLogic20.date_diff(
                        curPeriod.first, validPregnantPeriods.get(i + 1).first);
                if (curRecordPeriodIndex <= 100) {//同时排除大于100的异常记录
                    total += curRecordPeriodIndex;
                    recordCount_t++;
                }
            }
            if (recordCount_t == 0) {
                return retMap;
            }
            double avg = total * 1.0 / recordCount_t;
            //如果平均值不大于0，则直接返回空的结果集
            if (avg <= 0) {
                return retMap;
            }
            //将正负浮动30%的有效记录保存到周期数记录集合中
            ArrayList<Integer> validPregnantPeriodIndexs = new ArrayList<>();
            double periodRange_min = avg * 0.7;
            double periodRange_max = avg * 1.3;
            // Second pass: accepts gaps within 70% to 130% of that mean. Example: gaps 28, 30,
            // 120, 29 give a first mean of 29 and a band of 20.3 to 37.7, so 120 is dropped.
            for (int i = 0; i < recordCount - 1; ++i) {
                Pair<Long, Long> curPeriod = validPregnantPeriods.get(i);
                int curRecordPeriodIndex = (int) CalendarLogic20.date_diff(
                        curPeriod.first, validPregnantPeriods.get(i + 1).first);
                if (curRecordPeriodIndex >= periodRange_min && curRecordPeriodIndex <= periodRange_max) {
                    validPregnantPeriodIndexs.add(curRecordPeriodIndex);
                }
            }
            //如果有效记录为空或其他原因不满足求周期的数据要求，则返回空的结果集
            if (validPregnantPeriodIndexs.size() > 0) {
                recordCount = validPregnantPeriodIndexs.size();
                //取最后18项的平均作为周期
                total = 0;
                recordCount_t = 0;
                // Averages only the newest 18 accepted gaps, so older history no longer affects
                // the key.
                for (int i = recordCount - 1; i >= 0 && recordCount - i <= 18; --i) {
                    total += validPregnantPeriodIndexs.get(i);
                    recordCount_t++;
                }
                if (recordCount_t == 0) {
                    return retMap;
                }
                avg = total * 1.0 / recordCount_t;
                retMap.put((int) Math.round(avg), validPregnantPeriodIndexs);
            }
        }

        return retMap;
    }
}
