/*
 * Carries a non-null text message to handlers. dispatch walks them through iterateHandlers, and
 * accept casts each handler it receives to TaskEventHandler2 before passing this event, so any
 * other handler type fails the cast.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class FileEvent extends Event {
    private final String message;

    public FileEvent(EventContext context, String message) {
        super(context);
        Assert.notNull(message);
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void dispatch() {
        this.iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((TaskEventHandler2) handler).handleEvent(this);
    }
}
