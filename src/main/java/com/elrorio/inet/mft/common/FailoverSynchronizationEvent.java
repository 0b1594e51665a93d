package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The configuration of the server was synchronized with its failover peer,
 * or failed to be; error describes the failure.
 */
public class FailoverSynchronizationEvent extends AbstractDomainEvent {

    /**
     * When false, getError holds the reason.
     */
    private final boolean success;
    private final String error;

    public FailoverSynchronizationEvent(EventContext context, boolean success, String error) {
        super(context);
        this.success = success;
        // A null error is stored as empty, so getError never returns null, even on success.
        this.error = error != null ? error : "";
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    protected void accept(EventHandler handler) {
        ((FailoverSynchronizationListener) handler).handle(this);
    }
}
