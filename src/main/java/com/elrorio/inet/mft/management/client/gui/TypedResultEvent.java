/*
 * Event that carries two Class values as a query and collects a PropertyEditPanel answer from a
 * handler. Setting the result also marks the event handled. dispatchAndCheck runs the handlers,
 * asserts that one of them handled the event, and returns this for chaining.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TypedResultEvent extends Event {
    private final Class firstClass;
    private final Class secondClass;
    private PropertyEditPanel result;

    public TypedResultEvent(EventContext context, Class firstClass, Class secondClass) {
        super(context);
        Assert.notNull(firstClass);
        this.firstClass = firstClass;
        Assert.notNull(secondClass);
        this.secondClass = secondClass;
    }

    public Class getFirstClass() {
        return firstClass;
    }

    public Class getSecondClass() {
        return secondClass;
    }

    public PropertyEditPanel getResult() {
        return result;
    }

    public void setResult(PropertyEditPanel result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public TypedResultEvent dispatchAndCheck() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Handlers are cast to EventResultHandler, so registering any other handler type for this
     * event raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((EventResultHandler)handler).handleEvent(this);
    }

}
