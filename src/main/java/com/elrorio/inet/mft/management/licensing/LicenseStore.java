package com.elrorio.inet.mft.management.licensing;

import java.io.IOException;

/**
 * Where a signed licence is kept.
 */
public interface LicenseStore {

    /**
     * Fails with IOException when the licence cannot be written; load must read back what this
     * stores.
     */
    void save(License license) throws IOException;

    /**
     * Reads the licence, checking its signature.
     */
    License load() throws IOException;
}
