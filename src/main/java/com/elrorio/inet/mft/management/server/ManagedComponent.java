/*
 * Declares applyTo, the callback that receives a ConfigurationLoader.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ConfigurationLoader}.
 */
public interface ManagedComponent extends EventHandler {

    void applyTo(ConfigurationLoader loader);
}
