package com.obnolio.ubaby.views.home.bean;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * Adds Serializable to SparseArray so it can be the type of a field in WeekCalendarItem, which is
 * Serializable.
 */
public class SerSparseArray<E> extends SparseArray<E> implements Serializable {
    private static final long serialVersionUID = -8168212686179128457L;
}
