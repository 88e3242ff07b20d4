/*
 * Reads knowledge tips from the local database through DB, holding DB.muti_thread_lock while a
 * table is open and closing it in finally. Lookups build a where clause, findData fetches raw
 * rows, and createTip turns each row into a Tip. The single-tip lookups then pick one row at
 * random. The static getLastSyncDateLine reports the newest dateline of any named table.
 */
package com.obnolio.ubaby.logic.tips;

import android.util.Pair;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.tips.Tip;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我感兴趣模块数据业务
 */
public class InterestTipLogic{
	/**
	 * Read by fromDatabase; the single-tip lookups reset it before querying, and
	 * getCoolKnowledgeForIndex uses whatever it holds.
	 */
	private String tableName = "extendknowledge";
	
	 /**
     * 从本地数据库读取最后同步的时间
     *
     * @return
     */
   public static long getLastSyncDateLine(String tableName) {
       long dateTime = 0;
       HashMap<String, String> item = null;
       synchronized (DB.muti_thread_lock) {
           DB db = null;
           try {
               db = new DB(tableName);
               // Sorting by dateline descending makes findOne return the newest row.
               item = db.findOne(null, "dateline" + " desc");
           } catch (Exception e) {
               e.printStackTrace();
           } finally {
               if (db != null) {
                   db.close();
               }
           }
       }
       // The result stays 0 when the table is empty or the query throws, since item then remains
       // null; 0L is also the fallback passed to parseLong.
       if (item != null) {
           dateTime = Misc.parseLong(item.get("dateline"), 0L);
           // Only the events table's value goes through CalendarLogic20.getOldDateline.
           if(tableName.equals("events")){
        	   dateTime = CalendarLogic20.getOldDateline(dateTime);
           }
       }
       return dateTime;
   }
   
   /**
	 * 首页“孕前，孕中，孕晚知识”
	 * @param category
	 * @return
	 */
	public Tip getSingleKnowledgeForIndex(String category){
		tableName = "extendknowledge";
	 	Tip tip = null;
	 	// category is appended unquoted, so it must already be a valid SQL operand, such as a
	 	// number.
	 	String wherecase = " category = " + category;
	 	ArrayList<Tip> list = this.fromDatabase(wherecase, null, null, 0, -1);
	 	if(list!=null && list.size()>0){
	 		tip = Misc.getRandOne(list);
	 	}
	 	return tip;
	}
	public Tip getPeriodKnowledgeForIndex(String category,String keyword){
		tableName = "extendknowledge";
	 	Tip tip = null;
	 	// keyword matches as a substring of the keyword column and must contain no single quote,
	 	// since it is spliced into the clause as-is.
	 	String wherecase = " category = " + category+" and keyword like '%"+keyword+"%'";
	 	ArrayList<Tip> list = this.fromDatabase(wherecase, null, null, 0, -1);
	 	if(list!=null && list.size()>0){
	 		tip = Misc.getRandOne(list);
	 	}
	 	return tip;
	}

	/**
	 * 首页“COOL知识”
	 * @return
	 */
	public ArrayList<Tip> getCoolKnowledgeForIndex(){
		// With no filter, findData substitutes 1=1, so every row is read.
		return this.fromDatabase(null, null, null, 0, -1);
	}

	/**
	 * 从本地数据库读取贴士
	 * @param whereCause
	 * @param params
	 * @param order
	 * @param st
	 * @param offset
	 * @return
	 */
	private ArrayList<Tip> fromDatabase(String whereCause,String[] params,String order,int st,int offset){
		// Returns an empty list, never null, when the query fails or finds nothing.
		ArrayList<Tip> items = new ArrayList<Tip>();
        ArrayList<HashMap<String, String>> list = findData(tableName, whereCause, params, order, st, offset);
        if (list != null) {
            int length = list.size();
            for (int i = 0; i < length; i++) {
                Tip item = createTip(list.get(i));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
	}
	   private ArrayList<HashMap<String, String>> findData(String tableName, String whereCause,
	                                                       String[] params, String order, int st, int offset) {
	       ArrayList<HashMap<String, String>> list = null;
	       // A null or empty clause becomes 1=1, which matches every row.
	       if(whereCause == null || whereCause.length()<1){
	       	whereCause = " 1=1 ";
	       }
	       Pair<String, ArrayList<String>> where = new Pair<>(whereCause, whereCause != null ?
	               new ArrayList<String>() : null);
	       if (whereCause != null && params != null) {
	           for (int i = 0; i < params.length; i++) {
	               where.second.add(params[i]);
	           }
	       }
	       // Every caller here passes -1, which is replaced by 10000 before reaching findAll.
	       if (offset == -1) {
	           offset = 10000;
	       }
	       synchronized (DB.muti_thread_lock) {
	           DB db = null;
	           try {
	               db = new DB(tableName);
	               list = db.findAll(where, order, st, offset);
	           } catch (Exception e) {
	               e.printStackTrace();
	           } finally {
	               if (db != null) {
	                   db.close();
	               }
	           }
	       }
	       return list;
	   }
   
   
	private Tip createTip(HashMap<String, String> listItem) {
        Tip model = new Tip();
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric id, and
        // fromDatabase does not catch it.
        model.id = Integer.parseInt(listItem.get("id"));
        model.content = listItem.get("content");
        model.keyword = listItem.get("keyword");
        return model;
    }
}
