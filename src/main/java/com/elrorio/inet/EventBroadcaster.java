/*
 * Event bound to an EventContext that keeps Session handlers in a HashSet, so adding the same
 * handler twice stores it once. notifyHandlers passes control to the inherited iterateHandlers,
 * and accept then calls onEvent on each handler it visits.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashSet;
import java.util.Set;

public class EventBroadcaster extends Event {

    private final Set handlers;

    public EventBroadcaster(EventContext eventContext) {
        super(eventContext);
        this.handlers = new HashSet();
    }

    public void addHandler(Session handler) {
        Assert.notNull(handler);
        handlers.add(handler);
    }

    public void notifyHandlers() {
        iterateHandlers();
    }

    /**
     * The handler is cast to DataListener3, so a handler of any other type fails with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DataListener3) handler).onEvent(this);
    }
}
