package com.elrorio.inet.mft.datastore;

/**
 * Objects kept under a key, as a data store holds its accounts and groups.
 */
public interface ObjectStore {

    Object get(Object key);

    /**
     * In MemoryObjectStore, put and remove return the previous value or null.
     */
    Object put(Object key, Object value);

    Object remove(Object key);

    int size();

    Object[] toArray();
}
