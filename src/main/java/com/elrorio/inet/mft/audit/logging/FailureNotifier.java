package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An audit log failed to store a record: its handlers keep the record aside,
 * as a line of the file log format.
 */
public class FailureNotifier extends Event {

    /**
     * Never null; the constructor asserts it.
     */
    private final TransferRecord record;

    public FailureNotifier(EventContext context, TransferRecord record) {
        super(context);
        Assert.notNull(record);
        this.record = record;
    }

    public TransferRecord getRecord() {
        return record;
    }

    /**
     * Formatted again on every call, in the file log's record format.
     */
    public String getMessage() {
        return new RecordFormatter().formatRecord(record);
    }

    /**
     * Made public so handlers in other packages can mark the event.
     */
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Does not check whether it was handled, so a failure with no handler passes silently.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((FailureNotifierHandler) handler).handleFailure(this);
    }
}
