package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event carrying a payload that handlers answer with a response.
 */
public class PayloadRequest extends ContextEvent {
    private final byte[] payload;
    private byte[] response;

    public PayloadRequest(Session connection, byte[] payload) {
        super(connection);

        Assert.notNull(payload);
        this.payload = payload;
    }

    /**
     * Returns request payload.
     *
     * @return request payload
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Returns response payload.
     *
     * @return response payload
     */
    public byte[] getResponse() {
        return response;
    }

    /**
     * Sets response payload and marks the event handled.
     *
     * @param response response payload
     */
    public void setResponse(byte[] response) {
        Assert.notNull(response);

        this.response = response;
        setHandled();
    }

    /**
     * Executes event calling handlers and then <code>assertHandled</code>.
     *
     * @throws HandleException on handling failure
     * @see #assertHandled
     */
    public PayloadRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();

        return this;
    }

    protected void accept(EventHandler handler) {
        ((ProtocolEventListener) handler).handle(this);
    }
}
