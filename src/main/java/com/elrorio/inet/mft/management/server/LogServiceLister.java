/*
 * Collects log service classes by passing handlers to LogServiceRequestHandler.listLogServices,
 * which add to the inherited list.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Lists the classes of the log services.
 */
public class LogServiceLister extends ServiceTypeLister {

    public LogServiceLister(EventContext context) {
        super(context);
    }

    public LogServiceLister execute() {
        // No handled check follows, so with no answering handler getServiceTypes returns an empty
        // array.
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((LogServiceRequestHandler) handler).listLogServices(this);
    }
}
