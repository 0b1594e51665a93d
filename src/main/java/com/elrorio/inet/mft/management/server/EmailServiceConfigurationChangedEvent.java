/*
 * Announces a replaced e-mail configuration, together with its mail properties, to handlers cast
 * to ConfigurationListener, which receive it through onBhEvent. raise runs the handlers and
 * neither returns nor checks a result.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

/**
 * The e-mail service configuration of the server was replaced.
 */
public class EmailServiceConfigurationChangedEvent extends Event {

    private final EmailServiceConfiguration settings;
    private final Properties properties;

    /**
     * Both arguments are checked non-null at construction and held in final fields, so every
     * handler sees the same pair of references.
     */
    public EmailServiceConfigurationChangedEvent(EventContext context, EmailServiceConfiguration settings, Properties properties) {
        super(context);
        Assert.notNull(settings);
        this.settings = settings;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getSettings() {
        return settings;
    }

    /**
     * The Properties object is shared by the caller and every handler, so a change made by one is
     * visible to the rest.
     */
    public Properties getProperties() {
        return properties;
    }

    public void raise() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ConfigurationListener) handler).onBhEvent(this);
    }
}
