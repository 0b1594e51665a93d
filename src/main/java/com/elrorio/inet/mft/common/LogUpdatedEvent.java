/*
 * Passes one written audit record to LogUpdatedListener handlers through the inherited fire.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A record was written to an audit log.
 */
public class LogUpdatedEvent extends AbstractDomainEvent {

    private final TransferRecord record;

    public LogUpdatedEvent(EventContext context, TransferRecord record) {
        super(context);
        // Stored as given, without a null check, so handlers see the caller's own record object.
        this.record = record;
    }

    public TransferRecord getRecord() {
        return record;
    }

    protected void accept(EventHandler handler) {
        ((LogUpdatedListener) handler).onLogUpdated(this);
    }
}
