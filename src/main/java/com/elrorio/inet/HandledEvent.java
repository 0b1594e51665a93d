/*
 * The base for session events that run all their handlers when dispatched and then require that
 * one of them marked the event handled. Subclasses supply getName and getParametersString, and
 * toString joins the two with a single space.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public abstract class HandledEvent extends ContextEvent {

    protected HandledEvent(Session session) {
        super(session);
    }

    public void setHandled() {
        super.setHandled();
    }

    public void dispatch() throws HandleException {
        iterateHandlers();
        // The check runs only after every handler has had the chance to call setHandled.
        assertHandled();
    }

    public abstract String getName();

    public abstract String getParametersString();

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        String name = getName();
        buffer.append(name);
        buffer.append(" ");
        String params = getParametersString();
        buffer.append(params);
        return buffer.toString();
    }
}
