/*
 * Permission request whose handlers, cast to ExpiryRequestHandler, may deny it; send runs them and
 * then calls assertNotDenied, where the declared PermissionException comes from.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether the license allows client keys (the key store).
 */
public class LicenseValidRequest extends PermissionRequest {

    public LicenseValidRequest(EventContext context) {
        super(context);
    }

    public LicenseValidRequest send() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Handlers bound here must implement ExpiryRequestHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ExpiryRequestHandler) handler).checkLicenseValid(this);
    }
}
