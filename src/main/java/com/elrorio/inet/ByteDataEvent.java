/*
 * Carries a connection's raw byte payload to ByteDataEventHandler instances, one of which may
 * attach a BoundListener as the response.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ByteDataEvent extends ContextEvent {

    private final byte[] data;
    private BoundListener response;

    public ByteDataEvent(Session connection, byte[] data) {
        super(connection);

        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public BoundListener getResponse() {
        return response;
    }

    public void setResponse(BoundListener response) {
        Assert.notNull(response);
        this.response = response;
        // Attaching a response also marks the event handled, so a handler that answers needs no
        // separate setHandled call.
        setHandled();
    }

    public ByteDataEvent dispatchHandlers() {
        // Returns this so a caller can chain getResponse directly after dispatch.
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((ByteDataEventHandler) eventHandler).onByteDataEvent(this);
    }

}
