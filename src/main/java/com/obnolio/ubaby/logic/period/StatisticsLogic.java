/*
 * Builds one Statistics entry per day for a range ending at a base day, fills in weight events
 * from the "events" database, and adds a summary under key "10010" with the minimum, maximum and
 * average weight. The map keeps insertion order, so day entries come oldest first and the summary,
 * when present, last.
 */
package com.obnolio.ubaby.logic.period;

import com.obnolio.libcore.database.Where;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.model.period.Statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StatisticsLogic {
	
	/**
	 * The base day is target, or today when target is 0, moved by index days; month is subtracted
	 * from it as a number of days, and entries run from the day after that start through the base
	 * day.
	 */
	public static Map<String,Statistics> loadStatistics(long target,int index,int month){
		Map<String,Statistics> map = new LinkedHashMap<String, Statistics>();
		long baseTime;
		if (target == 0) {
			baseTime = CalendarLogic20.getTodayDateline();
		} else {
			baseTime = target;
		}
		if(index!=0){
			baseTime = CalendarLogic20.addDays(baseTime, index);
		}
		long startTime = CalendarLogic20.addDays(baseTime, -month);
		long days = CalendarLogic20.daysBetween(startTime, baseTime);
		long dayTime = CalendarLogic20.addDays(startTime, 1);
		for (int i = 0; i < days; i++) {
			Statistics statistics = new Statistics();
			// Reads the dateline as a number whose last four digits are month and day: one ending
			// in 0315 gives "3/15" here and title "15".
			statistics.dateline = +(dayTime % 10000 / 100) + "/" + (dayTime % 100);
			statistics.datetime = dayTime;
			statistics.title = ""+dayTime % 100;
			// Keys are plain dateline strings, which the rows' "dateline" column is looked up
			// against below.
			map.put(""+dayTime, statistics);
			dayTime = CalendarLogic20.addDays(dayTime, 1);
		}
		// Selects weight events with non-zero data over the same span as the map, from the day
		// after start through the base day.
		StringBuilder sql = new StringBuilder("data !=0 and dateline >= ? and dateline <= ? and event = ? ");
		Where rp = new Where(sql.toString(), new ArrayList<String>());
		rp.second.add(""+CalendarLogic20.addDays(startTime, 1));
		rp.second.add(""+baseTime);		
		rp.second.add(""+PeriodData.PeriodType.PERIOD_WEIGHT.getId());
		ArrayList<HashMap<String, String>> weightlist = null;
		// The shared dbLock is held for the whole open, query and close; a failed query is printed
		// and leaves weightlist null, so no summary is added.
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper eventDatabase = null;
			try {
				eventDatabase = new DatabaseHelper("events");
				weightlist = eventDatabase.queryAll(rp);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (eventDatabase != null) {
					eventDatabase.close();
				}
			}
		}
		float weight = 0.0f;
		int size = 0;
		//最小体重（>0）
		float minWeight = 200.0f;
		//最大体重（>0）
		float maxWeight = 0.0f;
		if (weightlist != null) {
			for (int i = 0; i < weightlist.size(); i++) {
				if (weightlist.get(i).get("data") != null
						&& !"".equals(weightlist.get(i).get("data"))) {
					map.get(weightlist.get(i).get("dateline")).temperatureValue = weightlist
							.get(i).get("data");
					// Every non-empty row counts toward size and the sum, but only positive
					// weights move the minimum and maximum, which start at 200 and 0.
					float temp = Float.parseFloat(weightlist.get(i).get("data"));
					map.get(weightlist.get(i).get("dateline")).weight = temp;
					if (temp > 0.0f) {
				      if (temp<minWeight) {
						minWeight = temp;
					 }
				      if (temp>maxWeight) 
				      {
						 maxWeight = temp;
					  }
				   }
					++size;
					weight += temp;
				}
			}
			Statistics statistics = new Statistics();
			Statistics.WeightField weightField = statistics.new WeightField();
			weightField.maxWeight = maxWeight;
		    weightField.minWeight = minWeight;
		    statistics.weightField = weightField;
			// With no usable rows size is 0, so 0f/0 gives NaN while minWeight stays 200 and
			// maxWeight 0; the average weight is kept in avgTemperature and the row count in
			// totalDays.
			statistics.avgTemperature = weight / size;
			statistics.totalDays = size;
			//汇总结果放到key = "10010"的Obj里面。
			map.put("10010", statistics);
		}		
		return map;
	}
	
	/**
	 * Uses today as the base day with no shift.
	 */
	public static Map<String,Statistics> loadStatistics(int month){
		return loadStatistics(0,0,month);
	}
	
}
