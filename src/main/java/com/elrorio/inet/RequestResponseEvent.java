/*
 * Carries a request to registered handlers and collects a byte response. A handler answers by
 * calling setResponse, which also marks the event handled; until then getResponse returns null.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class RequestResponseEvent
        extends ContextEvent {


    private final BoundListener request;

    private byte[] response;

    public RequestResponseEvent(Session context, BoundListener request) {
        super(context);
        this.request = request;
    }

    public BoundListener getRequest() {
        return request;
    }

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte response[]) {
        Assert.notNull(response);
        this.response = response;
        setHandled();
    }

    /**
     * Every handler is iterated before assertHandled checks the handled flag, which setResponse
     * raises. Returning this lets a caller chain getResponse.
     */
    public RequestResponseEvent dispatch()
            throws HandleException {
        iterateHandlers();
        assertHandled();

        return this;
    }

    protected void accept(EventHandler handler) {
        ((NotifyEventHandler)handler).handleRequestResponseEvent(this);
    }
}
