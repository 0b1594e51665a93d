package com.elrorio.inet.mft.management.server;

/**
 * An SSH algorithm known to the SFTP service: the object that implements it and whether the service offers it by
 * default.
 */
interface ConfigurationEntry {

    /**
     * The algorithm object; implementations narrow the return type.
     */
    Object getConfiguration();

    boolean getEnabled();
}
