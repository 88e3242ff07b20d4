/*
 * Builds instances of the bound item type by reflection and reports their table name, both keyed
 * on the class that GenericTypeHolder resolves.
 */
package com.obnolio.ubaby.data;

import com.obnolio.ubaby.model.Item;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;

@SuppressWarnings("rawtypes")
public abstract class ItemDao<T extends Item> extends GenericTypeHolder<T> {

	String tableName = null;

	@SuppressWarnings("unchecked")
	public T createItem(Object... args) {
		// The constructor is matched on each argument's exact runtime class, so parameters
		// declared as a supertype or primitive never match, and a null argument throws
		// NullPointerException.
		Class<?>[] argsType = new Class<?>[args.length];
		int size = args.length;
		for (int i = 0; i < size; i++) {
			argsType[i] = args[i].getClass();
		}
		Class<T> type = getType();
		T t = null;
		try {
			t = type.getConstructor(argsType).newInstance(args);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Null when any reflective step failed; the exception is only printed.
		return t;
	}

	public String getTableName() {
		// Computed once through Item.getTableName, then cached in tableName.
		if (tableName == null) {
			tableName = Item.getTableName(getType());
		}
		return tableName;
	}

	public String toString() {
		return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0].toString();
	}

}
