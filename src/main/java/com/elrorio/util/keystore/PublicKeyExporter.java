package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * <code>PublicKeyExporter</code> writes a public key in one file format.
 */
public interface PublicKeyExporter {

    /**
     * Writes the key; throws IOException when it cannot be written.
     */
    void setPublicKey(PublicKeyRecord publicKey) throws IOException;

}
