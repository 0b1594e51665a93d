package com.elrorio.inet.mft.monitor;

/**
 * Receives the directory monitors of a domain (to save its configuration).
 */
public interface MonitorSource {

    /**
     * Given the whole list of the domain's monitors in one call.
     */
    void setMonitors(DirectoryMonitor[] monitors);
}
