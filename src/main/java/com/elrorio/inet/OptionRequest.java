package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the connector of the session's next data connection, set up by an earlier command that
 * chose an active or a passive data connection.
 */
public class OptionRequest extends ContextEvent {

    private PortBoundConnector result;

    public OptionRequest(Session session) {
        super(session);
    }

    /**
     * Returns the connector, or <code>null</code> if none was set up.
     */
    public PortBoundConnector getResult() {
        return result;
    }

    /**
     * Null is refused, so a handled request always carries a connector.
     */
    public void setOption(PortBoundConnector connector) {
        Assert.notNull(connector);
        result = connector;
        setHandled();
    }

    /**
     * Does not check that the request was handled; when no connector was set up, getResult returns
     * null and the caller must check for it.
     */
    public OptionRequest dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Only a TransferListener3 may be bound for this event; any other handler fails with a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((TransferListener3) handler).onEvent(this);
    }
}
