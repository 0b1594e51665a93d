package com.elrorio.inet.io;

import com.elrorio.inet.util.ConnectionParameters;

/**
 * How the connections of a client reach their server.
 */
public interface ProxyConfig {

    /**
     * Sets up the parameters of a connection to go the configured way.
     */
    void configure(ConnectionParameters parameters);
}
