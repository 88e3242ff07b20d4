/*
 * Static helpers over the "events" table for pregnancy start and end markers and related day
 * records. They flag markers off in a date window, test for markers on a day or today, insert
 * event rows and pick a recent date. Each database access holds DB.muti_thread_lock, opens a DB
 * and closes it in finally, so an exception is printed and the method returns its default (0, no
 * result, false). Pregnancy ranges come from CalendarLogic20 as pairs of start and end datelines.
 */
package com.obnolio.ubaby.utils.event;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PregnantUtil {

	/**
	 * Scans ranges from the last entry back and returns the first start not after today. With
	 * starts 100, 200, 300 and today 250, it returns 200. Returns 0 when ranges is null or empty,
	 * or when every start is after today.
	 */
	public static long getLastPeriod(ArrayList<Pair<Long, Long>> ranges){
		long returnTime =0;
		long todayTime = CalendarLogic20.getTodayDateline();
		if(ranges != null){
			int n = ranges.size();
			for(int i = 0 ; i< n;++i){
				Pair<Long, Long> temp = ranges.get(n - i-1);
				if(temp.first <= todayTime){
					returnTime = temp.first ;
					break;
				}
			}
		}		
		return returnTime;
	}
	
	/**
	 * 清除怀孕数据
	 */
	public static void clearPregData(long start , long end) {
		// Matches start or end markers with data '1' and a dateline inside [start, end], both
		// bounds inclusive and joined straight into the SQL; the rows stay in the table with data
		// set to '0'.
		Where w = new Where(" (event = '" + EventLogic.TYPE.PREGNANT_ST.getId() + "' or event = '"
				+ EventLogic.TYPE.PREGNANT_END.getId() + "') and data  ='1' and dateline <= "+end+" and dateline >="+start, null);
		HashMap<String, String> ins = new HashMap<String, String>();
		ins.put("data", "0");
		Row r = new Row(ins);
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events", DB.WRITABLE);
				db.update(r, w);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
	/**
	 * 删除怀孕数据
	 */
	public static void delPregData(long start , long end) {
		Where w = new Where(" (event = '" + EventLogic.TYPE.PREGNANT_ST.getId() + "' or event = '"
				+ EventLogic.TYPE.PREGNANT_END.getId() + "') and data  ='1' and dateline <= "+end+" and dateline >="+start, null);
		HashMap<String, String> ins = new HashMap<String, String>();
		ins.put("data", "0");
		// Same filter and data change as clearPregData, and it also writes "0" into updatetime.
		ins.put("updatetime","0");
		Row r = new Row(ins);
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events", DB.WRITABLE);
				db.update(r, w);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
	
	/**
	 * 获取一个大于生成日期的最近可以输入数据的日期
	 * 
	 * @param todayline
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static Long getRecentDate(long todayline) {
		// Reads BBT and SEX rows with data other than '0' dated one to thirty days after
		// todayline, up to 10000 rows. It groups them per dateline and returns the largest
		// dateline that has a SEX record but no BBT record, else 0. Example: day+3 has SEX only
		// and day+5 has SEX and BBT, so it returns day+3.
		Long returnKey = 0l;

		String w = "dateline >= ? and dateline <= ? and data != '0' and event in (?, ?)";
		Where q = new Where(w, new ArrayList<String>());
		q.second.add(CalendarLogic20.date_add(todayline, 1) + "");
		q.second.add(CalendarLogic20.date_add(todayline, 30) + "");
		q.second.add(EventLogic.TYPE.PERIOD_BBT.getId() + "");
		q.second.add(EventLogic.TYPE.PERIOD_SEX.getId() + "");
		ArrayList<HashMap<String, String>> result = null;
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events");
				result = db.findAll(q, "dateline asc", 10000);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
		if(result != null){
			Map<Long, DayInfo> timeMap = new HashMap<Long, PregnantUtil.DayInfo>();
			for (int i = 0; i < result.size(); i++) {
				long time = Long.parseLong(result.get(i).get("dateline"));
				DayInfo info = null;
				if (timeMap.containsKey(time)) {
					info = timeMap.get(time);
				} else {
					info = new DayInfo();

				}
				// Any row that is not BBT is counted as a room record; the query only admits BBT
				// and SEX.
				if ((EventLogic.TYPE.PERIOD_BBT.getId() + "").equals(result.get(i).get("event"))) {
					info.hasMeasure = true;
				} else {
					info.hasRoom = true;
				}
				// Needed so a newly created DayInfo is kept; for an existing one it just stores
				// the same object again.
				timeMap.put(time, info);
			}
			if (timeMap.size() > 0) {
				for (Map.Entry<Long, DayInfo> entry : timeMap.entrySet()) {
					DayInfo info = entry.getValue();
					if (!info.hasMeasure && info.hasRoom) {
						long key = entry.getKey();
						if (key > returnKey) {
							returnKey = key;
						}
					}
				}
			}
		}		
		return returnKey == 0 ? 0 : returnKey;
	}
	/**
	 * Per-day flags built in getRecentDate, one object for each dateline.
	 */
	static class DayInfo {
		// 有无体温
		boolean hasMeasure = false;
		// 有无房事
		boolean hasRoom = false;

		public DayInfo() {
			hasRoom = false;
			hasMeasure = false;
		}
	}
	/**
	 * 保存事件数据
	 * 
	 * @param event
	 * @param date
	 * @param dateline
	 */
	public static int save(long event, String date , long dateline) {
		// The new row gets updatetime "0", mtime as the current epoch milliseconds, and the
		// caller's string as data.
		Row r = new Row(new HashMap<String, String>());
		r.put("updatetime", "0");
		r.put("mtime", System.currentTimeMillis() + "");
		r.put("dateline", dateline + "");
		r.put("event", event + "");
		r.put("data", date);
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events", DB.WRITABLE);
				db.insert(r, true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
		// Returns 0 even when the insert threw.
		return 0;
	}
	//判断是否有怀孕数据
	public static boolean hasData(long dateline) {
		// True only when a start or end marker with data '1' sits exactly on the given dateline.
		Where w = new Where(" (event = '" + EventLogic.TYPE.PREGNANT_ST.getId() + "' or event = '"
				+ EventLogic.TYPE.PREGNANT_END.getId() + "') and data  ='1' and dateline = "+dateline, null);
		HashMap<String, String> sure = null;
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events");
				sure = db.findOne(w, " dateline desc ");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return sure != null && !sure.isEmpty();
		}
	}
	//判断是否时间段内有怀孕数据
	public static boolean hasRecord(long startTime , long endTime){
		ArrayList<Pair<Long, Long>> allRanges = CalendarLogic20.getAllPregnentRanges();
		if(allRanges != null){
			int n =allRanges.size();
			for(int i =0 ;i<n ;i++){
				Pair<Long, Long> range = allRanges.get(n-i-1);
				// A range counts only when its start or end falls inside [startTime, endTime],
				// inclusive. Range 10–50 against window 20–30 has neither inside, so it does not
				// match.
				if((range.first <= endTime && range.first >= startTime) || (range.second<=endTime && range.second >=startTime)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Looks only for an end marker with data '1' dated today's dateline.
	 */
	public static boolean isPregnantEnd(){
		long todayLine = CalendarLogic20.getTodayDateline();
		Where w = new Where(" event = '"
				+EventLogic.TYPE.PREGNANT_END.getId()+"' and data  ='1' and dateline = "+todayLine, null);
	
			synchronized (DB.muti_thread_lock) {
				DB db = null;
				HashMap<String, String> result = null;
				try {
					db = new DB("events");
					result = db.findOne(w, " dateline desc ");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != db) {
						db.close();	
					}
				}
				return result != null && !result.isEmpty();
			}
		}
}
