/*
 * Pairs the ConnectHandler of a key exchange algorithm with an enabled flag. The handler must be
 * non-null, and the flag is always supplied by the caller.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectHandler;
import com.elrorio.util.Assert;

/**
 * A key exchange algorithm known to the SFTP service.
 */
final class KeyExchangeEntry implements ConfigurationEntry {

    private final ConnectHandler algorithm;
    private final boolean enabled;

    public KeyExchangeEntry(ConnectHandler algorithm, boolean enabled) {
        Assert.notNull(algorithm);
        this.algorithm = algorithm;
        this.enabled = enabled;
    }

    /**
     * Narrows the Object return of ConfigurationEntry to ConnectHandler, so code that holds this
     * class reads it without a cast.
     */
    public ConnectHandler getConfiguration() {
        return algorithm;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
