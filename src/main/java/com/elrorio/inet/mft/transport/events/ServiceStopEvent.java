/*
 * Reports a service stopping on a server address and port. Like ServiceStartEvent, it extends
 * Event directly and has no client address, but it also has no success flag.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A file transfer service stopped listening on an address and port.
 */
public class ServiceStopEvent extends Event {

    private final String service;
    private final String serverIP;
    private final int serverPort;

    public ServiceStopEvent(EventContext context, String service, String serverIP, int serverPort) {
        super(context);
        this.service = service;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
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

    /**
     * Public entry for dispatch; it only delegates to the inherited iterateHandlers and returns
     * nothing.
     */
    public void fire() {
        iterateHandlers();
    }

    /**
     * Handlers must implement ServiceStopEvent.Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link ServiceStopEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(ServiceStopEvent event);
    }
}
