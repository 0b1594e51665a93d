package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DatastoreServiceLister}: adds the class of the data store service it creates.
 */
public interface FileStoreServiceContract extends EventHandler {

    /**
     * Adds the class of its data store service to the lister.
     */
    void handleStoreTypeQuery(DatastoreServiceLister lister);
}
