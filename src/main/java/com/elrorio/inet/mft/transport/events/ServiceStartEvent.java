/*
 * Reports a service starting, or failing to start, on a server address and port. It extends Event
 * directly rather than AbstractTransportEvent, so it carries no client address. It defines its own
 * fire, which runs the inherited iterateHandlers.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A file transfer service started (or failed to start) listening on an address and port.
 */
public class ServiceStartEvent extends Event {

    private final String service;
    private final String serverIP;
    private final int serverPort;
    /**
     * False when the service could not start listening on serverIP and serverPort.
     */
    private final boolean success;

    public ServiceStartEvent(EventContext context, String service, String serverIP, int serverPort,
                             boolean success) {
        super(context);
        this.service = service;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.success = success;
    }

    public String getService() {
        return service;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns nothing, unlike the request types, which return themselves for chaining.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link ServiceStartEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(ServiceStartEvent event);
    }
}
