/*
 * Runs the handlers, each cast to FileStoreServiceContract, so they can add data store service
 * classes to the lister. execute returns the lister without any handled check.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Lists the classes of the data store services.
 */
public class DatastoreServiceLister extends ServiceTypeLister {

    public DatastoreServiceLister(EventContext context) {
        super(context);
    }

    public DatastoreServiceLister execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((FileStoreServiceContract) handler).handleStoreTypeQuery(this);
    }
}
