/*
 * Defines the userinfo.db SQLite store for baby event records, baby profiles and three
 * measurement-standard tables, and plugs it into ParentDB through overridden hooks for name,
 * version, context, lock, creation, upgrade and import. Every table name carries the schema
 * version as a suffix, so at version 3 the tables are babyevents_3, babynewevents_3, babyinfo_3
 * and so on. A fresh database gets all tables in onDBCreate. onDBUpgrade brings version 1 or 2
 * files forward by adding babyinfo and babynewevents, and fills babynewevents from the copy of
 * userinfo.db bundled in the app's assets. importDatabase copies that bundled file into the
 * databases directory when no copy is found there.
 */
package com.obnolio.ubaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.ParentDB;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

public class UserDB extends ParentDB {
	private static final String DB_NAME = "userinfo.db";

	/**
	 * Public lock held while the bundled userinfo.db is written to the files directory and read
	 * back during upgrade, so other code synchronizing on it cannot replace that temporary copy
	 * mid-read.
	 */
	public static Byte[] muti_thread_lock = new Byte[0];

	/**
	 * Private lock handed to ParentDB through getDBLock, separate from muti_thread_lock.
	 */
	private static final Byte[] dblock = new Byte[0];

	/**
	 * Static, so one flag is shared by every UserDB instance whatever its table name; it limits
	 * importDatabase to one pass per process.
	 */
	public static boolean DATA_INITED_BABY_EVENT = false;

	public UserDB(String tableName) {
		super(tableName);
	}

	public UserDB(String tableName, boolean iswrite) {
		super(tableName, iswrite);
	}

	@Override
	protected Context getContext() {
		// Application-level context; onDBUpgrade reads the bundled asset through getContext as
		// well.
		return Base.getAppContext().getApplicationContext();
	}

