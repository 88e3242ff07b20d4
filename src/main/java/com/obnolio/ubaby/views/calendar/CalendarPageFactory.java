/*
 * Creates a month page for a month offset from the stored date: each call builds a new
 * CalendarMonthPresenter and returns its MonthView, showing filler-day text when
 * "is_calendar_show" is false.
 */
package com.obnolio.ubaby.views.calendar;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.Calendar;

public class CalendarPageFactory {
    DateCalendar calendarDate = null;
    TabCalendarView tabView = null;

    public CalendarPageFactory(TabCalendarView activity, DateCalendar date) {
        setCalendarDate(date);
        tabView = activity;
    }

    public void setCalendarDate(DateCalendar date) {
        this.calendarDate = date;
    }

    public MonthView createMonthView(int yearMonth) {
        boolean strongText = !PrefsHelper.getBoolean("is_calendar_show") ? true : false;

        // yearMonth is added in months, so 0 is the base month and -1 the one before.
        CalendarMonthPresenter monthPresenter = new CalendarMonthPresenter(tabView, calendarDate.copy().addField(Calendar.MONTH, yearMonth), strongText);

        return monthPresenter.getMonthView();
    }
}
