/*
 * Delivers an application-stopped notification. fire delegates to the inherited iterateHandlers,
 * and accept casts each handler it is given to the nested Handler and hands it this event.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationStoppedEvent extends Event {
    public ApplicationStoppedEvent(EventContext eventContext) {
        super(eventContext);
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * The cast throws ClassCastException for a handler that does not implement this Handler type.
     */
    protected void accept(EventHandler eventHandler) {
        ((ApplicationStoppedEvent.Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ApplicationStoppedEvent applicationStoppedEvent);
    }
}
