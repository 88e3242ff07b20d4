/*
 * Extends GregorianCalendar with chainable helpers for month-grid and day-level date math, working
 * in Unix seconds rather than milliseconds. Most setters change this instance and return it, so
 * calls can be chained. Methods that must not disturb the caller's date, such as getWeekRowIndex
 * and getDayStartTime, work on a copy first. Weekdays are numbered 1 to 7 from Monday, and day
 * boundaries come from clearing the time fields in the default time zone.
 */
package com.obnolio.ubaby.utils.extend;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 1L;

	public void setUnixTime(long unixTime) {
        // unixTime is in seconds, so it is multiplied by 1000 to get milliseconds for Date.
        this.setTime(new Date(unixTime * 1000));
    }

    // 根据unix时间戳创建实例
    public DateCalendar(long unixTime) {
        this.setUnixTime(unixTime);
    }

    // 创建当前时间实例
    public DateCalendar() {

    }
    
    // 获取当前日历.
    public static DateCalendar now() {
        return new DateCalendar();
    }
    
    // 深度拷贝
    public DateCalendar copy() {
        // clone gives an independent calendar, so changes to the copy leave this one untouched.
        return (DateCalendar) this.clone();
    }
    
    // 设为当月最后一天最后一毫秒
    public DateCalendar toMonthEnd() {
        // Moves to the next month, then to its first midnight, then steps back one millisecond;
        // e.g. Jan 31 becomes Feb 28, then Feb 1 00:00, then Jan 31 23:59:59.999.
        add(Calendar.MONTH, 1);
        set(Calendar.DATE, 1);
        set(Calendar.HOUR_OF_DAY, 0);
        set(Calendar.MINUTE, 0);
        set(Calendar.SECOND, 0);
        set(Calendar.MILLISECOND, 0);
        add(Calendar.MILLISECOND, -1);
        return this;
    }

    // 清零时分秒毫秒
    public DateCalendar clearTime() {
        set(Calendar.HOUR_OF_DAY, 0);
        set(Calendar.MINUTE, 0);
        set(Calendar.SECOND, 0);
        set(Calendar.MILLISECOND, 0);
        return this;
    }

    // 上个月
    public DateCalendar minusMonth() {
        add(Calendar.MONTH, -1);
        return this;
    }
    
    // 下个月
    public DateCalendar plusMonth() {
        add(Calendar.MONTH, 1);
        return this;
    }

    // 获取本月有多少天
    public int getLastDayOfMonth() {
        // This moves the instance itself to the month's end, so call it on a copy if the original
        // date is still needed.
        toMonthEnd();
        return get(Calendar.DATE);
    }

    // 获取本月第一天是星期几（星期一为一周开头）
    public int getFirstWeekday() {
        // Also moves this instance to day 1 of its month.
        toFirstDayOfMonth();
        return getWeekday();
    }

    // 以星期一为一周的开头
    public int getWeekday() {
        // SUNDAY：1 MONDAY：2 TUESDAY：3 WEDNESDAY：4 THURSDAY：5 FRIDAY：6
        // SATURDAY：7
        int w = (get(Calendar.DAY_OF_WEEK) - 1) % 7;
        // Sunday (1) maps to 0 and then to 7, and Monday (2) maps to 1, giving Monday=1 through
        // Sunday=7.
        return w == 0 ? 7 : w;
    }

    // 获取当天在本月中位于第几行
    public int getWeekRowIndex() {
        // Row = (first weekday + day - 2) / 7; for a month starting on Wednesday (3), day 1 gives
        // 0 and day 10 gives 11/7 = 1, the second row.
        return (this.copy().toFirstDayOfMonth().getWeekday() + get(Calendar.DATE)
                - 1 - 1)
                / 7;
    }

    // 设置为当月第一天
    public DateCalendar toFirstDayOfMonth() {
        set(Calendar.DATE, 1);
        return this;
    }

    // 设置日历字段
    public DateCalendar setField(int field, int value) {
        this.set(field, value);
        return this;
    }

    // 累加日历字段
    public DateCalendar addField(int field, int value) {
        this.add(field, value);
        return this;
    }

    // 当天
    public boolean isToday() {
        // Compares against a new calendar set to the current moment.
        return isSameDay(this, Calendar.getInstance());
    }

    // 是否同一天
    public static boolean isSameDay(Calendar day1, Calendar day2) {
        return day1.get(Calendar.DATE) == day2.get(Calendar.DATE)
                && day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH)
                && day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR);
    }

    // 是否同年同月
    public static boolean isSameMonth(Calendar day1, Calendar day2) {
        // Two nulls count as the same month, and exactly one null counts as different.
        if (day1 == null && day2 == null) {
            return true;
        }

        if (day1 == null || day2 == null) {
            return false;
        }

        return day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH)
                && day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR);
    }

    // 计算两个日期中间经过了几天
    public static int daysBetween(DateCalendar day1, DateCalendar day2) {
        // Takes the difference of the two midnights in seconds, divides by 86400 and adds one, so
        // both ends are counted: the same day gives 1 and consecutive days give 2.
        long days = (day2.getDayStartTime() - day1.getDayStartTime()) / 86400;
        return (int) days + 1;
    }

    // 获取当天开始时间
    public long getDayStartTime() {
        // Clears the time on a copy, so this date is unchanged.
        return this.copy().clearTime().getTimeSeconds();
    }

    // 获取unix时间戳(字符串)
    public String toUnixString() {
        return String.valueOf(getTimeSeconds());
    }

    // 获取unix时间戳
    public long getTimeSeconds() {
        return this.getTime().getTime() / 1000;
    }

    // 格式化为日期字符串
    @Override
    public String toString() {
        // The pattern is yyyy, MM and dd, each followed by the localized year, month and day
        // string.
        return formatWith(MiscUtils.concatValues("yyyy", MiscUtils.getStringResource(R.string.year), "MM", MiscUtils.getStringResource(R.string.month), "dd", MiscUtils.getStringResource(R.string.day_1)));
    }

    // 获取当天的 dateline 字符串
    public String getDateLineString() {
        return String.valueOf(CalendarLogic20.formatDateline(getDayStartTime()));
    }

    // 按给定格式输出日期字符串
    public String formatWith(String format) {
        // Builds a new SimpleDateFormat on every call, using the default locale.
        SimpleDateFormat str = new SimpleDateFormat(format, Locale.getDefault());
        return str.format(this.getTime()).toString();
    }

    // 获取今天的开始时间
    public static long getTodayStartTime() {
        return now().getDayStartTime();
    }
}
