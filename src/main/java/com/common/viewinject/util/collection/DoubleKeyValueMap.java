/*
 * Two-level map: each first key leads to its own inner map of second keys, created on the first
 * put for that key.
 */
package com.common.viewinject.util.collection;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map keyed by two keys, kept in insertion order.
 */
public class DoubleKeyValueMap<K1, K2, V> {

    private final LinkedHashMap<K1, LinkedHashMap<K2, V>> map = new LinkedHashMap<K1, LinkedHashMap<K2, V>>();

    public void put(K1 key1, K2 key2, V value) {
        LinkedHashMap<K2, V> values = map.get(key1);
        if (values == null) {
            values = new LinkedHashMap<K2, V>();
            map.put(key1, values);
        }
        // Putting the same pair again replaces the value but keeps its original position in the
        // order.
        values.put(key2, value);
    }

    public Set<K1> getFirstKeys() {
        return map.keySet();
    }

    /**
     * Returns null for an unknown first key; otherwise it returns the inner map itself.
     */
    public Map<K2, V> get(K1 key1) {
        return map.get(key1);
    }
}
