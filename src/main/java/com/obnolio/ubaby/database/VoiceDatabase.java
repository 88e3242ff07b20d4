/*
 * Defines the "voice.db" SQLite database at version 8 with two tables of identical columns,
 * voicefm_8 and favoritfm_8, each keyed by an integer id. onCreate creates both tables and their
 * indexes in one transaction. onUpgrade and init do nothing, so no rows are moved between versions
 * and no asset file is copied.
 */
package com.obnolio.ubaby.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.database.sqlite.BaseDatabase;

public class VoiceDatabase extends BaseDatabase {
	private static boolean initialized;

	public VoiceDatabase(String name) {
		super(name);
	}

	public VoiceDatabase(String name, boolean multiUser) {
		super(name, multiUser);
	}

	@Override
	public int getMinVersion() {
		return 0;
	}

	@Override
	public int getVersion() {
		// Appended to both table names, giving voicefm_8 and favoritfm_8.
		return 8;
	}

	@Override
	public String getDatabaseName() {
		return "voice.db";
	}

	public static Byte[] lock = new Byte[] {};
	public static Byte[] emptyBytes = new Byte[] {};
	@Override
	protected Context getContext() {
		return Base.getAppContext().getApplicationContext();
	}
	@Override
	protected Byte[] getLock() {
		return emptyBytes;
	}

	@Override
	protected void onCreate(SQLiteDatabase db) {
		try {
			// With no catch block, an exception rolls back the transaction through finally and
			// then reaches the caller.
			db.beginTransaction();
			StringBuilder sql = new StringBuilder();
			sql.append("create table voicefm_").append(getVersion()).append(" (");
			// id is an integer primary key, so inserting the same id twice into one table
			// conflicts.
			sql.append("id  integer primary key  not null default '0', ");
			sql.append("isplay integer not null default '0', ");
			sql.append("title varchar(100) not null default '', ");
			sql.append("content varchar(500) not null default '', ");
			sql.append("contentcount integer not null default '0', ");
			sql.append("coverurl varchar(100) not null default '', ");
			// playnum is stored as text while the time columns below are integers.
			sql.append("playnum varchar(10) not null default '', ");
			sql.append("iscollection integer not null default '0', ");
			sql.append("category integer not null default '0', ");
			sql.append("exurl varchar(200) not null default '', ");
			sql.append("mtime integer not null default '0', ");
			sql.append("dateline integer not null default '0', ");
			sql.append("updatetime integer not null default '0', ");
			sql.append("lastplaytime integer not null default '0', ");
			sql.append("ordernum integer not null default '0', ");
			sql.append("memo varchar(500) not null default '' ");

			sql.append(")");

			db.execSQL(sql.toString());
			StringBuilder index = new StringBuilder();
			// voicefm gets three indexes, on dateline, isplay and iscollection.
			index.append("create index if not exists voicefmIndex0");
			index.append("  on voicefm_").append(getVersion()).append(" (dateline);");
			db.execSQL(index.toString());

			index = new StringBuilder();
			index.append("create index if not exists voicefmIndex1");
			index.append("  on voicefm_").append(getVersion()).append(" (isplay);");
			db.execSQL(index.toString());

			index = new StringBuilder();
			index.append("create index if not exists voicefmIndex2");
			index.append("  on voicefm_").append(getVersion())
					.append(" (iscollection);");
			db.execSQL(index.toString());

			sql = new StringBuilder();
			// Same column layout as voicefm, kept in a separate table.
			sql.append("create table favoritfm_").append(getVersion()).append(" (");
			sql.append("id  integer primary key  not null default '0', ");
			sql.append("isplay integer not null default '0', ");
			sql.append("title varchar(100) not null default '', ");
			sql.append("content varchar(500) not null default '', ");
			sql.append("contentcount integer not null default '0', ");
			sql.append("coverurl varchar(100) not null default '', ");
			sql.append("playnum varchar(10) not null default '', ");
			sql.append("iscollection integer not null default '0', ");
			sql.append("category integer not null default '0', ");
			sql.append("exurl varchar(200) not null default '', ");
			sql.append("mtime integer not null default '0', ");
			sql.append("dateline integer not null default '0', ");
			sql.append("updatetime integer not null default '0', ");
			sql.append("lastplaytime integer not null default '0', ");
			sql.append("ordernum integer not null default '0', ");
			sql.append("memo varchar(500) not null default '' ");
			sql.append(")");

			db.execSQL(sql.toString());
			index = new StringBuilder();
			// favoritfm is indexed only on dateline and iscollection; it has no isplay index.
			index.append("create index if not exists voicefmfaIndex0");
			index.append("  on favoritfm_").append(getVersion()).append(" (dateline);");
			db.execSQL(index.toString());
			index = new StringBuilder();

			index.append("create index if not exists voicefmfaIndex2");
			index.append("  on favoritfm_").append(getVersion())
					.append(" (iscollection);");
			db.execSQL(index.toString());

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Takes no action for any pair of versions.
	 */
	@Override
	protected void onUpgrade(SQLiteDatabase _db, int _begins, int _ends) {
	}

	/**
	 * Does nothing, so unlike UserInfoDatabase no bundled database is copied before first use.
	 */
	@Override
	protected void init(Context ctx, boolean reinit) {

	}
}
