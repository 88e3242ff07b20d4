/*
 * Read-only queries over the local events table, each built from a Where clause with bound
 * parameters and inclusive dateline bounds. Apart from the birthday helper, each method opens a DB
 * while holding DB.muti_thread_lock and closes it in finally. Each one prints and swallows any
 * exception and then falls back to the value it started with: false, 0, null or an empty list. The
 * methods share no state, so they can be called in any order.
 */
package com.obnolio.ubaby.utils.event;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.logic.event.EventLogic.TYPE;
import com.obnolio.ubaby.model.event.Event;
import com.obnolio.ubaby.utils.extend.ExCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 事件本地工具类
 */
public class LocalUtil {

	public static final String TABLE_NAME = "events";

	/**
	 * @param tableName
	 * @return true 有更新数据 | false 没有
	 */
	public static boolean isDirty(String tableName) {
		DB db = null;
		boolean isDirty = false;
		// Any row with updatetime 0 makes the result true, and a failed query leaves it false.
		Where where = new Where(" updatetime = 0 ", null);
		synchronized (DB.muti_thread_lock) {
			try {
				// Uses the caller's table name, unlike the other queries, which all use
				// TABLE_NAME.
				db = new DB(tableName);
				if (db.getCount(where) > 0) {
					isDirty = true;
				} else {
					isDirty = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return isDirty;
	}

	public static long getBirthdayDatelineByage(int agenumber) {
		// Goes back agenumber years from now and sets day-of-year to 1, giving the dateline of the
		// first day of that year; agenumber 0 gives the start of the current year.
		return ExCalendar.getNewInstance().exAdd(Calendar.YEAR, -agenumber).exSet(Calendar.DAY_OF_YEAR, 1).getDateline();
	}

	public static Event getFirstEvent(long startTime,long endTime) {
		DB db = null;
		Event event = null;
		synchronized (DB.muti_thread_lock) {
			try {
				db = new DB(TABLE_NAME);
				// Skips rows whose event is 14 or 15 and takes the earliest by mtime, not by
				// dateline. event stays null if the query or row conversion throws before it is
				// created.
				Where where = new Where("dateline >= ? and dateline <= ? and event!=14 and event !=15" ,new ArrayList<String>());
				where.second.add(""+startTime);
				where.second.add(""+endTime);
				Row row = new Row(db.findOne(where,"mtime asc"));
				event = new Event();
				event.fromDb(row);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
		return event;
	}

	/**
	 * 获取指定时间段的经期症状数据变量
	 * @param startTime 开始时间戳
	 * @param endTime 终止时间戳
	 * @return 经期症状变量
	 */
	public static ArrayList<Event> getEvent(long startTime, long endTime) {
		DB db = null;
		Event event = null;
		ArrayList<Event> events = new ArrayList<Event>();
		// Bounds are inclusive and only symptom rows match; they are returned in the order findAll
		// yields them.
		Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
		where.second.add("" + startTime);
		where.second.add("" + endTime);
		where.second.add("" + TYPE.PERIOD_SYM.getId());

		synchronized (DB.muti_thread_lock) {
			try {
				db = new DB(TABLE_NAME);
				ArrayList<HashMap<String, String>> rows = db.findAll(where);
				int size = rows.size();
				for (int i = 0; i < size; i++) {
					Row row = new Row(rows.get(i));
					event = new Event();
					event.fromDb(row);
					events.add(event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return events;
	}
	
	/**
	 * 性生活次数
	 * @param startTime 起始时间
	 * @param endTime 终了时间
	 * @return 次数
	 */
	public static int getSexNum(long startTime, long endTime){
		DB db = null;
		int ret = 0;
		// Counts only rows whose data is exactly "1", so entries stored as "0" are left out.
		Where where = new Where("dateline >= ? and dateline <= ? and event = ? and data = ? ", new ArrayList<String>());
		where.second.add("" + startTime);
		where.second.add("" + endTime);
		where.second.add("" + TYPE.PERIOD_SEX.getId());
		where.second.add("" + 1);
		
		synchronized (DB.muti_thread_lock) {
			try {
				db = new DB(TABLE_NAME);
				ret = db.getCount(where);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * 基础体温次数
	 * @param startTime 起始时间
	 * @param endTime 终了时间
	 * @return 次数
	 */
	public static int getBBTNum(long startTime, long endTime){
		DB db = null;
		int ret = 0;
		// Counts every row of this event type in the inclusive range, whatever value it holds.
		Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
		where.second.add("" + startTime);
		where.second.add("" + endTime);
		where.second.add("" + TYPE.PERIOD_BBT.getId());
		
		synchronized (DB.muti_thread_lock) {
			try {
				db = new DB(TABLE_NAME);
				ret = db.getCount(where);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * 获取指定时间段的排卵试纸数量
	 * @param startTime 开始时间戳
	 * @param endTime 终止时间戳
	 * @return 排卵试纸数量
	 */
	public static int getEggNum(long startTime, long endTime){
		DB db = null;
		Event event = null;
		Row row;
		int ret = 0;
		Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
		where.second.add("" + startTime);
		where.second.add("" + endTime);
		where.second.add("" + TYPE.OVULATION_TEST.getId());

		synchronized (DB.muti_thread_lock) {
			try {
				db = new DB(TABLE_NAME);
				ArrayList<HashMap<String, String>> rows = db.findAll(where);
				int size = rows.size();
				for (int i = 0; i < size; i++) {
					row = new Row(rows.get(i));
					event = new Event();
					event.fromDb(row);
					// Each occurrence of "type" in the data marks one test, so the piece count
					// minus one is added. For example [{"type":1},{"type":2}] splits into 3 pieces
					// and adds 2, while data without "type" adds 0.
					String[] datas = event.getData().split("type");
					ret += datas.length -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return ret;
	}
	
	/**
	 * 获取怀孕的变量
	 */
	public static ArrayList<Event> getPregnantEvent() {
		DB db = null;
		Event event = null;
		ArrayList<Event> events = new ArrayList<Event>();
		// No date range applies: every row with event 14 is returned.
		Where where = new Where("event = 14", null);

		synchronized (DB.muti_thread_lock) {
			try {
				db = new DB(TABLE_NAME);
				ArrayList<HashMap<String, String>> rows = db.findAll(where);
				int size = rows.size();
				for (int i = 0; i < size; i++) {
					Row row = new Row(rows.get(i));
					event = new Event();
					event.fromDb(row);
					events.add(event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return events;
	}

	/**
	 * 获取指定时间段的胎动事件
	 * @param startTime 开始时间戳
	 * @param endTime 终止时间戳
	 * @return 胎动事件
	 */
	public static ArrayList<Event> getTaiDongEvent(long startTime, long endTime) {
		DB db = null;
		Event event = null;
		ArrayList<Event> events = new ArrayList<Event>();
		// Inclusive range over fetal-movement rows, one Event per row.
		Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
		where.second.add("" + startTime);
		where.second.add("" + endTime);
		where.second.add(""+TYPE.FETAL_MOVEMENT.getId());

		synchronized (DB.muti_thread_lock) {
			try {
				db = new DB(TABLE_NAME);
				ArrayList<HashMap<String, String>> rows = db.findAll(where);
				int size = rows.size();
				for (int i = 0; i < size; i++) {
					Row row = new Row(rows.get(i));
					event = new Event();
					event.fromDb(row);
					events.add(event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return events;
	}
	
	/**
	 * 获取指定时间内的胎心率
	 * @param startTime 开始时间戳
	 * @param endTime 终止时间戳
	 * @return 胎心率
	 */
	public static ArrayList<Event> getTaiXinEvent(long startTime, long endTime) {
		DB db = null;
		Event event = null;
		ArrayList<Event> events = new ArrayList<Event>();
		// Same pattern as the movement query, for heart-rate rows.
		Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
		where.second.add("" + startTime);
		where.second.add("" + endTime);
		where.second.add(""+TYPE.FETAL_FHR.getId());

		synchronized (DB.muti_thread_lock) {
			try {
				db = new DB(TABLE_NAME);
				ArrayList<HashMap<String, String>> rows = db.findAll(where);
				int size = rows.size();
				for (int i = 0; i < size; i++) {
					Row row = new Row(rows.get(i));
					event = new Event();
					event.fromDb(row);
					events.add(event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return events;
	}

	/**
	 * 获取指定时间段内的症状
	 * @param from 0 -> 宝宝未孕 ; 1 -> 宝宝已孕
	 * @param startTime 开始时间戳
	 * @param endTime 终止时间戳
	 * @return 经期症状变量字符串
	 */
	public static String getSymsEvent(int from,long startTime, long endTime) {
		DB db = null;
		// LinkedHashMap keeps the symptom list's order, which becomes the order of the output
		// text; each listed symptom starts at zero.
		Map<String, Integer> symMap = new LinkedHashMap<String, Integer>();
		ArrayList<String> symList = null;
		// from picks the normal list for 0 and the pregnant list for 1.
		if(from == 0){
			symList = EventLogic.getNormalSymRecord();
		}else if(1 == from){
			symList = EventLogic.getPregnantSymRecord();
		}
		for(String str : symList){
			symMap.put(str, 0);
		}
		
		Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
		where.second.add(startTime + "");
		where.second.add(endTime + "");
		where.second.add(""+TYPE.PERIOD_SYM.getId());
		ArrayList<HashMap<String, String>> data = null;
		synchronized (DB.muti_thread_lock) {
			try {
				db = new DB(TABLE_NAME);
				data = db.findAll(where);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		String result = null;
		
		// data is null only when the query failed, which gives a null result; a query with no
		// matching symptoms gives an empty string.
		if(data != null){
			int size = data.size();
			for(int i=0; i<size; i++){
				HashMap<String, String> singleData = data.get(i);
				String value = singleData.get("data");
				
				for(String str : symList){
					// Matching is a substring test on the raw data string and counts each listed
					// symptom at most once per row.
					if(value.contains(str)){
						int count = symMap.get(str);
						symMap.put(str, count+1);
						singleData.remove(str);
						value = singleData.get("data");
					}
				}
			}
			StringBuilder resultSb = new StringBuilder();
			for(Map.Entry<String, Integer> entry : symMap.entrySet()){
				int frequency = entry.getValue();
				if(frequency > 0){
					// Each symptom seen at least once becomes a font element colored #40d9df
					// holding its name, count and the 次 suffix, followed by a comma. For example,
					// A in 2 rows and B in 1 give fragments with the text A2次 and B1次, joined by
					// one comma.
					resultSb.append("<font color=\"#40d9df\">");
					resultSb.append(entry.getKey());
					resultSb.append(frequency);
					resultSb.append("次");
					resultSb.append("</font>");
					resultSb.append(",");
				}
			}
			
			if(resultSb.length() > 0){
				// Drops the comma left after the last fragment.
				resultSb.replace(resultSb.length() - 1, resultSb.length(), "");
			}
			
			result = resultSb.toString();
		}
		
		return result;
	}

	/**
	 * 获取指定开始时间和结束时间的最早事件
	 * @param startTime 开始时间戳
	 * @param endTime 终止时间戳
	 * @return 最早事件的时间戳
	 */
	public static long getFirstPreparedEvent(long startTime, long endTime) {
		DB db = null;
		HashMap<String, String> row = null;
		long result = 0;
		synchronized (DB.muti_thread_lock) {
			try {
				db = new DB(TABLE_NAME);
				Where where = new Where("dateline >= ? and dateline <= ? ", new ArrayList<String>());
				where.second.add("" + startTime);
				where.second.add("" + endTime);
				// Orders by dateline, so findOne yields the earliest row in the inclusive range.
				row = db.findOne(where, "dateline");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			// Result stays 0 when no row matched or the query failed, and 0 is also the fallback
			// passed to Misc.parseLong.
			if (row != null) {
				result = Misc.parseLong(row.get("dateline"), 0);
			}
		}
		
		
		return result;
	}

}
