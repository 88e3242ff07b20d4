/*
 * Sorted TreeMap that also appends every key passed to put to a list, so getEntryAt can fetch
 * entries in put order while iteration stays in key order.
 */
package com.obnolio.ubaby.stat.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 按插入顺序记录键的TreeMap，可按插入位置取条目。
 */
public class OrderedTreeMap<K, V> extends TreeMap<K, V> {

    private static final long serialVersionUID = -2344358815473910281L;
    /**
     * A key that is put twice appears twice in the list, so positions count puts, not distinct
     * keys; clear empties both.
     */
    private final List<K> keys;
    private double ratio;

    public OrderedTreeMap() {
        super();

        keys = new ArrayList<K>();
        ratio = 0;
    }

    @Override
    public V put(K key, V value) {
        keys.add(key);
        resetRatio();
        return super.put(key, value);
    }

    private void resetRatio() {
        if (keys.size() < 2) {
            ratio = 0;
        }
    }

    @Override
    public void clear() {
        resetRatio();
        super.clear();
        keys.clear();
    }
 
    public MapEntry<K, V> getEntryAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to the number of puts minus one.
        K key = keys.get(index);
        return new MapEntry<K, V>(key, this.get(key));
    }

}
