/*
 * Resolves the class bound to T from the subclass's generic superclass on first call, then caches
 * it.
 */
package com.obnolio.ubaby.data;

import java.lang.reflect.ParameterizedType;

abstract class GenericTypeHolder<T> {

	Class<T> type = null;

	@SuppressWarnings("unchecked")
	public Class<T> getType() {
		if (type == null) {
			type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		}
		return type;
	}

}
