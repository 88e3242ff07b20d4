/*
 * Keeps a local SQLite store of five tables (tipknowledge, feedbacktip, daily, knowledge_category,
 * foodfeedbacktip) and supplies ParentDB with its name, version, context and lock through the
 * overrides below. Every table name ends in the value of getDBVersion(), so a new install gets the
 * _10 tables from onDBCreate, and an older install reaches them through onDBUpgrade one version
 * step at a time. Several upgrade steps refill content tables with rows read from a template
 * database shipped in the app's assets. Those reads are serialized on the shared knowledgedb_lock.
 * importDatabase copies that asset in as the starting database, at most once per process, when no
 * database file is found.
 */
package com.obnolio.ubaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.ParentDB;
import com.obnolio.libcore.util.NetStreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Each instance is bound to one table name through ParentDB, but all instances share the same
 * database name, version, lock and schema code, so creating or upgrading through any instance
 * builds all five tables.
 */
public class KnowledgeDB extends ParentDB{
	
	public KnowledgeDB(String tableName) {
		super(tableName);
	}	
	
	public KnowledgeDB(String tableName,boolean isWrite) {
		super(tableName,isWrite);
	}
	
	/**
	 * This one name is used three ways: as the database name returned by getDBName, as the asset
	 * file name of the template database, and as the file name opened read-only under the files
	 * directory during upgrades.
	 */
	static final String DB_NAME = "tipknowledge.db";
	/**
	 * A single static object for every instance. Each upgrade step that reads the template holds
	 * it across the whole sequence: open the asset, pass it to NetStreamUtil.importTempleData,
	 * open the file and read it. Two such sequences in this class therefore never work on the same
	 * template file at once. It is public, so code elsewhere can synchronize on the same object.
	 */
	public static Byte[] knowledgedb_lock = new Byte[0];
	/**
	 * Handed to ParentDB through getDBLock(), so every instance gets the same static object rather
	 * than one per instance.
	 */
	public static Byte[] dblock = new Byte[0];//读锁 
	/**
	 * Static, so it is shared by all instances and lasts for the life of the process.
	 * importDatabase sets it on the first call, and later calls then skip the copy check entirely.
	 */
	private static boolean DATA_INITED_TIP_KNOWLEDGE = false;
	@Override
	public int getDBMinVersion() {
		return 0;
	}

	/**
	 * Besides being the schema version, 10 is the suffix of every table name, for example
	 * tipknowledge_10. Raising it renames all tables the code looks for, so a new upgrade case for
	 * the old value is needed to build or carry over the tables under the new suffix.
	 */
	@Override
	public int getDBVersion() {
		return 10;
	}

	@Override
	public String getDBName() {
		return DB_NAME;
	}
	
	/**
	 * Always the application context, never an Activity. The template asset is opened through this
	 * context during upgrades.
	 */
	@Override
	protected Context getContext() {
		return Base.getAppContext().getApplicationContext();
	}

	@Override
	protected Byte[] getDBLock() {
		return dblock;
	}

