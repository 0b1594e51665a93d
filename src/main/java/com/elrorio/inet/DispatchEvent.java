/*
 * An event that runs iterateHandlers on dispatch, handing itself to each handler as a
 * DispatchEventHandler, and returns itself so calls can chain.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An event that is passed to its handlers by {@link #dispatch()}.
 */
public class DispatchEvent extends Event {

    public DispatchEvent( EventContext context ) {
        super( context );
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Does not check that any handler marked the event handled, so an event no handler takes
     * passes silently.
     */
    public DispatchEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept( EventHandler handler ) {
        ( (DispatchEventHandler) handler ).handleDispatchEvent( this );
    }
}
