package com.elrorio.inet.mft.datastore;

/**
 * Receives the settings of a file data store: the directory holding its files.
 */
public interface DatastoreMarker {

    /**
     * Mirrors FileStoreMarker, which has the matching getDirectory.
     */
    void setDirectory(String directory);
}
