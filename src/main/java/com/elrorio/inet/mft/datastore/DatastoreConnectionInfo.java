package com.elrorio.inet.mft.datastore;

/**
 * Receives the settings of a database data store: how to reach its database.
 */
public interface DatastoreConnectionInfo {

    /**
     * Mirrors DatastoreConnectionSettings, which has a getter for each of these.
     */
    void setUrl(String url);

    void setUsername(String username);

    void setPassword(String password);
}
