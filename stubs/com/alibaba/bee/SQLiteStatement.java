/*
 * Stand-in for bee's SQLiteStatement (the bee database library of the wukong IM SDK is not served by any registry): a compiled statement, as Android's.
 */
package com.alibaba.bee;

public class SQLiteStatement {
	private final android.database.sqlite.SQLiteStatement statement;

	SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
		this.statement = statement;
	}

	public void bindNull(int index) {
		statement.bindNull(index);
	}

	public void bindLong(int index, long value) {
		statement.bindLong(index, value);
	}

	public void bindDouble(int index, double value) {
		statement.bindDouble(index, value);
	}

	public void bindString(int index, String value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindString(index, value);
		}
	}

	public void bindBlob(int index, byte[] value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindBlob(index, value);
		}
	}

	public void execute() {
		statement.execute();
	}

	public void clearBindings() {
		statement.clearBindings();
	}

	public void close() {
		statement.close();
	}
}
