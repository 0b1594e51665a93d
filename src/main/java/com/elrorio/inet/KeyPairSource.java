/*
 * Single-method contract that produces a KeyPair from comment bytes and an algorithm name.
 */
package com.elrorio.inet;

import java.security.KeyPair;

public interface KeyPairSource {

    public KeyPair generateKeyPair(byte[] keyComment, String algorithm) throws KeyException;

}