	/**
	 * Builds all five tables and their indexes for a fresh database at the current version. The
	 * shapes match those the upgrade steps leave behind: feedbacktip as in case 7, daily as in
	 * case 9, knowledge_category as in cases 5 and 6, foodfeedbacktip as in case 8, and
	 * tipknowledge as in cases 3 to 5.
	 */
	@Override
	protected void onDBCreate(SQLiteDatabase db) {
		// There is no catch block. If any statement throws, setTransactionSuccessful is never
		// reached, endTransaction rolls back every table created so far, and the exception leaves
		// this method.
		try {
			db.beginTransaction();
			// The primary key spans dateline and id, so the same id may appear on several rows as
			// long as each row has a different dateline.
			String sql = "create table foodfeedbacktip_"+ getDBVersion() +" (";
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
			sql = "create table tipknowledge_"+ getDBVersion() +" (";
			// In SQLite an integer primary key column is an alias of the rowid. Rows inserted
			// without an id get the next free value, and a replace with an existing id overwrites
			// that row.
			sql += "id integer primary key not null default '0', ";
			sql += "category integer not null default '0', ";
			sql += "title varchar(100) not null default '', ";
			sql += "content varchar(2000) not null default '', ";
			sql += "keyword varchar(1000) not null default '', ";
			sql += "link varchar(1000) not null default '', ";
			sql += "dateline integer not null default '0' ,"; 
			// position exists in this shape and in the ones built by upgrade cases 3 to 5, but not
			// in the table case 1 creates.
			sql += "position integer not null default '0' ";	
			sql += ")";
			db.execSQL(sql);
			// SQLite index names are unique across the whole database, not per table. With "if not
			// exists", this statement is skipped whenever an index of this name already exists,
			// whatever table it is on.
			sql = "create index if not exists tipknowledgeIndex0  on tipknowledge_"+ getDBVersion() +" (keyword,category);";
			db.execSQL(sql);
			sql = "create index if not exists tipknowledgeIndex1  on tipknowledge_"+ getDBVersion() +" (category);";
			db.execSQL(sql);
			sql = "create index if not exists tipknowledgeIndex2  on tipknowledge_"+ getDBVersion() +" (keyword);";
			db.execSQL(sql);
			sql = "create table feedbacktip_"+ getDBVersion() +" (";
			// tid is the rowid alias, so feedback rows inserted without a tid are numbered
			// automatically. id is an ordinary column here and may repeat.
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
			sql = "create index if not exists feedbacktipIndex0  on feedbacktip_"+ getDBVersion() +" (dateline);";
			db.execSQL(sql);
			sql = "create table daily_"+ getDBVersion() +" (";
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
			sql = "create index if not exists dailyIndex0  on daily_"+ getDBVersion() +" (keyword,model);";
			db.execSQL(sql);
			sql = "create index if not exists dailyIndex1  on daily_"+ getDBVersion() +" (model);";
			db.execSQL(sql);
			sql = "create index if not exists dailyIndex2  on daily_"+ getDBVersion() +" (keyword);";
			db.execSQL(sql);
			sql = "create table knowledge_category_"+ getDBVersion() +" (";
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
			sql = "create index if not exists categoryIndex0  on knowledge_category_"+ getDBVersion() +" (id,src_id);";
			db.execSQL(sql);
			sql = "create index if not exists categoryIndex1  on knowledge_category_"+ getDBVersion() +" (id);";
			db.execSQL(sql);
			sql = "create index if not exists categoryIndex2  on knowledge_category_"+ getDBVersion() +" (src_id);";
			db.execSQL(sql);
			// This is the last statement in the block, so the commit flag is set only after every
			// create above has succeeded.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Every step drops or creates tables by suffix: oldVersion or newVersion for drops, and
	 * getDBVersion() for creates. The step number i is never used in a name. For example, an
	 * upgrade from 3 to 10 runs case 3 twice (for i = 3 and i = 4), and both passes drop
	 * tipknowledge_3 and rebuild tipknowledge_10. When newVersion is 10, the later steps overwrite
	 * earlier ones. The table case 1 builds without position is dropped in case 3 and rebuilt with
	 * position.
	 */
	@Override
	protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Each pass i moves the schema from version i to i + 1, so an upgrade from 6 to 10 runs
	    // cases 6, 7, 8 and 9 in that order. A pass with no matching case, such as i = 0, does
	    // nothing. Each case has its own transaction, so a failed step does not undo the steps
	    // before it.
	    // Tables of the installed version are carried over to the current suffix first, so the
	    // steps below and later queries find them with their rows.
	    String[] tables = { "tipknowledge", "feedbacktip", "daily", "knowledge_category", "foodfeedbacktip" };
	    for (String table : tables) {
	        TipKnowledgeDbHelper.renameTable(db, table, oldVersion, getDBVersion());
	    }
	    for(int i = oldVersion; i< newVersion; i++){
	        switch (i) {
	            // Rebuilds tipknowledge in its older shape without position, fills it and daily
	            // from the template, then adds feedbacktip in its early shape keyed on id. This
	            // case has no catch of its own. An SQL error in the create statements rolls back
	            // just this step and leaves the method.
	            case 1:
	                try {
	                    System.currentTimeMillis();
	                    db.beginTransaction();
	                    // This drop uses the installed version's suffix, not the step number. Its
	                    // table is the one the rename loop above has already handled.
	                    String sql = "drop  table  if  exists tipknowledge_"+ oldVersion;
	                    db.execSQL(sql);
	                    // Because of "if not exists", a tipknowledge table already present under
	                    // the current suffix is kept with its columns. The import below then only
	                    // adds or replaces rows in it.
	                    sql = "create table  if not  exists   tipknowledge_"+ getDBVersion() +" (";
	                    sql += "id integer primary key not null default '0', ";
	                    sql += "category integer not null default '0', ";
	                    sql += "title varchar(100) not null default '', ";
	                    sql += "content varchar(2000) not null default '', ";
	                    sql += "keyword varchar(1000) not null default '', ";
	                    sql += "link varchar(1000) not null default '', ";
	                    sql += "dateline integer not null default '0' "; 
	                    sql += ")";
	                    db.execSQL(sql);
	                    sql = "create index if not exists tipknowledgeIndex0  on tipknowledge_"+ getDBVersion() +" (keyword,category);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists tipknowledgeIndex1  on tipknowledge_"+ getDBVersion() +" (category);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists tipknowledgeIndex2  on tipknowledge_"+ getDBVersion() +" (keyword);";
	                    db.execSQL(sql);

	                    // 从assets中的模板数据库导入数据
	                    SQLiteDatabase tempDB = null;
	                    Cursor cursorTips = null;
	                    // Every exception from the template import is caught and ignored here,
	                    // whether the asset is missing, the file fails to open, or a template
	                    // table is absent. The outer transaction still commits, so the new tables
	                    // may stay empty or partly filled.
	                    try {
	                        synchronized (knowledgedb_lock) {
	                            // The stream is closed by hand right after the import call. If the
	                            // import throws, the catch below runs without closing it.
	                            BufferedInputStream in = new BufferedInputStream(this.getContext().getAssets().open(DB_NAME));
	                            NetStreamUtil.importTempleData(in, DB_NAME);
	                            in.close();
	                            // The template is opened read-only from the files directory, under
	                            // the same file name as the asset.
	                            String path = Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath();
	                            tempDB = SQLiteDatabase.openDatabase(path + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
	                            // v is the template file's own user_version, not this database's.
	                            // The tables read are those with the template's suffix: with a
	                            // template at version 10, tipknowledge_10 and daily_10 are read.
	                            int v = tempDB.getVersion(); 
	                            // Null columns, selection and order fetch every row and every
	                            // column in the table's declared order. The getString indexes
	                            // below depend on that order.
	                            cursorTips = tempDB.query("tipknowledge_"+v, null, null, null, null, null, null);
	                            // On an empty table moveToFirst leaves the cursor past the end, so
	                            // isAfterLast is true at once and the loop body never runs.
	                            cursorTips.moveToFirst();
	                            while (!cursorTips.isAfterLast()) {
	                                // 返回结果集的当前记录 
	                                ContentValues insertData = new ContentValues();
	                                // Values are read by column position and stored as text.
	                                // Indexes 0 to 6 must match the template's column order.
	                                // SQLite's integer affinity turns numeric text such as "12"
	                                // back into the integer 12 in integer columns.
	                                insertData.put("id", cursorTips.getString(0));
	                                insertData.put("category", cursorTips.getString(1));
	                                insertData.put("title", cursorTips.getString(2));
	                                insertData.put("content", cursorTips.getString(3));
	                                insertData.put("keyword", cursorTips.getString(4));
	                                insertData.put("link", cursorTips.getString(5));
	                                insertData.put("dateline", cursorTips.getString(6));
	                                // replace deletes any row with the same id before inserting,
	                                // so re-running the import does not create duplicates.
	                                db.replace("tipknowledge_"+ getDBVersion(), null, insertData);
	                                cursorTips.moveToNext();
	                            }
	                            // daily is created inside the same try. If the tipknowledge import
	                            // above throws, this step does not create daily_, and it appears
	                            // only when case 9 builds it.
	                            sql = "create table  if not exists daily_"+ getDBVersion() +" (";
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
	                            sql = "create index if not exists dailyIndex0  on daily_"+ getDBVersion() +" (keyword,model);";
	                            db.execSQL(sql);
	                            sql = "create index if not exists dailyIndex1  on daily_"+ getDBVersion() +" (model);";
	                            db.execSQL(sql);
	                            sql = "create index if not exists dailyIndex2  on daily_"+ getDBVersion() +" (keyword);";
	                            db.execSQL(sql);
	                            // The same cursor variable is reused for the daily query. The
	                            // finally block below closes only whichever cursor it holds last.
	                            cursorTips = tempDB.query("daily_"+v, null, null, null, null, null, null);
	                            cursorTips.moveToFirst();
	                            while (!cursorTips.isAfterLast()) {
	                                // 返回结果集的当前记录
	                                ContentValues insertData = new ContentValues();
	                                insertData.put("id", cursorTips.getString(0));
	                                insertData.put("dateline", cursorTips.getString(1));
	                                insertData.put("title", cursorTips.getString(2));
	                                insertData.put("keyword", cursorTips.getString(3));
	                                insertData.put("content", cursorTips.getString(4));
	                                insertData.put("link", cursorTips.getString(5));
	                                insertData.put("topicid", cursorTips.getString(6));
	                                insertData.put("label", cursorTips.getString(7));
	                                insertData.put("imgpath", cursorTips.getString(8));
	                                insertData.put("model", cursorTips.getString(9));
	                                // This shape has 11 columns, indexes 0 to 10, ending with
	                                // model and type.
	                                insertData.put("type",cursorTips.getString(10));
	                                db.replace("daily_"+ getDBVersion(), null, insertData);
	                                cursorTips.moveToNext();
	                            }
	                            cursorTips.close();
	                        }

	                    } catch (Exception e) {
	                        
	                    } finally {
	                        // These run on success and failure alike, so the template file is
	                        // closed before the outer transaction commits.
	                        if (cursorTips != null)
	                            cursorTips.close();
	                        if (tempDB != null)
	                            tempDB.close();
	                    }

	                    System.currentTimeMillis();

	                    // This early feedbacktip uses id as the rowid alias and has no tid. Later
	                    // steps 5, 6 and 7 drop and recreate it.
	                    sql = "create table if not exists  feedbacktip_"+ getDBVersion() +" (";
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
	                    db.setTransactionSuccessful(); 

	                } finally {
	                    db.endTransaction();
	                }
	                break;
	            // Adds mtime to feedbacktip under the newVersion suffix. Any failure, such as the
	            // column already existing, is caught. setTransactionSuccessful is then skipped, so
	            // the index creation rolls back with it and the loop goes on to the next step.
	            case 2:
	                try {
	                    db.beginTransaction();
	                    String sql = "alter table feedbacktip_"+newVersion+" ";
	                    sql += "add column mtime varchar(100) not null default ''";
	                    db.execSQL(sql);
	                    sql = "create index if not exists feedbacktipIndex0  on feedbacktip_"+ getDBVersion() +" (dateline);";
	                    db.execSQL(sql);
	                    db.setTransactionSuccessful();
	                } catch (Exception e) {
	                } finally {
	                    db.endTransaction();
	                }
	                break;
	            // Cases 3 and 4 run the same body. An upgrade from 3 rebuilds and refills
	            // tipknowledge twice, and the second pass ends with the same rows because it drops
	            // first.
	            case 3:
	            case 4:
	                try {
	                    db.beginTransaction();
	                    // Both the installed-version table and the current-suffix table are
	                    // dropped. Any rows carried over by the rename loop are discarded, and the
	                    // table holds only template rows after this step.
	                    String sql = "drop  table  if  exists tipknowledge_"+ oldVersion;
	                    db.execSQL(sql);
	                    sql = "drop  table  if  exists tipknowledge_"+ newVersion;
	                    db.execSQL(sql);
	                    sql = "create table  if not  exists   tipknowledge_"+ getDBVersion() +" (";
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
	                    sql = "create index if not exists tipknowledgeIndex0  on tipknowledge_"+ getDBVersion() +" (keyword,category);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists tipknowledgeIndex1  on tipknowledge_"+ getDBVersion() +" (category);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists tipknowledgeIndex2  on tipknowledge_"+ getDBVersion() +" (keyword);";
	                    db.execSQL(sql);

	                    // 从assets中的模板数据库导入数据
	                    SQLiteDatabase tempDB = null;
	                    Cursor cursorTips = null;
	                    try {
	                        synchronized (knowledgedb_lock) {
	                            BufferedInputStream in = new BufferedInputStream(this.getContext().getAssets().open(DB_NAME));
	                            NetStreamUtil.importTempleData(in, DB_NAME);
	                            in.close();
	                            String path = Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath();
	                            tempDB = SQLiteDatabase.openDatabase(path + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
	                            int v = tempDB.getVersion(); 
	                            cursorTips = tempDB.query("tipknowledge_"+v, null, null, null, null, null, null);
	                            cursorTips.moveToFirst();
	                            while (!cursorTips.isAfterLast()) {
	                                // 返回结果集的当前记录
	                                ContentValues insertData = new ContentValues();
	                                insertData.put("id", cursorTips.getString(0));
	                                insertData.put("category", cursorTips.getString(1));
	                                insertData.put("title", cursorTips.getString(2));
	                                insertData.put("content", cursorTips.getString(3));
	                                insertData.put("keyword", cursorTips.getString(4));
	                                insertData.put("link", cursorTips.getString(5));
	                                insertData.put("dateline", cursorTips.getString(6));
	                                // This import reads 8 columns, so the template's tipknowledge
	                                // table must already have position at index 7.
	                                insertData.put("position", cursorTips.getString(7));
	                                db.replace("tipknowledge_"+ getDBVersion(), null, insertData);
	                                cursorTips.moveToNext();
	                            }
	                            cursorTips.close();
	                        }

	                    } catch (Exception e) {
	                        
	                    } finally {
	                        if (cursorTips != null)
	                            cursorTips.close();
	                        if (tempDB != null)
	                            tempDB.close();
	                    }
	                    // Reached even when the template import failed, because the inner catch
	                    // swallows it. The empty rebuilt table is then committed.
	                    db.setTransactionSuccessful();

	                } finally {
	                    db.endTransaction();
	                }
	                break;
	            // Rebuilds feedbacktip (id not unique, no tid), knowledge_category and
	            // tipknowledge under the current suffix, and refills the last two from the
	            // template. Existing rows in all three tables are discarded.
	            case 5:
	                db.beginTransaction();
	                try {
	                    // Feedback rows under the current suffix are dropped, with no copy kept,
	                    // before the table is recreated.
	                    String sql = "drop  table  if  exists feedbacktip_"+ getDBVersion();
	                    db.execSQL(sql);
	                    sql = "create table if not exists  feedbacktip_"+ getDBVersion() +" (";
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
	                    sql = "create index if not exists feedbacktipIndex0  on feedbacktip_"+ getDBVersion() +" (dateline);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists feedbacktipIndex1  on feedbacktip_"+ getDBVersion() +" (dateline,userType);";
	                    db.execSQL(sql);
	                    sql = "drop  table  if  exists knowledge_category_"+ getDBVersion();
	                    db.execSQL(sql);
	                    sql = "create table if not exists knowledge_category_"+ getDBVersion() +" (";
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
	                    sql = "create index if not exists categoryIndex0  on knowledge_category_"+ getDBVersion() +" (id,src_id);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists categoryIndex1  on knowledge_category_"+ getDBVersion() +" (id);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists categoryIndex2  on knowledge_category_"+ getDBVersion() +" (src_id);";
	                    db.execSQL(sql);
	                    
	                    sql = "drop  table  if  exists tipknowledge_"+ newVersion;
	                    db.execSQL(sql);
	                    sql = "create table  if not  exists   tipknowledge_"+ getDBVersion() +" (";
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
	                    sql = "create index if not exists tipknowledgeIndex0  on tipknowledge_"+ getDBVersion() +" (keyword,category);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists tipknowledgeIndex1  on tipknowledge_"+ getDBVersion() +" (category);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists tipknowledgeIndex2  on tipknowledge_"+ getDBVersion() +" (keyword);";
	                    db.execSQL(sql);

	                    // 从assets中的模板数据库导入数据
	                    SQLiteDatabase tempDB = null;
	                    Cursor cursorTips = null;
	                    try {
	                        synchronized (knowledgedb_lock) {
	                            BufferedInputStream in = new BufferedInputStream(this.getContext().getAssets().open(DB_NAME));
	                            NetStreamUtil.importTempleData(in, DB_NAME);
	                            in.close();
	                            String path = Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath();
	                            tempDB = SQLiteDatabase.openDatabase(path + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
	                            int v = tempDB.getVersion(); 
	                            // knowledge_category is read as 12 columns, indexes 0 to 11, in
	                            // the order id, dateline, keyword, label, begin_date, end_date,
	                            // model, grade, src_id, updatetime, priority, status.
	                            cursorTips = tempDB.query("knowledge_category_"+v, null, null, null, null, null, null);
	                            cursorTips.moveToFirst();
	                            while (!cursorTips.isAfterLast()) {
	                                // 返回结果集的当前记录 
	                                ContentValues insertData = new ContentValues();
	                                insertData.put("id", cursorTips.getString(0));
	                                insertData.put("dateline", cursorTips.getString(1));
	                                insertData.put("keyword", cursorTips.getString(2));
	                                insertData.put("label", cursorTips.getString(3));
	                                insertData.put("begin_date", cursorTips.getString(4));
	                                insertData.put("end_date", cursorTips.getString(5));
	                                insertData.put("model", cursorTips.getString(6));
	                                insertData.put("grade", cursorTips.getString(7));
	                                insertData.put("src_id", cursorTips.getString(8));
	                                insertData.put("updatetime", cursorTips.getString(9));
	                                insertData.put("priority", cursorTips.getString(10));
	                                insertData.put("status", cursorTips.getString(11));
	                                db.replace("knowledge_category_"+ getDBVersion(), null, insertData);
	                                cursorTips.moveToNext();
	                            }
	                            // The tipknowledge import runs in the same try after the category
	                            // import. If the category query throws, tipknowledge stays empty
	                            // for this step.
	                            cursorTips = tempDB.query("tipknowledge_"+v, null, null, null, null, null, null);
	                            cursorTips.moveToFirst();
	                            while (!cursorTips.isAfterLast()) {
	                                // 返回结果集的当前记录
	                                ContentValues insertData = new ContentValues();
	                                insertData.put("id", cursorTips.getString(0));
	                                insertData.put("category", cursorTips.getString(1));
	                                insertData.put("title", cursorTips.getString(2));
	                                insertData.put("content", cursorTips.getString(3));
	                                insertData.put("keyword", cursorTips.getString(4));
	                                insertData.put("link", cursorTips.getString(5));
	                                insertData.put("dateline", cursorTips.getString(6));
	                                insertData.put("position", cursorTips.getString(7));
	                                db.replace("tipknowledge_"+ getDBVersion(), null, insertData);
	                                cursorTips.moveToNext();
	                            }
	                        }

	                    } catch (Exception e) {
	                        
	                    } finally {
	                        if (cursorTips != null)
	                            cursorTips.close();
	                        if (tempDB != null)
	                            tempDB.close();
	                    }

	                    // The installed-version feedbacktip is dropped last, after the template
	                    // work, and inside the same transaction as the rest of this step.
	                    sql = "drop  table  if  exists feedbacktip_"+ oldVersion;
	                    db.execSQL(sql);
	                    db.setTransactionSuccessful();
	                } finally {
	                    db.endTransaction();
	                }
	                break;
	            
	            // Recreates feedbacktip with tid as the rowid alias, discarding its rows.
	            // knowledge_category is only created if missing, not dropped, so template rows
	            // replace those with matching ids and any other existing rows stay.
	            case 6:
	                db.beginTransaction();
	                try {
	                    String sql = "drop  table  if  exists feedbacktip_"+ oldVersion;
	                    db.execSQL(sql);
	                    sql = "drop  table  if  exists feedbacktip_"+ getDBVersion();
	                    db.execSQL(sql);
	                    sql = "create table if not  exists feedbacktip_"+ getDBVersion() +" (";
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
	                    sql = "create index if not exists feedbacktipIndex0  on feedbacktip_"+ getDBVersion() +" (dateline);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists feedbacktipIndex1  on feedbacktip_"+ getDBVersion() +" (dateline,userType);";
	                    db.execSQL(sql);
	                    
	                    // Unlike case 5 there is no drop before this create, so an existing
	                    // knowledge_category keeps its rows.
	                    sql = "create table if not exists knowledge_category_"+ getDBVersion() +" (";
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
	                    sql = "create index if not exists categoryIndex0  on knowledge_category_"+ getDBVersion() +" (id,src_id);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists categoryIndex1  on knowledge_category_"+ getDBVersion() +" (id);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists categoryIndex2  on knowledge_category_"+ getDBVersion() +" (src_id);";
	                    db.execSQL(sql);

	                   
	                    // 从assets中的模板数据库导入数据
	                    SQLiteDatabase tempDB = null;
	                    Cursor cursorTips = null;
	                    try {
	                        synchronized (knowledgedb_lock) {
	                            BufferedInputStream in = new BufferedInputStream(this.getContext().getAssets().open(DB_NAME));
	                            NetStreamUtil.importTempleData(in, DB_NAME);
	                            in.close();
	                            String path = Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath();
	                            tempDB = SQLiteDatabase.openDatabase(path + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
	                            int v = tempDB.getVersion(); 
	                            // Same 12-column order as in case 5. Each template category
	                            // overwrites the local row with the same id.
	                            cursorTips = tempDB.query("knowledge_category_"+v, null, null, null, null, null, null);
	                            cursorTips.moveToFirst();
	                            while (!cursorTips.isAfterLast()) {
	                                // 返回结果集的当前记录 
	                                ContentValues insertData = new ContentValues();
	                                insertData.put("id", cursorTips.getString(0));
	                                insertData.put("dateline", cursorTips.getString(1));
	                                insertData.put("keyword", cursorTips.getString(2));
	                                insertData.put("label", cursorTips.getString(3));
	                                insertData.put("begin_date", cursorTips.getString(4));
	                                insertData.put("end_date", cursorTips.getString(5));
	                                insertData.put("model", cursorTips.getString(6));
	                                insertData.put("grade", cursorTips.getString(7));
	                                insertData.put("src_id", cursorTips.getString(8));
	                                insertData.put("updatetime", cursorTips.getString(9));
	                                insertData.put("priority", cursorTips.getString(10));
	                                insertData.put("status", cursorTips.getString(11));
	                                db.replace("knowledge_category_"+ getDBVersion(), null, insertData);
	                                cursorTips.moveToNext();
	                            }
	                        }

	                    } catch (Exception e) {
	                        
	                    } finally {
	                        if (cursorTips != null)
	                            cursorTips.close();
	                        if (tempDB != null)
	                            tempDB.close();
	                    }
	                    db.setTransactionSuccessful();
	                } finally {
	                    db.endTransaction();
	                }
	                break;
	            // Recreates feedbacktip once more in the shape onDBCreate uses, adding
	            // iscollection, category and categoryname. No rows are carried over. There is no
	            // catch, so an SQL error rolls this step back and leaves the method.
	            case 7:
	                db.beginTransaction();
	                try {
	                    String sql = "drop  table  if  exists feedbacktip_"+ oldVersion;
	                    db.execSQL(sql);
	                    sql = "drop  table  if  exists feedbacktip_"+ getDBVersion();
	                    db.execSQL(sql);
	                    sql = "create table if not  exists feedbacktip_"+ getDBVersion() +" (";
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
	                    sql = "create index if not exists feedbacktipIndex0  on feedbacktip_"+ getDBVersion() +" (dateline);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists feedbacktipIndex1  on feedbacktip_"+ getDBVersion() +" (dateline,userType);";
	                    db.execSQL(sql);
	                    db.setTransactionSuccessful();
	                } finally {
	                    db.endTransaction();
	                }
	                break;
	            // This uses a plain create table, unlike the other steps, so it throws if
	            // foodfeedbacktip under the current suffix already exists. The finally block then
	            // rolls this step back and the exception leaves the method.
	            case 8:
	                db.beginTransaction();
	                try {
	                    String sql = "create table foodfeedbacktip_"+ getDBVersion() +" (";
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
	                    // Same composite key on dateline and id as in onDBCreate.
	                    sql += "primary key ('dateline','id')";
	                    sql += ")";
	                    db.execSQL(sql);
	                    db.setTransactionSuccessful();
	                } finally {
	                    db.endTransaction();
	                }
	                break;
	            // Drops daily under both suffixes and rebuilds it in the onDBCreate shape. It then
	            // refills it entirely from the template, so local daily rows do not survive this
	            // step.
	            case 9:
	                db.beginTransaction();
	                try {
	                    String sql = "drop  table  if  exists daily_"+ oldVersion;
	                    db.execSQL(sql);
	                    sql = "drop  table  if  exists daily_"+ getDBVersion();
	                    db.execSQL(sql);
	                    sql = "create table if not exists daily_"+ getDBVersion() +" (";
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
	                    sql = "create index if not exists dailyIndex0  on daily_"+ getDBVersion() +" (keyword,model);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists dailyIndex1  on daily_"+ getDBVersion() +" (model);";
	                    db.execSQL(sql);
	                    sql = "create index if not exists dailyIndex2  on daily_"+ getDBVersion() +" (keyword);";
	                    db.execSQL(sql);
	                    // 从assets中的模板数据库导入数据
	                    SQLiteDatabase tempDB = null;
	                    Cursor cursorTips = null;
	                    try {
	                        synchronized (knowledgedb_lock) {
	                            BufferedInputStream in = new BufferedInputStream(this.getContext().getAssets().open(DB_NAME));
	                            NetStreamUtil.importTempleData(in, DB_NAME);
	                            in.close();
	                            String path = Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath();
	                            tempDB = SQLiteDatabase.openDatabase(path + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
	                            // As in the other steps, the suffix of the template's daily table
	                            // comes from the template file's version, not from getDBVersion().
	                            int v = tempDB.getVersion();
	                            
	                            cursorTips = tempDB.query("daily_"+v, null, null, null, null, null, null);
	                            cursorTips.moveToFirst();
	                            while (!cursorTips.isAfterLast()) {
	                                // 返回结果集的当前记录
	                                ContentValues insertData = new ContentValues();
	                                insertData.put("id", cursorTips.getString(0));
	                                insertData.put("dateline", cursorTips.getString(1));
	                                insertData.put("title", cursorTips.getString(2));
	                                insertData.put("keyword", cursorTips.getString(3));
	                                insertData.put("content", cursorTips.getString(4));
	                                insertData.put("link", cursorTips.getString(5));
	                                insertData.put("topicid", cursorTips.getString(6));
	                                insertData.put("label", cursorTips.getString(7));
	                                insertData.put("imgpath", cursorTips.getString(8));
	                                insertData.put("model", cursorTips.getString(9));
	                                insertData.put("type",cursorTips.getString(10));
	                                db.replace("daily_"+ getDBVersion(), null, insertData);
	                                cursorTips.moveToNext();
	                            }
	                        }
	                    } catch (Exception e) {
	                        
	                    } finally {
	                        if (cursorTips != null)
	                            cursorTips.close();
	                        if (tempDB != null)
	                            tempDB.close();
	                    }
	                    db.setTransactionSuccessful();
	                } finally {
	                    db.endTransaction();
	                }
	                break;
	                
	        }
	    }
	}
	
	/**
	 * Seeds the database file from the asset of the same name. The isForce argument is not read
	 * here.
	 */
	@Override
    protected void importDatabase(	Context context,boolean isForce ) {
		// The flag is set before the copy is tried. A failed copy is therefore not retried until
		// the process restarts.
		if (!DATA_INITED_TIP_KNOWLEDGE){
			// getDBName() returns DB_NAME in this class, so this check always passes and the flag
			// is set on the first call.
			if (getDBName().equals(DB_NAME)){
				DATA_INITED_TIP_KNOWLEDGE = true;
			}
			// Appending "/../databases/" to the files directory points at the databases directory
			// beside it in the app's data folder, which is where the database file is looked for.
			String path = ApplicationManager.getInstance().getFilesDir().getAbsolutePath();
			path = path + "/../databases/";
			// The copy runs only when both hold: the file is missing and chkDataExists reports no
			// data. If either check finds something, the existing state is left untouched.
			File file = new File(path + getDBName());
			/**
			 * 数据库文件不存在时，从assets拷贝初始数据库
			 */
			if (!file.exists() && !chkDataExists(context)) {
				try {
					// The asset is read through an 8 KB buffer and passed to
					// NetStreamUtil.importData. This is a different call from the importTempleData
					// used during upgrades.
					BufferedInputStream in = new BufferedInputStream(context
							.getAssets().open(getDBName()), 8192);
					NetStreamUtil.importData(in, getDBName());
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
}
