/*
 * Event whose handlers may supply a Throwable through setError, which stores it and marks the
 * event handled. dispatch runs the handlers, checks that the event was handled, and rethrows any
 * stored error to the caller.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ThrowableEvent extends Event {

    private Throwable error;

    public ThrowableEvent(EventContext eventContext) {
        super(eventContext);
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * A handler that only calls setHandled lets dispatch return this normally; one that calls
     * setError makes dispatch throw that error after the handled check.
     */
    public ThrowableEvent dispatch() throws Throwable {
        iterateHandlers();
        assertHandled();
        if (error != null) throw error;
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((ExportEventListener)eventHandler).onEvent((ErrorEvent2)this);
    }

}
