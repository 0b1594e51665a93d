/*
 * Fires a ConnectionCheckEvent in the domain's context and turns a Request.RequestException into a
 * HandleException tied to that event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.datastore.ConnectionCheckEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.Request;

/**
 * Checks that the data store of a domain can be reached.
 */
class DatastoreCheck {

    private final EventContext domain;

    public DatastoreCheck(EventContext domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void run() throws HandleException {
        ConnectionCheckEvent event = new ConnectionCheckEvent(domain);
        try {
            event.fire();
        } catch (Request.RequestException e) {
            // Unwraps one level: a RequestException caused by an IOException yields a
            // HandleException over the IOException. A RequestException without a cause is wrapped
            // itself.
            throw new HandleException(e.getCause() != null ? e.getCause() : e, event);
        }
    }
}
