package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link HandlerBuilder}: makes the trigger container for the event classes it knows.
 */
public interface EventRecipient extends EventHandler {

    /**
     * A recipient that knows the event class calls setHandler with its container.
     */
    void dispatch(HandlerBuilder handlerBuilder);
}
