package com.obnolio.ubaby.views.home.bean;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Adds Serializable to SparseArray so it can be the type of a field in WeekCalendarItem, which is
 * Serializable. SparseArray itself is not, so its keys and values are written here.
 */
public class SerSparseArray<E> extends SparseArray<E> implements Serializable {
    private static final long serialVersionUID = -8168212686179128457L;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            out.writeInt(keyAt(i));
            out.writeObject(valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (int i = in.readInt(); i > 0; i--) {
            put(in.readInt(), (E) in.readObject());
        }
    }
}
