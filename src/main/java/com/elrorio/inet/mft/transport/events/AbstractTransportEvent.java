package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * Base of the events a file transfer service fires about one client connection:
 * carries the server and client end points of that connection.
 */
public abstract class AbstractTransportEvent extends Event {

    private final String serverIP;
    private final int serverPort;
    private final String clientIP;
    private final int clientPort;

    /**
     * End points are stored as given; nothing here checks the addresses or the port ranges.
     */
    protected AbstractTransportEvent(EventContext context, String serverIP, int serverPort,
                                     String clientIP, int clientPort) {
        super(context);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.clientIP = clientIP;
        this.clientPort = clientPort;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getClientIP() {
        return clientIP;
    }

    public int getClientPort() {
        return clientPort;
    }

    /**
     * Passes this event to every handler bound to its class.
     */
    public void fire() {
        // Handlers get the event through the subclass's accept, which casts each one to that
        // subclass's Handler.
        iterateHandlers();
    }
}
