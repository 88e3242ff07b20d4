/*
 * Picks a random tip from the extendknowledge table for a category. findByCategory builds a where
 * clause, queryTips turns rows into Tip objects, and queryRows opens a DatabaseHelper on the table
 * under DatabaseHelper.dbLock and closes it after the query. A failed query is printed and yields
 * an empty list, so the caller gets null.
 */
package com.obnolio.ubaby.logic.tip;

import android.util.Pair;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.model.tips.Tip;

import java.util.ArrayList;
import java.util.HashMap;

public class TipSearcher {
    private String table = "extendknowledge";

    public Tip findByCategory(String categoryId) {
        table = "extendknowledge";
        // The category id goes into the clause with no bind arguments; a limit of -1 is widened to
        // 10000 rows below.
        ArrayList<Tip> res = queryTips(" category = "+ categoryId, null, null, 0, -1);
        if (res != null && res.size() > 0) {
            // Returns null when no rows match.
            return MiscUtils.randomElement(res);
        }
        return null;
    }

    private ArrayList<Tip> queryTips(String where, String[] args, String orderBy, int start, int limit) {
        ArrayList<Tip> list = new ArrayList<Tip>();
        ArrayList<HashMap<String, String>> result = queryRows(table, where, args, orderBy, start, limit);
        if (result != null) {
            int size = result.size();
            for (int i=0; i<size; i++) {
                Tip tip = toTip(result.get(i));
                if (tip != null) {
                    list.add(tip);
                }
            }
        }
        return list;
    }

    private ArrayList<HashMap<String, String>> queryRows(String table, String where, String[] args, String orderBy, int start, int limit){
        ArrayList<HashMap<String, String>> result = null;
        // A null or empty clause becomes " 1=1 ", which matches every row.
        if(null == where || where.length() < 1){
            where = " 1=1 ";
        }

        // The pair carries the clause and a list of bind values copied in order from args.
        Pair<String, ArrayList<String>> whereArgs = new Pair<String, ArrayList<String>>(where, null==where?null:new ArrayList<String>());

        if(null != where && null != args){
            for(int i = 0; i < args.length; i++){
                whereArgs.second.add(args[i]);
            }
        }

        if(-1 == limit){
            limit = 10000;
        }

        synchronized (DatabaseHelper.dbLock) {
            DatabaseHelper dbHelper = null;
            try {
                dbHelper = new DatabaseHelper(table);
                result = dbHelper.query(whereArgs,orderBy, start, limit);
            } catch(Exception e){
                e.printStackTrace();
            }finally {
                if(null != dbHelper){
                    dbHelper.close();
                }
            }
        }
        return result;
    }

    private Tip toTip(HashMap<String, String> hashMap){
        Tip tip = new Tip();
        // parseInt throws on a missing or non-numeric id, and since queryTips doesn't catch it,
        // the exception reaches findByCategory's caller.
        tip.id = Integer.parseInt(hashMap.get("id"));
        tip.content = hashMap.get("content");
        tip.keyword = hashMap.get("keyword");
        return tip;
    }
}
