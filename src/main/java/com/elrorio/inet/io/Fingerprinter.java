package com.elrorio.inet.io;

/**
 * Computes the fingerprint of a public key.
 */
public interface Fingerprinter {

    /**
     * @param blob the public key in the secure shell protocol's format
     * @return the fingerprint as text
     */
    String fingerprint(byte[] blob);
}
