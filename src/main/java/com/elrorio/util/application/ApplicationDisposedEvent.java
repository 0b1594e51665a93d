/*
 * Delivers an application-disposed notification to registered handlers. fire delegates to the
 * inherited iterateHandlers, and accept casts each handler it is given to the nested Handler type
 * and passes it this event.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationDisposedEvent extends Event {
    /**
     * Static, so a single value is shared by every instance and by any code in the program.
     */
    public static boolean disposed;

    public ApplicationDisposedEvent(EventContext eventContext) {
        super(eventContext);
    }

    /**
     * A handler that does not implement this Handler makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ApplicationDisposedEvent.Handler)handler).handle(this);
    }

    public void fire() {
        iterateHandlers();
    }

    public interface Handler extends EventHandler {
        void handle(ApplicationDisposedEvent applicationDisposedEvent);
    }
}
