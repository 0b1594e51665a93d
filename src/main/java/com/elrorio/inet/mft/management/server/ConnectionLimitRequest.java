/*
 * A permission request whose handlers are each cast to AccessRequestHandler and given
 * checkConnectionLimit.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether the domains the server now holds stay within the license.
 */
public class ConnectionLimitRequest extends PermissionRequest {

    public ConnectionLimitRequest(EventContext context) {
        super(context);
    }

    /**
     * The denial check runs only after iterateHandlers returns, so every handler sees the request
     * before PermissionException can be thrown here.
     */
    public ConnectionLimitRequest execute() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AccessRequestHandler) handler).checkConnectionLimit(this);
    }
}
