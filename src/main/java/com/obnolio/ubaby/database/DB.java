package com.obnolio.ubaby.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.ParentDB;

/**
 * The tables of ubaby.db (events, extenduserinfo, tip, test, ...) through the table API of
 * ParentDB. DatabaseHelper opens the same file; both use the table suffix 6.
 */
public class DB extends ParentDB {
	/** Callers hold it around every open-use-close of a DB. */
	public static Byte[] muti_thread_lock = new Byte[0];
	static Byte[] dblock = new Byte[0];

	public DB(String tableName) {
		super(tableName);
	}

	public DB(String tableName, boolean writable) {
		super(tableName, writable);
	}

	@Override
	public String getDBName() {
		return "ubaby.db";
	}

	@Override
	public int getDBMinVersion() {
		return 0;
	}

	@Override
	public int getDBVersion() {
		return 6;
	}

	@Override
	protected Byte[] getDBLock() {
		return dblock;
	}

	@Override
	protected Context getContext() {
		return ApplicationManager.getInstance();
	}

	@Override
	protected void onDBCreate(SQLiteDatabase db) {
		DatabaseHelper.createTables(db, getDBVersion());
	}
}
