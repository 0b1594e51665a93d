/*
 * A notification event carrying the ManagerSubsystem that disconnected. fire passes it to every
 * registered ManagerDisconnectedEvent.Handler.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The {@link ManagerSubsystem} has disconnected from the server.
 */
public class ManagerDisconnectedEvent extends Event {

    private final ManagerSubsystem manager;

    public ManagerDisconnectedEvent(EventContext context, ManagerSubsystem manager) {
        super(context);
        this.manager = manager;
    }

    public ManagerSubsystem getManager() {
        return manager;
    }

    /**
     * Unlike request events, firing does not call assertHandled, so it goes ahead even when no
     * handler reacts.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ManagerDisconnectedEvent.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ManagerDisconnectedEvent event);
    }
}
