/*
 * Pairs the payload factory of a compression algorithm with its enabled flag and exposes both
 * through ConfigurationEntry.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.PayloadFactory;
import com.elrorio.util.Assert;

/**
 * A compression algorithm known to the SFTP service.
 */
final class CompressionEntry implements ConfigurationEntry {

    private final PayloadFactory algorithm;
    private final boolean enabled;

    public CompressionEntry(PayloadFactory algorithm, boolean enabled) {
        Assert.notNull(algorithm);
        this.algorithm = algorithm;
        this.enabled = enabled;
    }

    /**
     * Narrows the Object return of ConfigurationEntry to PayloadFactory, so code that holds this
     * class needs no cast.
     */
    public PayloadFactory getConfiguration() {
        return algorithm;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
