package com.elrorio.inet.mft.authentication;

/**
 * Hashes a password the way an outside user store keeps it, so that it can be compared there.
 */
public interface Hasher {

    /**
     * @param name  the login, for hashes that salt with it
     * @param value the password
     */
    String createHash(String name, String value);
}
