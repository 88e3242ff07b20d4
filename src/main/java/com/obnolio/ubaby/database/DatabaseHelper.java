/*
 * Defines the SQLite schema for the app's local database and migrates older table sets. Every
 * table name carries a version suffix, so createTables with table version 6 builds category_6,
 * test_6 and the rest inside one transaction, and the static form lets another opener of the same
 * file build the same set. upgradeTables switches on the old version and runs a single step:
 * adding receiveaddress_2, adding extenduserinfo_3, or rebuilding the current tip table from a
 * read-only copy of the bundled ubaby.db asset. The public dbLock serialises that asset copy and
 * read, while getLock returns a separate private monitor.
 */
package com.obnolio.ubaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obnolio.libcore.database.base.BaseDatabaseHelper;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Base;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class DatabaseHelper extends BaseDatabaseHelper {
	
	/**
	 * Zero-length array used only as a monitor: upgradeTables synchronizes on it around copying
	 * and reading the asset database, so any other code that touches that copied file must lock
	 * this same object.
	 */
	public static Byte[] dbLock = new Byte[0];
	/** The second constructor argument of the helpers that write. */
	public static final boolean WRITABLE = true;
	/**
	 * Monitor returned by getLock; it is a different object from dbLock, so a thread holding one
	 * never excludes a thread holding the other.
	 */
	private final static Byte[] emptyArray = new Byte[0];
	
	/**
	 * @param dbFullName
	 *            数据库文件名
	 */
	public DatabaseHelper(String dbFullName) {
		// Delegates entirely to the base helper; no table work happens here.
		super(dbFullName);
	}

	/**
	 * @param dbFullName
	 *            数据库文件名
	 * @param resetDatabase
	 *            如果设置为true, 代表每次数据库版本发生变化的时候都删除当前数据库并调用onCreate重新创建
	 */
	public DatabaseHelper(String dbFullName, boolean resetDatabase) {
		// Passes the reset flag through unchanged; this class never reads it itself.
		super(dbFullName, resetDatabase);
	}

	@Override
	protected Context getContext() {
		// Application context from Base, used by upgradeTables to open the bundled asset, so it
		// must be available before an upgrade runs.
		return Base.getAppContext();
	}

	@Override
	protected void createTables(SQLiteDatabase db) {
		// Passes the current table version, so with getTableVersion returning 6 every table
		// created ends in _6.
		createTables(db, getTableVersion());
	}

	/**
	 * Also called by DB, which opens the same file.
	 */
	static void createTables(SQLiteDatabase db, int tableVersion) {
		// All tables and indexes are built in one transaction: any execSQL failure skips
		// setTransactionSuccessful, endTransaction in the finally then rolls back every table
		// already created here, and the exception reaches the caller because nothing here catches
		// it.
		try {
			db.beginTransaction();
			// 1.分类表
			String sql = "create table category_" + tableVersion + " (";
			// Columns other than id all carry defaults, so an insert that omits them stores 0 or
			// an empty string instead of breaking the not-null constraints.
			sql += "id integer primary key not null default '0', ";
			sql += "parentid integer not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "status integer not null default '0', ";
			sql += "displayorder integer not null default '0', ";
			sql += "keysn varchar(100) not null default ''";
			sql += ")";
			db.execSQL(sql);

			// 2.测试表
			sql = "create table test_" + tableVersion + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "parentid integer not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "category integer not null default '0', ";
			sql += "categorystr varchar(100) not null default '', ";
			sql += "title varchar(200) not null default '', ";
			sql += "status integer not null default '0', ";
			sql += "displayorder integer not null default '0',";
			sql += "keyword varchar(1000) not null default '', ";
			sql += "exist_answer integer not null default '0',";
			sql += "score_analyse varchar(1000) not null default '' ";
			sql += ")";
			db.execSQL(sql);

			// 3.答案参考表
			sql = "create table result_" + tableVersion + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "parentid integer not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "content varchar(4000) not null default '', ";
			sql += "keyword_add varchar(1000) not null default '', ";
			sql += "keyword_remove varchar(1000) not null default '', ";
			sql += "status integer not null default '0', ";
			sql += "displayorder integer not null default '0', ";
			sql += "pattern varchar(4000) not null default '', ";
			sql += "isdefault integer not null default '0'";
			sql += ")";
			db.execSQL(sql);

			// 4.问题表
			sql = "create table question_" + tableVersion + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "parentid integer not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "status integer not null default '0', ";
			sql += "displayorder integer not null default '0', ";
			sql += "right integer not null default '0', ";
			sql += "test_category_id integer not null default '0',";
			sql += "question_type integer not null default '0'";
			sql += ")";
			db.execSQL(sql);

			// 5.选项表
			sql = "create table option_" + tableVersion + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "parentid integer not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "status integer not null default '0', ";
			sql += "displayorder integer not null default '0', ";
			sql += "tips varchar(1000) not null default '',";
			sql += "score integer not null default '0' ";
			sql += ")";
			db.execSQL(sql);

			// 6.用户回答表
			sql = "create table useranswer_" + tableVersion + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "testid integer not null default '0', ";
			sql += "time integer not null default '0', ";
			sql += "score integer not null default '0', ";
			sql += "selectdata varchar(4000) not null default '', ";
			sql += "data varchar(4000) not null default '', ";
			sql += "dateline integer not null default '0', ";
			sql += "updatetime integer not null default '0'";
			sql += ")";
			db.execSQL(sql);

			// 7.知识点分类表
			sql = "create table tipcategory_" + tableVersion + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "parentid integer not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "status integer not null default '0', ";
			sql += "displayorder integer not null default '0', ";
			sql += "keyword varchar(1000) not null default ''";
			sql += ")";
			db.execSQL(sql);

			// 8.知识点表
			sql = "create table tip_" + tableVersion + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "parentid integer not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "category integer not null default '0', ";
			sql += "categorystr varchar(100) not null default '', ";
			sql += "title varchar(100) not null default '', ";
			sql += "keyword varchar(1000) not null default '', ";
			sql += "status integer not null default '0', ";
			sql += "displayorder integer not null default '0', ";
			sql += "content varchar(2000) not null default '', ";
			sql += "link varchar(1000) not null default '', ";
			sql += "topicid integer not null default '0', ";
			sql += "label varchar(100) not null default '', ";
			sql += "pkg varchar(100) not null default '',";
			sql += "showtime integer not null default '0' ,";
			sql += "isfavorite integer not null default '0', ";
			sql += "exname varchar(50) not null default '', ";
			sql += "exurl varchar(200) not null default '', ";
			sql += "extype integer not null default '0', ";
			sql += "iscollection integer not null default '0', ";
			sql += "categoryid integer not null default '0', ";
			sql += "like varchar(10) not null default '', ";
			sql += "categoryname  varchar(50) not null default '' ";			
			sql += ")";
			db.execSQL(sql);

			// 9.设置信息表
			sql = "create table settings_" + tableVersion + " (";
			// Keyed by the text key rather than an integer id, so a second row with an existing
			// key conflicts with the primary key.
			sql += "key varchar(40) not null primary key default '', ";
			sql += "value varchar(4000) not null default ''";
			sql += ")";
			db.execSQL(sql);

			// 10.事件相关表
			sql = "create table events_" + tableVersion + " (";
			sql += "event integer not null default '0', ";
			sql += "data varchar(2000) not null default '', ";
			sql += "dateline integer not null default '0', ";
			sql += "updatetime integer not null default '0' ,";
			sql += "mtime integer not null default '0', ";
			// The composite key allows one row per event and dateline pair; a second row with the
			// same pair conflicts.
			sql += "primary key (dateline, event)";
			sql += ")";
			db.execSQL(sql);
			// Index names carry no version suffix and use if not exists, so when an index of that
			// name already exists in the file the statement does nothing instead of failing.
			db.execSQL("create index if not exists eventIndex0  on events_" + tableVersion + " (event,dateline);");
			db.execSQL("create index if not exists eventIndex1  on events_" + tableVersion + " (event);");
			db.execSQL("create index if not exists eventIndex2  on events_" + tableVersion + " (dateline);");
			db.execSQL("create index if not exists eventIndex3  on events_" + tableVersion + " (mtime);");
			db.execSQL("create index if not exists eventIndex4  on events_" + tableVersion + " (updatetime);");

			// 11.事件缓存表
			sql = "create table eventscache_" + tableVersion + " (";
			// One row per daydateline value, holding eventshash, ten per-event integer columns and
			// an update time.
			sql += "daydateline integer primary key not null default '', ";
			sql += "eventshash integer not null default '0', ";
			sql += "event1 integer not null default '0', ";
			sql += "event2 integer not null default '0', ";
			sql += "event3 integer not null default '0', ";
			sql += "event4 integer not null default '0', ";
			sql += "event5 integer not null default '0', ";
			sql += "event6 integer not null default '0', ";
			sql += "event7 integer not null default '0', ";
			sql += "event8 integer not null default '0', ";
			sql += "event9 integer not null default '0', ";
			sql += "event10 integer not null default '0', ";
			sql += "updatetime integer not null default '0'";
			sql += ")";
			db.execSQL(sql);

			// 12.系统消息表
			sql = "create table systemmsg_" + tableVersion + " (";
			// Backquotes are SQLite identifier quoting; the stored column names are the same as
			// unquoted ones.
			sql += "`id` integer primary key not null default '0', ";
			sql += "`title` varchar(100) not null default '', ";
			sql += "`content` varchar(4000) not null default '', ";
			sql += "`isread` int not null default '0', ";
			sql += "`dateline`  integer not null default '0', ";
			sql += "`status` integer not null default '0', ";
			sql += "`displayorder` integer not null default '0', ";
			sql += "`type` integer not null default '0' ";
			sql += ")";
			db.execSQL(sql);

			// 13.通知消息表(提醒)
			sql = "create table notification_" + tableVersion + "(";
			sql += "id int primary key not null default '0', ";
			sql += "type varchar(30) not null default '',";
			sql += "content text not null default '',";
			sql += "isread integer not null default '0',";
			sql += "dateline integer not null default '0'";
			sql += ")";
			db.execSQL(sql);
			
			// 14.知识库
			sql = "create table knowledge_" + tableVersion + "(";
			sql += "id integer primary key not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "keyword text not null default '',";
			sql += "title text not null default '',";
			sql += "content text not null default '',";
			sql += "likes integer not null default '0'";
			sql += ")";
			db.execSQL(sql);
			
			// 15.新知识点表
			sql = "create table extendtip_" + tableVersion + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "category integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "content varchar(2000) not null default '', ";
			sql += "keyword varchar(1000) not null default '', ";
			sql += "link varchar(1000) not null default '', ";
			sql += "click varchar(100) not null default '', ";
			sql += "dateline integer not null default '0' ";
			sql += ")";
			db.execSQL(sql);
			
			// 16.新知识库
			sql = "create table extendknowledge_" + tableVersion + "(";
			sql += "id integer primary key not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "category integer not null default '0', ";
			sql += "keyword text not null default '',";
			sql += "title text not null default '',";
			sql += "content text not null default '',";
			sql += "likes integer not null default '0'";
			sql += ")";
			db.execSQL(sql);
			
			// 17.接受方信息
			sql = "create table receiveaddress_" + tableVersion + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "name varchar(10) not null default '', ";
			sql += "level integer not null default '0', ";
			sql += "status integer not null default '0', ";
			sql += "upid integer not null default '0' ";
			sql += ")";
			db.execSQL(sql);
			
			// 18.扩展用户信息
			sql = "create table extenduserinfo_" + tableVersion + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "babydata text not null default '',";
			sql += "pregnantinfo text not null default '',";
			sql += "childbirth text not null default '',";
			sql += "birthday varchar(20) not null default '', ";
			sql += "weight varchar(10) not null default '', ";
			sql += "height integer not null default '0', ";
			sql += "model integer not null default '0', ";
			sql += "activedate integer not null default '0', ";
			sql += "inactivedate integer not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "updatetime integer not null default '0' ";
			sql += ")";
			db.execSQL(sql);
		
			// Reached only when every statement above succeeded; without it endTransaction would
			// discard all the tables.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	protected void upgradeTables(SQLiteDatabase db, int oldV, int newV) {
		// Each case ends in break, so one call runs only the step for its oldV: 1 adds
		// receiveaddress_2, 2 adds extenduserinfo_3, 3 to 5 rebuild the tip table, and any other
		// value does nothing.
		switch (oldV) {
		case 1:
			try {
				// Unlike createTables, failures here are caught and printed, so the transaction
				// rolls back but the call returns normally; the suffix is the fixed 2, and if not
				// exists makes a repeat run a no-op.
				db.beginTransaction();

				// 17.接受方信息
				String sql = "create table if not exists receiveaddress_" + 2 + " (";
				sql += "id integer primary key not null default '0', ";
				sql += "name varchar(10) not null default '', ";
				sql += "level integer not null default '0', ";
				sql += "status integer not null default '0', ";
				sql += "upid integer not null default '0' ";
				sql += ")";
				db.execSQL(sql);
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			break;
		case 2:
			try {
				// The suffix is fixed at 3 and there is no if not exists, so when extenduserinfo_3
				// already exists the create throws, the catch below prints it and the transaction
				// rolls back.
				db.beginTransaction();
				
				// 18.扩展用户信息
				String sql =  "create table extenduserinfo_" + 3 +
						" (";
						sql +=  "id integer primary key not null default '0', ";
						sql +=  "babydata text not null default '',";
						sql +=  "pregnantinfo text not null default '',";
						sql +=  "childbirth text not null default '',";
						sql +=  "birthday varchar(20) not null default '', ";
						sql +=  "weight varchar(10) not null default '', ";
						sql +=  "height integer not null default '0', ";
						sql +=  "model integer not null default '0', ";
						sql +=  "activedate integer not null default '0', ";
						sql +=  "inactivedate integer not null default '0', ";
						sql +=  "dateline integer not null default '0', ";
						sql +=  "updatetime integer not null default '0' ";
	        	sql +=  ")";
				db.execSQL(sql);
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			break;
		case 3:
		case 4:
		case 5:
			// Rebuilds tip for the current version: for oldV 4 it drops tipknowledge_4 and tip_4,
			// then drops and recreates tip_6 empty, so rows already in tip_6 are discarded before
			// the asset data is loaded.
			try {
				db.beginTransaction();

				// 先删除上个版本数据库中的表
				db.execSQL("drop  table  if  exists tipknowledge_" + oldV);
				db.execSQL("drop  table  if  exists tip_" + oldV);
				// 删除最新表
				db.execSQL("drop  table  if  exists tip_" + getTableVersion());
				// 建立最新数据库表
				String sql = "create table if not  exists " + "tip_" + getTableVersion()
						+ " (";
				// Same 23 columns in the same order as tip in createTables; the copy loop below
				// depends on that order matching the asset table.
				sql += "id integer primary key not null default '0', ";
				sql += "parentid integer not null default '0', ";
				sql += "dateline integer not null default '0', ";
				sql += "category integer not null default '0', ";
				sql += "categorystr varchar(100) not null default '', ";
				sql += "title varchar(100) not null default '', ";
				sql += "keyword varchar(1000) not null default '', ";
				sql += "status integer not null default '0', ";
				sql += "displayorder integer not null default '0', ";
				sql += "content varchar(2000) not null default '', ";
				sql += "link varchar(1000) not null default '', ";
				sql += "topicid integer not null default '0', ";
				sql += "label varchar(100) not null default '', ";
				sql += "pkg varchar(100) not null default '',";
				sql += "showtime integer not null default '0' ,";
				sql += "isfavorite integer not null default '0', ";
				sql += "exname varchar(50) not null default '', ";
				sql += "exurl varchar(200) not null default '', ";
				sql += "extype integer not null default '0' ,";
				sql += "iscollection integer not null default '0', ";
				sql += "categoryid integer not null default '0', ";
				sql += "like varchar(10) not null default '', ";
				sql += "categoryname  varchar(50) not null default '' ";
				sql += ")";
				db.execSQL(sql);

				// 复制assets中的数据库，并把其中的知识点数据写入最新表
				Cursor cursor = null;
				// Declared outside the synchronized block so the finally can close whichever of
				// them was opened.
				SQLiteDatabase db1 = null;
				// Holding dbLock keeps two threads from copying over or reading the file at the
				// same time, as long as both lock this object.
				synchronized (dbLock) {
					try {
						InputStream is = null;
						is = new BufferedInputStream(getContext()
								.getAssets().open("ubaby.db"));
						// Hands the asset stream to NetworkUtils.copyFileToFiles under the name
						// ubaby.db; the read-only open below expects that file in the app files
						// directory.
						NetworkUtils.copyFileToFiles(is, "ubaby.db");

						is.close();

						// Opened read-only as a separate connection; it takes no part in db's
						// transaction, so a rollback there does not touch it.
						db1 = SQLiteDatabase.openDatabase(
								Base.getAppContext()
										.getApplicationContext()
										.getFilesDir()
										.getAbsolutePath()
										+ "/ubaby.db", null,
								SQLiteDatabase.OPEN_READONLY);
						
						// The asset file's own user_version picks the source table, e.g. a version
						// of 6 reads tip_6, independently of getTableVersion.
						int version = db1.getVersion();
						Log.e("tag_login", "version  = "+ version);
						
						cursor = db1
								.query("tip_" + version, null,
										null, null,
										null, null, null);
						// On an empty result moveToFirst leaves the cursor after the last row, so
						// the loop body never runs and the new tip table stays empty while the
						// transaction still commits.
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							ContentValues cv = new ContentValues();
							// Columns are read by position 0 to 22 as strings, so the asset table
							// must have exactly this column order; SQLite's type affinity stores
							// numeric text put into integer columns as integers.
							cv.put("id", cursor.getString(0));
							cv.put("parentid", cursor.getString(1));
							cv.put("dateline", cursor.getString(2));
							cv.put("category", cursor.getString(3));
							cv.put("categorystr", cursor.getString(4));
							cv.put("title", cursor.getString(5));
							cv.put("keyword", cursor.getString(6));
							cv.put("status", cursor.getString(7));
							cv.put("displayorder", cursor.getString(8));
							cv.put("content", cursor.getString(9));
							cv.put("link", cursor.getString(10));
							cv.put("topicid", cursor.getString(11));
							cv.put("label", cursor.getString(12));
							cv.put("pkg", cursor.getString(13));
							cv.put("showtime", cursor.getString(14));
							cv.put("isfavorite", cursor.getString(15));
							cv.put("exname", cursor.getString(16));
							cv.put("exurl", cursor.getString(17));
							cv.put("extype", cursor.getString(18));
							cv.put("iscollection", cursor.getString(19));
							cv.put("categoryid", cursor.getString(20));
							cv.put("like", cursor.getString(21));
							cv.put("categoryname", cursor.getString(22));
							// replace inserts or overwrites by primary key, so when the source
							// repeats an id only its last row survives.
							db.replace("tip_" + getTableVersion(), null, cv);

							cursor.moveToNext();
						}
						// Marked here, inside the inner try, so a failure while copying or reading
						// skips it and the outer endTransaction then rolls back the drops and the
						// recreated tip table as well.
						db.setTransactionSuccessful();
					} catch (Exception e) {
						// Logged and swallowed, so the outer catch only sees failures from the
						// drop and create statements.
						Log.e("DatabaseHelper", "tip table upgrade failed", e);
					} finally {
						if (cursor != null) {
							cursor.close();
						}
						if (db1 != null) {
							db1.close();
						}
					}
				}
			} catch (Exception e) {
				Log.e("DatabaseHelper", "tip table upgrade failed", e);
			} finally {
				// Ends the transaction on every path; it commits only if the copy loop reached
				// setTransactionSuccessful.
				db.endTransaction();
			}
			break;
		}

	}

	@Override
	public String getDbName() {
		// Same name as the bundled asset that upgradeTables copies into the files directory.
		return "ubaby.db";
	}

	@Override
	public int getDbVersion() {
		// Stays at 1 while getTableVersion is 6; the table suffixes follow getTableVersion, not
		// this value.
		return 1; 
	}

	@Override
	public int getTableVersion() {
		// Suffix for every table createTables builds and for the tip table rebuilt in
		// upgradeTables; changing it renames the whole table set.
		return 6;
	}

	@Override
	protected Byte[] getLock() {
		// Callers synchronizing on this result hold emptyArray, which does not exclude code
		// holding dbLock during an upgrade.
		return emptyArray;
	}

	@Override
	protected void init(Context context, boolean resetDb) {
		// Adds nothing to the base initialization; context and reset flag pass through unchanged.
		super.init(context, resetDb);
	}
}
