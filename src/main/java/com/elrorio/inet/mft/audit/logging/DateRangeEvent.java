/*
 * Event that asks handlers for an AuditLogReader covering the start and end dates it carries.
 * dispatch passes it to each PurgeEventListener; a handler answers through setResult, which also
 * marks the event handled, and dispatch then requires that some handler did so. start and end are
 * stored as given, without checks for null or order.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.Date;

public class DateRangeEvent extends Event {

    private final Date start;
    private final Date end;
    private AuditLogReader result;

    public DateRangeEvent(EventContext eventContext, Date start, Date end) {
        super(eventContext);
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public AuditLogReader getResult() {
        return result;
    }

    /**
     * A null reader fails the assertion before anything is stored, so a handled event never has a
     * null result through this path.
     */
    public void setResult(AuditLogReader reader) {
        Assert.notNull(reader);
        this.result = reader;
        setHandled();
    }

    /**
     * Returns this so a caller can chain getResult; the handled check comes after all handlers
     * ran.
     */
    public DateRangeEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler registered for this event must be a PurgeEventListener, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((PurgeEventListener)eventHandler).onEvent(this);
    }

}
