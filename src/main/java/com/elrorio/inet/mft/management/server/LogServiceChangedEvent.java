/*
 * Domain event carrying the new log service descriptor and its LogConfiguration, handed to
 * ResultListener.onQgEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The log service of a domain was replaced.
 */
public class LogServiceChangedEvent extends DomainServiceChangedEvent {

    private final ServiceDescriptor settings;
    private final LogConfiguration logFile;

    /**
     * Both values are checked with Assert.notNull before being stored in the final fields.
     */
    public LogServiceChangedEvent(Domain domain, ServiceDescriptor settings, LogConfiguration logFile) {
        super(domain);
        Assert.notNull(settings);
        this.settings = settings;
        Assert.notNull(logFile);
        this.logFile = logFile;
    }

    public ServiceDescriptor getSettings() {
        return settings;
    }

    public LogConfiguration getLogFile() {
        return logFile;
    }

    /**
     * Any handler bound for this event must implement ResultListener, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResultListener) handler).onQgEvent(this);
    }
}
