package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * <code>PublicKeyImporter</code> reads a public key in one file format.
 */
public interface PublicKeyImporter {

    /**
     * Reads a key; throws IOException when the data is missing or unreadable.
     */
    PublicKeyRecord getPublicKey() throws IOException;

}
