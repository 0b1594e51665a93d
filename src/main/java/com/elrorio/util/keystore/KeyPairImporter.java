package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * <code>KeyPairImporter</code> reads a key pair in one file format.
 */
public interface KeyPairImporter {

    /**
     * Reads the pair; throws IOException when the data is missing or unreadable.
     */
    KeyPairRecord getKeyPair() throws IOException;

}
