/*
 * Finds, around today, the period ranges within three cycle lengths either side and the days on
 * which the current cycle changes phase. buildWindows walks back through the calendar cache from
 * today to the first day of the current period, then forward, recording the first day of each
 * phase change, and returns both lists together.
 */
package com.obnolio.ubaby.logic.period;

import android.util.Pair;

import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.CalendarCache;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.DayInfo;

import java.util.ArrayList;

public class PeriodWindowLogic {
	/**
	 * pairs holds the ranges from getPeriodRanges as returned; dates holds up to six
	 * phase-boundary datelines in order, or none.
	 */
	public static class WindowResult{
		public final ArrayList<Pair<Long, Long>> pairs; 
		public final ArrayList<Long> dates;
		public WindowResult(ArrayList<Pair<Long, Long>> pairs, ArrayList<Long> dates) {
			super();
			this.pairs = pairs;
			this.dates = dates;
		}

	}
   public static WindowResult buildWindows(){
	   long dateline = CalendarLogic20.getTodayDateline();
	   CalendarCache cache = CalendarLogic20.getCalendarCache(dateline);
	   int cycleLength = PeriodInfo.getCycleLength();
	   ArrayList<Pair<Long,Long>> windows = CalendarLogic20.getPeriodRanges(
			   CalendarLogic20.addDays(dateline, -cycleLength*3), 
			   CalendarLogic20.addDays(dateline, cycleLength*3));
	   ArrayList<Long> begings = new ArrayList<Long>();
		if(windows.size()>0){
			cache.getDay(dateline);
			
			//向前找到今天所在月经期的首天
			while(dateline>0){
				// The backward search gives up, leaving dateline 0 and dates empty, when a day has
				// no DayInfo or a pregnancy day comes before any period start; today itself counts
				// when it is a period start.
				DayInfo di = cache.getDay(dateline);
				if(di==null){
					dateline = 0;
					break;
				}
				if(di.isPeriod && di.isPeriodStart){
					break;
				}
				if(di.isPregnant){
					dateline = 0;
					break;
				}
				
				dateline = CalendarLogic20.addDays(dateline, -1);
			}
			if(dateline>0){
				//dateline为月经首天
				begings.add(dateline);
				// dates[0] is the period start, then the first non-period day, the first day not
				// safe-before, the first not fertile, the first not safe-after and the next
				// non-period day. The checks run in sequence on the same day, so one day can fill
				// several slots: a first non-period day that is neither safe-before nor fertile
				// becomes dates[1], dates[2] and dates[3]. A day without DayInfo ends the walk
				// with fewer than six.
				do{
					DayInfo di = cache.getDay(dateline);
					if(di==null){
						break;
					}
					if(begings.size()==1 && !di.isPeriod){
						begings.add(dateline);
					}
					if(begings.size()==2 && !di.isSafeBefore){
						begings.add(dateline);
					}
					if(begings.size()==3 && !di.isFertile){
						begings.add(dateline);
					}
					if(begings.size()==4 && !di.isSafeAfter){
						begings.add(dateline);
					}
					if(begings.size()==5 && !di.isPeriod){
						begings.add(dateline);
					}
					if(begings.size()>=6){
						break;
					}
					dateline = CalendarLogic20.addDays(dateline, 1);
				}while(begings.size()<=5);
			}
		
			
		}
		
		return new WindowResult(windows, begings);
   }
   
}
