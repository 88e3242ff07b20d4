/*
 * A SparseArray that also declares Serializable, adding no fields or methods beyond the
 * serialVersionUID.
 */
package com.obnolio.ubaby.views.home.bean;

import android.util.SparseArray;

import java.io.Serializable;

public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable {
	private static final long serialVersionUID = -8168212686179128457L;
}
