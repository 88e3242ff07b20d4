/*
 * Contract for building a T from a variable list of constructor arguments.
 */
package com.obnolio.ubaby.generic;

public interface ICreator<T> {
	public T create(Object... params);
}
