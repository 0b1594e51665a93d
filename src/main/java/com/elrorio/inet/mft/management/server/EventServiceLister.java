/*
 * Runs handlers cast to EventServiceListerHandler, each given the lister through configureMessage.
 * execute returns the lister with no check that any handler contributed.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Lists the classes of the event services.
 */
public class EventServiceLister extends ServiceTypeLister {

    public EventServiceLister(EventContext context) {
        super(context);
    }

    public EventServiceLister execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((EventServiceListerHandler) handler).configureMessage(this);
    }
}
