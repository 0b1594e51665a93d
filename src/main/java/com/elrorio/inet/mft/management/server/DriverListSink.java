/*
 * Asks handlers cast to DriverListSource for the driver class names. fetch calls assertHandled,
 * and setDrivers is the only method here that marks the event handled. It then returns the event
 * so getDrivers can follow.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the class names of the JDBC drivers the server loads.
 */
public class DriverListSink extends Event {

    private String[] drivers;

    public DriverListSink(EventContext context) {
        super(context);
    }

    /**
     * A second call replaces the list from the first.
     */
    public void setDrivers(String[] drivers) {
        Assert.notNull(drivers);
        this.drivers = drivers;
        setHandled();
    }

    public String[] getDrivers() {
        return drivers;
    }

    public DriverListSink fetch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DriverListSource) handler).sendDrivers(this);
    }
}
