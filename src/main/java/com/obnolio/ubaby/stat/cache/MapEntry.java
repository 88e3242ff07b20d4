/*
 * Holds a fixed key and a replaceable value as a Map.Entry; setValue changes only this object, and
 * it returns the value it has just stored.
 */
package com.obnolio.ubaby.stat.cache;

import java.util.Map;

public class MapEntry<K, V> implements Map.Entry<K, V> {

    private final K key;
    private V value;

    public MapEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return this.value;
    }

    @Override
    public V setValue(V value) {
        this.value = value;
        return this.value;
    }

}
