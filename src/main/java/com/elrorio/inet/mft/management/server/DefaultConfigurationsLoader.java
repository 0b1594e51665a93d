/*
 * Gathers default Configuration objects, with no domain attached, from handlers cast to
 * DefaultConfigurationHandler. execute returns the loader so getConfigurations can follow at once.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the default configuration of every kind of service.
 */
public class DefaultConfigurationsLoader extends Event {

    /**
     * Raw list kept in insertion order. setConfiguration refuses a null configuration through
     * Assert.notNull, and duplicates are kept.
     */
    private final List configurations = new ArrayList();

    public DefaultConfigurationsLoader(EventContext context) {
        super(context);
    }

    public void setConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        configurations.add(configuration);
    }

    public Configuration[] getConfigurations() {
        return (Configuration[]) configurations.toArray(new Configuration[configurations.size()]);
    }

    /**
     * No handled check follows, so if no handler contributes, getConfigurations yields an empty
     * array.
     */
    public DefaultConfigurationsLoader execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DefaultConfigurationHandler) handler).provideDefaultConfiguration(this);
    }
}