	@Override
	protected void onDBCreate(SQLiteDatabase db) {
		// Lets ParentDB do its own creation work before the tables below are added.
		super.onDBCreate(db);
		// All statements share one transaction: if any throws, the catch prints it,
		// setTransactionSuccessful is skipped and endTransaction rolls every table back.
		try {
			db.beginTransaction();
			String sql = "create table babyevents_" + this.getDBVersion() + " (";
			sql = sql + "event integer not null default '0', ";// 事件Id
			sql = sql + "data varchar(2000) not null default '', ";// 事件内容描述
			sql = sql + "dateline integer not null default '0', ";// 产生时间
			sql = sql + "updatetime varchar(20) not null default '0' ,";// 更新时间
			sql = sql + "mtime varchar(20)  not null default '0', ";// 同步时间
			sql = sql + "relationid varchar(1000) not null default '', ";// 关联值
			sql = sql + "imgs varchar(2000) not null default '', ";// 图片
			sql = sql + "memo varchar(1000) not null default '', ";
			// Composite key: at most one babyevents row per (dateline, event) pair; relationid
			// here is free text and not part of the key.
			sql = sql + "primary key (dateline, event)";
			sql = sql + ")";
			db.execSQL(sql);
			// Index names are global in a SQLite database, hence eventIndex0..4 here and
			// eventIndex20..24 for babynewevents; "if not exists" turns a repeated name into a
			// no-op instead of an error.
			sql = "create index if not exists eventIndex0  on babyevents_" + this.getDBVersion() + " (event,dateline);";
			db.execSQL(sql);
			sql = "create index if not exists eventIndex1  on babyevents_" + this.getDBVersion() + " (event);";
			db.execSQL(sql);
			sql = "create index if not exists eventIndex2  on babyevents_" + this.getDBVersion() + " (dateline);";
			db.execSQL(sql);
			sql = "create index if not exists eventIndex3  on babyevents_" + this.getDBVersion() + " (mtime);";
			db.execSQL(sql);
			sql = "create index if not exists eventIndex4  on babyevents_" + this.getDBVersion() + " (updatetime);";
			db.execSQL(sql);

			// Same columns as babyevents except that relationid is an integer and joins the key,
			// so one event at one dateline can hold several rows, e.g. (1000, 5, 1) and (1000, 5,
			// 2).
			sql = "create table babynewevents_" + this.getDBVersion() + " (";
			sql = sql + "event integer not null default '0', ";// 事件Id
			sql = sql + "data varchar(2000) not null default '', ";// 事件内容描述
			sql = sql + "dateline integer not null default '0', ";// 产生时间
			sql = sql + "updatetime varchar(20) not null default '0' ,";// 更新时间
			sql = sql + "mtime varchar(20)  not null default '0', ";// 同步时间
			sql = sql + "relationid integer not null default '0', ";// 关联值
			sql = sql + "imgs varchar(2000) not null default '', ";// 图片
			sql = sql + "memo varchar(1000) not null default '', ";
			sql = sql + "primary key (dateline, event,relationid)";
			sql = sql + ")";
			db.execSQL(sql);
			sql = "create index if not exists eventIndex20  on babynewevents_" + this.getDBVersion() + " (event,dateline);";
			db.execSQL(sql);
			sql = "create index if not exists eventIndex21  on babynewevents_" + this.getDBVersion() + " (event);";
			db.execSQL(sql);
			sql = "create index if not exists eventIndex22  on babynewevents_" + this.getDBVersion() + " (dateline);";
			db.execSQL(sql);
			sql = "create index if not exists eventIndex23  on babyevents_" + this.getDBVersion() + " (mtime);";
			db.execSQL(sql);
			sql = "create index if not exists eventIndex24  on babynewevents_" + this.getDBVersion() + " (updatetime);";
			db.execSQL(sql);

			// The three standards tables share one column layout, with every measurement stored as
			// text of up to 10 characters and looked up through the (months, type) indexes created
			// below.
			sql = "create table height_standards_" + this.getDBVersion();
			sql = sql + "(months varchar(15),lowest varchar(10), low  varchar(10) ,median  varchar(10) , good  varchar(10) , biggest  varchar(10) ,type  varchar(6) )";
			db.execSQL(sql);

			sql = "create table weight_standards_" + this.getDBVersion();
			sql = sql + "(months varchar(15),lowest varchar(10), low  varchar(10) ,median  varchar(10) , good  varchar(10) , biggest  varchar(10) ,type  varchar(6) )";
			db.execSQL(sql);

			sql = "create table headcircum_standards_" + this.getDBVersion();
			sql = sql + "(months varchar(15),lowest varchar(10), low  varchar(10) ,median  varchar(10) , good  varchar(10) , biggest  varchar(10) ,type  varchar(6) )";
			db.execSQL(sql);

			sql = "create index if not exists standardsIndex0  on height_standards_" + this.getDBVersion() + " (months,type);";
			db.execSQL(sql);
			sql = "create index if not exists standardsIndex1  on weight_standards_" + this.getDBVersion() + " (months,type);";
			db.execSQL(sql);
			sql = "create index if not exists standardsIndex2  on headcircum_standards_" + this.getDBVersion() + " (months,type);";
			db.execSQL(sql);

			// Keyed by bid alone, so a second row with the same bid conflicts with the first.
			sql = "create table babyinfo_" + this.getDBVersion() + " (";
			sql = sql + "bid integer not null default '0', ";
			sql = sql + "nick varchar(20) not null default '', ";
			sql = sql + "dateline integer not null default '0', ";// 产生时间
			sql = sql + "updatetime varchar(20) not null default '0' ,";// 更新时间
			sql = sql + "mtime varchar(20)  not null default '0', ";// 同步时间
			sql = sql + "icon varchar(200) not null default '', ";
			sql = sql + "birthday integer not null default '0', ";
			sql = sql + "startTime integer not null default '0', ";
			sql = sql + "sex integer not null default '0', ";
			sql = sql + "primary key (bid)";
			sql = sql + ")";
			db.execSQL(sql);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	@Override
	protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each case handles one starting version. Case 1 runs on into case 2, and case 2 runs on
		// into default, which does nothing.
		switch (oldVersion) {
		case 1: {
			// Failures here are swallowed and rolled back, and control still falls through to case
			// 2.
			try {
				db.beginTransaction();
				String sql = "create table babyinfo_" + this.getDBVersion() + " (";
				sql = sql + "bid integer not null default '0', ";
				sql = sql + "nick varchar(20) not null default '', ";
				sql = sql + "dateline integer not null default '0', ";// 产生时间
				sql = sql + "updatetime varchar(20) not null default '0' ,";// 更新时间
				sql = sql + "mtime varchar(20)  not null default '0', ";// 同步时间
				sql = sql + "icon varchar(200) not null default '', ";
				sql = sql + "birthday integer not null default '0', ";
				sql = sql + "startTime integer not null default '0', ";
				sql = sql + "sex integer not null default '0', ";
				sql = sql + "primary key (bid)";
				sql = sql + ")";
				db.execSQL(sql);
				db.setTransactionSuccessful();
			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}
		}
		case 2: {

			// Must stay identical to the babynewevents definition in onDBCreate so upgraded and
			// fresh databases match.
			String sql2 = "create table babynewevents_" + this.getDBVersion() + " (";
			sql2 = sql2 + "event integer not null default '0', ";// 事件Id
			sql2 = sql2 + "data varchar(2000) not null default '', ";// 事件内容描述
			sql2 = sql2 + "dateline integer not null default '0', ";// 产生时间
			sql2 = sql2 + "updatetime varchar(20) not null default '0' ,";// 更新时间
			sql2 = sql2 + "mtime varchar(20)  not null default '0', ";// 同步时间
			sql2 = sql2 + "relationid integer not null default '0', ";// 关联值
			sql2 = sql2 + "imgs varchar(2000) not null default '', ";// 图片
			sql2 = sql2 + "memo varchar(1000) not null default '', ";
			sql2 = sql2 + "primary key (dateline, event,relationid)";
			sql2 = sql2 + ")";
			try {
				db.beginTransaction();
				db.execSQL(sql2);
				sql2 = "create index if not exists eventIndex20  on babynewevents_" + this.getDBVersion() + " (event,dateline);";
				db.execSQL(sql2);
				sql2 = "create index if not exists eventIndex21  on babynewevents_" + this.getDBVersion() + " (event);";
				db.execSQL(sql2);
				sql2 = "create index if not exists eventIndex22  on babynewevents_" + this.getDBVersion() + " (dateline);";
				db.execSQL(sql2);
				sql2 = "create index if not exists eventIndex23  on babynewevents_" + this.getDBVersion() + " (mtime);";
				db.execSQL(sql2);
				sql2 = "create index if not exists eventIndex24  on babynewevents_" + this.getDBVersion() + " (updatetime);";
				db.execSQL(sql2);
				// The schema changes are marked successful before the copy begins, so they are
				// committed at endTransaction even if the copy below stops partway.
				db.setTransactionSuccessful();

				// copy the bundled events into the new table, still inside the open transaction
				SQLiteDatabase tempDB = null;
				Cursor cursorTips = null;
				try {
					synchronized (muti_thread_lock) {
						// The bundled asset goes through NetStreamUtil.importTempleData, then the
						// file of that name in the files directory is opened read-only.
						BufferedInputStream in = new BufferedInputStream(this.getContext().getAssets().open(DB_NAME));
						NetStreamUtil.importTempleData(in, DB_NAME);
						in.close();
						tempDB = SQLiteDatabase.openDatabase(Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);

						// The bundled file's tables are suffixed with its own SQLite user version,
						// which need not equal getDBVersion; a bundled version of 2 gives the
						// source table babyevents_2.
						int version = tempDB.getVersion();
						cursorTips = tempDB.query("babyevents_" + version, null, null, null, null, null, null);
						// Columns are read by position 0 to 7, so the bundled table must list
						// event, data, dateline, updatetime, mtime, relationid, imgs, memo in that
						// order. An empty result is already after last, and nothing is copied.
						cursorTips.moveToFirst();
						while (!cursorTips.isAfterLast()) {
							ContentValues insertData = new ContentValues();
							insertData.put("event", cursorTips.getString(0));
							insertData.put("data", cursorTips.getString(1));
							insertData.put("dateline", cursorTips.getString(2));
							insertData.put("updatetime", cursorTips.getString(3));
							insertData.put("mtime", cursorTips.getString(4));
							// relationid is text in the source but an integer key column in the
							// target; Misc.parseInt is given 0 as its default.
							insertData.put("relationid", Misc.parseInt(cursorTips.getString(5), 0));
							insertData.put("imgs", cursorTips.getString(6));
							insertData.put("memo", cursorTips.getString(7));
							// replace overwrites any row already holding the same (dateline,
							// event, relationid), so rerunning the copy does not duplicate rows.
							db.replace("babynewevents_" + this.getDBVersion(), null, insertData);
							cursorTips.moveToNext();
						}
					}
				} catch (Exception e) {
				} finally {
					// Cursor and temporary database are closed even when the copy fails; the copy
					// left in the files directory stays there.
					if (cursorTips != null) {
						cursorTips.close();
					}
					if (tempDB != null) {
						tempDB.close();
					}
				}

			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}

		}
		default:
			break;
		}
	}

	@Override
	public String getDBName() {
		return DB_NAME;
	}

	@Override
	public int getDBMinVersion() {
		return 0;
	}

	@Override
	public int getDBVersion() {
		// Version 3 is also the suffix of every table name, so raising it renames all tables and
		// needs a matching case in onDBUpgrade.
		return 3;
	}

	@Override
	protected Byte[] getDBLock() {
		return dblock;
	}

	@Override
	protected void importDatabase(Context context, boolean isForce) {
		if (!DATA_INITED_BABY_EVENT) {
			// With getDBName as defined here this always matches, so the flag is set on the first
			// call even if the copy below fails.
			if (getDBName().equals("userinfo.db")) {
				DATA_INITED_BABY_EVENT = true;
			}
			String path = ApplicationManager.getInstance().getFilesDir().getAbsolutePath();
			// Points at the app's sibling "databases" directory, where the database file is looked
			// for.
			path += "/../databases/";
			File file = new File(path + this.getDBName());
			if (!file.exists()) {
				// The asset is copied only when the file is absent and chkDataExists also reports
				// no data; an IOException is printed and not rethrown.
				if (!chkDataExists(context)) {
					try {
						// Streams the same-named asset through an 8 KiB buffer into
						// NetStreamUtil.importData.
						BufferedInputStream in = new BufferedInputStream(context.getAssets().open(this.getDBName()), 8 * 1024);
						NetStreamUtil.importData(in, this.getDBName());
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
