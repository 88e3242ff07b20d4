/*
 * Builds the MonthView for a pager position, as a Month offset from today by that many months,
 * with the outside-day marking set from the opposite of the "is_calendar_show" setting.
 */
package com.obnolio.ubaby.views.calendar;

import com.obnolio.libcore.database.child.Settings;
import com.obnolio.ubaby.utils.extend.ExCalendar;

import java.util.Calendar;

/**
 * 日历适配器
 */
public class MonthAdapter {

	ExCalendar today = null;
	
	TabCalendarView calendarView=null;
	
	public MonthAdapter(TabCalendarView cv, ExCalendar today) {
		this.setToday(today);		
		this.calendarView=cv;
	}

	public ExCalendar getToday() {
		if (today == null) {
			today = ExCalendar.getNewInstance();
			
		}
		return today;
	}

	public void setToday(ExCalendar today) {
		this.today = today;
	}

	public MonthView getMonthView(int position) {
		boolean flag = !Settings.getBoolean("is_calendar_show");
		// Uses the today field directly, so a null today passed to the constructor is not replaced
		// as getToday would do.
		Month month = new Month(this.calendarView, this.today.cloneInstance().exAdd(
				Calendar.MONTH, position),flag);
		return month.getView();
	}
}
