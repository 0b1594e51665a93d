package com.elrorio.inet.mft.common;

/**
 * Something that is started and stopped, as a domain with its services.
 */
public interface Startable {

    void start();

    /**
     * Stops what start() started, such as a domain's services.
     */
    void stop();
}
