package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the manager client's configuration, and whether its password was left out of the stored file.
 */
public class ConfigurationAccessor extends Event {
    /**
     * Stays null until a handler calls setConfiguration; load asserts that one has.
     */
    private ManagerConfiguration configuration;
    private boolean passwordOmitted;

    public ConfigurationAccessor(EventContext context) {
        super(context);
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns whether the password is not stored with the configuration.
     */
    public boolean isEnabled() {
        return passwordOmitted;
    }

    public void setConfiguration(ManagerConfiguration configuration, boolean passwordOmitted) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.passwordOmitted = passwordOmitted;
        // Setting the configuration is what marks the event handled, and load depends on that.
        setHandled();
    }

    public ConfigurationAccessor load() {
        // Every registered handler is offered the event, then at least one must have handled it.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Handlers registered for this event must implement ConfigurationRequestHandler, or the cast
     * throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ConfigurationRequestHandler) eventHandler).provideConfiguration(this);
    }
}
