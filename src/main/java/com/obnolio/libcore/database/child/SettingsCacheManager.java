/*
 * Keeps settings as string key/value pairs in a static Cache of 100 (the size given to its
 * constructor), backed by the key and value columns of the SettingsDB table. When a lookup misses,
 * the callback reads from the database under SettingsDB.settings_lock. It opens a fresh SettingsDB
 * for each read and closes it in a finally block. The static put, get, remove and removeAll
 * methods only forward to that one cache.
 */
package com.obnolio.libcore.database.child;

import android.util.Pair;

import com.obnolio.libcore.database.Cache;
import com.obnolio.libcore.database.Row;
import com.obnolio.im.ctrl.db.Rows;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsCacheManager {

	/**
	 * 内存缓存，缓存键值对
	 */
	private static Cache<String, String> memCache = new Cache<String, String>(new Cache.CallBack<String, String>() {

		@Override
		public String onMiss(String key) {
			// The first miss on an empty cache loads the whole table into the cache and answers
			// from it; a key that did not stay in the cache (more rows than it holds) and later
			// misses query only the requested key.
			if (memCache.getSize()  == 0) {
				// The where clause " 1 = 1 " with no arguments matches every row, so the table is
				// loaded in one query.
				Pair<String, ArrayList<String>> sqlWhere =new Pair<String, ArrayList<String>>(" 1 = 1 ",null);
				Rows rows = null;
				synchronized (SettingsDB.settings_lock) {
					SettingsDB mdb = null;
					try {
						mdb = new SettingsDB(SettingsDB.TABLE_NAME);
						rows = new Rows(mdb.findAll(sqlWhere, 200));
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(mdb!=null){
							mdb.close();
						}
					}
				}
				// Rows with a null key or value are skipped, so they never enter the cache.
				if (rows != null) {
					for (Row one : rows) {
						String mKey = one.get("key");
						String mValue = one.get("value");
						if (mKey != null && mValue != null) {
							memCache.put(mKey, mValue);
						}
					}
				}
				String value = memCache.getRaw(key);
				// If the bulk load filled the cache but not with this key, the recursive call sees
				// a non-empty cache and takes the single-key branch. If the table was empty the
				// size is still 0, so it returns null instead of recursing forever.
				return value != null || memCache.getSize() == 0 ? value : onMiss(key);
			} else {
				Pair<String, ArrayList<String>> sqlWhere =new Pair<String, ArrayList<String>>("key=?",new ArrayList<String>());
				sqlWhere.second.add(key);
				HashMap<String,String> result = null;
				synchronized (SettingsDB.settings_lock) {
					SettingsDB mdb = null;
					try {
						mdb = new SettingsDB(SettingsDB.TABLE_NAME);
						result = mdb.findOne(sqlWhere);
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
						if(mdb!=null){
							mdb.close();
						}
					}
				}
				// A null result from an exception or an empty row map both count as "no such
				// setting".
				if (result == null || result.size() <= 0) {
					return null;
				} else {
					return result.get("value");
				}
			}
		}

		@Override
		public HashMap<String, String> onMisses(String keyType) {
			return null;
		}

		@Override
		public void onRemove(String key, String value) {
		}

		@Override
		public void afterHit(String key, String value) {

		}
	}, 100);

	/**
	 * An instance method that hands out the shared static cache, so every SettingsCacheManager
	 * object sees the same entries.
	 */
	public Cache<String, String> getCache() {
		return memCache;
	}

	public static void put(String key, String value) {
		memCache.put(key, value);
	}

	public static String get(String key) {
		return memCache.get(key);
	}
	
	public static void remove(String key){
		memCache.remove(key);
	}
	
	public static void removeAll(){
		memCache.removeAll();
	}
}
