package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells the server components that a domain was created, so that they bind their handlers to it.
 */
public class BindingRequest extends Event {

    private final Domain domain;

    public BindingRequest(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * No answer is expected, so nothing is asserted; it returns once every handler has been
     * called.
     */
    public BindingRequest execute() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler this request reaches must be a ConnectionRequestHandler2, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((ConnectionRequestHandler2) handler).handle(this);
    }
}
