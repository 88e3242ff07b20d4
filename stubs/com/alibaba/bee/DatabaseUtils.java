/*
 * Stand-in for bee's DatabaseUtils (the bee database library of the wukong IM SDK is not served by any registry). An entity class's columns are its public
 * instance fields, in the order they are declared, named as the fields; the first is the table's
 * primary key.
 */
package com.alibaba.bee;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DatabaseUtils {

	public static String[] getColumnNames(Class<?> entity) {
		List<String> names = new ArrayList<>();
		for (Field field : columns(entity)) {
			names.add(field.getName());
		}
		return names.toArray(new String[0]);
	}

	/** "REPLACE INTO table (columns) VALUES (?, ...)", the values bound in column order. */
	public static String getReplaceStatement(Class<?> entity, String table) {
		String[] names = getColumnNames(entity);
		StringBuilder sql = new StringBuilder("REPLACE INTO ").append(table).append(" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			sql.append(i == 0 ? "" : ", ").append(names[i]);
			marks.append(i == 0 ? "?" : ", ?");
		}
		return sql.append(") VALUES (").append(marks).append(")").toString();
	}

	/** "CREATE TABLE IF NOT EXISTS table (...)" for the entity's columns. */
	static String getCreateStatement(Class<?> entity, String table) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		List<Field> fields = columns(entity);
		for (int i = 0; i < fields.size(); i++) {
			Class<?> type = fields.get(i).getType();
			String sqlType = type == String.class ? "TEXT" : type == byte[].class ? "BLOB"
					: type == float.class || type == double.class || type == Float.class || type == Double.class ? "REAL" : "INTEGER";
			sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName()).append(' ').append(sqlType).append(i == 0 ? " PRIMARY KEY" : "");
		}
		return sql.append(")").toString();
	}

	private static List<Field> columns(Class<?> entity) {
		List<Field> fields = new ArrayList<>();
		for (Field field : entity.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)) {
				fields.add(field);
			}
		}
		return fields;
	}
}
