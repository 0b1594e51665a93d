package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ConfigurationSaver}: takes over and stores a new configuration of the manager client.
 */
public interface ConfigurationUpdateHandler extends EventHandler {
    /**
     * Must call event.setHandled after applying, because save asserts handling.
     */
    void applyConfiguration(ConfigurationSaver event);
}
