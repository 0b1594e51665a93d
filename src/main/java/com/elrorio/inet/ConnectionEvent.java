/*
 * An event that carries a non-null session and an integer status to registered handlers, each of
 * which must be a TransferHandler2. dispatch runs the handlers, then checks that one of them
 * marked the event handled, and returns the event so calls can be chained.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ConnectionEvent extends Event {
    private final Session connection;
    private final int status;

    public ConnectionEvent(EventContext context, Session connection, int status) {
        super(context);
        Assert.notNull(connection);
        this.connection = connection;
        this.status = status;

    }

    public Session getConnection() {
        return connection;
    }

    public int getStatus() {
        return status;
    }

    public void setHandled() {
        super.setHandled();

    }

    public ConnectionEvent dispatch() throws HandleException {
        iterateHandlers();
        // The check comes after the handlers run, so a setHandled call made inside a handler
        // counts.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        // Registering any handler that is not a TransferHandler2 makes this cast throw
        // ClassCastException.
        TransferHandler2 transHandler2 = (TransferHandler2) handler;
        transHandler2.visit(this);

    }


}
