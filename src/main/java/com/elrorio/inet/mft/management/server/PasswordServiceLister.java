/*
 * Collects password service classes by handing handlers to
 * PasswordServiceListener.bindCommandClass; the inherited addServiceClass drops duplicates.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Lists the classes of the password services.
 */
public class PasswordServiceLister extends ServiceTypeLister {

    public PasswordServiceLister(EventContext context) {
        super(context);
    }

    public PasswordServiceLister execute() {
        // Nothing requires a handler to answer, so the list can end up empty.
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((PasswordServiceListener) handler).bindCommandClass(this);
    }
}
