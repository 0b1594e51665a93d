/*
 * Fetches the e-mail configuration and mail Properties from handlers cast to ConfigurationSource.
 * read runs them and then calls assertHandled; write is the only place that marks the event
 * handled. It returns the event so both getters can follow.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

/**
 * Asks for the e-mail service configuration of the server and its mail properties.
 */
public class EmailConfigurationReader extends Event {

    private EmailServiceConfiguration configuration;
    private Properties options;

    public EmailConfigurationReader(EventContext context) {
        super(context);
    }

    /**
     * Stores the two values one after the other, so a null options is checked only after the
     * configuration is already stored.
     */
    public void write(EmailServiceConfiguration configuration, Properties options) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(options);
        this.options = options;
        setHandled();
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the stored Properties object itself, so a caller that changes it changes what this
     * event holds.
     */
    public Properties getOptions() {
        return options;
    }

    public EmailConfigurationReader read() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConfigurationSource) handler).writeConfiguration(this);
    }
}
