package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Hands a new configuration of the manager client to its handler, which applies and stores it,
 * without the password if it is to be omitted.
 */
public class ConfigurationSaver extends Event {
    private final ManagerConfiguration configuration;
    private final boolean passwordOmitted;

    public ConfigurationSaver(EventContext context, ManagerConfiguration configuration, boolean passwordOmitted) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.passwordOmitted = passwordOmitted;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isPasswordOmitted() {
        return passwordOmitted;
    }

    /**
     * Made public so the handler can mark the event handled once it has applied the configuration.
     * save asserts this.
     */
    public void setHandled() {
        super.setHandled();
    }

    public ConfigurationSaver save() {
        // All handlers are offered the event first, and only then is handling checked.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Registered handlers must implement ConfigurationUpdateHandler, or the cast throws.
     */
    protected void accept(EventHandler eventHandler) {
        ((ConfigurationUpdateHandler) eventHandler).applyConfiguration(this);
    }
}
