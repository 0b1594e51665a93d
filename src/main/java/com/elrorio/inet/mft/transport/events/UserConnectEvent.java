/*
 * Reports a new client connection. It carries no username or success flag, only the server and
 * client addresses and ports stored by AbstractTransportEvent.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A client connected to a file transfer service.
 */
public class UserConnectEvent extends AbstractTransportEvent {

    public UserConnectEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort) {
        super(context, serverIP, serverPort, clientIP, clientPort);
    }

    /**
     * Requires a UserConnectEvent.Handler; other handler types fail the cast.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link UserConnectEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(UserConnectEvent event);
    }
}
