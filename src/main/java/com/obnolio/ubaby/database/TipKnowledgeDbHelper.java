/*
 * Keeps a local SQLite store of tips, daily items, knowledge categories and two kinds of feedback
 * tips, and gives BaseDbHelper the context, lock, file name and version numbers it declares. When
 * no database file exists yet, prepareDatabase copies a prebuilt one of the same name from the app
 * assets, and onCreate can build all five tables empty. onUpgrade first moves each table from the
 * old version suffix to the current one, then replays one numbered step for each version passed.
 * Several of those steps rebuild a table and refill it from a second copy of the asset, which is
 * written to the files directory and read under syncLock.
 */
package com.obnolio.ubaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.dao.base.BaseDbHelper;
import com.obnolio.libcore.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

/**
 * No instance fields exist, so helpers built with either constructor differ only in what
 * BaseDbHelper keeps. Every table name carries the suffix getCurrentVersion(), so with version 10
 * the tables are tipknowledge_10, feedbacktip_10, daily_10, knowledge_category_10 and
 * foodfeedbacktip_10.
 */
public class TipKnowledgeDbHelper extends BaseDbHelper {
	/**
	 * Each upgrade step that writes the asset copy to the files directory and reads it back holds
	 * this monitor for the whole write-and-read. Because it is static, steps running in different
	 * helpers of this class cannot overwrite that file while another step is still reading it.
	 */
	public static Byte[] syncLock = new Byte[0];

	/** 加锁 */
	public static Byte[] lock = new Byte[0];
	/**
	 * Static, so one flag serves every instance for the life of the process. It is set before the
	 * existence check and the copy run, so a copy that fails with an IOException is not tried
	 * again until the process restarts.
	 */
	private static boolean assetCopied = false;

	/**
	 * Both constructors pass their arguments on unchanged to BaseDbHelper.
	 */
	public TipKnowledgeDbHelper(String v) {
		super(v);
	}

	public TipKnowledgeDbHelper(String v, boolean flag) {
		super(v, flag);
	}

	/**
	 * The application context is used here to open the bundled asset during upgrades.
	 */
	@Override
	protected Context getContext() {
		return Base.getAppContext().getApplicationContext();
	}

	/**
	 * Returns the static lock, so every instance of this class hands the same monitor to the base
	 * class.
	 */
	@Override
	protected Byte[] getLock() {
		return lock;
	}

	/**
	 * The same name is used for the asset that prepareDatabase copies into the databases
	 * directory. The upgrade steps also use it, as a literal, for the asset they copy into the
	 * files directory.
	 */
	@Override
	public String getDbName() {
		return "tipknowledge.db";
	}

