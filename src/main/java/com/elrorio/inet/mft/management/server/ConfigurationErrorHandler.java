package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ConfigurationErrorEvent}: stores the configuration of its kind for the domain.
 */
public interface ConfigurationErrorHandler extends EventHandler {

    /**
     * Called once for each handler the configuration error event reaches.
     */
    void onConfigurationError(ConfigurationErrorEvent event);
}
