/*
 * Carries a domain request and its configurations to ConfigurationErrorHandler instances, and
 * turns an error reported by any of them into a thrown exception. A handler reads the request,
 * looks up a configuration by exact class and may call setError. execute then runs the handlers
 * and throws HandleException if an error was recorded; otherwise it returns the same event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ConfigurationErrorEvent extends Event {

    private final Domain request;
    private final Configuration[] configurations;
    /**
     * Only setError assigns this; it stays null until a handler reports an error, and a later call
     * replaces the earlier one.
     */
    private Throwable error;

    public ConfigurationErrorEvent(EventContext context, Domain request, Configuration[] configurations) {
        super(context);
        Assert.notNull(request);
        this.request = request;

        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public Domain getRequest() {
        return request;
    }

    /**
     * Returns the first entry whose runtime class equals the argument exactly, so an instance of a
     * subclass does not match; returns null when nothing matches or the array is empty.
     */
    public Configuration getConfiguration(Class configurationClass) {
        for (int i = 0; i < configurations.length; i++) {
            Configuration configuration = configurations[i];
            if (configuration.getClass().equals(configurationClass)) {
                return configuration;
            }
        }

        return null;
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * The check runs after iterateHandlers returns, so an error set by any handler during the run
     * is thrown, wrapped together with this event.
     */
    public ConfigurationErrorEvent execute() throws HandleException {
        iterateHandlers();

        if (error != null) {
            throw new HandleException(error, this);
        }

        return this;
    }

    /**
     * Every handler given to this event must be a ConfigurationErrorHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConfigurationErrorHandler)handler).onConfigurationError(this);
    }
}
