/*
 * Defines the SQLite schema for the local "userinfo.db" database at schema version 3: a baby event
 * table, a newer event table that also keys on relationid, three growth-standard tables and a baby
 * profile table. onCreate builds every table and index in one transaction. onUpgrade adds the
 * tables an older install lacks, and from version 2 it copies the bundled userinfo.db out of
 * assets and moves that copy's babyevents rows into babynewevents. init copies the bundled
 * database from assets when no database exists yet, and a static flag stops later calls from
 * trying again.
 */
package com.obnolio.ubaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.sqlite.BaseDatabase;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UserInfoDatabase extends BaseDatabase {

	public UserInfoDatabase(String dbName) {
		super(dbName);
	}

	public UserInfoDatabase(String dbName, boolean migrate) {
		super(dbName, migrate);
	}

	/**
	 * 是否初始化
	 */
	public static boolean initialized = false;

	@Override
	public int getMinVersion() {
		return 0;
	}

	/**
	 * Every table name carries this number as a suffix, so changing it renames all tables, e.g.
	 * babyevents_3 becomes babyevents_4.
	 */
	@Override
	public int getVersion() {
		return 3;
	}

	@Override
	protected Context getContext() {
		// Uses the application context rather than an activity, so the database is not tied to one
		// screen's lifetime.
		return Base.getAppContext().getApplicationContext();
	}

	@Override
	public String getDatabaseName() {
		// The same name serves as the on-disk database, the asset file that init and onUpgrade
		// copy, and the check in init that sets the initialized flag.
		return "userinfo.db";
	}

	@Override
	protected void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		try {
			// If any statement throws, the stack trace is printed and endTransaction runs without
			// the success mark, so no table from this method is kept.
			db.beginTransaction();

			StringBuilder sql = new StringBuilder();
			// The primary key (dateline, event) allows one row per event type per dateline, and
			// relationid is text in this table.
			sql.append("create table babyevents_").append(getVersion()).append(" (");
			sql.append("event integer not null default '0', ");
			sql.append("data varchar(2000) not null default '', ");
			sql.append("dateline integer not null default '0', ");
			sql.append("updatetime varchar(20) not null default '0' ,");
			sql.append("mtime varchar(20)  not null default '0', ");
			sql.append("relationid varchar(1000) not null default '', ");
			sql.append("imgs varchar(2000) not null default '', ");
			sql.append("memo varchar(1000) not null default '', ");
			sql.append("primary key (dateline, event)");
			db.execSQL(sql.toString() + ")");

			db.execSQL("create index if not exists eventIndex0  on babyevents_"
					+ getVersion() + " (event,dateline);");

			db.execSQL("create index if not exists eventIndex1  on babyevents_"
					+ getVersion() + " (event);");

			db.execSQL("create index if not exists eventIndex2  on babyevents_"
					+ getVersion() + " (dateline);");

			db.execSQL("create index if not exists eventIndex3  on babyevents_"
					+ getVersion() + " (mtime);");

			db.execSQL("create index if not exists eventIndex4  on babyevents_"
					+ getVersion() + " (updatetime);");

			sql = new StringBuilder();
			// Here relationid is an integer and part of the key, so one event on one dateline can
			// hold several rows that differ by relationid.
			sql.append("create table babynewevents_").append(getVersion()).append(" (");
			sql.append("event integer not null default '0', ");
			sql.append("data varchar(2000) not null default '', ");
			sql.append("dateline integer not null default '0', ");
			sql.append("updatetime varchar(20) not null default '0' ,");
			sql.append("mtime varchar(20)  not null default '0', ");
			sql.append("relationid integer not null default '0', ");
			sql.append("imgs varchar(2000) not null default '', ");
			sql.append("memo varchar(1000) not null default '', ");
			sql.append("primary key (dateline, event,relationid)");
			db.execSQL(sql.toString() + ")");

			db.execSQL("create index if not exists eventIndex20  on babynewevents_"
					+ getVersion() + " (event,dateline);");

			db.execSQL("create index if not exists eventIndex21  on babynewevents_"
					+ getVersion() + " (event);");

			db.execSQL("create index if not exists eventIndex22  on babynewevents_"
					+ getVersion() + " (dateline);");

			db.execSQL("create index if not exists eventIndex23  on babyevents_"
					+ getVersion() + " (mtime);");

			db.execSQL("create index if not exists eventIndex24  on babynewevents_"
					+ getVersion() + " (updatetime);");

			sql = new StringBuilder();
			// The three standards tables share one layout with every value stored as text; each is
			// indexed on (months, type) further down.
			sql.append("create table height_standards_").append(getVersion());
			db.execSQL(sql.toString()
					+ "(months varchar(15),lowest varchar(10), low  varchar(10) ,"
					+ "median  varchar(10) , good  varchar(10) , biggest  varchar(10) ,type  varchar(6) )");

			sql = new StringBuilder();
			sql.append("create table weight_standards_").append(getVersion());
			db.execSQL(sql.toString()
					+ "(months varchar(15),lowest varchar(10), low  varchar(10) ,"
					+ "median  varchar(10) , good  varchar(10) , biggest  varchar(10) ,type  varchar(6) )");

			sql = new StringBuilder();
			sql.append("create table headcircum_standards_").append(getVersion());
			db.execSQL(sql.toString()
					+ "(months varchar(15),lowest varchar(10), low  varchar(10) ,"
					+ "median  varchar(10) , good  varchar(10) , biggest  varchar(10) ,type  varchar(6) )");

			db.execSQL("create index if not exists standardsIndex0  on height_standards_"
					+ getVersion() + " (months,type);");

			db.execSQL("create index if not exists standardsIndex1  on weight_standards_"
					+ getVersion() + " (months,type);");

			db.execSQL("create index if not exists standardsIndex2  on headcircum_standards_"
					+ getVersion() + " (months,type);");

			sql = new StringBuilder();
			// Baby profiles are keyed by bid alone, so a second insert with the same bid conflicts
			// with the first.
			sql.append("create table babyinfo_").append(getVersion()).append(" (");
			sql.append("bid integer not null default '0', ");
			sql.append("nick varchar(20) not null default '', ");
			sql.append("dateline integer not null default '0', ");
			sql.append("updatetime varchar(20) not null default '0' ,");
			sql.append("mtime varchar(20)  not null default '0', ");
			sql.append("icon varchar(200) not null default '', ");
			sql.append("birthday integer not null default '0', ");
			sql.append("startTime integer not null default '0', ");
			sql.append("sex integer not null default '0', ");
			sql.append("primary key (bid)");
			db.execSQL(sql.toString() + ")");

			// Commits only when every statement above has run.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Static monitor held in onUpgrade while the bundled database is copied and read.
	 */
	public static Byte[] lock = new Byte[] {};
	private final static Byte[] emptyBytes = new Byte[] {};

	/**
	 * Returns emptyBytes, which is a different object from the public lock field.
	 */
	@Override
	protected Byte[] getLock() {
		return emptyBytes;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int beginVersion, int endVersion) {
		StringBuilder sql;
		// The version 1 step falls through into the version 2 step, so every step from the
		// starting version onward runs.
		switch (beginVersion) {
		// Installs at version 1 get the babyinfo table, then go on to the version 2 step.
		case 1:
			try {
				db.beginTransaction();

				sql = new StringBuilder();
				sql.append("create table babyinfo_").append(getVersion()).append(" (");
				sql.append("bid integer not null default '0', ");
				sql.append("nick varchar(20) not null default '', ");
				sql.append("dateline integer not null default '0', ");
				sql.append("updatetime varchar(20) not null default '0' ,");
				sql.append("mtime varchar(20)  not null default '0', ");
				sql.append("icon varchar(200) not null default '', ");
				sql.append("birthday integer not null default '0', ");
				sql.append("startTime integer not null default '0', ");
				sql.append("sex integer not null default '0', ");
				sql.append("primary key (bid)");
				db.execSQL(sql.toString() + ")");

				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			// falls through to the version 2 step
		case 2:
			// Creates babynewevents with the same columns and key as in onCreate.
			sql = new StringBuilder();
			sql.append("create table babynewevents_").append(getVersion()).append(" (");
			sql.append("event integer not null default '0', ");
			sql.append("data varchar(2000) not null default '', ");
			sql.append("dateline integer not null default '0', ");
			sql.append("updatetime varchar(20) not null default '0' ,");
			sql.append("mtime varchar(20)  not null default '0', ");
			sql.append("relationid integer not null default '0', ");
			sql.append("imgs varchar(2000) not null default '', ");
			sql.append("memo varchar(1000) not null default '', ");
			sql.append("primary key (dateline, event,relationid)");
			sql.append(")");

			Cursor cursor = null;
			SQLiteDatabase readDB = null;
			try {
				db.beginTransaction();
				db.execSQL(sql.toString());
				db.execSQL("create index if not exists eventIndex20  on babynewevents_"
						+ getVersion() + " (event,dateline);");
				db.execSQL("create index if not exists eventIndex21  on babynewevents_"
						+ getVersion() + " (event);");
				db.execSQL("create index if not exists eventIndex22  on babynewevents_"
						+ getVersion() + " (dateline);");
				db.execSQL("create index if not exists eventIndex23  on babynewevents_"
						+ getVersion() + " (mtime);");
				db.execSQL("create index if not exists eventIndex24  on babynewevents_"
						+ getVersion() + " (updatetime);");
				// The success mark is set before the rows are copied, but the copied rows still
				// belong to this transaction because endTransaction only runs in the outer
				// finally.
				db.setTransactionSuccessful();
				try {
					synchronized (lock) {
						// 从assets中拷贝userinfo.db，把其中babyevents的数据转入新表
						final InputStream ifs = new BufferedInputStream(getContext()
								.getAssets().open("userinfo.db"));
						// Writes the asset into the app's files directory, and the read-only open
						// below reads it from that path.
						NetworkUtils.copyFileToFiles(ifs, "userinfo.db");
						ifs.close();
						readDB = SQLiteDatabase.openDatabase(
								Base.getAppContext().getApplicationContext()
										.getFilesDir().getAbsolutePath()
										+ "/userinfo.db", null,
								SQLiteDatabase.OPEN_READONLY);
						// The source table name uses the copied file's own user_version, e.g. a
						// bundled file at version 1 is read from babyevents_1.
						cursor = readDB.query("babyevents_"
								+ readDB.getVersion(), null,
								null, null, null, null, null);
						// Columns are read by position 0 to 7, so the bundled table must list
						// event, data, dateline, updatetime, mtime, relationid, imgs and memo in
						// that order.
						for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
								.moveToNext()) {
							ContentValues cv = new ContentValues();
							cv.put("event", cursor.getString(0));
							cv.put("data", cursor.getString(1));
							cv.put("dateline", cursor.getString(2));
							cv.put("updatetime", cursor.getString(3));
							cv.put("mtime", cursor.getString(4));
							// The text relationid is turned into an integer for the new integer
							// column, with 0 given as the fallback.
							cv.put("relationid",
									MiscUtils.parseIntOr(cursor.getString(5),0));
							cv.put("imgs", cursor.getString(6));
							cv.put("memo", cursor.getString(7));
							// replace makes a later row with the same (dateline, event,
							// relationid) overwrite an earlier one instead of failing.
							db.replace("babynewevents_" + getVersion(),
									null, cv);
						}
					}
				} finally {
					// The cursor and the read-only database are closed whether or not the copy
					// loop completed.
					if (cursor != null)
						cursor.close();
					if (readDB != null)
						readDB.close();
				}
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}

			break;
		// Any other starting version leaves the schema as it is.
		default:
			return;
		}

	}

	@Override
	protected void init(Context ctx, boolean reinit) {

		// The flag is static, so after the first call for "userinfo.db" no instance repeats the
		// asset check in this process.
		if (!initialized) {
			if (getDatabaseName().equals("userinfo.db")) {
				initialized = true;
			}
			// Goes up one directory from the files directory to the sibling databases directory.
			String path = ApplicationManager.getInstance().getFilesDir()
					.getAbsolutePath()
					+ "/../databases/";
			File oldFile = new File(path + getDatabaseName());
			// Copies only when no file exists at that path and hasDatabase also reports none, so
			// an existing database is never overwritten here.
			if (!oldFile.exists() && !hasDatabase(ctx)) {
				try {
					final InputStream ifs = new BufferedInputStream(ctx
							.getAssets().open(getDatabaseName()), 8192);
					NetworkUtils.copyDatabase(ifs, getDatabaseName());
					ifs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
