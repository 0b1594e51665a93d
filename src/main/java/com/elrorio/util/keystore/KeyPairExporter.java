package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * <code>KeyPairExporter</code> writes a key pair in one file format.
 */
public interface KeyPairExporter {

    /**
     * Writes the pair; throws IOException when it cannot be written.
     */
    void setKeyPair(KeyPairRecord keyPair) throws IOException;

}
