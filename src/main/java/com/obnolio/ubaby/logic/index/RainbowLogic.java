/*
 * Collects six boundary dates for the cycle containing today: the period start, then the first day
 * that is no longer period, follicular, danger, luteal and period in turn. It scans the
 * CalendarDays loaded around today, together with the period ranges within three cycle lengths
 * either side of today. Both lists are returned in a RainbowData, which IndexLogic caches.
 */
package com.obnolio.ubaby.logic.index;

import android.util.Pair;

import com.obnolio.ubaby.logic.Mix;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.util.ArrayList;

public class RainbowLogic {    

    public static RainbowData getData() {
        RainbowData rainbowData = null;
        long today_dateline = CalendarLogic20.getTodayDateline();
        CalendarLogic20.CalendarDays days = CalendarLogic20.getRange(today_dateline);
        
        int info_cycle = Mix.getInfoCycle();
        ArrayList<Pair<Long, Long>> ranges = 
            CalendarLogic20.getPeriodRanges(CalendarLogic20.date_add(today_dateline,-info_cycle * 3),CalendarLogic20.date_add(today_dateline,info_cycle * 3));
                
        ArrayList<Long> dates = new ArrayList<Long>();
        long begin = 0;
        
        // Boundaries are only searched for when some period range lies near today.
        if (ranges.size() > 0) {
            days.get(today_dateline);
            long d = today_dateline;
            
            // Walks back from today to the nearest period-start day; an unloaded or pregnant day
            // ends the search without a start, leaving dates empty.
            while (d > 0) {
                CalendarLogic20.CalendarDay day = days.get(d);
                if (day == null) {
                    begin = 0;
                    break;
                }
                
                if (day.isPeriod && day.isPeriodSt) {
                    begin = d;
                    break;
                }
                
                if (day.isPregant) {
                    begin = 0;
                    break;
                }

                d = CalendarLogic20.date_add(d, -1);
            }
            
            if (begin > 0) {
                dates.add(begin);
                
                // Each forward day is checked against every pending boundary in sequence, so one
                // day can close several phases and boundaries can coincide. An unloaded day stops
                // the walk early with fewer than six dates, which IndexLogic.isReady treats as not
                // ready.
                do {
                    CalendarLogic20.CalendarDay day = days.get(begin);
                    if (day == null) 
                        break;

                    if (dates.size() == 1 && !day.isPeriod) {
                        dates.add(begin);
                    }
                    if (dates.size() == 2 && !day.isFollicular) {
                        dates.add(begin);
                    }
                    if (dates.size() == 3 && !day.isDanger) {
                        dates.add(begin);
                    }
                    if (dates.size() == 4 && !day.isLuteal) {
                        dates.add(begin);
                    }
                    if (dates.size() == 5 && !day.isPeriod) {
                        dates.add(begin);
                    }
                      
                    if (dates.size() >= 6) {
                        break;
                    }
                                        
                    begin = CalendarLogic20.date_add(begin, 1);
                } while (dates.size() <= 5);
            }
        }
        
        rainbowData = new RainbowData(ranges, dates);
        
        return rainbowData;
    }

    /**
     * Holds the period ranges and boundary dates in final fields, storing the given lists as
     * passed.
     */
    public static class RainbowData {
        public final ArrayList<Pair<Long, Long>> ranges;
        public final ArrayList<Long> dates;
        
        public RainbowData(ArrayList<Pair<Long, Long>> ranges, ArrayList<Long> dates) {
            this.ranges = ranges;
            this.dates = dates;
        }
    }
}
