package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks for a reader of the records a domain's audit log could not store (kept
 * aside to be restored later).
 */
public class AuditLogReaderFactory extends Event {

    private AuditLogReader reader;

    public AuditLogReaderFactory(EventContext context) {
        super(context);
    }

    public AuditLogReader getReader() {
        return reader;
    }

    /**
     * Setting a reader is what marks the event handled; a null reader is refused.
     */
    public void setReader(AuditLogReader reader) {
        Assert.notNull(reader);
        this.reader = reader;
        setHandled();
    }

    /**
     * assertHandled in fire checks that some handler set a reader, so getReader returns a reader
     * after fire.
     */
    public AuditLogReaderFactory fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AuditLogReaderFactoryHandler) handler).handleReaderFactory(this);
    }
}
