/*
 * Event that carries a status text to the bound StatusEvent.Handler objects. fire runs them at
 * once on the calling thread.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells the status line what the application is doing.
 */
public class StatusEvent extends Event {

    private final String status;


    public StatusEvent(EventContext context, String status) {
        super(context);
        Assert.notNull(status);
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Unlike GetIdRequest, this does not call assertHandled afterwards, so a status nobody listens
     * to is not checked.
     */
    public StatusEvent fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(StatusEvent event);
    }
}
