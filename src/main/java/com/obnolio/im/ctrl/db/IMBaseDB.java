package com.obnolio.im.ctrl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.libcore.database.BaseDB;

/**
 * Base of the IM database: a BaseDB whose message tables, one per conversation, are created on
 * demand through checkTableExist.
 */
public abstract class IMBaseDB extends BaseDB {

	public IMBaseDB(String tablename) {
		super(tablename);
	}

	public IMBaseDB(String tablename, boolean allowWriteOfNotMainThread) {
		super(tablename, allowWriteOfNotMainThread);
	}

	/**
	 * The IM database ships no data to import.
	 */
	@Override
	protected void importDatabase(Context context, boolean modifly) {
	}

	protected void checkTableExist(SQLiteDatabase db, String table) {
	}

	/**
	 * Creates the message table named by table (without the version suffix) if it is missing.
	 */
	public void checkMesageTableExist(String table) {
		checkTableExist(database, table + "_" + getDBVersion());
	}
}
