package com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview;

/**
 * createObject takes no arguments, so any setup must come from the factory's own fields.
 */
public interface PoolObjectFactory<T> {

    /** Creates a new {@link T} object. */
    T createObject();
}
