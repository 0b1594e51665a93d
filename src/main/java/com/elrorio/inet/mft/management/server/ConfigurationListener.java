/*
 * Implemented by handlers that EmailServiceConfigurationChangedEvent.accept casts to; they receive
 * the new settings and properties through onBhEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link EmailServiceConfigurationChangedEvent}.
 */
public interface ConfigurationListener extends EventHandler {

    void onBhEvent(EmailServiceConfigurationChangedEvent event);
}
