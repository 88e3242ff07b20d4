/*
 * Gives each subclass instance one table in a shared SQLite database, with simple string-based
 * reads and writes on it. The constructor names the table with a version suffix, runs the
 * subclass's import hook and takes a reference on a database opened through one SQLiteOpenHelper
 * per database name, cached in a static map. Queries are built as SQL text with the where
 * arguments bound separately, and each result row comes back as a column-to-string map. close()
 * drops the instance's reference and sets the database field to null.
 */
package com.obnolio.libcore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库基类：每个实例对应一张表（表名带版本号后缀），同名数据库共用一个连接
 */
public abstract class BaseDB {

	/**
	 * Settings passes this as the bind flag, which the constructor hands on to importDatabase.
	 */
	public static final boolean WRITABLE = true;

	public static boolean DATA_INITED_PERIOD = false;
	public static boolean DATA_INITED_EXKNOWLEDGE = false;

	/**
	 * Keyed by database name only, so the first instance for a name fixes the helper and the
	 * version it opens with; later instances reuse that helper whatever version they report.
	 */
	private static final HashMap<String, SQLiteOpenHelper> helpers = new HashMap<String, SQLiteOpenHelper>();

	protected final String tableName;
	protected SQLiteDatabase database;

	public BaseDB(String tname) {
		this(tname, false);
	}

	public BaseDB(String tname, boolean bind) {
		// For a table version of 3, the name "notes" becomes "notes_3". Like the other hooks
		// below, this overridable call runs before any subclass constructor body.
		tableName = tname + "_" + getTableVersion();
		Context context = getContext();
		// Subclasses that return no lock share the helper map as their lock, so their opens are
		// serialized with helper creation.
		Object lock = getDBLock() == null ? helpers : getDBLock();
		synchronized (lock) {
			// The import hook runs before the helper opens the file, so a file copied in here is
			// the one SQLiteOpenHelper finds and upgrades.
			importDatabase(context, bind);
			database = getHelper(context).getWritableDatabase();
			// 每个实例持有一个引用，close()时释放，连接本身由helper保持
			database.acquireReference();
		}
	}

	private SQLiteOpenHelper getHelper(Context context) {
		synchronized (helpers) {
			SQLiteOpenHelper helper = helpers.get(getDBName());
			if (helper == null) {
				// SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored
				// version is lower. Both forward to the hooks of the instance that first created
				// this helper, not to later instances.
				helper = new SQLiteOpenHelper(context, getDBName(), null, getDBVersion()) {
					@Override
					public void onCreate(SQLiteDatabase db) {
						onDBCreate(db);
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
						onDBUpgrade(db, oldVersion, newVersion);
					}
				};
				helpers.put(getDBName(), helper);
			}
			return helper;
		}
	}

	public abstract int getDBMinVersion();

	/**
	 * 表名后缀，默认与数据库版本相同
	 */
	public int getTableVersion() {
		return getDBVersion();
	}

	public abstract int getDBVersion();

	public abstract String getDBName();

	protected abstract Byte[] getDBLock();

	protected abstract void onDBCreate(SQLiteDatabase db);

	protected abstract void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	protected abstract Context getContext();

	/**
	 * 打开数据库前调用，用于从assets导入初始数据库
	 */
	protected abstract void importDatabase(Context context, boolean modifly);

	/**
	 * 数据库文件是否已经存在
	 */
	protected boolean chkDataExists(Context context) {
		// Checks only that the file exists at the platform's database path, not that any table
		// exists.
		return context.getDatabasePath(getDBName()).exists();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}

	public void closeDb() {
		close();
	}

	public void closeDatabase() {
		close();
	}

	public void close() {
		if (database != null) {
			// Releases the reference taken in the constructor. Setting the field to null makes a
			// second close do nothing, but a later query on this instance throws
			// NullPointerException.
			database.releaseReference();
			database = null;
		}
	}

	private static String[] args(Pair<String, ArrayList<String>> where) {
		// A null or empty argument list binds nothing.
		if (where == null || where.second == null || where.second.isEmpty()) {
			return null;
		}
		return where.second.toArray(new String[where.second.size()]);
	}

	private static String clause(Pair<String, ArrayList<String>> where) {
		// A null or empty clause means no where clause at all.
		return where == null || TextUtils.isEmpty(where.first) ? null : where.first;
	}

	private static String limit(int offset, int limit) {
		// A limit of 0 or less drops LIMIT and ignores offset. Offset 20 with limit 10 gives
		// "20,10" (skip 20, take 10), and offset 0 gives "10".
		if (limit <= 0) {
			return null;
		}
		return offset > 0 ? offset + "," + limit : String.valueOf(limit);
	}

