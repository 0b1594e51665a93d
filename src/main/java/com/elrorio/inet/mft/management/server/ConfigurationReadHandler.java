/*
 * Implemented by handlers that ConfigurationReader.accept casts to; each receives the reader
 * through fillConfiguration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ConfigurationReader}.
 */
public interface ConfigurationReadHandler extends EventHandler {

    void fillConfiguration(ConfigurationReader reader);
}
