package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ConfigurationAccessor}: provides the manager client's configuration.
 */
public interface ConfigurationRequestHandler extends EventHandler {
    /**
     * Should call setConfiguration on the event, because load asserts it was handled.
     */
    void provideConfiguration(ConfigurationAccessor event);
}
