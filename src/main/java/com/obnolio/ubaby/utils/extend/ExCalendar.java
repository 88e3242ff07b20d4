/*
 * Extends GregorianCalendar with helpers that work in Unix seconds: a "dateline" is the seconds
 * value at local midnight of a day, and a "timeline" is the exact seconds value. Most goto and ex
 * methods change this instance and return it so calls can be chained. Methods that must not
 * disturb the caller's value, such as getDayList, getDateline and getMonthKey, work on a
 * cloneInstance copy first. Static helpers build per-day lists and day counts, and the string
 * methods format through SimpleDateFormat, app string resources or relative elapsed-time text.
 */
package com.obnolio.ubaby.utils.extend;

import android.text.format.Time;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ExCalendar extends GregorianCalendar {
	private static final long serialVersionUID = 1L;
	public final static int DAY_SECS = 60 * 60 * 24;

	/** 通过时间戳获取calendar,时间戳单位是秒 */
	public void fromDateline(long dateline) {
		// Seconds become milliseconds in long arithmetic, so 1700000000 becomes 1700000000000 ms.
		this.setTime(new Date(dateline * 1000));
	}

	/** 通过时间戳获取calendar */
	public ExCalendar(long dateline) {
		super();
		fromDateline(dateline);
	}

	/** 获取当前日期的calendar */
	public ExCalendar() {
		super();
	}

	public static ExCalendar getNewInstance() {
		return new ExCalendar();
	}

	public ExCalendar cloneInstance() {
		return (ExCalendar) this.clone();
	}

	/** 获取每天的集合列表 */
	public static ArrayList<ExCalendar> getDayList(ExCalendar st, ExCalendar ed) {
		// Both ends are reset to midnight on clones, so the inputs stay unchanged and an end date
		// with any time of day is still included. The range is inclusive: equal days give one
		// element, and st after ed gives an empty list.
		ExCalendar nextDay = st.cloneInstance().gotoStofTheDay();
		ExCalendar endOfTheDay = ed.cloneInstance().gotoStofTheDay();
		ArrayList<ExCalendar> dayList = new ArrayList<ExCalendar>();
		while (!nextDay.after(endOfTheDay)) {
			dayList.add(nextDay.cloneInstance());
			nextDay.exAdd(Calendar.DAY_OF_MONTH, 1);
		}
		return dayList;
	}

	public static ArrayList<Long> getDateLineList(ExCalendar st, ExCalendar ed) {
		ExCalendar nextDay = st.cloneInstance().gotoStofTheDay();
		ExCalendar endOfTheDay = ed.cloneInstance().gotoStofTheDay();
		ArrayList<Long> dayList = new ArrayList<Long>();
		while (!nextDay.after(endOfTheDay)) {
			dayList.add(nextDay.getTimeline());
			nextDay.exAdd(Calendar.DAY_OF_MONTH, 1);
		}
		return dayList;
	}

	/**
	 * Unlike the ExCalendar overload, neither end is reset to midnight, so each entry keeps st's
	 * time of day and the loop stops once that time passes ed.
	 */
	public static ArrayList<Long> getDateLineList(long st, long ed) {
		ExCalendar nextDay = new ExCalendar(st);
		ExCalendar endOfTheDay = new ExCalendar(ed);
		ArrayList<Long> dayList = new ArrayList<Long>();
		while (!nextDay.after(endOfTheDay)) {
			dayList.add(nextDay.getTimeline());
			nextDay.exAdd(Calendar.DAY_OF_MONTH, 1);
		}
		return dayList;
	}

	/** 转到当前月的末尾 */
	public ExCalendar gotoEndDayOfMonth() {
		// Moves to midnight on the first of the next month and then steps back 1 ms, so Feb 10
		// 2024 goes to Mar 1 00:00 and ends at Feb 29 23:59:59.999.
		this.add(Calendar.MONTH, 1);
		this.set(Calendar.DAY_OF_MONTH, 1);
		this.set(Calendar.HOUR_OF_DAY, 0);
		this.set(Calendar.MINUTE, 0);
		this.set(Calendar.SECOND, 0);
		this.set(Calendar.MILLISECOND, 0);
		this.add(Calendar.MILLISECOND, -1);
		return this;
	}

	/** 转到当天的凌晨 */
	public ExCalendar gotoStofTheDay() {
		this.set(Calendar.HOUR_OF_DAY, 0);
		this.set(Calendar.MINUTE, 0);
		this.set(Calendar.SECOND, 0);
		this.set(Calendar.MILLISECOND, 0);
		return this;
	}

	/** 转到年月日 */
	public ExCalendar getDateline(long dateline) {
		this.set(Calendar.HOUR_OF_DAY, 0);
		this.set(Calendar.MINUTE, 0);
		this.set(Calendar.SECOND, 0);
		this.set(Calendar.MILLISECOND, 0);
		this.set(Calendar.YEAR, (int) (dateline / 10000));
		this.set(Calendar.MONTH, (int) (dateline / 100 % 100) - 1);
		this.set(Calendar.DAY_OF_MONTH, (int) (dateline % 100));
		return this;
	}

	/** 设置到当前日的最后一毫秒 */
	public ExCalendar gotoEndofTheDay() {
		// Uses the same step-back trick as gotoEndDayOfMonth, so month and year rollovers are
		// handled by add.
		this.add(Calendar.DAY_OF_MONTH, 1);
		this.set(Calendar.HOUR_OF_DAY, 0);
		this.set(Calendar.MINUTE, 0);
		this.set(Calendar.SECOND, 0);
		this.set(Calendar.MILLISECOND, 0);
		this.add(Calendar.MILLISECOND, -1);
		return this;
	}

	/** 上一个月 */
	public ExCalendar gotoLastMonth() {
		this.add(Calendar.MONTH, -1);
		return this;
	}

	/** 下一个月 */
	public ExCalendar gotoNextMonth() {
		this.add(Calendar.MONTH, 1);
		return this;
	}

	/** 获取当前日历月的总天数 */
	public int getDaysOfMonth() {
		// This moves the calendar itself to the month's last millisecond, so callers that need the
		// original date should clone first.
		this.gotoEndDayOfMonth();
		return this.get(Calendar.DAY_OF_MONTH);
	}

	/** 获取一个月中的第一天为星期几(注:1代表周一，7代表周日) */
	public int getFirstWeekDayofMonth() {
		this.gotoFirstDayofMonth();
		return this.getChineseWeekDay();
	}

	/** 获取星期几(1代表周一,7代表周日) */
	public int getChineseWeekDay() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives Monday=1
		// through Saturday=6 and Sunday=0, which is then remapped to 7.
		int weekDay = this.get(Calendar.DAY_OF_WEEK);
		weekDay = (weekDay - 1) % 7;
		if (weekDay == 0) {
			weekDay = 7;
		}
		return weekDay;
	}

	/** 返回当前日历所在月中的第几周 从0开始 */
	public int getChineseWeekofMonth() {
		// 当前日历月的第一天是星期几,从周一=1，周日=7开始
		int firstWeekDay = this.cloneInstance().gotoFirstDayofMonth().getChineseWeekDay();
		int day = this.get(Calendar.DAY_OF_MONTH);
		// If the month starts on a Wednesday (3), day 10 gives (10+3-2)/7 = 1, which is the second
		// row of a Monday-first grid.
		int weekofMonth = (day + firstWeekDay - 1 - 1) / 7;
		return weekofMonth;
	}

	/** 返回一个月的第一天 */
	public ExCalendar gotoFirstDayofMonth() {
		this.set(Calendar.DAY_OF_MONTH, 1);
		return this;
	}

	/** 翻动日历,返回本身 */
	public ExCalendar exRoll(int field, int amount) {
		roll(field, amount);
		return this;
	}

	/** 设置日历为某日期，返回本身 */
	public ExCalendar exSet(int field, int value) {
		set(field, value);
		return this;
	}

	/** 添加字段数值，返回本身 */
	public ExCalendar exAdd(int field, int amount) {
		add(field, amount);
		return this;
	}

	/** 获取当前日历月最后一天是星期几(注:1代表周日，7代表周六) */
	public int getEndWeekDayofMonth() {
		gotoEndDayOfMonth();
		// Returns the raw DAY_OF_WEEK, where Sunday is 1, not the Monday-first value. It also
		// moves this calendar to the end of the month.
		return get(Calendar.DAY_OF_WEEK);
	}

	/** 某个日期是否是今天 */
	public boolean isToday() {
		Calendar cal = Calendar.getInstance();
		return isSameDay(this, cal);
	}

	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		// Compares fields in each calendar's own time zone. Unlike isSameMonth, there is no null
		// handling.
		return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
	}

	public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
		boolean blResult = true;
		if (cal1 == null && cal2 == null) {
			blResult = true;
		} else if (cal1 == null || cal2 == null) {
			blResult = false;
		} else if (cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)
				|| cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
			blResult = false;
		} else {
			blResult = true;
		}
		return blResult;
	}

	/**
	 * 通过时间戳设置时间，功能和fromDateline一样
	 */
	public ExCalendar setTime(int time) {
		// The 1000l literal forces long multiplication, because time * 1000 in int would overflow
		// for present-day timestamps.
		setTime(new Date(time * 1000l));
		return this;
	}

	/** 计算两个时间戳中的天数 */
	public static int getDays(ExCalendar st, ExCalendar ed) {
		// Both ends are midnights, and rounding absorbs a 23- or 25-hour day caused by a
		// daylight-saving shift. The +1 makes the count inclusive, so the same day gives 1.
		return (int) Math.round((double) (ed.getDateline() - st.getDateline()) / DAY_SECS) + 1;
	}

	public static int getDays(long st, long ed) {
		// Uses truncating division on the raw seconds with no midnight reset. A span of 1.5 days
		// gives 1+1 = 2.
		return (int) ((ed - st) / DAY_SECS) + 1;
	}

	/** 获取时间戳(年月日) */
	public long getDateline() {
		return cloneInstance().gotoStofTheDay().getTimeline();
	}

	public String getDatelineString() {
		return Misc.toString(getDateline());
	}

	public String getTimelineString() {
		return getTimeline() + "";
	}

	/** 获取时间戳(年月日时分秒) 单位秒 */
	public long getTimeline() {
		return getTime().getTime() / 1000;
	}

	/** 获取月份的key */
	public long getMonthKey() {
		// Every date in a month maps to the same key, the seconds value at midnight on the first
		// day of that month.
		return cloneInstance().gotoFirstDayofMonth().gotoStofTheDay().getTimeline();
	}

	@Override
	public String toString() {
		return format(Misc.concat("yyyy", Misc.getStrValue(R.string.year), "MM", Misc.getStrValue(R.string.month), "dd", Misc.getStrValue(R.string.day_1)));
	}

	/** 按新规则格式化日期 */
	public String format() {
		return "" + CalendarLogic20.getNewDateline(getDateline());
	}

	/** 格式化时间戳 */
	public String format(String patten) {
		SimpleDateFormat sdf = new SimpleDateFormat(patten, Locale.getDefault());
		return sdf.format(getTime()).toString();
	}

	public String getFriendlyStr() {
		return getFriendlyStr(-1, "");
	}

	public String getFriendlyStr(int Secs, String patten) {
		// past counts the seconds elapsed since this time. A negative Secs always produces
		// relative text. Otherwise only times younger than Secs are shown relatively, and older
		// ones are formatted with patten. Months are counted as 30 days and years as 365. For
		// example, past=7200 appends 2 and then the text_concat_26 string. A future time gives a
		// negative past, which falls into the first branch.
		long current = getNewInstance().getTimeline();
		long self = this.getTimeline();
		StringBuilder sb = new StringBuilder();
		long past = current - self;
		if (past < Secs || Secs < 0) {
			if (past < 15) {
				sb.append(Misc.getStrValue(R.string.other_327));
			} else if (past < 60) {
				sb.append(past);
				sb.append(Misc.getStrValue(R.string.text_concat_23));
			} else if (past < 60 * 60) {
				sb.append(past / 60);
				sb.append(Misc.getStrValue(R.string.text_concat_25));
			} else if (past < 60 * 60 * 24) {
				sb.append(past / 3600);
				sb.append(Misc.getStrValue(R.string.text_concat_26));
			} else if (past < 60 * 60 * 24 * 30) {
				sb.append(past / (3600 * 24));
				sb.append(Misc.getStrValue(R.string.text_concat_27));
			} else if (past < 60 * 60 * 24 * 365) {
				sb.append(past / (60 * 60 * 24 * 30));
				sb.append(Misc.getStrValue(R.string.text_concat_28));
			} else {
				sb.append(past / (60 * 60 * 24 * 365));
				sb.append(Misc.getStrValue(R.string.text_concat_29));
			}
		} else {
			sb.append(format(patten));
		}
		return sb.toString();
	}

	/** 时间是否在未来(即在今天之后) */
	public boolean isFuture() {
		Time time = new Time();
		time.setToNow();
		// This holds the current time in seconds, not the start of the day. getDateline then
		// reduces both sides to midnight, so the result is true only for days from tomorrow
		// onward.
		int nowTheDayStart = (int) (time.toMillis(false) / 1000);
		ExCalendar nowTheDayStartCal = new ExCalendar(nowTheDayStart);
		return nowTheDayStartCal.getDateline() < this.getDateline();
	}

	/** 时间是否在未来(即在cal所在日之后) */
	public boolean isFuture(ExCalendar cal) {
		return cal.getDateline() < this.getDateline();
	}

	/** 获取今天凌晨的时间戳(即返回今天0点的时间) */
	public static long getTodayDateline() {
		return getNewInstance().getDateline();
	}

	/** 今天距离凌晨的秒数 */
	public static long getTodaySecs() {
		return getNewInstance().getTimeline() - getTodayDateline();
	}

	/** 当前的时间戳距离所在天的凌晨有多少秒 */
	public long getDaySecs() {
		// Gives the seconds since local midnight; for example, 08:30:15 gives 30615.
		return getTimeline() - this.getDateline();
	}

}
