/*
 * Gives an Android BaseAdapter the same lazily cached, reflective lookup of its type argument T as
 * Generic, exposed through IGeneric.
 */
package com.obnolio.ubaby.generic;

import android.widget.BaseAdapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

abstract class GenericAdapter<T> extends BaseAdapter implements IGeneric<T> {
    /**
     * 泛型类，用以方便引用Class<T> type
     */
    Class<T> type = null;

    @Override
    @SuppressWarnings("unchecked")
    public Class<T> getType() {
        if(type == null) {
            Type superClass = getClass().getGenericSuperclass();
            // Index 0 is T, the only type argument this class declares.
            type = ((Class<T>)((ParameterizedType)superClass)
                    .getActualTypeArguments()[0]);
        }

        return type;
    }

}
