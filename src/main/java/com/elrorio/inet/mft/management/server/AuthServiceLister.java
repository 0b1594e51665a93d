/*
 * Event that gathers authentication service classes: each handler, cast to AuthenticationListener,
 * registers with it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Lists the classes of the authentication services.
 */
public class AuthServiceLister extends ServiceTypeLister {

    public AuthServiceLister(EventContext context) {
        super(context);
    }

    /**
     * Returns this so the caller can read the collected classes straight away.
     */
    public AuthServiceLister execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AuthenticationListener) handler).onRegisterRequest(this);
    }
}
