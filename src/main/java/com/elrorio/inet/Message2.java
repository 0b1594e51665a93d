package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * A file transfer subsystem packet: a request from the client or a reply of the server, identified by
 * the request id that the reply repeats. {@link #send()} hands it to the handler bound to the session
 * for {@link HandledCommand} events, which writes it with the codec registered for its class.
 */
public abstract class Message2 extends HandledEvent {

    /**
     * Fixed for the life of the packet; a reply carries the id of its request.
     */
    protected final long id;

    protected Message2(Session session, long id) {
        super(session);
        this.id = id;
    }

    /**
     * Returns the request id of this packet.
     */
    public long getId() {
        return id;
    }

    /**
     * Returns the request id of this packet: the same as {@link #getId()}.
     */
    public long getRequestId() {
        return id;
    }

    /**
     * Returns the request id of this packet: the same as {@link #getId()}.
     */
    public long getSequence() {
        return id;
    }

    /**
     * Sends this packet over the session's connection.
     */
    public void send() throws HandleException {
        // The packet is wrapped in a HandledCommand, and the handlers bound for that event write
        // it out.
        new HandledCommand(getSession(), this).iterateAndAssert();
    }

    /**
     * Returns how many of <code>length</code> bytes to show in a parameters string.
     */
    protected static int limitLength(int length) {
        // Caps the number shown at 64: a length of 100 gives 64, and a length of 10 gives 10.
        return length > 64 ? 64 : length;
    }

    /**
     * Returns the next request id of the session.
     */
    protected static long nextId(Session session) {
        // LongValueHandler does not check that it was handled, so with no handler bound this
        // returns 0.
        return new LongValueHandler(session).dispatch().getValue();
    }
}
