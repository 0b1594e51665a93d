/*
 * Permission request about a ServiceDescriptor and an optional Swing component. It is passed to
 * each registered handler before the outcome is checked.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

import javax.swing.JComponent;

public class ServicePermissionRequest extends PermissionRequest {

    private final ServiceDescriptor service;
    private final JComponent component;

    public ServicePermissionRequest(EventContext context, ServiceDescriptor service, JComponent component) {
        super(context);
        Assert.notNull(service);
        this.service = service;
        // Unlike service, the component is not checked and may be null.
        this.component = component;
    }

    public ServiceDescriptor getService() {
        return service;
    }

    public JComponent getComponent() {
        return component;
    }

    public ServicePermissionRequest requestPermission() throws PermissionException {
        // Handlers are consulted first, then assertNotDenied may throw PermissionException;
        // returning this allows the call to be chained.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Each handler must be a JobEventHandler; any other type causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((JobEventHandler)handler).handle(this);
    }
}
