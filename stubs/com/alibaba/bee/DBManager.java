/*
 * Stand-in for bee's DBManager (the bee database library of the wukong IM SDK is not served by any registry): the SQLite databases of the IM, one file per
 * database name in the app's databases folder, each table made from its entity class on first
 * use (see DatabaseUtils).
 */
package com.alibaba.bee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DBManager {
	private static final DBManager INSTANCE = new DBManager();
	private final Map<String, SQLiteDatabase> databases = new HashMap<>();
	private final Set<String> tables = new HashSet<>();

	public static DBManager getInstance() {
		return INSTANCE;
	}

	private synchronized SQLiteDatabase db(String dbName, Class<?> entity, String table) {
		SQLiteDatabase db = databases.get(dbName);
		if (db == null) {
			Context context = application();
			db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			databases.put(dbName, db);
		}
		if (entity != null && tables.add(dbName + "/" + table)) {
			db.execSQL(DatabaseUtils.getCreateStatement(entity, table));
		}
		return db;
	}

	private static Context application() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no application", e);
		}
	}

	public long insert(String dbName, Class<?> entity, String table, ContentValues values) {
		return db(dbName, entity, table).insert(table, null, values);
	}

	public long insertWithOnConflict(String dbName, Class<?> entity, String table, ContentValues values, int conflict) {
		return db(dbName, entity, table).insertWithOnConflict(table, null, values, conflict);
	}

	public long replace(String dbName, Class<?> entity, String table, ContentValues values) {
		return db(dbName, entity, table).replace(table, null, values);
	}

	public int update(String dbName, Class<?> entity, String table, ContentValues values, String where, String[] args) {
		return db(dbName, entity, table).update(table, values, where, args);
	}

	public int updateWithOnConflict(String dbName, Class<?> entity, String table, ContentValues values, String where, String[] args, int conflict) {
		return db(dbName, entity, table).updateWithOnConflict(table, values, where, args, conflict);
	}

	public int delete(String dbName, Class<?> entity, String table, String where, String[] args) {
		return db(dbName, entity, table).delete(table, where, args);
	}

	public Cursor query(String dbName, Class<?> entity, String table, String[] columns, String selection, String[] args,
			String orderBy, String limit) {
		return db(dbName, entity, table).query(table, columns, selection, args, null, null, orderBy, limit);
	}

	public SQLiteStatement compileStatement(String dbName, Class<?> entity, String sql) {
		java.util.regex.Matcher into = java.util.regex.Pattern.compile("(?i)\\bINTO\\s+(\\w+)").matcher(sql);
		String table = into.find() ? into.group(1) : null;
		return new SQLiteStatement(db(dbName, table == null ? null : entity, table).compileStatement(sql));
	}

	public void beginTransaction(String dbName) {
		db(dbName, null, null).beginTransaction();
	}

	public void setTransactionSuccessful(String dbName) {
		db(dbName, null, null).setTransactionSuccessful();
	}

	public void endTransaction(String dbName) {
		db(dbName, null, null).endTransaction();
	}
}