	/**
	 * Builds all five tables at the current suffix inside a single transaction. No exception is
	 * caught here, so a failing statement skips setTransactionSuccessful. The finally block then
	 * rolls the transaction back and the exception leaves the method, with no table created.
	 */
	@Override
	protected void onCreate(SQLiteDatabase db) {
		try {

			db.beginTransaction();
			// The key is the pair (dateline, id), so one id may appear once for each distinct
			// dateline value.
			String sql = "create table foodfeedbacktip_" + getCurrentVersion() + " (";
			sql += "id integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "sharecontent varchar(1000) not null default '', ";
			sql += "hid integer not null default '0', ";
			sql += "imgurl varchar(500) not null default '', ";
			sql += "content varchar(2000) not null default '', ";
			sql += "buttonlist varchar(2000) not null default '', ";
			sql += "actionid integer  not null default '0', ";
			sql += "link varchar(1000) not null default '', ";
			sql += "memo varchar(200) not null default '', ";
			sql += "dateline integer not null default '0', ";
			sql += "primary key ('dateline','id')";
			sql += ")";

			db.execSQL(sql);

			// In this table, id alone is the primary key, so the replace calls in onUpgrade
			// overwrite a row that has the same id.
			sql = "create table tipknowledge_" + getCurrentVersion() + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "category integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "content varchar(2000) not null default '', ";
			sql += "keyword varchar(1000) not null default '', ";
			sql += "link varchar(1000) not null default '', ";
			sql += "dateline integer not null default '0' ,";
			sql += "position integer not null default '0' ";
			sql += ")";

			db.execSQL(sql);
			db.execSQL("create index if not exists tipknowledgeIndex0  on tipknowledge_" + getCurrentVersion() + " (keyword,category);");
			db.execSQL("create index if not exists tipknowledgeIndex1  on tipknowledge_" + getCurrentVersion() + " (category);");
			db.execSQL("create index if not exists tipknowledgeIndex2  on tipknowledge_" + getCurrentVersion() + " (keyword);");

			// Here tid is the primary key and id is an ordinary column, so the same id may appear
			// in more than one row.
			sql = "create table feedbacktip_" + getCurrentVersion() + " (";
			sql += "tid integer primary key not null default '0', ";
			sql += "id integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "content varchar(2000) not null default '', ";
			sql += "linkname varchar(100) not null default '', ";
			sql += "linkurl varchar(100) not null default '', ";
			sql += "like varchar(10) not null default '', ";
			sql += "dateline integer not null default '0', ";
			sql += "mtime varchar(100) not null default '', ";
			sql += "userType integer not null default '0', ";
			sql += "bid integer not null default '0', ";
			sql += "memo varchar(100) not null default '', ";
			sql += "exname varchar(50) not null default '', ";
			sql += "exurl varchar(200) not null default '', ";
			sql += "extype integer not null default '0', ";
			sql += "updatetime integer not null default '0', ";
			sql += "isfavorite integer not null default '0', ";
			sql += "iscollection integer not null default '0', ";
			sql += "category integer not null default '0', ";
			sql += "categoryname  varchar(50) not null default '' ";
			sql += ")";
			db.execSQL(sql);
			db.execSQL("create index if not exists feedbacktipIndex0  on feedbacktip_" + getCurrentVersion() + " (dateline);");

			// A row inserted without model and type gets model 2 and type 1.
			sql = "create table daily_" + getCurrentVersion() + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "keyword varchar(200) not null default '', ";
			sql += "content varchar(1000) not null default '', ";
			sql += "link varchar(200) not null default '', ";
			sql += "topicid integer not null default '0', ";
			sql += "label varchar(100) not null default '', ";
			sql += "imgpath varchar(100) not null default '', ";
			sql += "model integer not null default '2', ";
			sql += "type integer not null default '1' ";
			sql += ")";
			db.execSQL(sql);
			db.execSQL("create index if not exists dailyIndex0  on daily_" + getCurrentVersion() + " (keyword,model);");
			db.execSQL("create index if not exists dailyIndex1  on daily_" + getCurrentVersion() + " (model);");
			db.execSQL("create index if not exists dailyIndex2  on daily_" + getCurrentVersion() + " (keyword);");

			// This table has three indexes: on (id, src_id), on id alone and on src_id alone.
			sql = "create table knowledge_category_" + getCurrentVersion() + " (";
			sql += "id integer primary key not null default '0', ";
			sql += "dateline integer not null default '0', ";
			sql += "keyword varchar(200) not null default '', ";
			sql += "label varchar(100) not null default '', ";
			sql += "begin_date integer not null default '0', ";
			sql += "end_date integer not null default '0', ";
			sql += "model integer not null default '0', ";
			sql += "grade integer not null default '1', ";
			sql += "src_id integer not null default '0', ";
			sql += "updatetime integer not null default '0', ";
			sql += "priority  integer not null default '0', ";
			sql += "status  integer not null default '0' ";

			sql += ")";
			db.execSQL(sql);
			db.execSQL("create index if not exists categoryIndex0  on knowledge_category_" + getCurrentVersion() + " (id,src_id);");
			db.execSQL("create index if not exists categoryIndex1  on knowledge_category_" + getCurrentVersion() + " (id);");
			db.execSQL("create index if not exists categoryIndex2  on knowledge_category_" + getCurrentVersion() + " (src_id);");

			// This is reached only after every statement above has succeeded. Without it,
			// endTransaction would discard the whole schema.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The loop runs the steps for versions oldVersion through newVersion - 1, one case each. For
	 * example, oldVersion 7 and newVersion 10 run cases 7, 8 and 9 in that order. Only case 3
	 * falls through, into case 4. Any value without a case, such as 0 or 10, does nothing. Every
	 * step targets the current-suffix tables that the renames above have just produced.
	 */
	@SuppressWarnings("fallthrough")
	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
		// Tables of the installed version are carried over to the current suffix first, so the
		// steps below and later queries find them with their rows.
		String[] tables = { "tipknowledge", "feedbacktip", "daily", "knowledge_category", "foodfeedbacktip" };
		for (String table : tables) {
			renameTable(db, table, oldVersion, getCurrentVersion());
		}
		// Because i starts at the stored version, upgrading from 3 runs the shared case 3/4 body
		// twice, once for i = 3 and once for i = 4.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			// Step for stored version 1. It creates tipknowledge and daily if missing and fills
			// them from the asset, then creates a short feedbacktip table if missing. Everything
			// happens inside one transaction.
			case 1:
				try {
					System.currentTimeMillis();
					//初始化新表
					db.beginTransaction();
					db.execSQL("drop  table  if  exists tipknowledge_" + oldVersion);
					// Uses "if not exists", so a tipknowledge table already at the current suffix
					// keeps its columns and rows, and the asset rows are merged into it.
					sql = "create table  if not  exists   tipknowledge_" + getCurrentVersion() + " (";
					sql += "id integer primary key not null default '0', ";
					sql += "category integer not null default '0', ";
					sql += "title varchar(100) not null default '', ";
					sql += "content varchar(2000) not null default '', ";
					sql += "keyword varchar(1000) not null default '', ";
					sql += "link varchar(1000) not null default '', ";
					sql += "dateline integer not null default '0' ";

					sql += ")";
					db.execSQL(sql);
					db.execSQL("create index if not exists tipknowledgeIndex0  on tipknowledge_" + getCurrentVersion() + " (keyword,category);");
					db.execSQL("create index if not exists tipknowledgeIndex1  on tipknowledge_" + getCurrentVersion() + " (category);");
					db.execSQL("create index if not exists tipknowledgeIndex2  on tipknowledge_" + getCurrentVersion() + " (keyword);");

					SQLiteDatabase oldDb = null;
					Cursor cur = null;
					// The asset is read from a fresh copy in the files directory, not from the
					// database being upgraded, so the two open databases stay separate.
					synchronized (syncLock) {
						try {
							//从Asset中拷贝要升级的数据库
							BufferedInputStream bis = new BufferedInputStream(getContext().getAssets().open("tipknowledge.db"));

							//写入文件
							NetworkUtils.copyToFilesDir(bis, "tipknowledge.db");
							// The stream is closed only when the copy returns normally. If
							// copyToFilesDir throws, the catch below is reached with the stream
							// still open.
							bis.close();
							// Opening the copy read-only keeps the rows of the upgrade source
							// unchanged.
							oldDb = SQLiteDatabase.openDatabase(Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath()
									+ "/tipknowledge.db", null, SQLiteDatabase.OPEN_READONLY);
							// The asset's own stored version picks the source suffix. If the asset
							// was saved at version 10, the step reads tipknowledge_10 and daily_10
							// from it.
							int version = oldDb.getVersion();
							//得到老的数据
							cur = oldDb.query("tipknowledge_" + version, null, null, null, null, null, null);
							//写入新表中
							cur.moveToFirst();
							// For an empty result, moveToFirst fails and isAfterLast is already
							// true, so the loop body does not run and no rows are copied.
							while (!cur.isAfterLast()) {
								ContentValues values = new ContentValues();
								// Columns are taken by position, so the asset table's first seven
								// columns must be in this order. Values travel as text, and
								// SQLite's integer column affinity stores numeric text such as
								// "42" as the integer 42.
								values.put("id", cur.getString(0));
								values.put("category", cur.getString(1));
								values.put("title", cur.getString(2));
								values.put("content", cur.getString(3));
								values.put("keyword", cur.getString(4));
								values.put("link", cur.getString(5));
								values.put("dateline", cur.getString(6));

								// replace issues INSERT OR REPLACE, so an asset row whose id
								// already exists here replaces the existing row instead of
								// failing.
								db.replace("tipknowledge_" + getCurrentVersion(), null, values);
								cur.moveToNext();
							}

							// The daily table is created inside the same inner try. If reading
							// tipknowledge from the asset throws, the catch skips this create, and
							// daily is not made by this step.
							sql = "create table  if not exists daily_" + getCurrentVersion() + " (";
							sql += "id integer primary key not null default '0', ";
							sql += "dateline integer not null default '0', ";
							sql += "title varchar(100) not null default '', ";
							sql += "keyword varchar(200) not null default '', ";
							sql += "content varchar(1000) not null default '', ";
							sql += "link varchar(200) not null default '', ";
							sql += "topicid integer not null default '0', ";
							sql += "label varchar(100) not null default '', ";
							sql += "imgpath varchar(100) not null default '', ";
							sql += "model integer not null default '2' ,";
							sql += "type integer not null default '1' ";
							sql += ")";
							db.execSQL(sql);
							db.execSQL("create index if not exists dailyIndex0  on daily_" + getCurrentVersion() + " (keyword,model);");
							db.execSQL("create index if not exists dailyIndex1  on daily_" + getCurrentVersion() + " (model);");
							db.execSQL("create index if not exists dailyIndex2  on daily_" + getCurrentVersion() + " (keyword);");

							// The daily source table also takes the asset's version as its suffix.
							// Its eleven columns are copied by position into the table created
							// just above.
							cur = oldDb.query("daily_" + version, null, null, null, null, null, null);
							//写入新表中
							cur.moveToFirst();
							while (!cur.isAfterLast()) {
								ContentValues values = new ContentValues();
								values.put("id", cur.getString(0));
								values.put("dateline", cur.getString(1));
								values.put("title", cur.getString(2));
								values.put("keyword", cur.getString(3));
								values.put("content", cur.getString(4));
								values.put("link", cur.getString(5));
								values.put("topicid", cur.getString(6));
								values.put("label", cur.getString(7));
								values.put("imgpath", cur.getString(8));
								values.put("model", cur.getString(9));
								values.put("type", cur.getString(10));
								db.replace("daily_" + getCurrentVersion(), null, values);
								cur.moveToNext();
							}
							// The cursor is closed again in finally. That second close covers the
							// paths where an exception skips this line.
							cur.close();

						} catch (Exception e) {

						} finally {
							// The finally block runs whether the copy succeeded or not. Rows
							// written before a failure stay in place, and the outer transaction
							// still commits them.
							if (cur != null) {
								cur.close();
							}
							if (oldDb != null) {
								oldDb.close();
							}
						}
					}

					System.currentTimeMillis();
					// This table is created only when none exists at the current suffix. With only
					// eight columns and id as the primary key, later steps drop it and build it
					// again.
					sql = "create table if not exists  feedbacktip_" + getCurrentVersion() + " (";
					sql += "id integer primary key not null default '0', ";
					sql += "title varchar(100) not null default '', ";
					sql += "content varchar(2000) not null default '', ";
					sql += "linkname varchar(100) not null default '', ";
					sql += "linkurl varchar(100) not null default '', ";
					sql += "like varchar(10) not null default '', ";
					sql += "dateline integer not null default '0' ,";
					sql += "isfavorite integer not null default '0' ";
					sql += ")";
					db.execSQL(sql);
					// This commits all the work of step 1, including any partial asset copy that
					// the swallowed exception left behind.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			// Step for stored version 2. The catch has no setTransactionSuccessful, so any failure
			// rolls back both the ALTER and the index. For example, if mtime already exists the
			// ALTER throws, nothing from this step is kept, and the loop carries on with the next
			// version.
			case 2:
				try {
					db.beginTransaction();
					// This statement targets the feedbacktip table suffixed with newVersion, while
					// the index below uses getCurrentVersion(). The two refer to the same table
					// only when those numbers are equal.
					sql = "alter table feedbacktip_" + newVersion + " ";
					sql += "add column mtime varchar(100) not null default ''";
					db.execSQL(sql);
					db.execSQL("create index if not exists feedbacktipIndex0  on feedbacktip_" + getCurrentVersion() + " (dateline);");
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}
				break;
			// Steps for stored versions 3 and 4 share one body. It rebuilds tipknowledge with the
			// position column and refills it entirely from the asset.
			case 3:
			case 4:
				try {
					db.beginTransaction();
					//初始化新表
					db.execSQL("drop  table  if  exists tipknowledge_" + oldVersion);
					// Dropping the table at both suffixes means the create below makes a fresh
					// eight-column table whenever newVersion equals getCurrentVersion(). Its rows
					// then come only from the asset.
					db.execSQL("drop  table  if  exists tipknowledge_" + newVersion);
					sql = "create table  if not  exists   tipknowledge_" + getCurrentVersion() + " (";
					sql += "id integer primary key not null default '0', ";
					sql += "category integer not null default '0', ";
					sql += "title varchar(100) not null default '', ";
					sql += "content varchar(2000) not null default '', ";
					sql += "keyword varchar(1000) not null default '', ";
					sql += "link varchar(1000) not null default '', ";
					sql += "dateline integer not null default '0' ,";
					sql += "position integer not null default '0' ";
					sql += ")";
					db.execSQL(sql);
					db.execSQL("create index if not exists tipknowledgeIndex0  on tipknowledge_" + getCurrentVersion() + " (keyword,category);");
					db.execSQL("create index if not exists tipknowledgeIndex1  on tipknowledge_" + getCurrentVersion() + " (category);");
					db.execSQL("create index if not exists tipknowledgeIndex2  on tipknowledge_" + getCurrentVersion() + " (keyword);");
					SQLiteDatabase oldDb = null;
					Cursor cur = null;
					// This block follows the same copy, open and read pattern as step 1. Here all
					// eight columns are read, including position at index 7.
					synchronized (syncLock) {
						try {
							//从Asset中拷贝要升级的数据库
							BufferedInputStream bis = new BufferedInputStream(getContext().getAssets().open("tipknowledge.db"));
							//写入文件
							NetworkUtils.copyToFilesDir(bis, "tipknowledge.db");
							bis.close();
							oldDb = SQLiteDatabase.openDatabase(Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath()
									+ "/tipknowledge.db", null, SQLiteDatabase.OPEN_READONLY);
							//得到老的数据
							cur = oldDb.query("tipknowledge_" + oldDb.getVersion(), null, null, null, null, null, null);
							//写入新表中
							cur.moveToFirst();
							while (!cur.isAfterLast()) {
								ContentValues values = new ContentValues();
								values.put("id", cur.getString(0));
								values.put("category", cur.getString(1));
								values.put("title", cur.getString(2));
								values.put("content", cur.getString(3));
								values.put("keyword", cur.getString(4));
								values.put("link", cur.getString(5));
								values.put("dateline", cur.getString(6));
								// The position column exists only in tables built from this step
								// onward, so the asset's tipknowledge table must have at least
								// eight columns.
								values.put("position", cur.getString(7));
								db.replace("tipknowledge_" + getCurrentVersion(), null, values);
								cur.moveToNext();
							}
							cur.close();
						} catch (Exception e) {
						} finally {
							if (cur != null) {
								cur.close();
							}
							if (oldDb != null) {
								oldDb.close();
							}
						}
					}
					// The outer try has no catch. An exception from the drops or creates above the
					// inner block rolls this step back and leaves onUpgrade.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			// Step for stored version 5. It rebuilds feedbacktip, knowledge_category and
			// tipknowledge at the current suffix, then refills the last two from the asset.
			case 5:
				db.beginTransaction();
				try {
					// Dropping the current feedbacktip table throws away every stored feedback
					// row. The new table starts empty and gets no data from the asset.
					db.execSQL("drop  table  if  exists feedbacktip_" + getCurrentVersion());
					sql = "create table if not exists  feedbacktip_" + getCurrentVersion() + " (";
					// In this layout id is not a primary key. Step 6 later adds tid as the key.
					sql += "id integer not null default '0', ";
					sql += "title varchar(100) not null default '', ";
					sql += "content varchar(2000) not null default '', ";
					sql += "linkname varchar(100) not null default '', ";
					sql += "linkurl varchar(100) not null default '', ";
					sql += "like varchar(10) not null default '', ";
					sql += "dateline integer not null default '0', ";
					sql += "mtime varchar(100) not null default '', ";
					sql += "userType integer not null default '0', ";
					sql += "bid integer not null default '0', ";
					sql += "memo varchar(100) not null default '', ";
					sql += "exname varchar(50) not null default '', ";
					sql += "exurl varchar(200) not null default '', ";
					sql += "extype integer not null default '0', ";
					sql += "updatetime integer not null default '0', ";
					sql += "isfavorite integer not null default '0' ";
					sql += ")";
					db.execSQL(sql);
					db.execSQL("create index if not exists feedbacktipIndex0  on feedbacktip_" + getCurrentVersion() + " (dateline);");
					db.execSQL("create index if not exists feedbacktipIndex1  on feedbacktip_" + getCurrentVersion() + " (dateline,userType);");

					// knowledge_category is rebuilt empty at the current suffix, and the asset
					// copy below fills it.
					db.execSQL("drop  table  if  exists knowledge_category_" + getCurrentVersion());
					sql = "create table if not exists knowledge_category_" + getCurrentVersion() + " (";
					sql += "id integer primary key not null default '0', ";
					sql += "dateline integer not null default '0', ";
					sql += "keyword varchar(200) not null default '', ";
					sql += "label varchar(100) not null default '', ";
					sql += "begin_date integer not null default '0', ";
					sql += "end_date integer not null default '0', ";
					sql += "model integer not null default '0', ";
					sql += "grade integer not null default '1', ";
					sql += "src_id integer not null default '0', ";
					sql += "updatetime integer not null default '0', ";
					sql += "priority  integer not null default '0', ";
					sql += "status  integer not null default '0' ";

					sql += ")";
					db.execSQL(sql);
					db.execSQL("create index if not exists categoryIndex0  on knowledge_category_" + getCurrentVersion() + " (id,src_id);");
					db.execSQL("create index if not exists categoryIndex1  on knowledge_category_" + getCurrentVersion() + " (id);");
					db.execSQL("create index if not exists categoryIndex2  on knowledge_category_" + getCurrentVersion() + " (src_id);");

					// This drop uses newVersion, while the create below uses getCurrentVersion().
					// The step fully resets the table only when those two numbers match.
					db.execSQL("drop  table  if  exists tipknowledge_" + newVersion);
					sql = "create table  if not  exists   tipknowledge_" + getCurrentVersion() + " (";
					sql += "id integer primary key not null default '0', ";
					sql += "category integer not null default '0', ";
					sql += "title varchar(100) not null default '', ";
					sql += "content varchar(2000) not null default '', ";
					sql += "keyword varchar(1000) not null default '', ";
					sql += "link varchar(1000) not null default '', ";
					sql += "dateline integer not null default '0' ,";
					sql += "position integer not null default '0' ";
					sql += ")";
					db.execSQL(sql);
					db.execSQL("create index if not exists tipknowledgeIndex0  on tipknowledge_" + getCurrentVersion() + " (keyword,category);");
					db.execSQL("create index if not exists tipknowledgeIndex1  on tipknowledge_" + getCurrentVersion() + " (category);");
					db.execSQL("create index if not exists tipknowledgeIndex2  on tipknowledge_" + getCurrentVersion() + " (keyword);");

					SQLiteDatabase oldDb = null;
					Cursor cur = null;
					synchronized (syncLock) {
						try {
							//从Asset中拷贝要升级的数据库
							BufferedInputStream bis = new BufferedInputStream(getContext().getAssets().open("tipknowledge.db"));

							//写入文件
							NetworkUtils.copyToFilesDir(bis, "tipknowledge.db");
							bis.close();

							oldDb = SQLiteDatabase.openDatabase(Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath()
									+ "/tipknowledge.db", null, SQLiteDatabase.OPEN_READONLY);
							// One read of the asset's version serves both source tables below.
							int version = oldDb.getVersion();

							//知识分类表
							cur = oldDb.query("knowledge_category_" + version, null, null, null, null, null, null);
							// Categories are copied before tips. A failure while reading
							// categories skips the tips copy too, because both sit in one try.
							cur.moveToFirst();
							while (!cur.isAfterLast()) {
								ContentValues cvs = new ContentValues();
								// Twelve columns are copied by position. The replace then
								// overwrites any category that has the same id.
								cvs.put("id", cur.getString(0));
								cvs.put("dateline", cur.getString(1));
								cvs.put("keyword", cur.getString(2));
								cvs.put("label", cur.getString(3));
								cvs.put("begin_date", cur.getString(4));
								cvs.put("end_date", cur.getString(5));
								cvs.put("model", cur.getString(6));
								cvs.put("grade", cur.getString(7));
								cvs.put("src_id", cur.getString(8));
								cvs.put("updatetime", cur.getString(9));
								cvs.put("priority", cur.getString(10));
								cvs.put("status", cur.getString(11));
								db.replace("knowledge_category_" + getCurrentVersion(), null, cvs);
								cur.moveToNext();
							}

							// This reuses cur for the tip rows. The finally block below closes
							// whichever cursor cur refers to last.
							cur = oldDb.query("tipknowledge_" + version, null, null, null, null, null, null);
							//写入新表中
							cur.moveToFirst();
							while (!cur.isAfterLast()) {
								ContentValues values = new ContentValues();
								values.put("id", cur.getString(0));
								values.put("category", cur.getString(1));
								values.put("title", cur.getString(2));
								values.put("content", cur.getString(3));
								values.put("keyword", cur.getString(4));
								values.put("link", cur.getString(5));
								values.put("dateline", cur.getString(6));
								values.put("position", cur.getString(7));
								db.replace("tipknowledge_" + getCurrentVersion(), null, values);
								cur.moveToNext();
							}

						} catch (Exception e) {

						} finally {
							if (cur != null) {
								cur.close();
							}
							if (oldDb != null) {
								oldDb.close();
							}
						}
					}
					// This removes an old-suffix feedback table if one is still present. That can
					// happen when renameTable left it alone because a current-suffix table already
					// existed.
					db.execSQL("drop  table  if  exists feedbacktip_" + oldVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			// Step for stored version 6. It rebuilds feedbacktip with tid as the key, ensures
			// knowledge_category exists and refreshes its rows from the asset.
			case 6:
				db.beginTransaction();
				try {
					db.execSQL("drop  table  if  exists feedbacktip_" + oldVersion);
					// Both suffixes are dropped, so the feedback table that follows is always
					// newly created and empty.
					db.execSQL("drop  table  if  exists feedbacktip_" + getCurrentVersion());
					sql = "create table if not  exists feedbacktip_" + getCurrentVersion() + " (";
					sql += "tid integer primary key not null default '0', ";
					sql += "id integer not null default '0', ";
					sql += "title varchar(100) not null default '', ";
					sql += "content varchar(2000) not null default '', ";
					sql += "linkname varchar(100) not null default '', ";
					sql += "linkurl varchar(100) not null default '', ";
					sql += "like varchar(10) not null default '', ";
					sql += "dateline integer not null default '0', ";
					sql += "mtime varchar(100) not null default '', ";
					sql += "userType integer not null default '0', ";
					sql += "bid integer not null default '0', ";
					sql += "memo varchar(100) not null default '', ";
					sql += "exname varchar(50) not null default '', ";
					sql += "exurl varchar(200) not null default '', ";
					sql += "extype integer not null default '0', ";
					sql += "updatetime integer not null default '0', ";
					sql += "isfavorite integer not null default '0' ";
					sql += ")";
					db.execSQL(sql);
					db.execSQL("create index if not exists feedbacktipIndex0  on feedbacktip_" + getCurrentVersion() + " (dateline);");
					db.execSQL("create index if not exists feedbacktipIndex1  on feedbacktip_" + getCurrentVersion() + " (dateline,userType);");

					// Uses "if not exists", so a category table from step 5 is kept. Asset rows
					// with the same id replace its rows.
					sql = "create table if not exists knowledge_category_" + getCurrentVersion() + " (";
					sql += "id integer primary key not null default '0', ";
					sql += "dateline integer not null default '0', ";
					sql += "keyword varchar(200) not null default '', ";
					sql += "label varchar(100) not null default '', ";
					sql += "begin_date integer not null default '0', ";
					sql += "end_date integer not null default '0', ";
					sql += "model integer not null default '0', ";
					sql += "grade integer not null default '1', ";
					sql += "src_id integer not null default '0', ";
					sql += "updatetime integer not null default '0', ";
					sql += "priority  integer not null default '0', ";
					sql += "status  integer not null default '0' ";

					sql += ")";
					db.execSQL(sql);
					db.execSQL("create index if not exists categoryIndex0  on knowledge_category_" + getCurrentVersion() + " (id,src_id);");
					db.execSQL("create index if not exists categoryIndex1  on knowledge_category_" + getCurrentVersion() + " (id);");
					db.execSQL("create index if not exists categoryIndex2  on knowledge_category_" + getCurrentVersion() + " (src_id);");

					SQLiteDatabase oldDb = null;
					Cursor cur = null;
					synchronized (syncLock) {
						try {
							//从Asset中拷贝要升级的数据库
							BufferedInputStream bis = new BufferedInputStream(getContext().getAssets().open("tipknowledge.db"));

							//写入文件
							NetworkUtils.copyToFilesDir(bis, "tipknowledge.db");
							bis.close();

							oldDb = SQLiteDatabase.openDatabase(Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath()
									+ "/tipknowledge.db", null, SQLiteDatabase.OPEN_READONLY);
							// Only the category table is taken from the asset in this step. The
							// tip tables are left unchanged.
							int version = oldDb.getVersion();

							//知识分类表
							cur = oldDb.query("knowledge_category_" + version, null, null, null, null, null, null);
							cur.moveToFirst();
							while (!cur.isAfterLast()) {
								ContentValues cvs = new ContentValues();
								cvs.put("id", cur.getString(0));
								cvs.put("dateline", cur.getString(1));
								cvs.put("keyword", cur.getString(2));
								cvs.put("label", cur.getString(3));
								cvs.put("begin_date", cur.getString(4));
								cvs.put("end_date", cur.getString(5));
								cvs.put("model", cur.getString(6));
								cvs.put("grade", cur.getString(7));
								cvs.put("src_id", cur.getString(8));
								cvs.put("updatetime", cur.getString(9));
								cvs.put("priority", cur.getString(10));
								cvs.put("status", cur.getString(11));
								db.replace("knowledge_category_" + getCurrentVersion(), null, cvs);
								cur.moveToNext();
							}

						} catch (Exception e) {
						} finally {
							if (cur != null) {
								cur.close();
							}
							if (oldDb != null) {
								oldDb.close();
							}
						}
					}

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			// Step for stored version 7. It rebuilds feedbacktip with iscollection, category and
			// categoryname added, giving the same layout as onCreate. The drops empty the feedback
			// data again.
			case 7:

				db.beginTransaction();
				try {
					db.execSQL("drop  table  if  exists feedbacktip_" + oldVersion);
					db.execSQL("drop  table  if  exists feedbacktip_" + getCurrentVersion());
					sql = "create table if not  exists feedbacktip_" + getCurrentVersion() + " (";
					sql += "tid integer primary key not null default '0', ";
					sql += "id integer not null default '0', ";
					sql += "title varchar(100) not null default '', ";
					sql += "content varchar(2000) not null default '', ";
					sql += "linkname varchar(100) not null default '', ";
					sql += "linkurl varchar(100) not null default '', ";
					sql += "like varchar(10) not null default '', ";
					sql += "dateline integer not null default '0', ";
					sql += "mtime varchar(100) not null default '', ";
					sql += "userType integer not null default '0', ";
					sql += "bid integer not null default '0', ";
					sql += "memo varchar(100) not null default '', ";
					sql += "exname varchar(50) not null default '', ";
					sql += "exurl varchar(200) not null default '', ";
					sql += "extype integer not null default '0', ";
					sql += "updatetime integer not null default '0', ";
					sql += "isfavorite integer not null default '0', ";

					sql += "iscollection integer not null default '0', ";
					sql += "category integer not null default '0', ";
					sql += "categoryname  varchar(50) not null default '' ";

					sql += ")";
					db.execSQL(sql);
					db.execSQL("create index if not exists feedbacktipIndex0  on feedbacktip_" + getCurrentVersion() + " (dateline);");
					db.execSQL("create index if not exists feedbacktipIndex1  on feedbacktip_" + getCurrentVersion() + " (dateline,userType);");

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				break;
			// Step for stored version 8. The create has no "if not exists", so it needs
			// foodfeedbacktip to be absent at the current suffix. If the table exists, execSQL
			// throws, this step rolls back and the exception leaves onUpgrade.
			case 8:
				db.beginTransaction();
				try {
					sql = "create table foodfeedbacktip_" + getCurrentVersion() + " (";
					sql += "id integer not null default '0', ";
					sql += "title varchar(100) not null default '', ";
					sql += "sharecontent varchar(1000) not null default '', ";
					sql += "hid integer not null default '0', ";
					sql += "imgurl varchar(500) not null default '', ";
					sql += "content varchar(2000) not null default '', ";
					sql += "buttonlist varchar(2000) not null default '', ";
					sql += "actionid integer  not null default '0', ";
					sql += "link varchar(1000) not null default '', ";
					sql += "memo varchar(200) not null default '', ";
					sql += "dateline integer not null default '0' ,";
					sql += "primary key ('dateline','id')";

					sql += ")";

					db.execSQL(sql);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			// Step for stored version 9. It drops daily at both suffixes, recreates it with the
			// same layout as onCreate and refills it from the asset.
			case 9:
				db.beginTransaction();
				try {
					db.execSQL("drop  table  if  exists daily_" + oldVersion);
					db.execSQL("drop  table  if  exists daily_" + getCurrentVersion());
					sql = "create table if not exists daily_" + getCurrentVersion() + " (";
					sql += "id integer primary key not null default '0', ";
					sql += "dateline integer not null default '0', ";
					sql += "title varchar(100) not null default '', ";
					sql += "keyword varchar(200) not null default '', ";
					sql += "content varchar(1000) not null default '', ";
					sql += "link varchar(200) not null default '', ";
					sql += "topicid integer not null default '0', ";
					sql += "label varchar(100) not null default '', ";
					sql += "imgpath varchar(100) not null default '', ";
					sql += "model integer not null default '2', ";
					sql += "type integer not null default '1' ";
					sql += ")";
					db.execSQL(sql);
					db.execSQL("create index if not exists dailyIndex0  on daily_" + getCurrentVersion() + " (keyword,model);");
					db.execSQL("create index if not exists dailyIndex1  on daily_" + getCurrentVersion() + " (model);");
					db.execSQL("create index if not exists dailyIndex2  on daily_" + getCurrentVersion() + " (keyword);");

					SQLiteDatabase oldDb = null;
					Cursor cur = null;
					synchronized (syncLock) {
						try {
							//从Asset中拷贝要升级的数据库
							BufferedInputStream bis = new BufferedInputStream(getContext().getAssets().open("tipknowledge.db"));

							//写入文件
							NetworkUtils.copyToFilesDir(bis, "tipknowledge.db");
							bis.close();
							oldDb = SQLiteDatabase.openDatabase(Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath()
									+ "/tipknowledge.db", null, SQLiteDatabase.OPEN_READONLY);

							// The source suffix is the asset's stored version, read inline here.
							cur = oldDb.query("daily_" + oldDb.getVersion(), null, null, null, null, null, null);
							//写入新表中
							cur.moveToFirst();
							while (!cur.isAfterLast()) {
								ContentValues values = new ContentValues();
								values.put("id", cur.getString(0));
								values.put("dateline", cur.getString(1));
								values.put("title", cur.getString(2));
								values.put("keyword", cur.getString(3));
								values.put("content", cur.getString(4));
								values.put("link", cur.getString(5));
								values.put("topicid", cur.getString(6));
								values.put("label", cur.getString(7));
								values.put("imgpath", cur.getString(8));
								values.put("model", cur.getString(9));
								values.put("type", cur.getString(10));
								db.replace("daily_" + getCurrentVersion(), null, values);
								cur.moveToNext();
							}

						} catch (Exception e) {

						} finally {
							if (cur != null) {
								cur.close();
							}
							if (oldDb != null) {
								oldDb.close();
							}
						}
					}

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			// Versions without a case, including 0 and any value from 10 up, change nothing.
			default:
				break;
			}
		}
	}

	/** Renames table_from to table_to when the first exists and the second does not. */
	static void renameTable(SQLiteDatabase db, String table, int from, int to) {
		// When both suffixes are equal there is nothing to move. Returning here also avoids
		// querying for the same name twice.
		if (from == to) {
			return;
		}
		// Both names are bound as parameters. The result holds one row for each of the two tables
		// that exists, so it has 0, 1 or 2 rows.
		Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name in (?, ?)",
				new String[] { table + "_" + from, table + "_" + to });
		try {
			// A rename happens only when exactly one of the two exists and it is the old one. For
			// example, with table "daily", from 7 and to 10, and only daily_7 present, the
			// statement becomes "alter table daily_7 rename to daily_10". When both exist, neither
			// is changed.
			if (c.getCount() == 1 && c.moveToFirst() && c.getString(0).equals(table + "_" + from)) {
				db.execSQL("alter table " + table + "_" + from + " rename to " + table + "_" + to);
			}
		} finally {
			// The cursor is closed even when the rename throws.
			c.close();
		}
	}

	/**
	 * Seeds the databases directory from the bundled asset when no database file is present, so
	 * the first open finds the prebuilt data.
	 */
	@Override
	protected void prepareDatabase(Context context, boolean isWritable) {
		// The flag is set only when the name is "tipknowledge.db". Any other name returned from
		// getDbName would repeat the check on every call.
		if (!assetCopied) {
			if (this.getDbName().equals("tipknowledge.db")) {
				assetCopied = true;
			}
			// The databases directory is found as a sibling of the app's files directory, reached
			// by going up one level from it.
			String PACKAGE_NAME = ApplicationManager.getInstance().getFilesDir().getAbsolutePath() + "/../databases/";
			File file = new File(PACKAGE_NAME + this.getDbName());
			// Both checks must report the file missing before anything is copied, so an existing
			// database is not overwritten.
			if (!file.exists() && !databaseExists(context)) {
				BufferedInputStream bis;
				try {
					// An 8 KB buffer wraps the asset stream.
					bis = new BufferedInputStream(context.getAssets().open(this.getDbName()), 8 * 1024);
					NetworkUtils.copyToDatabaseDir(bis, this.getDbName());
					bis.close();
				} catch (IOException e) {
					// The IOException is only printed, so prepareDatabase returns normally even
					// when the asset is absent or the copy fails.
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Besides the version number, this value is the suffix of every table this class creates or
	 * reads. Changing it makes onUpgrade rename existing tables to the new suffix through
	 * renameTable.
	 */
	@Override
	public int getCurrentVersion() {
		return 10;
	}

	/**
	 * Returns the constant 0 to BaseDbHelper.
	 */
	@Override
	public int getMinVersion() {
		return 0;
	}

}
