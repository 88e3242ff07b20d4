/*
 * Contract for reporting the Class of a type argument T.
 */
package com.obnolio.ubaby.generic;

public interface IGeneric<T> {
	public Class<T> getType();
}
