package com.elrorio.inet;

import java.security.KeyPair;

/**
 * Reads a key pair from the bytes of a private key file of one format.
 */
public interface KeyPairProvider {

    /**
     * Fails with CryptoException when the bytes cannot be read as a key pair with the given
     * password.
     */
    KeyPair generateKeyPair(byte[] input, String password) throws CryptoException;
}
