/*
 * Keeps objects in a TreeMap, so toArray returns the values sorted by ascending key.
 */
package com.elrorio.inet.mft.datastore;

import java.util.Map;
import java.util.TreeMap;

/**
 * An {@link ObjectStore} held in memory, its objects listed in key order.
 */
public class MemoryObjectStore implements ObjectStore {

    /**
     * Keys must be mutually Comparable; a null key or keys of mixed types make TreeMap throw. The
     * map is not synchronized.
     */
    private final Map objects = new TreeMap();

    public Object get(Object key) {
        return objects.get(key);
    }

    public Object put(Object key, Object value) {
        return objects.put(key, value);
    }

    public Object remove(Object key) {
        return objects.remove(key);
    }

    public int size() {
        return objects.size();
    }

    public Object[] toArray() {
        return objects.values().toArray();
    }
}
