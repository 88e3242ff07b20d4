/*
 * Reads today's symptom record and knowledge-table sync times from local databases. The two
 * symptom readers look up the event 6 row at today's dateline in the events table under
 * DB.muti_thread_lock; one splits its data, the other returns it raw. getKnowledgeLastSyncDateline
 * reads the newest dateline of a given knowledge table under KnowledgeDB.dblock. Each opens its
 * own handle and closes it in finally.
 */
package com.obnolio.ubaby.logic;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.database.KnowledgeDB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 记录知识库中的数据
 */
public class KnowledgeLogic {
	/**
	 * 获取当天的症状
	 * @return
	 */
	public static String[] getTodaySymptom() {
		long dateline = CalendarLogic20.getTodayDateline();
		Row row = null;
		String[] result = null;
		Where where = new Where("event = 6 and dateline = ?", new ArrayList<String>());
		where.second.add(dateline + "");
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events");
				// An exception is printed and leaves row null, so the method returns null.
				row = new Row(db.findOne(where));
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db != null) db.close();
			}
		}
		if(row != null){
			String data = row.get("data");
			if(data != null && data.length() > 0){
				// Symptoms are stored joined by "||", e.g. "a||b" gives two entries; null or empty
				// data gives null.
				result = data.split("\\|\\|");
			}
		}
		return result;
	}
	
	/**
	 * 获取当天的症状
	 * @return
	 */
	public static String getTodaySyms() {
		long dateline = CalendarLogic20.getTodayDateline();
		Row row = null;
		Where where = new Where("event = 6 and dateline = ?", new ArrayList<String>());
		where.second.add(dateline + "");
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events");
				row = new Row(db.findOne(where));
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db != null) db.close();
			}
		}
		return row != null ? row.get("data") : null;
	}
	
	/*-------------------------------------知识库-------------------------------------*/
	/**
	 * 获取最后记录时间
	 * @return
	 */
	public static long getKnowledgeLastSyncDateline(String tableName) {
		long dateline = 0;
		HashMap<String,String> row = null;
		synchronized (KnowledgeDB.dblock) {
			KnowledgeDB db = null;
			try {
				db = new KnowledgeDB(tableName);
				// A null filter with descending dateline order makes the first row the latest; no
				// row or an unparsable value leaves 0.
				row = db.findOne(null, "dateline desc");
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db != null) db.close();
			}
		}
		if(row != null){
			dateline = Misc.parseLong(row.get("dateline"), 0);
		}
		return dateline;
		
	}
}
