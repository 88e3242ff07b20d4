/*
 * Caches values in a LinkedHashMap kept in access order and bounded by a capacity. A callback
 * loads values on a miss, is told about hits, and is told about evictions and explicit removals.
 * Map access is synchronized. afterHit, onMiss and the explicit-remove callback run outside the
 * lock, while the eviction callback runs inside put's lock.
 */
package com.obnolio.libcore.database;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用的内存缓存，未命中时由CallBack加载
 */
public class Cache<K, V> {

	public interface CallBack<K, V> {
		V onMiss(K key);

		HashMap<K, V> onMisses(K keyType);

		void onRemove(K key, V value);

		void afterHit(K key, V value);
	}

	private final CallBack<K, V> callBack;
	private final LinkedHashMap<K, V> map;

	public Cache(CallBack<K, V> callBack, final int capacity) {
		this.callBack = callBack;
		// Access order combined with removeEldestEntry: with capacity 2, putting a and b, reading
		// a, then putting c evicts b.
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				if (size() > capacity) {
					Cache.this.callBack.onRemove(eldest.getKey(), eldest.getValue());
					return true;
				}
				return false;
			}
		};
	}

	public V get(K key) {
		V value;
		synchronized (this) {
			value = map.get(key);
		}
		if (value != null) {
			callBack.afterHit(key, value);
			return value;
		}
		value = callBack.onMiss(key);
		// A null result is not cached, so the next get calls onMiss again.
		if (value != null) {
			put(key, value);
		}
		return value;
	}

	/**
	 * 只查内存，不触发加载
	 */
	public synchronized V getRaw(K key) {
		return map.get(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public void remove(K key) {
		V value;
		synchronized (this) {
			value = map.remove(key);
		}
		if (value != null) {
			callBack.onRemove(key, value);
		}
	}

	public synchronized void removeAll() {
		// Clears the map without calling onRemove for any entry.
		map.clear();
	}

	public synchronized int getSize() {
		return map.size();
	}
}
