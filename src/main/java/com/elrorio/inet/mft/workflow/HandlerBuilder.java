/*
 * Hands a domain and an event class to each bound EventRecipient and collects the TriggerContainer
 * that one of them makes for that class. build runs iterateHandlers and then calls assertHandled.
 * setHandler stores the container and calls setHandled, which is the state that check follows.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the bound {@link EventRecipient}s for the trigger container that listens in a domain
 * to one class of events.
 */
public class HandlerBuilder extends Event {

    private final EventContext domain;
    private final Class eventClass;
    /**
     * Stays null until an EventRecipient calls setHandler. Each call replaces the stored
     * container.
     */
    private TriggerContainer handler;

    public HandlerBuilder(EventContext eventContext, EventContext domain, Class eventClass) {
        super(eventContext);
        Assert.notNull(domain);
        Assert.notNull(eventClass);
        this.domain = domain;
        this.eventClass = eventClass;
    }

    public EventContext getDomain() {
        return domain;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public TriggerContainer getHandler() {
        return handler;
    }

    public void setHandler(TriggerContainer handler) {
        Assert.notNull(handler);
        this.handler = handler;
        setHandled();
    }

    /**
     * Returns this, so a caller can write build().getHandler().
     */
    public HandlerBuilder build() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((EventRecipient) handler).dispatch(this);
    }
}
