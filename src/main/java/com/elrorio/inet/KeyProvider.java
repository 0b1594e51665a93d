/*
 * Contract for building a key from an algorithm name and key size, and for supplying random bytes.
 */
package com.elrorio.inet;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

public interface KeyProvider {
    public Key createKey(String algorithm, int keySize) throws NoSuchAlgorithmException;

    public byte[] randomBytes(int numberOfBytes);
}
