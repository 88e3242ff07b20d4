/*
 * Configures the SQLite database "im.db" at schema version 1 for the base helper, supplying the
 * context from IMContext and one static lock object shared by every instance. On creation it
 * builds the versioned conversation and user tables inside one transaction. Message tables are not
 * made up front: checkTableExist creates one for whatever table name it is given, with the same
 * column layout each time.
 */
package com.obnolio.im.ctrl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.im.context.IMContext;

public class IMDB extends IMBaseDB {
	private static final String DB_NAME = "im.db";
	/**
	 * Static, so every IMDB instance returns this same array from getDBLock and so shares one lock
	 * object.
	 */
	public static final Byte[] lock_db = new Byte[]{};

	public IMDB(String tablename) {
		super(tablename);
	}

	public IMDB(String tablename, boolean allowWriteOfNotMainThread) {
		super(tablename, allowWriteOfNotMainThread);
	}

	@Override
	public int getDBMinVersion() {
		return 0;
	}

	@Override
	public int getDBVersion() {
		return 1;
	}

	@Override
	public String getDBName() {
		return DB_NAME;
	}

	@Override
	protected Context getContext() {
		return IMContext.getContext();
	}

	@Override
	protected Byte[] getDBLock() {
		return IMDB.lock_db;
	}

	@Override
	protected void onDBCreate(SQLiteDatabase db) {
		// If either statement throws, the exception is printed and swallowed before
		// setTransactionSuccessful, so endTransaction rolls back and neither table is kept.
		try {
			db.beginTransaction();
			// The version is part of the table name, so with getDBVersion() returning 1 this
			// creates conversation_1 and user_1.
			String sql = "create table conversation_" + getDBVersion() + "(";
			sql += "conversationId  varchar(50) primary key not null default '',";
			sql += "conversationType integer not null default '0',";
			sql += "title varchar(100) not null default '',";
			sql += "icon varchar(100) not null default '',";
			sql += "createdAt integer not null default '0',";
			sql += "conversationStatus integer not null default '0',";
			sql += "latestmessagejson varchar(1000) not null default '',";
			sql += "content varchar(1000) not null default '',";
			sql += "draft varchar(1000) not null default '',";
			sql += "memberCount integer not null default '0',";
			sql += "tag integer not null default '0',";
			sql += "extension varchar(1000) not null default '',";
			sql += "lastModifyTime integer not null default '0',";
			sql += "unreadCount integer not null default '0',";
			sql += "top integer not null default '0',";
			sql += "unReadAtMe integer not null default '0'";
			sql +=   ")";
			db.execSQL(sql);

			sql = "create table user_" + getDBVersion() + "(";
			// Declared int rather than integer, so in SQLite this is an ordinary primary key and
			// not an alias for the rowid.
			sql += "openId int primary key not null default '0', ";
			sql += "nick varchar(100) not null default '',";
			sql += "avatar varchar(100) not null default '',";
			sql += "extension varchar(1000) not null default '',";

			sql += "lastupdate integer not null default '0'";
			
			sql +=   ")";
			db.execSQL(sql);
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
		}
	}

	/**
	 * Empty, so moving between versions runs no migration here.
	 */
	@Override
	protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
@Override
	protected void checkTableExist(SQLiteDatabase db, String table){

		try {
			db.beginTransaction();
			// "if not exists" makes repeated calls for the same table harmless. The name is
			// concatenated directly, so the caller must pass a valid identifier.
			String sql = "create table if not exists " + table + "(";
			// As an integer primary key, messageId is SQLite's rowid alias.
			sql += "messageId integer primary key not null default '0',";
			sql += "conversationId varchar(50) not null default '',";
			sql += "createdAt integer not null default '0',";
			sql += "messageContent varchar(1000) not null default '',";
			sql += "senderId integer not null default '0',";
			sql += "tag integer not null default '0',";
			sql += "atOpenIds varchar(1000) not null default '',";
			sql +=  "extension varchar(1000) not null default ''";
			sql += ")";
			db.execSQL(sql);

			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
		}

	}
}
