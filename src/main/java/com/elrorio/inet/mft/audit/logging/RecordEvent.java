/*
 * Event carrying one non-null TransferRecord to ArchiveEventListener handlers. fire runs the
 * handlers but, unlike the dispatch methods of the other events in this package, does not require
 * any handler to mark it handled.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class RecordEvent extends Event {

    private final TransferRecord record;

    public RecordEvent(EventContext eventContext, TransferRecord record) {
        super(eventContext);
        Assert.notNull(record);
        this.record = record;
    }

    public TransferRecord getRecord() {
        return record;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this so a caller can inspect the event once every handler has run.
     */
    public RecordEvent fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((ArchiveEventListener)eventHandler).onEvent(this);
    }

}
