/*
 * Implemented by handlers that DefaultConfigurationsLoader.accept casts to; each is given the
 * loader through provideDefaultConfiguration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DefaultConfigurationsLoader}.
 */
public interface DefaultConfigurationHandler extends EventHandler {

    void provideDefaultConfiguration(DefaultConfigurationsLoader loader);
}
