/*
 * Maps BaseDB's hooks onto another set of abstract names (getVersion, getLock, onUpgrade, init and
 * so on), so subclasses implement those names instead. It also adds query, queryList, queryMap,
 * queryTable and save, which pass their arguments to BaseDB's findOne, findAll, findAll3 and
 * insert. An insert overload updates first and inserts only when nothing matched.
 */
package com.obnolio.libcore.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.obnolio.libcore.database.BaseDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * BaseDB的另一套方法名：库名、版本、建表升级，以及各种查询的叫法
 */
public abstract class BaseDatabase extends BaseDB {

	public BaseDatabase(String tname) {
		super(tname);
	}

	public BaseDatabase(String tname, boolean bind) {
		super(tname, bind);
	}

	public abstract int getMinVersion();

	public abstract int getVersion();

	public abstract String getDatabaseName();

	protected abstract Byte[] getLock();

	/**
	 * The default create step does nothing, and onDBCreate routes here. Subclasses that need
	 * tables at creation override it.
	 */
	protected void onCreate(SQLiteDatabase db) {
	}

	protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * 打开数据库前调用
	 */
	protected abstract void init(Context context, boolean reinit);

	protected boolean hasDatabase(Context context) {
		return chkDataExists(context);
	}

	@Override
	public int getDBMinVersion() {
		return getMinVersion();
	}

	@Override
	public int getDBVersion() {
		return getVersion();
	}

	@Override
	public String getDBName() {
		return getDatabaseName();
	}

	@Override
	protected Byte[] getDBLock() {
		return getLock();
	}

	@Override
	protected void onDBCreate(SQLiteDatabase db) {
		onCreate(db);
	}

	@Override
	protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	protected void importDatabase(Context context, boolean modifly) {
		// BaseDB's import hook becomes init, and the modifly flag is passed as reinit.
		init(context, modifly);
	}

	/**
	 * This getter and getTableSuffix both return the same getTableVersion value.
	 */
	public int getSuffix() {
		return getTableVersion();
	}

	public int getTableSuffix() {
		return getTableVersion();
	}

	public HashMap<String, String> query(Pair<String, ArrayList<String>> where) {
		return findOne(where);
	}

	public HashMap<String, String> query(Pair<String, ArrayList<String>> where, String order) {
		return findOne(where, order);
	}

	public ArrayList<HashMap<String, String>> query(Pair<String, ArrayList<String>> where, String order, int offset, int limit) {
		return findAll(where, order, offset, limit);
	}

	/**
	 * 指定表、列与分组（分组内容可以带order by）
	 */
	public ArrayList<HashMap<String, String>> query(String table, Pair<String, ArrayList<String>> where, String columns, String groupBy, int limit, int offset) {
		// Here limit comes before offset, which is the reverse of the four-argument query
		// overload, so check the argument order when calling.
		return findAll3(table, where, columns, groupBy, limit, offset);
	}

	public ArrayList<HashMap<String, String>> queryTable(String table, Pair<String, ArrayList<String>> where, String columns, String groupBy, int limit, int offset) {
		return findAll3(table, where, columns, groupBy, limit, offset);
	}

	public ArrayList<HashMap<String, String>> queryList(Pair<String, ArrayList<String>> where, String order, int offset, int limit) {
		return findAll(where, order, offset, limit);
	}

	public HashMap<String, String> queryMap(Pair<String, ArrayList<String>> where, String order) {
		return findOne(where, order);
	}

	public long save(Map<String, ?> values, boolean replace) {
		return insert(values, replace);
	}

	/**
	 * 有符合where的记录时更新，否则插入
	 */
	public long insert(Map<String, ?> values, Pair<String, ArrayList<String>> where) {
		// Update-then-insert. If update reports more than zero rows, that count is returned.
		// Otherwise the values are inserted without replace and insert's result is returned.
		// Example: two matching rows give 2, and no match gives whatever insert returns.
		int updated = update(values, where);
		return updated > 0 ? updated : insert(values, false);
	}
}
