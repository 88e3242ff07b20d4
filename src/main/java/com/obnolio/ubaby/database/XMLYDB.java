/*
 * Defines voice.db, an audio-track store with two tables of identical columns, the main track list
 * and a favourites table, both built in one transaction on first creation. As in UserDB, table
 * names end in the schema version, giving voicefm_8 and favoritfm_8, so callers join TABLE_NAME or
 * TABLE_NAME_FAVORITE with "_" and getDBVersion. Upgrading and importing do nothing, so no data is
 * carried forward or copied from assets.
 */
package com.obnolio.ubaby.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.database.child.ParentDB;

public class XMLYDB extends ParentDB {
	public static final String DB_NAME = "voice.db";

	public static final String TABLE_NAME = "voicefm";// 音频表
	public static final String TABLE_NAME_FAVORITE = "favoritfm";// 音频最新收藏表

	public static Byte[] knowledgedb_lock = new Byte[0];
	/**
	 * Returned by getDBLock; public, so other code can synchronize on the same object.
	 */
	public static Byte[] dblock = new Byte[0];

	private static boolean DATA_INITED_TIP_KNOWLEDGE = false;

	public XMLYDB(String tableName) {
		super(tableName);
	}

	public XMLYDB(String tableName, boolean isWritable) {
		super(tableName, isWritable);
	}

	@Override
	public int getDBMinVersion() {
		return 0;
	}

	@Override
	public int getDBVersion() {
		// Version 8 is also the table suffix, and onDBUpgrade adds nothing, so changing it must
		// come with upgrade code that creates the newly suffixed tables.
		return 8;
	}

	@Override
	public String getDBName() {
		return DB_NAME;
	}

	@Override
	protected Context getContext() {
		return Base.getAppContext().getApplicationContext();
	}

	@Override
	protected Byte[] getDBLock() {
		return dblock;
	}

	@Override
	protected void onDBCreate(SQLiteDatabase db) {
		// No catch here: a failing statement skips setTransactionSuccessful, endTransaction rolls
		// back both tables, and the exception propagates to the caller.
		try {
			db.beginTransaction();
			String sql = "create table " + TABLE_NAME + "_" + getDBVersion();
			// id is an integer primary key, so SQLite uses it as the rowid and a second row with
			// the same id conflicts.
			sql = sql + " (id  integer primary key  not null default '0', ";//id
			sql = sql + "isplay integer not null default '0', ";//是否播放过
			sql = sql + "title varchar(100) not null default '', ";//标题
			sql = sql + "content varchar(500) not null default '', ";//说明
			sql = sql + "contentcount integer not null default '0', ";//片子长度
			sql = sql + "coverurl varchar(100) not null default '', ";//封面地址
			sql = sql + "playnum varchar(10) not null default '', ";//收藏、喜欢量
			sql = sql + "iscollection integer not null default '0', ";//是否收藏过
			sql = sql + "category integer not null default '0', ";//分类id
			sql = sql + "exurl varchar(200) not null default '', ";//放音乐的地址
			sql = sql + "mtime integer not null default '0', ";//同步时间
			sql = sql + "dateline integer not null default '0', ";//产生时间
			sql = sql + "updatetime integer not null default '0', ";//更新时间
			sql = sql + "lastplaytime integer not null default '0', ";//上次播放时间
			sql = sql + "ordernum integer not null default '0', ";//排序
			sql = sql + "memo varchar(500) not null default '' ";//保留
			sql = sql + ")";
			db.execSQL(sql);

			sql = "create index if not exists " + TABLE_NAME + "Index0  on " + TABLE_NAME + "_" + getDBVersion() + " (dateline);";
			db.execSQL(sql);

			sql = "create index if not exists " + TABLE_NAME + "Index1  on " + TABLE_NAME + "_" + getDBVersion() + " (isplay);";
			db.execSQL(sql);
			
			sql = "create index if not exists " + TABLE_NAME + "Index2  on " + TABLE_NAME + "_" + getDBVersion() + " (iscollection);";
			db.execSQL(sql);

			//创建收藏表
			
			sql = "create table " + TABLE_NAME_FAVORITE + "_" + getDBVersion();
			sql = sql + " (id  integer primary key  not null default '0', "; //id
			sql = sql + "isplay integer not null default '0', "; //是否播放过
			sql = sql + "title varchar(100) not null default '', "; //标题
			sql = sql + "content varchar(500) not null default '', "; //说明
			sql = sql + "contentcount integer not null default '0', "; //片子长度
			sql = sql + "coverurl varchar(100) not null default '', "; //封面地址
			sql = sql + "playnum varchar(10) not null default '', "; //收藏、喜欢量
			sql = sql + "iscollection integer not null default '0', "; //是否收藏过
			sql = sql + "category integer not null default '0', "; //分类id
			sql = sql + "exurl varchar(200) not null default '', "; //放音乐的地址
			sql = sql + "mtime integer not null default '0', "; //同步时间
			sql = sql + "dateline integer not null default '0', "; //产生时间
			sql = sql + "updatetime integer not null default '0', "; //更新时间
			sql = sql + "lastplaytime integer not null default '0', "; //上次播放时间
			sql = sql + "ordernum integer not null default '0', "; //排序
			sql = sql + "memo varchar(500) not null default '' "; //保留
			sql = sql + ")";
			db.execSQL(sql);

			// Index names are global in the database, so the favourites indexes use the faIndex
			// prefix to avoid clashing with voicefmIndex0..2; unlike the main table, isplay is not
			// indexed here.
			sql = "create index if not exists " + TABLE_NAME + "faIndex0  on " + TABLE_NAME_FAVORITE + "_" + getDBVersion() + " (dateline);";
			db.execSQL(sql);

			sql = "create index if not exists " + TABLE_NAME + "faIndex2  on " + TABLE_NAME_FAVORITE + "_" + getDBVersion() + " (iscollection);";
			db.execSQL(sql);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * No migration: an existing database at an older version keeps its tables unchanged.
	 */
	@Override
	protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Nothing is copied from assets for voice.db.
	 */
	@Override
	protected void importDatabase(Context context, boolean isForce) {
		
	}
}
