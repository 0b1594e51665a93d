/*
 * Records a reply sent to a client, together with the connection addresses of
 * AbstractTransportEvent and the username. The reply's name and parameter string are copied out at
 * construction, so the event keeps only strings, not the HandledEvent.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.HandledEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A file transfer service sent a reply to a client.
 */
public class ReplySentEvent extends AbstractTransportEvent {

    private final String username;
    private final String reply;
    private final String parameters;

    /**
     * A null reply throws NullPointerException when its name is read, after super has already run.
     */
    public ReplySentEvent(EventContext context, String serverIP, int serverPort, String clientIP,
                          int clientPort, String username, HandledEvent reply) {
        super(context, serverIP, serverPort, clientIP, clientPort);
        this.username = username;
        this.reply = reply.getName();
        this.parameters = reply.getParametersString();
    }

    public String getUsername() {
        return username;
    }

    public String getReply() {
        return reply;
    }

    public String getParameters() {
        return parameters;
    }

    /**
     * Requires a ReplySentEvent.Handler; other handler types fail the cast.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link ReplySentEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(ReplySentEvent event);
    }
}
