/*
 * Permission request about a component class: check passes handlers to
 * PermissionRequestHandler.checkPermission, then calls assertNotDenied, the source of the declared
 * PermissionException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether a server component, given by its class, may run under the license.
 */
public class PermissionRequest2 extends PermissionRequest {

    /**
     * The class being asked about, set once in the constructor after an Assert.notNull check.
     */
    private final Class target;

    public PermissionRequest2(EventContext context, Class target) {
        super(context);
        Assert.notNull(target);
        this.target = target;
    }

    public Class getTarget() {
        return target;
    }

    public PermissionRequest2 check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Bound handlers must implement PermissionRequestHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((PermissionRequestHandler) handler).checkPermission(this);
    }
}