	private static ArrayList<HashMap<String, String>> read(Cursor cursor) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			// Every column is read as text; if two columns share a name, the later one wins in the
			// map.
			String[] names = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					map.put(names[i], cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading throws.
			cursor.close();
		}
		return list;
	}

	private ArrayList<HashMap<String, String>> query(String table, boolean distinct, String columns, Pair<String, ArrayList<String>> where, String groupBy, String order, String limit) {
		StringBuilder sql = new StringBuilder("select ");
		if (distinct) {
			sql.append("distinct ");
		}
		// Only the where arguments are bound; the table, column, group and order text go into the
		// SQL as given.
		sql.append(TextUtils.isEmpty(columns) ? "*" : columns).append(" from ").append(table);
		if (clause(where) != null) {
			sql.append(" where ").append(clause(where));
		}
		if (!TextUtils.isEmpty(groupBy)) {
			sql.append(" group by ").append(groupBy);
		}
		if (!TextUtils.isEmpty(order)) {
			sql.append(" order by ").append(order);
		}
		if (limit != null) {
			sql.append(" limit ").append(limit);
		}
		return read(database.rawQuery(sql.toString(), args(where)));
	}

	public ArrayList<HashMap<String, String>> findAll(Pair<String, ArrayList<String>> where) {
		return query(tableName, false, null, where, null, null, null);
	}

	public ArrayList<HashMap<String, String>> findAll(Pair<String, ArrayList<String>> where, int limit) {
		return query(tableName, false, null, where, null, null, limit(0, limit));
	}

	public ArrayList<HashMap<String, String>> findAll(Pair<String, ArrayList<String>> where, String order, int limit) {
		return query(tableName, false, null, where, null, order, limit(0, limit));
	}

	/**
	 * 指定查询列，如 " distinct dateline "
	 */
	public ArrayList<HashMap<String, String>> findAll(Pair<String, ArrayList<String>> where, String columns, String order) {
		return query(tableName, false, columns, where, null, order, null);
	}

	public ArrayList<HashMap<String, String>> findAll(Pair<String, ArrayList<String>> where, String order, int offset, int limit) {
		return query(tableName, false, null, where, null, order, limit(offset, limit));
	}

	public ArrayList<HashMap<String, String>> findAll(String table, Pair<String, ArrayList<String>> where, String order, int offset, int limit) {
		return query(table, false, null, where, null, order, limit(offset, limit));
	}

	/**
	 * offset小于0时不跳过
	 */
	public ArrayList<HashMap<String, String>> findAll2(String table, Pair<String, ArrayList<String>> where, String order, int limit, int offset) {
		return query(table, false, null, where, null, order, limit(offset, limit));
	}

	/**
	 * 指定查询列与分组（分组内容可以带order by）
	 */
	public ArrayList<HashMap<String, String>> findAll3(String table, Pair<String, ArrayList<String>> where, String columns, String groupBy, int limit, int offset) {
		return query(table, false, columns, where, groupBy, null, limit(offset, limit));
	}

	public HashMap<String, String> findOne(Pair<String, ArrayList<String>> where) {
		return findOne(where, null);
	}

	/**
	 * 没有记录时返回空的HashMap
	 */
	public HashMap<String, String> findOne(Pair<String, ArrayList<String>> where, String order) {
		// Limits the query to a single row before taking the first.
		ArrayList<HashMap<String, String>> list = query(tableName, false, null, where, null, order, "1");
		return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
	}

	public int getCount() {
		return getCount(null);
	}

	public int getCount(Pair<String, ArrayList<String>> where) {
		String sql = "select count(*) from " + tableName + (clause(where) == null ? "" : " where " + clause(where));
		Cursor cursor = database.rawQuery(sql, args(where));
		try {
			// count(*) always yields a row; the 0 fallback covers an empty cursor.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 表中是否有某列等于给定值的记录
	 */
	public boolean isContainsValue(String column, String value) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(value);
		// The column name is written into the clause text, and the value is bound as its argument.
		return getCount(new Pair<String, ArrayList<String>>(column + " = ?", args)) > 0;
	}

	private static ContentValues toValues(Map<String, ?> map) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			// Each value is stored as its toString text; a null is kept as SQL NULL.
			values.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		}
		return values;
	}

	public long insert(ContentValues values) {
		return insert(values, false);
	}

	/**
	 * replace为true时主键冲突则替换
	 */
	public long insert(ContentValues values, boolean replace) {
		// With replace set, SQLiteDatabase.replace performs an INSERT OR REPLACE. Both calls
		// return the new row id, or -1 on error.
		return replace ? database.replace(tableName, null, values) : database.insert(tableName, null, values);
	}

	public long insert(Map<String, ?> values) {
		return insert(toValues(values), false);
	}

	public long insert(Map<String, ?> values, boolean replace) {
		return insert(toValues(values), replace);
	}

	public int update(ContentValues values, Pair<String, ArrayList<String>> where) {
		// Returns the number of rows changed; a null where updates every row.
		return database.update(tableName, values, clause(where), args(where));
	}

	public int update(Map<String, ?> values, Pair<String, ArrayList<String>> where) {
		return update(toValues(values), where);
	}

	/**
	 * where为null时清空整张表
	 */
	public int delete(Pair<String, ArrayList<String>> where) {
		return database.delete(tableName, clause(where), args(where));
	}
}
