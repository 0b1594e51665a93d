package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * A packet of the secure shell transport: {@link #send()} hands it to the handler bound to the session
 * for {@link HandledCommand} events, which writes it with the serializer registered for its class. The
 * packet's id is its sequence number, set when it is sent or received.
 */
public abstract class Message3 extends HandledEvent {

    /** Longest part of a binary value shown by {@link #getParametersString()}. */
    protected static final int MAX_DISPLAY_LENGTH = 64;

    /**
     * Not final, because setSequence sets it when the packet is sent or received; it is 0 before
     * that.
     */
    protected long id;

    protected Message3(Session session) {
        super(session);
    }

    public long getSequence() {
        return id;
    }

    public void setSequence(long sequence) {
        id = sequence;
    }

    /**
     * Sends this packet over the session's connection.
     */
    public void send() throws HandleException {
        new HandledCommand(getSession(), this).iterateAndAssert();
    }

    /**
     * Returns how many of <code>length</code> bytes to show in a parameters string.
     */
    protected static int limitLength(int length) {
        // A length of 100 gives 64, and a length of 10 gives 10.
        return length > MAX_DISPLAY_LENGTH ? MAX_DISPLAY_LENGTH : length;
    }
}
