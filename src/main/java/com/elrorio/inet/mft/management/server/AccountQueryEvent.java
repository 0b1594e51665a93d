/*
 * Event asking the handlers bound to its context for the transfer quotas of one domain's accounts.
 * A handler answers through setQuotas, which stores the map and marks the event handled. execute
 * runs the handlers and returns this event, so the caller can read getQuotas in the same
 * expression.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the transfer quotas of the accounts of a domain, by login; none when quotas are not in use.
 */
public class AccountQueryEvent extends Event {

    private final Domain domain;
    /**
     * Starts as an empty map, so getQuotas returns an empty map rather than null when no handler
     * answers.
     */
    private Map quotas = new HashMap();

    public AccountQueryEvent(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public Map getQuotas() {
        return quotas;
    }

    /**
     * Rejects null and marks the event handled.
     */
    public void setQuotas(Map quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
        setHandled();
    }

    public AccountQueryEvent execute() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler reached here must implement AccountQueryHandler; any other type throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((AccountQueryHandler) handler).onAccountQuery(this);
    }
}
