/*
 * Permission request about one service descriptor: check hands handlers to
 * ServiceValidationListener.checkPort, then calls assertNotDenied, which is where the declared
 * PermissionException comes from.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether a transport service descriptor can be deployed on this machine (its host and port are free).
 */
public class ServicePermissionChecker extends PermissionRequest {

    /**
     * Set once in the constructor after an Assert.notNull check; handlers read it through
     * getDescriptor.
     */
    private final ServiceDescriptor descriptor;

    public ServicePermissionChecker(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServicePermissionChecker check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * A bound handler that is not a ServiceValidationListener makes this cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceValidationListener) handler).checkPort(this);
    }
}
