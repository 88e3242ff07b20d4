/*
 * Splits a sorted list of period start times into spans and finds the span holding a given time;
 * buildSpans makes one span per consecutive pair, and findSpan scans them in order.
 */
package com.obnolio.ubaby.views.calendar;

import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.util.ArrayList;
import java.util.Iterator;

public class PeriodSpan {
    public int index;
    public long startTime;
    public long endTime;
    public boolean active = true;
    public int dayCount; // 实际持续的天数


    public PeriodSpan(long from, long to) {
        super();
        this.startTime = from;
        this.endTime = to;
        this.active = true;
        this.dayCount = (int) CalendarLogic20.daysBetween(from, to);
    }

    /**
     * Span i runs from start i to the day before start i + 1, so starts [A, B, C] give two spans
     * and the last start none; fewer than two starts give an empty list.
     */
    public static ArrayList<PeriodSpan> buildSpans(ArrayList<Long> people) {
        ArrayList<PeriodSpan> spans = new ArrayList<PeriodSpan>();
        PeriodSpan span;

        long p;
        for (int i = 0; i < people.size(); i++) {
            p = people.get(i);
            if (i + 1 < people.size()) {
                span = new PeriodSpan(p, CalendarLogic20.offsetDays(people.get(i + 1), -1));
                spans.add(span);
            }
        }
        return spans;
    }

    /**
     * Returns the first span ending at or after c, setting its index to the number of spans
     * skipped and active to false when c falls before its start; returns null when c is after
     * every span.
     */
    public static PeriodSpan findSpan(ArrayList<PeriodSpan> spans, long c) {
        int index = 0;
        Iterator<PeriodSpan> it = spans.iterator();
        PeriodSpan span = null;
        while (it.hasNext()) {
            span = it.next();
            if (span.endTime < c) {
                ++index;
                continue;
            }
            span.index = index;
            if (span.startTime > c) {
                span.active = false;
            }
            return span;
        }

        return null;
    }
}
