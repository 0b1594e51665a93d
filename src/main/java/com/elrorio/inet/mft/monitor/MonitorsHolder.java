package com.elrorio.inet.mft.monitor;

/**
 * Holds the directory monitors that a domain is configured with.
 */
public interface MonitorsHolder {

    /**
     * Supplies the array that the domain's monitors are configured from.
     */
    DirectoryMonitor[] getMonitors();
}
