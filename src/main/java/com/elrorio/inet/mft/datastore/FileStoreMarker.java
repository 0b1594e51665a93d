package com.elrorio.inet.mft.datastore;

/**
 * Settings of a file data store: the directory holding its files.
 */
public interface FileStoreMarker {

    /**
     * Mirrors DatastoreMarker, which has the matching setDirectory.
     */
    String getDirectory();
}
