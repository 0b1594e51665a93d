/*
 * Implemented by handlers that EmailConfigurationReader.accept casts to and passes the event
 * through writeConfiguration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link EmailConfigurationReader}.
 */
public interface ConfigurationSource extends EventHandler {

    void writeConfiguration(EmailConfigurationReader event);
}
