/*
 * Reports a closed client connection. It carries no username or success flag, only the server and
 * client addresses and ports stored by AbstractTransportEvent.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A client connection to a file transfer service closed.
 */
public class UserDisconnectEvent extends AbstractTransportEvent {

    public UserDisconnectEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort) {
        super(context, serverIP, serverPort, clientIP, clientPort);
    }

    /**
     * Requires a UserDisconnectEvent.Handler; other handler types fail the cast.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link UserDisconnectEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(UserDisconnectEvent event);
    }
}
