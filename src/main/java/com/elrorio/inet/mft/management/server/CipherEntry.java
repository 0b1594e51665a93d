/*
 * Pairs an SFTP cipher algorithm, which is never null, with its enabled flag. Both are fixed at
 * construction.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CipherFactory;
import com.elrorio.util.Assert;

/**
 * A cipher algorithm known to the SFTP service.
 */
final class CipherEntry implements ConfigurationEntry {

    private final CipherFactory algorithm;
    private final boolean enabled;

    public CipherEntry(CipherFactory algorithm, boolean enabled) {
        Assert.notNull(algorithm);
        this.algorithm = algorithm;
        this.enabled = enabled;
    }

    public CipherFactory getConfiguration() {
        return algorithm;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
