/*
 * Permission check event. A handler refuses by calling setDenied, which stores the exception and
 * marks the event handled, so iteration stops and assertNotDenied rethrows that same instance.
 */
package com.elrorio.util.event;

import com.elrorio.util.Assert;

/**
 * Request for checking security restrictions.
 */
public abstract class PermissionRequest extends Event {

    private PermissionException error;

    protected PermissionRequest(EventContext context) {
        super(context);
    }

    public void setDenied(PermissionException exception) {
        Assert.notNull(exception);
        error = exception;
        setHandled();
    }

    protected boolean isDenied() {
        return isHandled();
    }

    protected void assertNotDenied() throws PermissionException {
        if (isDenied()) {
            throw error;
        }
    }
}
