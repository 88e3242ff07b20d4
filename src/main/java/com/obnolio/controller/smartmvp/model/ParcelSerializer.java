/*
 * Converts a single value to and from a byte array. It writes the value into a pooled Parcel and
 * marshals it, or unmarshals the bytes and reads the value back.
 */
package com.obnolio.controller.smartmvp.model;

import android.os.Parcel;

public class ParcelSerializer {

    private static final ClassLoader classLoader = ParcelSerializer.class.getClassLoader();

    public static <T> T fromBytes(byte[] bytes) {
        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        // Rewinds after unmarshall so that readValue starts at the first byte.
        p.setDataPosition(0);
        Object value = p.readValue(classLoader);
        p.recycle();
        return (T)value;
    }

    public static byte[] toBytes(Object value) {
        Parcel p = Parcel.obtain();
        p.writeValue(value);
        byte[] rt = p.marshall();
        p.recycle();
        return rt;
    }

}
