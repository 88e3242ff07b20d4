/*
 * Runs a paged database query on the item type's table, then turns each returned row map into an
 * item with createItem.
 */
package com.obnolio.ubaby.data;

import android.util.Pair;

import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ItemQueryDao<T extends Item> extends ItemDao<T> {

	/**
	 * @param whereArgs Where args
	 * @param size 一次搜索的条数
	 * @return ArrayList
	 */
	public ArrayList<T> query(String where, String[] whereArgs, String orderBy, int size) {
		// Always reads page 0.
		return query(where, whereArgs, orderBy, 0, size);
	}

	/**
	 * @param whereArgs Where args
	 * @param pageNo 页号
	 * @param size 一次搜索的条数
	 * @return ArrayList
	 */
	public ArrayList<T> query(String where, String[] whereArgs, String orderBy, int pageNo, int size) {
		List<? extends Map<String, String>> list = null;

		ArrayList<T> pListResult = new ArrayList<T>();
		// An empty or null where becomes 1=1, which matches every row.
		if (null == where || where.length() == 0) {
			where = " 1=1 ";
		}
		// where cannot be null after the check above, so second is always a fresh list, filled
		// from whereArgs in order.
		Pair<String, ArrayList<String>> selection = new Pair<String, ArrayList<String>>(where, where != null ? new ArrayList<String>() : null);
		if (where != null && whereArgs != null) {
			for (int i = 0; i < whereArgs.length; i++) {
				selection.second.add(whereArgs[i]);
			}
		}
		// A size of -1 asks for every row and becomes a limit of 10000.
		if (-1 == size) {// -1 表示拿全部的条目
			size = 10000;
		}
		
		DatabaseHelper dh = null;
		// The shared dbLock is held across opening, querying and closing, and the helper is closed
		// even when the query throws.
		synchronized (DatabaseHelper.dbLock) {
			try {
				dh = new DatabaseHelper(getTableName());
				list = dh.query(selection, orderBy, pageNo, size);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(dh!=null){
					dh.close();
				}
			}
		}
		// A failed query leaves list null and yields an empty result; rows that createItem cannot
		// build are skipped.
		if (list != null) {
			size = list.size();
			for (int i = 0; i < size; i++) {
				T bean = createItem(list.get(i));
				if (bean != null) {
					pListResult.add(bean);
				}
			}
		}
		return pListResult;
	}

}
