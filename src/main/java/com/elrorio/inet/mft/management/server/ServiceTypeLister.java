package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the classes of the services of one kind (authentication, data store, log...) that the bound handlers
 * can create.
 */
public abstract class ServiceTypeLister extends Event {

    private final List serviceTypes = new ArrayList();

    protected ServiceTypeLister(EventContext context) {
        super(context);
    }

    /**
     * Null is rejected, and a class already listed is ignored, so the result holds each class
     * once, in first-added order.
     */
    public void addServiceClass(Class serviceClass) {
        Assert.notNull(serviceClass);
        if (!serviceTypes.contains(serviceClass)) {
            serviceTypes.add(serviceClass);
        }
    }

    /**
     * Returns a new array on each call, empty when no handler added a class.
     */
    public Class[] getServiceTypes() {
        return (Class[]) serviceTypes.toArray(new Class[serviceTypes.size()]);
    }
}
