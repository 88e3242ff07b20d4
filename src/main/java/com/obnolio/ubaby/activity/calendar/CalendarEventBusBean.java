/*
 * Bundles a back-to-today flag, a position and a long date value, all set by the constructor.
 */
package com.obnolio.ubaby.activity.calendar;

public class CalendarEventBusBean {
    /**
     * Fields are package-private and not final, so same-package code can read or reassign them.
     */
    boolean isShowBackToday;
    int position;
    long dateLine;

    public CalendarEventBusBean(boolean isShowBackToday, int position, long dateLine) {
        this.isShowBackToday = isShowBackToday;
        this.position = position;
        this.dateLine = dateLine;
    }
}
