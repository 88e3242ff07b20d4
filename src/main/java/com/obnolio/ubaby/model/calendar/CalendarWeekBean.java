/*
 * One calendar week holding seven day beans, a date-range label and a time value. The label is
 * rebuilt from the first and last day on each getmDate call, and the first day alone decides
 * whether the week counts as postpartum.
 */
package com.obnolio.ubaby.model.calendar;

import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.util.Calendar;

public class CalendarWeekBean {
	private CalendarDayBean[] mDayBeans = new CalendarDayBean[7];
	private String mDate;
	private long mTime;
	public CalendarDayBean[] getmDayBeans() {
		return mDayBeans;
	}
	public void setmDayBeans(CalendarDayBean[] mDayBeans) {
		this.mDayBeans = mDayBeans;
	}
	
	public long getmTime() {
		return mTime;
	}

	public void setmTime(long mTime) {
		this.mTime = mTime;
	}
	public String getmDate() {
		// Only a seven-entry array rebuilds the label; otherwise the last stored or set mDate is
		// returned, possibly null. Month and day are zero-padded, so March 5 to March 11 gives
		// 03月05日-03月11日.
		if (mDayBeans!=null&&mDayBeans.length==7) {
			Calendar calendar = Calendar.getInstance();
			// The converted value is multiplied by 1000 because Calendar takes milliseconds.
			calendar.setTimeInMillis(CalendarLogic20.dateToTimestamp(mDayBeans[0].getmTime())*1000l);
			StringBuffer sb = new StringBuffer();
			int month = calendar.get(Calendar.MONTH)+1;
			if (month<10) {
				sb.append(0).append(month).append("月");
			} else {
				sb.append(month).append("月");
			}
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			if (day<10) {
				sb.append(0).append(day).append("日");
			} else {
				sb.append(day).append("日");
			}
			sb.append("-");
			calendar.setTimeInMillis(CalendarLogic20.dateToTimestamp(mDayBeans[6].getmTime())*1000l);
			int month2 = calendar.get(Calendar.MONTH)+1;
			if (month2<10) {
				sb.append(0).append(month2).append("月");
			} else {
				sb.append(month2).append("月");
			}
			int day2 = calendar.get(Calendar.DAY_OF_MONTH);
			if (day2<10) {
				sb.append(0).append(day2).append("日");
			} else {
				sb.append(day2).append("日");
			}
			mDate = sb.toString();
		}
		return mDate;
	}
	public void setmDate(String mDate) {
		this.mDate = mDate;
	}
	
	public boolean isAfterPregnant() {
		// A null array gives false, but a null first entry would throw.
		if (mDayBeans!=null)
			return mDayBeans[0].isAfter();
		else 
			return false;
	}
}
