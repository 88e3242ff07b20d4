/*
 * A second adapter over BaseDB. Subclasses give the name, version, minimum version, lock array,
 * and table create and upgrade code under these names, and each BaseDB hook forwards to its
 * counterpart.
 */
package com.obnolio.libcore.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.libcore.database.BaseDB;

/**
 * BaseDB的另一套方法名（库名、版本、建表升级、锁）
 */
public abstract class BaseDbHelper extends BaseDB {

	public BaseDbHelper(String tname) {
		super(tname);
	}

	public BaseDbHelper(String tname, boolean bind) {
		super(tname, bind);
	}

	public abstract String getDatabaseName();

	public abstract int getVersion();

	public abstract int getMinVersion();

	protected abstract Byte[] getEmptyBytes();

	protected abstract void createTables(SQLiteDatabase db);

	protected abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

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
		return getEmptyBytes();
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
	}
}
