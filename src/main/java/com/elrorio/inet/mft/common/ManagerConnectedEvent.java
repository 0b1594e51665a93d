package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A management client connected to the server; host is the client's address.
 */
public class ManagerConnectedEvent extends AbstractDomainEvent {

    private final String host;

    public ManagerConnectedEvent(EventContext context, String host) {
        super(context);
        // The client's address, stored as given without a null check.
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /**
     * Handlers reached by this event must implement ManagerConnectedListener.
     */
    protected void accept(EventHandler handler) {
        ((ManagerConnectedListener) handler).logManagerConnected(this);
    }
}
