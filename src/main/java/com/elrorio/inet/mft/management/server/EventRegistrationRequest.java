/*
 * Runs handlers cast to DownloadSizeHandler so each can add restriction service classes through
 * registerEvents. execute returns the request without checking that any handler answered.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Lists the classes of the restriction services.
 */
public class EventRegistrationRequest extends ServiceTypeLister {

    public EventRegistrationRequest(EventContext context) {
        super(context);
    }

    public EventRegistrationRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DownloadSizeHandler) handler).registerEvents(this);
    }
}
