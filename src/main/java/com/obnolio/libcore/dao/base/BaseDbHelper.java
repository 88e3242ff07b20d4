/*
 * Adapts BaseDB to another set of method names. Each BaseDB hook (name, version, minimum version,
 * lock, create, upgrade and pre-open preparation) forwards to an abstract method here, and two
 * BaseDB queries get alternate names. Subclasses still implement BaseDB's getContext. Because the
 * BaseDB constructor calls the name, version, lock and preparation hooks, these implementations
 * run before the subclass's own constructor body.
 */
package com.obnolio.libcore.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.obnolio.libcore.database.BaseDB;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BaseDB的另一套方法名（库名、当前版本即表名后缀、建表升级、打开前准备）
 */
public abstract class BaseDbHelper extends BaseDB {

	public BaseDbHelper(String tname) {
		super(tname);
	}

	public BaseDbHelper(String tname, boolean bind) {
		super(tname, bind);
	}

	public abstract String getDbName();

	public abstract int getCurrentVersion();

	public abstract int getMinVersion();

	protected abstract Byte[] getLock();

	protected abstract void onCreate(SQLiteDatabase db);

	protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * 打开数据库前调用
	 */
	protected abstract void prepareDatabase(Context context, boolean isWritable);

	protected boolean databaseExists(Context context) {
		return chkDataExists(context);
	}

	@Override
	public int getDBMinVersion() {
		return getMinVersion();
	}

	@Override
	public int getDBVersion() {
		return getCurrentVersion();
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
		onCreate(db);
	}

	@Override
	protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	protected void importDatabase(Context context, boolean modifly) {
		// The bind flag given to the constructor arrives here as isWritable.
		prepareDatabase(context, modifly);
	}

	public int getTableSuffix() {
		// Unless overridden, this equals getCurrentVersion, through BaseDB.getTableVersion and
		// getDBVersion.
		return getTableVersion();
	}

	public ArrayList<HashMap<String, String>> query(String table, Pair<String, ArrayList<String>> where, String order, int offset, int limit) {
		// Unlike BaseDB's queries on tableName, this one targets the table the caller names.
		return findAll(table, where, order, offset, limit);
	}

	public HashMap<String, String> queryFirst(Pair<String, ArrayList<String>> where, String order) {
		return findOne(where, order);
	}
}
