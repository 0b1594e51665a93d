/*
 * A notification event carrying the ManagerSubsystem that connected. fire passes it to every
 * registered ManagerConnectedEvent.Handler.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The {@link ManagerSubsystem} has connected to the server.
 */
public class ManagerConnectedEvent extends Event {

    private final ManagerSubsystem manager;

    public ManagerConnectedEvent(EventContext context, ManagerSubsystem manager) {
        super(context);
        this.manager = manager;
    }

    public ManagerSubsystem getManager() {
        return manager;
    }

    /**
     * Only iterateHandlers runs here, with no assertHandled. Firing therefore does not require any
     * handler to respond, unlike request events such as ConnectCommand.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ManagerConnectedEvent.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ManagerConnectedEvent event);
    }
}
