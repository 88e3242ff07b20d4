/*
 * Turns rows from the SQLite table of T, or entries of a JSON object or array, into lists of T.
 * Every database overload funnels into the five-argument fromDatabase, which builds a condition
 * pair of clause and arguments, queries under the shared DB lock and hands each row map to create.
 * The JSON path hands each nested JSONObject to create and can attach a parent Item. Entries for
 * which create returns null are skipped, and failures are printed rather than thrown, so callers
 * get a possibly empty list, never null.
 */
package com.obnolio.ubaby.generic;

import android.util.Pair;

import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GenericItemListCreator<T extends Item> extends
        GenericItemCreator<T> {

    /**
     * 从SQlite数据库中根据条件获取数据
     * @param where
     * @param params
     * @param page
     * @param perPage
     * @param order
     * @return 获取到的泛型实例对应的ArrayList
     */
    public ArrayList<T> fromDatabase(String where, String[] params, int page,
                                     int perPage, String order) {
    	
    	Where wc = new Where(where, new ArrayList<String>());
    	wc.second.addAll(Misc.toArrayList(params));
        
        // Pages are counted from 1: page 3 with perPage 20 gives start 40 and a count of 20.
        ArrayList<T> result = this.fromDatabase(where, params, order, (page - 1)
                * perPage, perPage);

        return result;
    }

    /**
     * 快速获取自定义数量的资讯列表，最终通过@fromDatabase(String where, String[] params, String order, int st, int offset)返回
     * @param where 查找条件
     * @param parms 查找条件（已经过滤的）
     * @param limit 获取的数据个数
     * @return 获取到的泛型实例对应的ArrayList
     */
    public ArrayList<T> fromDatabase(String where, String[] parms, int limit) {
        // Passes an empty order string.
        return this.fromDatabase(where, parms, "", limit);
    }

    /**
     * @param where 查找条件
     * @param parms 查找条件（已经过滤的）
     * @param order 排序方式
     * @param limit 获取的数据个数
     * @return 获取到的泛型实例对应的ArrayList
     */
    public ArrayList<T> fromDatabase(String where, String[] parms,
                                     String order, int limit) {
        return fromDatabase(where, parms, order, 0, limit);
    }
    
    public ArrayList<T> fromDatabase(ArrayList<Integer> ids,String where,String[] params,String order,int limit){
    	ArrayList<String> wheres=new ArrayList<String>();
    	String where1="";
    	// A null or empty id list adds no id condition.
    	if(ids!=null && ids.size()>0){
    		where1=Misc.concat(" id in ","(",Misc.join(ids.toArray()),")");
    	}
    	if(where1.length()>0){
    		wheres.add(where1);
    	}
    	if(where!=null && where.length()>0){
    		wheres.add(where);
    	}
        // The id filter and the caller's where clause go to Misc.joinWithQuote with an " AND "
        // separator and parenthesis arguments; st is fixed at 0.
        return this.fromDatabase(Misc.joinWithQuote(wheres.toArray(), " AND ", "(", ")"), params, order, 0, limit);
    }

    /**
     * 从数据库数目为offset的资讯列表，从st(起始)开始
     * @param where 查找条件
     * @param params 查找条件（已经过滤的）
     * @param order 排序方式
     * @param st 起始位置
     * @param offset 数据数
     * @return 获取到的泛型实例对应的ArrayList
     */
    public ArrayList<T> fromDatabase(String where, String[] params,
                                     String order, int st, int offset) {

        ArrayList<T> items = new ArrayList<T>();
        ArrayList<HashMap<String, String>> list = null;

        // A null or empty condition becomes the always-true 1=1, so the query still has a clause.
        if(where == null || where.length() == 0) where = " 1=1 ";
        Pair<String, ArrayList<String>> it = new Pair<String, ArrayList<String>>(where,
                (where != null) ? new ArrayList<String>() : null);

        // Arguments are appended in order, to fill the clause's placeholders one by one.
        if(where != null && params != null) {
            for(int i = 0; i < params.length; i++) {
                it.second.add(params[i]);
            }
        }

        // -1 requests no limit in practice: the count is capped at 10000 rows.
        if(offset == -1) {
            offset = 10000;
        }

        // 获取信息
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(getTableName());
                list = db.findAll(it, order, st, offset);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(db != null) {
                    db.close();
                }
            }
        }
        
        if(list!=null){
            for(int i = 0, c = list.size(); i < c; i++) {
                // Each row is a HashMap, so T needs a public constructor taking exactly HashMap;
                // otherwise create yields null and the row is dropped.
                T t = create(list.get(i));
                if(t != null) {
                    items.add(t);
                }
            }
        }
        return items;
    }

    /**
     * 从JSONObject中获得对应与泛型实例类的ArrayList泛型实例类的ArrayList
     * 调用的是fromJson(JSONObject json, String jsonTagName, Item parent)方法
     * @param json 要解析的json串（JSONOject）
     * @param jsonTagName json串的节点名
     * @return 从json串中获取对应于本泛型类实例的ArrayList实例集
     */
    public ArrayList<T> fromJson(JSONObject json, String jsonTagName) {
        return fromJson(json, jsonTagName, null);
    }

    /**
     * 从JSONObject中获得对应与泛型实例类的ArrayList泛型实例类的ArrayList
     * @param json 要解析的json串（JSONOject）
     * @param jsonTagName json串的节点名
     * @param parent 父节点
     * @return 从json串中获取对应于本泛型类实例的ArrayList实例集
     */
    public ArrayList<T> fromJson(JSONObject json, String jsonTagName,
                                 Item parent) {
        ArrayList<T> Items = new ArrayList<T>();
        try {
            // A null tag parses json itself; a missing tag throws, is caught below, and yields an
            // empty list.
            Object subData = jsonTagName == null ? json : json.get(jsonTagName);
            // For an object, every value under each key is one item, taken in the iterator's key
            // order.
            if(subData.getClass().equals(JSONObject.class)) {
                JSONObject subList = (JSONObject)subData;
                Iterator<String> it = subList.keys();
                while(it.hasNext()) {
                    String key = it.next();
                    // Each entry has its own try, so one bad entry does not discard the others.
                    try {
                        T u = create(subList.getJSONObject(key));
                        if(u == null) {
                            continue;
                        }
                        if(parent != null) {
                            u.setParent(parent);
                        }
                        Items.add(u);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(subData.getClass().equals(JSONArray.class)) {
                JSONArray subList = (JSONArray)subData;
                int length = subList.length();
                for(int i = 0; i < length; i++) {
                    try {
                        // T needs a public constructor taking exactly JSONObject.
                        T u = create(subList.getJSONObject(i));
                        if(u == null) {
                            continue;
                        }
                        if(parent != null) {
                            u.setParent(parent);
                        }
                        Items.add(u);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return Items;
    }
}
