/*
 * Gathers Configuration objects for one domain by running handlers that may call setConfiguration.
 * execute returns the reader so getConfigurations can follow. No handled check is made, so when
 * nothing is contributed the result is an empty array.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the configurations of every kind of service for a domain: the stored ones, else the defaults.
 */
public class ConfigurationReader extends Event {

    private final Domain domain;
    /**
     * Raw list kept in the order setConfiguration was called; duplicates are not filtered out.
     */
    private final List configurations = new ArrayList();

    public ConfigurationReader(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        configurations.add(configuration);
    }

    /**
     * Builds a new array on each call from the list as it stands at that moment.
     */
    public Configuration[] getConfigurations() {
        return (Configuration[]) configurations.toArray(new Configuration[configurations.size()]);
    }

    public ConfigurationReader execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConfigurationReadHandler) handler).fillConfiguration(this);
    }
}
