/*
 * Collects transport service classes by handing handlers to ServiceBindingListener.handleTeardown,
 * which may add to the inherited de-duplicated list.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Lists the classes of the transport services.
 */
public class TransportServiceLister extends ServiceTypeLister {

    public TransportServiceLister(EventContext context) {
        super(context);
    }

    public TransportServiceLister execute() {
        // No handled check follows, so with no class added getServiceTypes returns an empty array.
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServiceBindingListener) handler).handleTeardown(this);
    }
}
