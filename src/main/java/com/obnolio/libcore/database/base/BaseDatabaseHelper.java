/*
 * Adapts BaseDB to another naming scheme. The BaseDB hooks forward to createTables, upgradeTables,
 * getDbName, getDbVersion and getLock, and many query names forward to BaseDB's findOne, findAll,
 * getCount and insert. Before the database opens, init copies a prebuilt database from the assets
 * when no file exists yet. The file version and the table-name suffix both come from
 * getTableVersion, which defaults to getDbVersion, so overriding either one moves both.
 */
package com.obnolio.libcore.database.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.obnolio.libcore.database.BaseDB;
import com.obnolio.libcore.util.NetStreamUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * BaseDB的另一套方法名：建表、升级、库名与版本，以及各种查询的叫法
 */
public abstract class BaseDatabaseHelper extends BaseDB {

	public BaseDatabaseHelper(String tname) {
		super(tname);
	}

	public BaseDatabaseHelper(String tname, boolean bind) {
		super(tname, bind);
	}

	protected abstract void createTables(SQLiteDatabase db);

	protected abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

	public abstract String getDbName();

	public abstract int getDbVersion();

	protected abstract Byte[] getLock();

	/**
	 * 打开数据库前调用: 数据库不存在时从 assets 中导入
	 */
	protected void init(Context context, boolean resetDb) {
		// Runs only when the file is absent, so an existing database is never overwritten here.
		if (!chkDataExists(context)) {
			try {
				// The asset must carry the same name as the database, and the stream is handed to
				// NetStreamUtil.importData under that name.
				BufferedInputStream in = new BufferedInputStream(context.getAssets().open(getDbName()), 8192);
				NetStreamUtil.importData(in, getDbName());
				in.close();
			} catch (IOException e) {
				// An IOException, for example from a missing asset, is only printed. Opening then
				// continues, and if no file was written, SQLiteOpenHelper creates an empty one and
				// calls createTables.
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getDBMinVersion() {
		// Always 0; this class sets no minimum version.
		return 0;
	}

	/**
	 * The file's version is the table version, so upgradeTables runs when it rises.
	 */
	@Override
	public int getDBVersion() {
		return getTableVersion();
	}

	/**
	 * Unless a subclass overrides it, the table version is getDbVersion.
	 */
	@Override
	public int getTableVersion() {
		return getDbVersion();
	}

	@Override
	public String getDBName() {
		return getDbName();
	}

	@Override
	protected Byte[] getDBLock() {
		return getLock();
	}

	@Override
	protected void onDBCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeTables(db, oldVersion, newVersion);
	}

	@Override
	protected void importDatabase(Context context, boolean modifly) {
		init(context, modifly);
	}

	/**
	 * This and the following query, get, count and save names are plain forwards. Single-row ones
	 * return an empty map when nothing matches, and a limit of 0 or less means no limit.
	 */
	public HashMap<String, String> query(Pair<String, ArrayList<String>> where) {
		return findOne(where);
	}

	public HashMap<String, String> query(Pair<String, ArrayList<String>> where, String order) {
		return findOne(where, order);
	}

	/**
	 * No offset, so rows are taken starting from the first match.
	 */
	public ArrayList<HashMap<String, String>> query(Pair<String, ArrayList<String>> where, String order, int limit) {
		return findAll(where, order, limit);
	}

	public ArrayList<HashMap<String, String>> query(Pair<String, ArrayList<String>> where, String order, int offset, int limit) {
		return findAll(where, order, offset, limit);
	}

	public HashMap<String, String> queryFirst(Pair<String, ArrayList<String>> where) {
		return findOne(where);
	}

	public HashMap<String, String> queryFirst(Pair<String, ArrayList<String>> where, String order) {
		return findOne(where, order);
	}

	public HashMap<String, String> queryFirstOrdered(Pair<String, ArrayList<String>> where, String order) {
		return findOne(where, order);
	}

	public HashMap<String, String> querySingleRow(Pair<String, ArrayList<String>> where) {
		return findOne(where);
	}

	public HashMap<String, String> queryOne(Pair<String, ArrayList<String>> where) {
		return findOne(where);
	}

	public HashMap<String, String> getRow(Pair<String, ArrayList<String>> where) {
		return findOne(where);
	}

	public HashMap<String, String> getFirstRow(Pair<String, ArrayList<String>> where, String order) {
		return findOne(where, order);
	}

	public ArrayList<HashMap<String, String>> getRows(Pair<String, ArrayList<String>> where, int limit) {
		return findAll(where, limit);
	}

	public ArrayList<HashMap<String, String>> queryAll(Pair<String, ArrayList<String>> where) {
		return findAll(where);
	}

	public ArrayList<HashMap<String, String>> queryList(Pair<String, ArrayList<String>> where, String order, int limit) {
		return findAll(where, order, limit);
	}

	public int count(Pair<String, ArrayList<String>> where) {
		return getCount(where);
	}

	/**
	 * With replace true, a conflicting row is overwritten instead of the insert failing.
	 */
	public long save(Map<String, ?> values, boolean replace) {
		return insert(values, replace);
	}
}
