/*
 * Hands the new JDBC driver class names to handlers cast to ManagerStatusListener through
 * onWgEvent. write returns nothing and checks no result.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The list of JDBC drivers of the server was replaced.
 */
public class DriverConfigWriter extends Event {

    private final String[] drivers;

    public DriverConfigWriter(EventContext context, String[] drivers) {
        super(context);
        Assert.notNull(drivers);
        // The array is stored as given, so handlers see any later change the caller makes to it.
        this.drivers = drivers;
    }

    public String[] getDrivers() {
        return drivers;
    }

    public void write() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ManagerStatusListener) handler).onWgEvent(this);
    }
}
