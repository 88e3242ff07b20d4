/*
 * Declares the forum SQLite database for the ParentDB base class by supplying its file name,
 * version, minimum version, lock object and application context. In onDBCreate it builds a
 * notification table whose name carries the version number. No upgrade step changes the schema.
 */
package com.obnolio.dayima.v2.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.database.child.ParentDB;

/**
 * 交流中心数据库.
 * 
 *
 */
public class ForumDB extends ParentDB {
	static final String DB_NAME = "forum.db";
	public static Byte[] forumdb_lock = new Byte[]{};
	public static Byte[] dblock = new Byte[]{};
	
	 /**
     * 构造方法.
     * @param tablename 数据表名称
     */
	public ForumDB(String tablename) {
		super(tablename);
	}
	
	 /**
     * 构造方法.
     * @param tablename 数据表名称
     */
	public ForumDB(String tablename, boolean iscover) {
		super(tablename, iscover);
	}


	@Override
	protected Context getContext() {
		return Base.getAppContext().getApplicationContext();
	}

	@Override
	protected void onDBCreate(SQLiteDatabase db) {
		String sql = null;
		// The create runs in a transaction. setTransactionSuccessful is reached only if execSQL
		// did not throw, so endTransaction in finally rolls back a failed create.
		try {
			db.beginTransaction();
			//帖子消息通知相关
			sql = "create table notification_" + this.getDBVersion()+"(";
			sql +="id int primary key not null default '0', ";
			sql +="type varchar(30) not null default '',";
			sql +="content text not null default '',";
			sql +="isread integer not null default '0',";
			sql +="dateline integer not null default '0'";
			sql +=")";
			db.execSQL(sql);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int nowVersion) {
        // No version has a migration step: oldVersion 1 and every other value leave the schema as
        // it is.
        switch (oldVersion) {
        case 1:
            break;
        default:
        }
	}
	
	@Override
	public int getDBMinVersion() {
		return 0;
	}

	@Override
	public int getDBVersion() {
		return 2;
	}

	@Override
	public String getDBName() {
		return DB_NAME;
	}

	@Override
	protected Byte[] getDBLock() {
		// The lock is the static dblock array, so every ForumDB instance hands the base class the
		// same object.
		return dblock;
	}

}
