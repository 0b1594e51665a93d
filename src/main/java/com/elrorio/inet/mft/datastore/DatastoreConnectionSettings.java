package com.elrorio.inet.mft.datastore;

/**
 * Settings of a database data store: how to reach its database.
 */
public interface DatastoreConnectionSettings {

    /**
     * Mirrors DatastoreConnectionInfo, which has a setter for each of these.
     */
    String getUrl();

    String getUsername();

    String getPassword();
}
