/*
 * Key-value settings store built on ParentDB: it supplies the database name, version 43, a static
 * lock object and the application context, and creates one table whose rows pair a unique key with
 * a text value. No import step runs before the database opens.
 */
package com.obnolio.libcore.database.child;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.libcore.context.ApplicationManager;

/**
 * 设置数据库，键值表settings
 */
public class SettingsDB extends ParentDB {

	public static final String TABLE_NAME = "settings";
	private static final String DB_NAME = "settings.db";

	public static final Byte[] settings_lock = new Byte[0];
	/**
	 * Static, so every SettingsDB instance returns this same array from getDBLock.
	 */
	private static final Byte[] dblock = new Byte[0];

	public SettingsDB(String tname) {
		super(tname);
	}

	public SettingsDB(String tname, boolean bind) {
		super(tname, bind);
	}

	@Override
	public int getDBVersion() {
		return 43;
	}

	@Override
	public String getDBName() {
		return DB_NAME;
	}

	@Override
	protected Byte[] getDBLock() {
		return dblock;
	}

	@Override
	protected Context getContext() {
		return ApplicationManager.getContext();
	}

	@Override
	protected void importDatabase(Context context, boolean modifly) {
	}

	@Override
	protected void onDBCreate(SQLiteDatabase db) {
		// The version is part of the table name, so version 43 gives settings_43, and changing
		// getDBVersion makes this create a table with another name. The primary key allows one row
		// per key, and both columns default to empty text.
		db.execSQL("create table if not exists " + TABLE_NAME + "_" + getDBVersion()
				+ " (key varchar(100) primary key not null default '', value text not null default '')");
	}
}
